/*
 * Holds the KWIC examples of one word-sense task, reads and writes them in a line-based text
 * format and turns them into a Weka data set. The usual order is: load or split, run feature
 * generators to fill each KWIC counter, build the corpus counter with computeMainCounter or
 * setMainCounter, set senses, then call toWeka. The key order of the corpus counter fixes each
 * attribute column through featurePosition. whichGenerator must map every counted feature to a
 * generator that says whether the feature is binary or numeric.
 */
package galtator.corpus;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

import galtator.Counter;
import galtator.general.Utils;
import galtator.generator.FeatureGenerator;

public class WSDCorpus extends Vector<KWIC> {

	public String corpusName;
	public FastVector senses;
	public Counter counter; // <<feature, suma po (counter w danym kwic dla danej cechy >0?1:0 )>>

	public HashMap<String,FeatureGenerator> whichGenerator;
	/**
	 * Column index of each feature in a Weka row; it is rebuilt from the counter's key order.
	 */
	public HashMap<String,Integer> featurePosition;
	
	public WSDCorpus(String corpusName){
		this.corpusName = corpusName;
		counter = new Counter();
		whichGenerator = new LinkedHashMap<String,FeatureGenerator>();
		featurePosition = new HashMap<String,Integer>();
	}

	public static HashMap<String,WSDCorpus> loadedCorpora = new HashMap<String,WSDCorpus>();
	
	/**
	 * Parses a file only once and hands back the same cached instance later, so any change to it
	 * is visible to every later caller.
	 */
	public static WSDCorpus getCorpus(String filename){
		if(!loadedCorpora.containsKey(filename)){
			loadedCorpora.put(filename, loadTXT(filename));
		}
		return loadedCorpora.get(filename);
	}
	
	private static final long serialVersionUID = 4188059128143522859L;

	/**
	 * Drops all features, counters and predictions but keeps the examples and senses, so a new set
	 * of generators can be run on the same data.
	 */
	public void clear(){
		whichGenerator = new LinkedHashMap<String,FeatureGenerator>();
		featurePosition = new HashMap<String,Integer>();
		counter = new Counter();

		Iterator<KWIC> itr = iterator();
		while(itr.hasNext()){
			KWIC kwic = itr.next();
			kwic.counter.clear();
			kwic.predictedSense="";
		}
	}
	
	public void generateFeatures(Vector<FeatureGenerator> fgs){
		for(FeatureGenerator fg : fgs){
			fg.generate(this);
		}
	}
	
	public void computeMainCounter(){
		Iterator<KWIC> itr = iterator();
		while(itr.hasNext()){
			KWIC kwic = itr.next();
			counter.addCounter(kwic.counter, true);
		}
		Set<String> keys = counter.keySet();
		Iterator<String> itrs = keys.iterator();
		// Indices start at 0 and follow the counter's key iteration order, which is the order
		// toWeka uses to build its attributes.
		int i = 0;
		while(itrs.hasNext()){
			String key = itrs.next();
			featurePosition.put(key, i++);
		}
	}
	
	public void setMainCounter(Counter c){
		counter = c;
		// Cleared first so that features absent from c lose their columns.
		featurePosition.clear();
		Set<String> keys = counter.keySet();
		Iterator<String> itrs = keys.iterator();
		int i = 0;
		while(itrs.hasNext()){
			String key = itrs.next();
			featurePosition.put(key, i++);
		}
	}
	
	/**
	 * Collects the distinct gold senses in first-seen order; a sense's index in this list becomes
	 * its class value.
	 */
	public void sensesFromKWICS(){
		Iterator<KWIC> itr = iterator();
		LinkedHashSet<String> hs = new LinkedHashSet<String>();
		while(itr.hasNext()){
			KWIC kwic = itr.next();
			hs.add(kwic.sense);
		}
		senses = new FastVector();
		Iterator<String> hitr = hs.iterator();
		while(hitr.hasNext())
			senses.addElement(hitr.next());
	}
	
	public void setSenses(FastVector senses){
		this.senses = senses;
	}
	
	public void setWhichGenerator(LinkedHashMap<String,FeatureGenerator> ffg){
		this.whichGenerator = ffg;
	}

	@Override
	public String toString(){
		// The first line is SENSES followed by the senses, which is the header loadTXT reads back.
		StringBuffer sb = new StringBuffer();
		sb.append("SENSES ");
		for(int i=0;i<senses.size();i++){
			sb.append(senses.elementAt(i).toString());
			sb.append(' ');
		}
		sb.append("\n\n");
		Iterator<KWIC> itr = iterator();
		while(itr.hasNext()){
			KWIC kwic = itr.next();
			sb.append(kwic.toString());
		}
		return sb.toString();
	}
	
	public Instances toWeka(){
		
		FastVector headers = new FastVector();
		Set<String> attributes = counter.keySet();
		Iterator<String> itr = attributes.iterator();
		while(itr.hasNext()){
			String attribute = itr.next();
			FeatureGenerator fgtmp = whichGenerator.get(attribute);
			if(fgtmp == null){
				System.out.println(attribute);
			}
			// Binary features become nominal attributes with the values 0 and 1; all others become
			// numeric.
			if(fgtmp.isBinary()){
				FastVector attVals = new FastVector();
				attVals.addElement("0");
				attVals.addElement("1");
				Attribute a = new Attribute(attribute,attVals);
				headers.addElement(a);
			}else{
				Attribute a = new Attribute(attribute);
				headers.addElement(a);	//numeric
			}
		}

		// The class attribute comes last, so each row holds counter.size()+1 values.
		headers.addElement(new Attribute("ZNACZENIE",senses));
		
		Instances data = new Instances("nazwa",headers,0);
	    
		// KWICS:
		Iterator<KWIC> itrK = iterator();
		while(itrK.hasNext()){
			KWIC kwic = itrK.next();
			double[] row = new double[counter.size()+1];// defaults to 0.0
			Set<String> ks = kwic.counter.keySet();
			Iterator<String> itrS = ks.iterator();
			while(itrS.hasNext()){
				String key = itrS.next();
				if(featurePosition.get(key)==null) continue; // cecha spoza glownego licznika - pomijamy
				int position = featurePosition.get(key).intValue();
				if(whichGenerator.get(key).isBinary()){
					// Any presence counts as 1.0, whatever the count.
					row[position] =	1.0;
				}else{
					int inKWIC = kwic.counter.get(key).intValue();
					int setSize = size();
					int hitRows = counter.get(key).intValue();
					// Weights the in-example count by ln of corpus size over the feature's corpus
					// count plus one. For example, count 3, 100 examples and corpus count 9 give
					// 3*ln(10), about 6.91.
					row[position] = inKWIC * Math.log( (setSize) / (hitRows+1.)  );
				}
			}
			int senseNumber = senses.indexOf(kwic.sense);
			// A sense missing from senses is stored as Weka's missing value.
			row[row.length-1] = (senseNumber<0?Instance.missingValue():senseNumber);
			data.add(new Instance(1.0,row));
		}
		return data;
	}
	
	public static WSDCorpus merge(Collection<WSDCorpus> corpora){
		return null;
	}
	
	public Vector<WSDCorpus> splitInto(int nparts){
		int toSplit = size();
		int[] howToSplit = new int[nparts];
		// Deals sizes round-robin: 10 examples in 3 parts give 4, 3 and 3.
		for(int i=0;i<toSplit;i++) howToSplit[i%nparts]++;
		return exactlySplit(howToSplit);
	}
	
	public Vector<WSDCorpus> exactlySplit(int[] howToSplit){
		// Every part gets the full sense list, even if it holds no example of some sense.
		sensesFromKWICS();
		Random r = new Random();
		// Draws from a copy so this corpus keeps all its examples. Each example goes to exactly
		// one part, at random with an unseeded generator, so the parts differ between runs. The
		// sizes must add up to at most size().
		WSDCorpus copy = new WSDCorpus(null);
		Iterator<KWIC> itr = iterator();
		while(itr.hasNext()){
			KWIC kwic = itr.next();
			copy.add(kwic);
		}
		Vector<WSDCorpus> vs = new Vector<WSDCorpus>();
		for(int examples : howToSplit){
			WSDCorpus v = new WSDCorpus(null);
			// Parts start with empty feature counters and no name.
			v.senses = (FastVector)senses.copy();
			for(int i=0;i<examples;i++) v.add(copy.remove(r.nextInt(copy.size())));
			vs.add(v);
		}
		return vs;
	}
	
	public void addCorpus(WSDCorpus wsdcorpus){
		addAll(wsdcorpus);
	}

	public static void saveTXT(WSDCorpus corpus, String filename){
		Utils.saveInFile(corpus.toString(), filename);
	}
	
	/**
	 * After the sense line, each example is a block: context with an id, optional sense and
	 * predicted_sense lines, tok lines with a number, word, lemma and POS, and a closing
	 * end_of_context. A sense value of null leaves the field unchanged. Any read or parse error
	 * prints the trace and ends the process.
	 */
	public static WSDCorpus loadTXT(String filename){
		WSDCorpus w = new WSDCorpus(filename);
		try{
		  BufferedReader br = new BufferedReader(
				  new InputStreamReader(new FileInputStream(filename),"UTF-8"));
		  String strLine = br.readLine();
		  StringTokenizer sensesString = new StringTokenizer(strLine," "); // senses
		  sensesString.nextToken(); // z brzegu
		  w.senses=new FastVector();
		  while(sensesString.hasMoreTokens()){
			  w.senses.addElement(sensesString.nextToken().trim());
		  }
		  KWIC k = null;
		  // These labels match the order of the three ContextInfo values built for each tok line.
		  Vector<String> typeOfInfo = new Vector<String>(Arrays.asList(new String[] {"words","lemmas","posinfos"}));
		  int status = 0;
		  while ((strLine = br.readLine()) != null)   {
			strLine = strLine.trim();
			StringTokenizer st = new StringTokenizer(strLine," ");
			if(st.hasMoreTokens()){
			  String begining = st.nextToken();
			  if(begining.equalsIgnoreCase("context")){
				  int id = Integer.parseInt(st.nextToken());
				  k = new KWIC(id);
			  }
			  if(begining.equalsIgnoreCase("sense")){
				  String sense = st.nextToken().trim(); 
				  if(!sense.equalsIgnoreCase("null")) k.sense = sense;
			  }
			  if(begining.equalsIgnoreCase("predicted_sense")){
				  String sense = st.nextToken().trim(); 
				  if(!sense.equalsIgnoreCase("null")) k.predictedSense = sense;
			  }
			  if(begining.equalsIgnoreCase("end_of_context")){
				  w.add(k);
			  }
			  if(begining.equalsIgnoreCase("tok")){
				 int num = Integer.parseInt(st.nextToken());
				 Vector<ContextInfo> info = new Vector<ContextInfo>(Arrays.asList(
						 new ContextInfo[] {	new ContextInfo(st.nextToken().trim()),
								 				new ContextInfo(st.nextToken().trim()),
								 				new POSInfo(st.nextToken().trim())}));
				 k.wstaw(typeOfInfo, info, (num==0));
			  }
			}
		  }
		  //Close the input stream
		  br.close();		
		}catch (Exception e){//Catch exception if any
		  e.printStackTrace();
		  System.exit(1);
		}
		return w;
	}
	
	public static void main(String [] args){
		// Splits a corpus into two random halves of near-equal size and saves each half.
		Vector<WSDCorpus> ws = loadTXT("powod.wsdc").splitInto(2);
		
		saveTXT(ws.get(0),"tmin0.wsdcorp");
		saveTXT(ws.get(1),"tmax1.wsdcorp");

	}
	
}
