/*
 * Stores one context as parallel token sequences, one per information type, and remembers the
 * keyword's position so that tokens can be read by their offset from it; toString and
 * toHumanString render the tokens for output.
 */
package galtator.corpus;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Vector;

import galtator.Counter;

/**
 * One context: keyword in context.
 */
public class KWIC implements Serializable {

	private static final long serialVersionUID = 2764300562413592217L;

	public int kwicID;
	public String sense;
	public String predictedSense;
	public Counter counter = new Counter();

	// rodzaj informacji ("words", "lemmas", "posinfos") -> kolejne tokeny
	private LinkedHashMap<String, Vector<ContextInfo>> infos = new LinkedHashMap<String, Vector<ContextInfo>>();
	private int tokens = 0;
	private int keyword = 0;

	public KWIC(int id) {
		kwicID = id;
	}

	/**
	 * typeOfInfo and info are parallel, so info.get(j) is appended under typeOfInfo.get(j). The
	 * keyword index is the number of tokens added before this call; if several tokens are flagged
	 * the last one wins, and with none it stays 0.
	 */
	public void wstaw(Vector<String> typeOfInfo, Vector<ContextInfo> info, boolean isKeyword) {
		for (int j = 0; j < typeOfInfo.size(); j++) {
			if (!infos.containsKey(typeOfInfo.get(j)))
				infos.put(typeOfInfo.get(j), new Vector<ContextInfo>());
			infos.get(typeOfInfo.get(j)).add(info.get(j));
		}
		if (isKeyword)
			keyword = tokens;
		tokens++;
	}

	/**
	 * @return info of the token offset tokens away from the keyword, null outside the context
	 */
	public ContextInfo getInfo(String type, int offset) {
		Vector<ContextInfo> v = infos.get(type);
		// E.g. with the keyword at 3, offset -1 reads index 2; a type this context lacks or an
		// index past either end gives null.
		int i = keyword + offset;
		if (v == null || i < 0 || i >= v.size())
			return null;
		return v.get(i);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("context ").append(kwicID).append('\n');
		sb.append("sense ").append(sense).append('\n');
		sb.append("predicted_sense ")
				.append(predictedSense == null || predictedSense.isEmpty() ? "null" : predictedSense).append('\n');
		for (int i = 0; i < tokens; i++) {
			sb.append("tok ").append(i - keyword);
			for (String type : new String[] { "words", "lemmas", "posinfos" })
				sb.append(' ').append(getInfo(type, i - keyword));
			sb.append('\n');
		}
		sb.append("end_of_context\n");
		return sb.toString();
	}

	public String toHumanString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tokens; i++) {
			ContextInfo word = getInfo("words", i - keyword);
			// The keyword is shown in brackets, and a missing word prints as "null".
			sb.append(i == keyword ? "[" + word + "]" : word).append(' ');
		}
		return sb.toString().trim();
	}
}
