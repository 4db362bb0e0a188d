/*
 * Trains and applies a serializable WSD classifier built from a WSDMethod configuration. The
 * constructor generates features on the training corpus, converts it to WEKA instances, optionally
 * filters the attributes, and trains the configured classifier, keeping the generator mapping, the
 * sense list and the selected features. classify runs the same generators with that state on a
 * test corpus, so its attributes line up with training, and maps each predicted class index back
 * to a sense. saveModel and loadModel store the whole object with Java serialization.
 */
package galtator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import weka.classifiers.Classifier;
import weka.core.FastVector;
import weka.core.Instances;
import weka.filters.Filter;

import galtator.corpus.WSDCorpus;
import galtator.generator.FeatureGenerator;

/**
 * Represents the WSD model with the generated features for building the classifier model 
 */
public class WSDModel implements Serializable {

	private static final long serialVersionUID = 4329550140737387953L;
	/**
	 * Feature-to-generator mapping taken from the training corpus and handed to each test corpus.
	 */
	HashMap<String, FeatureGenerator> whichGenerator;
	/**
	 * Filled only when a filter is configured; otherwise it stays null and classify passes null to
	 * setMainCounter.
	 */
	Counter selectedFeatures;
	/**
	 * Sense list from training; a predicted class index is a position in this list.
	 */
	FastVector senses;
	Vector<FeatureGenerator> fgs = new Vector<FeatureGenerator>();

	Classifier classifier;
	
	/**
	 * I/O errors are printed and not rethrown, so the caller cannot tell whether the file was
	 * written.
	 */
	public void saveModel(String filename){
		FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try{
          fos = new FileOutputStream(filename);
          out = new ObjectOutputStream(fos);
          out.writeObject(this);
          out.close();
        }catch(IOException ex){
            ex.printStackTrace();
        }
	}
	
	/**
	 * Returns null when the file cannot be read or the class cannot be resolved.
	 */
	public static WSDModel loadModel(String filename){
		WSDModel wsdmodel = null;
		FileInputStream fis = null;
        ObjectInputStream in = null;
        try{
            fis = new FileInputStream(filename);
            in = new ObjectInputStream(fis);
            wsdmodel = (WSDModel)in.readObject();
            in.close();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        catch(ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
		return wsdmodel;
	}

	/**
	 * builds the model for the trainingSet according to the settings
	 * (an object of {@link WSDMethod} class)
	 * 
	 * @param trainingSet
	 * @param settings
	 */
	public WSDModel(WSDCorpus trainingSet, WSDMethod settings) {
		// The same generator list is kept in fgs so classify can generate identical features on
		// test data.
		for (FeatureGenerator featureGenerator : settings)
			fgs.add(featureGenerator);
		trainingSet.generateFeatures(fgs);
		trainingSet.computeMainCounter();
		trainingSet.sensesFromKWICS();

		Instances data = trainingSet.toWeka();
		// The class attribute is the last one, both before and after filtering.
		data.setClassIndex(data.numAttributes() - 1);

		if (settings.filter != null) {
			try {
				settings.filter.setInputFormat(data);
				data = Filter.useFilter(data, settings.filter);
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot apply " + settings.sa + ": " + e.getMessage(), e);
			}

			data.setClassIndex(data.numAttributes() - 1);
			// Records each surviving non-class attribute with its count from the training counter,
			// e.g. filtering down to 50 features keeps those 50 names.
			selectedFeatures = new Counter();
			for (int i = 0; i < data.numAttributes() - 1; i++)
				selectedFeatures.put(data.attribute(i).name(), trainingSet.counter.get(data.attribute(i).name()));
		}

		// Kept before clear, which empties the training corpus that the caller passed in.
		whichGenerator = trainingSet.whichGenerator;
		senses = trainingSet.senses;
		trainingSet.clear();

		// This is the single classifier object WSDMethod.run created, so every model built in one
		// run, such as each CV fold, shares and retrains it; a training failure is only printed.
		classifier = settings.classifier;
		try {
			classifier.buildClassifier(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * classifies a test (evaluation) corpus using a trained model; clears the test corpus afterwards
	 * 
	 * @param testSet
	 * @param results
	 * @param save save the classified corpus and print results if true 
	 */
	public void classify(WSDCorpus testSet, EvaluationResult results, boolean save) {
		// Features are restricted to the training mapping, senses and counter so that the test
		// attributes match the trained classifier.
		testSet.generateFeatures(fgs);
		testSet.whichGenerator = whichGenerator;
		testSet.setSenses(senses);
		testSet.setMainCounter(selectedFeatures);

		Instances testData = testSet.toWeka();
		testData.setClassIndex(testData.numAttributes() - 1);

		for (int j = 0; j < testData.numInstances(); j++)
			try {
				// classifyInstance returns a class index as a double, e.g. 2.0 selects senses
				// element 2; an instance that fails is printed and skipped.
				testSet.get(j).predictedSense = testSet.senses.elementAt((int) classifier
						.classifyInstance(testData.instance(j))) + "";
				results.add(testSet.get(j).kwicID, testSet.get(j).toHumanString(),
						testSet.get(j).predictedSense, testSet.get(j).sense);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		// Writes to testSet.corpusName, which the caller sets to the output path beforehand.
		if(save) {
			WSDCorpus.saveTXT(testSet, testSet.corpusName);
			System.out.println(results.getResult());
			System.out.println(results.detailedResults());
		}
		
		// The test corpus is emptied, so callers must fetch it again before any further use.
		testSet.clear();
	}

}
