/*
 * Holds one WSD method configuration read from an XML element: the feature generators (the
 * vector's own elements, in document order), classifier and selection specs, and either a
 * cross-validation corpus or a training and test corpus pair. run, as a Runnable, builds WSDModel
 * instances from this configuration and gathers their predictions into results. Afterwards,
 * pushOKData writes the score, time and errors back into the same XML element and, when the
 * experiment writes to the database, inserts a row; initDBRow must have been called before that.
 * cleanAfterStop empties the corpora and marks results as interrupted.
 */
package galtator;

import java.util.Vector;

import org.w3c.dom.Element;

import weka.classifiers.Classifier;
import weka.filters.Filter;

import galtator.corpus.WSDCorpus;
import galtator.general.Utils;
import galtator.generator.FeatureGenerator;

/**
 * Represents a WSD method being a parameter of a WSD experiment.
 */
public class WSDMethod extends Vector<FeatureGenerator> implements Runnable {

	private static final long serialVersionUID = -1455331906805868042L;

	String id;
	String ml, sa;

	/**
	 * Default that is kept when the method element has no max_method_time child.
	 */
	int maxExecutionTimeMs = 10000000;

	/**
	 * Both are created fresh at the start of run from ml and sa; WSDModel reads them through its
	 * settings argument.
	 */
	Classifier classifier = null;
	Filter filter = null;

	String trainingSetName;
	String testSetName;
	/**
	 * Set only when a cv element is present; otherwise isCV stays false and testSetName is used
	 * instead.
	 */
	private int cvFold; 
	private boolean isCV;

	WSDCorpus trainingSet;
	WSDCorpus testSet;

	WSDExperiment wsdexp;

	public EvaluationResult results;

	private Element wsdMethodXml;

	private boolean writeModels=false;
	
	private WSDMethodResultRow wsdmrr=null;


	public WSDMethod(Element wsdMethodXml, WSDExperiment wsdexp) {
		this.wsdexp = wsdexp;
		this.wsdMethodXml = wsdMethodXml;

		// Only the first feature_generators element is used; each of its child elements becomes
		// one generator, in order.
		Element fgsEl = (Element) wsdMethodXml.getElementsByTagName("feature_generators").item(0);
		Vector<Element> v = Utils.getChildElementsVector(fgsEl);
		for (Element fg : v)
			add(FeatureGenerator.getGenerator(fg));

		id = wsdMethodXml.getAttribute("id");
		if (wsdMethodXml.getElementsByTagName("max_method_time").getLength() > 0)
			maxExecutionTimeMs = Integer.parseInt(wsdMethodXml.getElementsByTagName("max_method_time").item(0).getTextContent().trim());

		ml = wsdMethodXml.getElementsByTagName("machine_learning").item(0).getTextContent();
		sa = wsdMethodXml.getElementsByTagName("selection").item(0).getTextContent();

		// A cv element's fold attribute gives the fold count, and its text names the single
		// corpus; without cv, both training and test elements must exist, or item(0) yields null.
		if (wsdMethodXml.getElementsByTagName("cv").getLength() > 0) {
			isCV = true;
			cvFold = Integer.parseInt(((Element) wsdMethodXml.getElementsByTagName("cv").item(0)).getAttribute("fold"));
			trainingSetName = wsdMethodXml.getElementsByTagName("cv").item(0).getTextContent();
		} else {
			trainingSetName = wsdMethodXml.getElementsByTagName("training").item(0).getTextContent();
			testSetName = wsdMethodXml.getElementsByTagName("test").item(0).getTextContent();
		}
	}
	
	/**
	 * Must run before pushOKData whenever the experiment writes to the database, otherwise wsdmrr
	 * is still null there.
	 */
	public void initDBRow(){
		this.wsdmrr=new WSDMethodResultRow(wsdMethodXml, wsdexp.dbh);
	}
	
	public void setSaveModels(boolean bool){
		this.writeModels=bool;
	}

	/**
	 * run fetches the corpora again itself, so this is not required before run.
	 */
	public void loadCorpora() {
		trainingSet = WSDCorpus.getCorpus(trainingSetName);
		if (!isCV)
			testSet = WSDCorpus.getCorpus(testSetName);
	}

	public void run() {
		filter = WEKALoader.filter(sa);
		classifier = WEKALoader.classifier(ml);
		results = new EvaluationResult();
		results.timeStart();
		WSDModel model;

		trainingSet = WSDCorpus.getCorpus(trainingSetName);
		if (isCV) {
			// Fold i is the test set and all the other folds form the training set, e.g. 5 folds
			// give 5 models, each trained on 4 folds, all adding to one results object.
			Vector<WSDCorpus> folds = trainingSet.splitInto(cvFold);

			for (int i = 0; i < folds.size(); i++) {

				WSDCorpus cvTrainSet = new WSDCorpus(null);
				WSDCorpus cvTestSet = new WSDCorpus(null);

				for (int j = 0; j < folds.size(); j++)
					if (i == j)
						cvTestSet.addCorpus(folds.get(j));
					else
						cvTrainSet.addCorpus(folds.get(j));

				model = new WSDModel(cvTrainSet, this);
				model.classify(cvTestSet, results,false);
				results.addCVFold();
				// The full corpus is fetched again because the WSDModel constructor clears the
				// corpus it trains on; this save runs inside the fold loop, so the file is
				// rewritten once per fold.
				if(writeModels) {
					// the saved model is built on all examples
					trainingSet = WSDCorpus.getCorpus(trainingSetName);
					model = new WSDModel(trainingSet, this);
					model.saveModel(id+".wsdmeth");
				}

			}
		} else {
			testSet = WSDCorpus.getCorpus(testSetName);
			model = new WSDModel(trainingSet, this);
			model.classify(testSet, results,false);
			if(writeModels)
				model.saveModel(id+".wsdmeth");
		}

		results.timeStop();
	}

	
	/**
	 * One "id: parameters" line per generator, then a blank line, the selection spec and the
	 * learning spec.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (FeatureGenerator fg : this) {
			sb.append(fg.id());
			sb.append(": ");
			sb.append(fg.parameters);
			sb.append('\n');
		}
		sb.append('\n');
		sb.append(sa);
		sb.append('\n');
		sb.append(ml);
		return sb.toString();
	}

	public static void main(String[] args) {
	}

	/**
	 * Checks each field for null because the stop can come before run has loaded the corpora or
	 * created results.
	 */
	public void cleanAfterStop() {
		if (trainingSet != null)
			trainingSet.clear();
		if (testSet != null)
			testSet.clear();
		if (results != null)
			results.interrupted();
		if (results != null)
			results.timeStop();
	}

	/**
	 * Needs results from a finished run; the interrupted element is added as an empty marker only
	 * when the run was interrupted.
	 */
	public void pushOKData() {
		Element score = wsdMethodXml.getOwnerDocument().createElement("result");
		score.setTextContent(results.getResult() + "");
		wsdMethodXml.appendChild(score);
		Element time = wsdMethodXml.getOwnerDocument().createElement("time_elapsed_ms");
		time.setTextContent(results.getElapssedTime() + "");
		wsdMethodXml.appendChild(time);
		Element errors = wsdMethodXml.getOwnerDocument().createElement("errors");
		errors.setTextContent(results.getErrors() + "");
		wsdMethodXml.appendChild(errors);
		if (results.interrupted) {
			Element interrupted = wsdMethodXml.getOwnerDocument().createElement("interrupted");
			wsdMethodXml.appendChild(interrupted);
		}
		
		if (wsdexp.toDB) {
			wsdmrr.setResult(results.getResult());
			wsdmrr.insertRow();
		}

	}
	
	
}
