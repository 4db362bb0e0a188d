/*
 * Generates position-tagged features from a window around each keyword: in every context, the word
 * or lemma at each offset within window_size on either side becomes a feature labelled with its
 * signed offset.
 */
package galtator.generator;

import java.util.HashMap;
import java.util.Random;

import org.w3c.dom.Element;

import galtator.corpus.ContextInfo;
import galtator.corpus.KWIC;
import galtator.corpus.WSDCorpus;

public class SFG1 extends FeatureGenerator {

	int windowSize, lemmatisation;

	public SFG1(Element featureGeneratorElement) {
		super(featureGeneratorElement);
	}

	public SFG1(HashMap<String, String> parameters) {
		super(parameters);
	}

	public SFG1() {
		super();
	}

	@Override
	public void prepareParams() {
		// Both parameters must be present integers; a missing one makes Integer.parseInt throw.
		windowSize = Integer.parseInt(getParam("window_size"));
		lemmatisation = Integer.parseInt(getParam("lemmatisation"));
	}
	
	public static String description(){
		return "SFG1 - narrow window, word + its position)";
	}

	@Override
	public void generate(WSDCorpus contexts) {
		for (KWIC kwic : contexts) {
			// With window_size 2 the offsets are -2, -1, +1, +2; the keyword itself at 0 is
			// skipped.
			for (int i = -(windowSize); i <= windowSize; i++) {
				if (i == 0)
					continue;
				if (lemmatisation > 0) {
					ContextInfo word = kwic.getInfo("lemmas", i);
					if (word == null)
						continue;
					// Positive offsets get an explicit '+', e.g. lemma 'river' at 1 gives
					// 'river+1' and the key 'river+1_SFG1'; null positions are skipped.
					feature(contexts, kwic, word.toString()+((i<0)?"":"+")+i);
				} else {
					ContextInfo word = kwic.getInfo("words", i);
					if (word == null)
						continue;
					feature(contexts, kwic, word.toString()+((i<0)?"":"+")+i);
				}
			}
		}
	}

	@Override
	public String id() {
		return "SFG1";
	}
	
	// change lemmatisation or window_size
	@Override
	public HashMap<String, String> changeParam() {
		HashMap<String, String> hm = new HashMap<String, String>(parameters);
		// Variants start from the parsed fields, not the map, so every call varies the original
		// values: either lemmatisation goes 0↔1, or window_size moves by -2 to +1 and takes the
		// absolute value, e.g. 3 gives 1 to 4.
		if(Math.random()<0.5){
			hm.put("lemmatisation", (1-lemmatisation)+"");
		}else{
			Random r = new Random();
			hm.put("window_size", Math.abs(windowSize+r.nextInt(4)-2)+"");
		}
		return hm;
	}
}
