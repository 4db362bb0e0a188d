/*
 * Builds a small corpus, writes experiment descriptions as XML strings and runs them through the
 * same steps as the -coe job, then checks the results document. Other tests generate descriptions
 * from meta descriptions and check how many distinct methods are drawn. Further tests check how
 * Weka option strings are parsed, how a timed-out or failing method affects the next one, and
 * whether saved models classify a corpus again. corpus, method, trainTest, cv, experiment, coe and
 * child are package-level helpers that DatabaseTest also uses.
 */
package galtator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import galtator.corpus.WSDCorpus;
import galtator.corpus.knowledge.SimpleTokenizerManager;
import galtator.general.Utils;
import galtator.general.XML;
import weka.classifiers.trees.J48;
import weka.filters.supervised.attribute.AttributeSelection;

public class ExperimentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** c.wsdc of 30 contexts, two senses with their own neighbours, split into c_0.wsdc (20) and c_1.wsdc (10) */
	static String corpus(File dir) {
		// Each sense has its own five neighbours, so a classifier can tell the senses apart from
		// the surrounding words alone.
		String[][] neighbours = { { "król", "wieża", "mury", "rycerz", "fosa" },
				{ "drzwi", "ślusarz", "klucz", "kłódka", "szuflada" } };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdcorpus>");
		for (int i = 0; i < 30; i++) {
			String[] n = neighbours[i % 2];
			// Even i gives budowla with the first row, odd i gives urzadzenie with the second; i =
			// 1 yields "ślusarz i klucz [zamek] kłódka to szuflada".
			xml.append("<context>" + n[i % 5] + " i " + n[(i + 1) % 5] + " <sense label=\"" + (i % 2 == 0 ? "budowla" : "urzadzenie")
					+ "\">zamek</sense> " + n[(i + 2) % 5] + " to " + n[(i + 3) % 5] + "</context>");
		}
		String prefix = dir + "/c";
		Utils.saveInFile(xml + "</wsdcorpus>", prefix + ".xml");
		new SimpleTokenizerManager().enrichAndSave(prefix + ".xml", prefix + ".wsdc");
		// The first 20 contexts become the training part c_0.wsdc and the last 10 the test part
		// c_1.wsdc.
		Vector<WSDCorpus> parts = WSDCorpus.loadTXT(prefix + ".wsdc").exactlySplit(new int[] { 20, 10 });
		for (int i = 0; i < 2; i++)
			WSDCorpus.saveTXT(parts.get(i), prefix + "_" + i + ".wsdc");
		return prefix;
	}

	static String method(String id, String time, String corpus, String selection, int window, int lemmatisation) {
		// A null time leaves out max_method_time. NaiveBayes and the SFG1 generator are fixed;
		// only the window and lemmatisation values change.
		return "<wsd_method id=\"" + id + "\">" + (time == null ? "" : "<max_method_time>" + time + "</max_method_time>")
				+ "<corpus>" + corpus + "</corpus><selection>" + selection + "</selection>"
				+ "<machine_learning>weka.classifiers.bayes.NaiveBayes</machine_learning><feature_generators><galtator.generator.SFG1>"
				+ "<param name=\"window_size\" value=\"" + window + "\"/><param name=\"lemmatisation\" value=\"" + lemmatisation
				+ "\"/></galtator.generator.SFG1></feature_generators></wsd_method>";
	}

	static String trainTest(String prefix) {
		return "<training>" + prefix + "_0.wsdc</training><test>" + prefix + "_1.wsdc</test>";
	}

	static String cv(String prefix) {
		return "<cv fold=\"3\">" + prefix + ".wsdc</cv>";
	}

	static String experiment(File dir, String attributes, String... methods) {
		// The name counts the entries already in the directory, so each call made after new files
		// appear there gets a new file name instead of overwriting an earlier description.
		String file = new File(dir, "desc" + dir.list().length + ".xml").getPath();
		Utils.saveInFile("<wsd_experiment " + attributes + ">" + String.join("", methods) + "</wsd_experiment>", file);
		return file;
	}

	/** the -coe job: validate, conduct, results as a document */
	static Document coe(String description, boolean toDB, boolean saveModels) throws Exception {
		assertTrue(XML.validateXSD(XML.getDescXSD(), description));
		WSDExperiment experiment = new WSDExperiment(description);
		// Setting writeToDB and saveModels before conduct() decides whether rows go to the table
		// and whether .wsdmeth files are written.
		experiment.writeToDB(toDB);
		experiment.saveModels = saveModels;
		String results = description + "_res.xml";
		Utils.saveInFile(experiment.conduct(), results);
		return Utils.getXMLDocFromFile(results);
	}

	static String child(Element e, String tag) {
		NodeList nl = e.getElementsByTagName(tag);
		// Returns null when the tag is absent and "" when it is present but empty; the interrupted
		// checks rely on that difference.
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent();
	}

	private String meta(String maxMethod) throws Exception {
		String file = tmp.newFile().getPath();
		// Two corpora, two window values of weight 1 and one value each for the other choices give
		// 2 × 2 = 4 possible methods. The corpus files "a…" are never opened, because only the
		// descriptions are generated.
		Utils.saveInFile("<experiment_description id=\"e1\" table_name=\"wsd_e1\" override=\"1\">" + maxMethod
				+ "<max_method_time>60000</max_method_time><corpus>" + trainTest("a") + "</corpus><corpus>" + cv("a")
				+ "</corpus><selection distrib=\"1\">weka.filters.AllFilter</selection>"
				+ "<machine_learning distrib=\"2\">weka.classifiers.bayes.NaiveBayes</machine_learning>"
				+ "<feature_generators><galtator.generator.SFG1><param name=\"window_size\"><param_value value=\"2\" distrib=\"1\"/>"
				+ "<param_value value=\"3\" distrib=\"1\"/></param><param name=\"lemmatisation\"><param_value value=\"1\" distrib=\"1\"/>"
				+ "</param></galtator.generator.SFG1></feature_generators></experiment_description>", file);
		return file;
	}

	private HashSet<String> gmd(String maxMethod, int expected) throws Exception {
		String meta = meta(maxMethod), desc = meta + "_desc.xml";
		assertTrue(XML.validateXSD(XML.getMetaDescXSD(), meta));
		Utils.saveInFile(ExperimentDescription.getXMLFromMetaDescription(meta), desc);
		assertTrue(XML.validateXSD(XML.getDescXSD(), desc));
		NodeList methods = Utils.getXMLDocFromFile(desc).getElementsByTagName("wsd_method");
		HashSet<String> distinct = new HashSet<String>();
		for (int i = 0; i < methods.getLength(); i++) {
			Element m = (Element) methods.item(i);
			assertEquals("60000", child(m, "max_method_time"));
			// The key is the corpus text plus the first param value (window_size), which tells the
			// four combinations apart.
			distinct.add(child(m, "corpus").trim() + ((Element) m.getElementsByTagName("param").item(0)).getAttribute("value"));
		}
		assertEquals(expected, methods.getLength());
		// Equal counts of methods and keys mean that no combination was drawn twice.
		assertEquals(expected, distinct.size());
		return distinct;
	}

	@Test
	public void gmdWritesEveryCombinationOnce() throws Exception {
		gmd("<max_method>4</max_method>", 4);
	}

	@Test
	public void gmdBelowAllCombinationsDrawsDistinctMethods() throws Exception {
		gmd("<max_method>3</max_method>", 3);
	}

	/**
	 * With window 3 given weight 0, only two combinations remain (two corpora with window 2), so
	 * at most two methods can be produced even though max_method is 3. The timeout makes the test
	 * fail if generation keeps drawing without end.
	 */
	@Test(timeout = 20000)
	public void gmdDrawsNoMoreMethodsThanNonZeroDistribsAllow() throws Exception {
		String meta = meta("<max_method>3</max_method>");
		Utils.saveInFile(Utils.readFromFile(meta).replace("value=\"3\" distrib=\"1\"", "value=\"3\" distrib=\"0\""), meta);
		Utils.saveInFile(ExperimentDescription.getXMLFromMetaDescription(meta), meta + "_desc.xml");
		NodeList methods = Utils.getXMLDocFromFile(meta + "_desc.xml").getElementsByTagName("wsd_method");
		assertEquals(2, methods.getLength());
		for (int i = 0; i < 2; i++)
			assertEquals("2", ((Element) ((Element) methods.item(i)).getElementsByTagName("param").item(0)).getAttribute("value"));
	}

	@Test
	public void metaWithoutMaxMethodFailsWithTheReason() throws Exception {
		String meta = meta("");
		try {
			// The schema is expected to reject the file by throwing a SAXException, not by
			// returning false.
			XML.validateXSD(XML.getMetaDescXSD(), meta);
			fail();
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("max_method"));
		}
		try {
			// The DB meta schema expects a description root element, so this file is already
			// rejected at its experiment_description root.
			XML.validateXSD(XML.getMetaDBDescXSD(), meta);
			fail();
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("experiment_description"));
		}
	}

	@Test
	public void wekaLoaderAppliesTheOptions() throws Exception {
		// The text after the class name is parsed as Weka options: -C sets the confidence factor
		// to 0.1.
		assertEquals(0.1f, ((J48) WEKALoader.classifier("weka.classifiers.trees.J48 -C 0.1")).getConfidenceFactor(), 0);
		// The quoted -S value is a nested option string, so Ranker gets its own -N 3 and should
		// select 3 attributes.
		AttributeSelection as = (AttributeSelection) WEKALoader.filter("weka.filters.supervised.attribute.AttributeSelection"
				+ " -E weka.attributeSelection.InfoGainAttributeEval -S \"weka.attributeSelection.Ranker -N 3\"");
		assertEquals(3, ((weka.attributeSelection.Ranker) as.getSearch()).getNumToSelect());
		try {
			WEKALoader.classifier("weka.classifiers.NoSuchClassifier");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void coeTrainTestAndCrossValidation() throws Exception {
		String prefix = corpus(tmp.getRoot());
		Document res = coe(experiment(tmp.getRoot(), "id=\"e1\"", method("1", "60000", trainTest(prefix), "weka.filters.AllFilter", 2, 1),
				method("2", null, cv(prefix), "weka.filters.AllFilter", 1, 0)), false, false);
		NodeList methods = res.getElementsByTagName("wsd_method");
		for (int i = 0; i < 2; i++) {
			Element m = (Element) methods.item(i);
			assertTrue(Double.parseDouble(child(m, "result")) > 0.5);
			// The bounds scale with the number of examples: 10 tested contexts for train/test and
			// 30 across the cross-validation folds.
			assertTrue(Integer.parseInt(child(m, "errors")) < (i == 0 ? 5 : 15));
			assertTrue(Long.parseLong(child(m, "time_elapsed_ms")) >= 0);
			assertEquals(null, child(m, "interrupted"));
		}
	}

	@Test
	public void tooLongMethodIsInterruptedAndTheNextRuns() throws Exception {
		String prefix = corpus(tmp.getRoot());
		// A 1000 ms limit and 20000 training epochs (-N of MultilayerPerceptron) should exceed the
		// time, leaving an empty interrupted element; the second method must still run normally.
		NodeList methods = coe(experiment(tmp.getRoot(), "id=\"e1\"", method("1", "1000", cv(prefix), "weka.filters.AllFilter", 2, 1)
				.replace("bayes.NaiveBayes", "functions.MultilayerPerceptron -N 20000"),
				method("2", null, trainTest(prefix), "weka.filters.AllFilter", 2, 1)), false, false).getElementsByTagName("wsd_method");
		assertEquals("", child((Element) methods.item(0), "interrupted"));
		assertEquals(null, child((Element) methods.item(1), "interrupted"));
		assertTrue(Double.parseDouble(child((Element) methods.item(1), "result")) > 0.5);
	}

	@Test
	public void failingSelectionGivesNoResultAndTheNextRuns() throws Exception {
		String prefix = corpus(tmp.getRoot());
		// Weka's Ranker search ranks single attributes, so this combination with a subset
		// evaluator fails. The test expects "NaN" as the result and the next method to run
		// unaffected.
		String selection = "weka.filters.supervised.attribute.AttributeSelection -E weka.attributeSelection.CfsSubsetEval"
				+ " -S weka.attributeSelection.Ranker";
		NodeList methods = coe(experiment(tmp.getRoot(), "id=\"e1\"", method("1", null, trainTest(prefix), selection, 2, 1),
				method("2", null, trainTest(prefix), "weka.filters.AllFilter", 2, 1)), false, false).getElementsByTagName("wsd_method");
		assertEquals("NaN", child((Element) methods.item(0), "result"));
		assertTrue(Double.parseDouble(child((Element) methods.item(1), "result")) > 0.5);
	}

	@Test
	public void savedMethodsClassifyACorpus() throws Exception {
		String prefix = corpus(tmp.getRoot());
		// &quot; becomes a quote after XML parsing, so the nested Ranker option reaches Weka as in
		// the loader test.
		String selection = "weka.filters.supervised.attribute.AttributeSelection -E weka.attributeSelection.InfoGainAttributeEval"
				+ " -S &quot;weka.attributeSelection.Ranker -N 3&quot;";
		try {
			coe(experiment(tmp.getRoot(), "id=\"e1\"", method("test_all", null, trainTest(prefix), "weka.filters.AllFilter", 2, 1),
					method("test_sel", null, cv(prefix), selection, 2, 1)), false, true);
			// Models are saved in the working directory under their method id plus .wsdmeth;
			// finally deletes them even when an assertion fails.
			WSDModel all = WSDModel.loadModel("test_all.wsdmeth");
			assertTrue(all.selectedFeatures.size() > 3);
			assertEquals(3, WSDModel.loadModel("test_sel.wsdmeth").selectedFeatures.size());

			WSDCorpus test = WSDCorpus.loadTXT(prefix + "_1.wsdc");
			// Renaming the corpus changes where classify writes the corpus with predicted senses,
			// which is read back below.
			test.corpusName = prefix + "_out.wsdc";
			EvaluationResult result = new EvaluationResult();
			all.classify(test, result, true);
			assertEquals(10, result.detailedResults().split("\n").length);
			WSDCorpus out = WSDCorpus.loadTXT(prefix + "_out.wsdc");
			int correct = 0;
			for (int i = 0; i < out.size(); i++)
				correct += out.get(i).predictedSense.equals(out.get(i).sense) ? 1 : 0;
			// Accuracy should equal correct/10 on the 10 test contexts, and errors should equal 10
			// − correct.
			assertEquals(result.getResult(), correct / 10.0, 1e-9);
			assertEquals(10 - correct, result.getErrors());
		} finally {
			new File("test_all.wsdmeth").delete();
			new File("test_sel.wsdmeth").delete();
		}
	}
}
