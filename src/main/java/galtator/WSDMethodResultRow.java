/*
 * Holds one row of the results table as two maps: the method columns (corpora, selection, learner,
 * ids, result) and the feature-generator parameters, keyed by prefix, generator name and parameter
 * name. A row is built from a wsd_method element or from a database result set, and it can be
 * inserted through the database helper. getSimilarRows clones it with varied generator parameters,
 * and generateOutputXMLNode turns it back into a wsd_method element.
 */
package galtator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import galtator.general.DatabaseHelper;
import galtator.general.Utils;
import galtator.generator.FeatureGenerator;

/**
 * One row of the results table: a WSD method with its result.
 */
public class WSDMethodResultRow {

	// corpus_test kroswalidacji: "cv:<fold>"
	private static final String CV = "cv:";
	/**
	 * Shared by every row in the process, so ids given to generated rows count up from 1 and are
	 * never reset.
	 */
	private static int generatedMethods = 0;

	private DatabaseHelper dbh;
	private HashMap<String, String> methodParamValues = new HashMap<String, String>();
	// fg_<generator>_<param> -> wartosc
	public HashMap<String, String> fGParamValues = new LinkedHashMap<String, String>();

	public WSDMethodResultRow(Element wsdMethod, DatabaseHelper dbh) {
		this.dbh = dbh;
		methodParamValues.put(DatabaseHelper.SELECTION, text(wsdMethod, "selection"));
		methodParamValues.put(DatabaseHelper.MACHINE_LEARNING, text(wsdMethod, "machine_learning"));
		// Cross-validation stores the cv text as the training corpus and "cv:" plus the fold as
		// the test corpus, e.g. fold 5 gives "cv:5"; generateOutputXMLNode reverses this.
		if (wsdMethod.getElementsByTagName("cv").getLength() > 0) {
			Element cv = (Element) wsdMethod.getElementsByTagName("cv").item(0);
			methodParamValues.put(DatabaseHelper.CORPUS_TRAINING, cv.getTextContent());
			methodParamValues.put(DatabaseHelper.CORPUS_TEST, CV + cv.getAttribute("fold"));
		} else {
			methodParamValues.put(DatabaseHelper.CORPUS_TRAINING, text(wsdMethod, "training"));
			methodParamValues.put(DatabaseHelper.CORPUS_TEST, text(wsdMethod, "test"));
		}
		methodParamValues.put(DatabaseHelper.METHOD_ID, wsdMethod.getAttribute("id"));
		methodParamValues.put(DatabaseHelper.EXPERIMENT_ID, dbh.getExperimentID());

		// Each child of feature_generators is one generator and each of its children is one
		// parameter, so generator "window" with parameter "size" gives the key prefix +
		// "window_size".
		Element fgs = (Element) wsdMethod.getElementsByTagName("feature_generators").item(0);
		for (Element fg : Utils.getChildElementsVector(fgs))
			for (Element param : Utils.getChildElementsVector(fg))
				fGParamValues.put(DatabaseHelper.FG_PREFIX + fg.getNodeName() + "_" + param.getAttribute("name"),
						param.getAttribute("value"));
	}

	public WSDMethodResultRow(ResultSet rs, DatabaseHelper dbh) throws SQLException {
		this.dbh = dbh;
		// Every listed column is read, so the generator columns this method does not use hold
		// null, and generators() skips them.
		for (String column : dbh.colNames)
			methodParamValues.put(column, rs.getString(column));
		for (String column : dbh.getFGColumnNames())
			fGParamValues.put(column, rs.getString(column));
	}

	/**
	 * Copies both maps into this row's own maps, so later puts on the copy leave the source row
	 * unchanged.
	 */
	private WSDMethodResultRow(WSDMethodResultRow row) {
		dbh = row.dbh;
		methodParamValues.putAll(row.methodParamValues);
		fGParamValues.putAll(row.fGParamValues);
	}

	private static String text(Element e, String tag) {
		// The tag must occur somewhere among the element's descendants, and the first match is
		// used.
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	public void setResult(double result) {
		methodParamValues.put(DatabaseHelper.RESULT, Double.toString(result));
	}

	public String getMethodParamValue(String column) {
		return methodParamValues.get(column);
	}

	public void insertRow() {
		try {
			// A SQLException is only printed, so the caller is not told that the insert failed.
			dbh.insertWSDMethodResultRow(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// generator -> (parametr -> wartosc)
	private LinkedHashMap<String, HashMap<String, String>> generators() {
		LinkedHashMap<String, HashMap<String, String>> generators = new LinkedHashMap<String, HashMap<String, String>>();
		for (String column : fGParamValues.keySet()) {
			if (fGParamValues.get(column) == null)
				continue;
			// The generator name ends at the first underscore after the prefix and the rest is the
			// parameter name, e.g. prefix + "window_size_left" gives generator "window" and
			// parameter "size_left".
			String name = column.substring(DatabaseHelper.FG_PREFIX.length());
			String generator = name.substring(0, name.indexOf('_'));
			if (!generators.containsKey(generator))
				generators.put(generator, new LinkedHashMap<String, String>());
			generators.get(generator).put(name.substring(generator.length() + 1), fGParamValues.get(column));
		}
		return generators;
	}

	/**
	 * @return for each feature generator n new rows with its parameters changed by the generator
	 */
	public Vector<WSDMethodResultRow> getSimilarRows(int n) {
		Vector<WSDMethodResultRow> rows = new Vector<WSDMethodResultRow>();
		LinkedHashMap<String, HashMap<String, String>> generators = generators();
		// Every parameter set offered for a generator yields one copy of this row with only those
		// parameters overwritten and with a fresh method id; the other generators keep their
		// values.
		for (String generator : generators.keySet())
			for (HashMap<String, String> params : FeatureGenerator.getParametersOption(generator,
					generators.get(generator), n)) {
				WSDMethodResultRow row = new WSDMethodResultRow(this);
				for (String param : params.keySet())
					row.fGParamValues.put(DatabaseHelper.FG_PREFIX + generator + "_" + param, params.get(param));
				row.methodParamValues.put(DatabaseHelper.METHOD_ID, Integer.toString(++generatedMethods));
				rows.add(row);
			}
		return rows;
	}

	public Element generateOutputXMLNode() {
		Document doc = Utils.createDomDocument();
		// The element belongs to the new document made here, so a caller that adds it to another
		// document must first import or adopt it.
		Element method = doc.createElement("wsd_method");
		method.setAttribute("id", getMethodParamValue(DatabaseHelper.METHOD_ID));
		Element corpus = doc.createElement("corpus");
		String test = getMethodParamValue(DatabaseHelper.CORPUS_TEST);
		// Elements are written in the order corpus, selection, machine_learning,
		// feature_generators, which follows the sequence of getDescXSD with the optional
		// max_method_time left out.
		if (test.startsWith(CV)) {
			Element cv = append(doc, corpus, "cv", getMethodParamValue(DatabaseHelper.CORPUS_TRAINING));
			cv.setAttribute("fold", test.substring(CV.length()));
		} else {
			append(doc, corpus, "training", getMethodParamValue(DatabaseHelper.CORPUS_TRAINING));
			append(doc, corpus, "test", test);
		}
		method.appendChild(corpus);
		append(doc, method, "selection", getMethodParamValue(DatabaseHelper.SELECTION));
		append(doc, method, "machine_learning", getMethodParamValue(DatabaseHelper.MACHINE_LEARNING));
		Element fgs = append(doc, method, "feature_generators", null);
		LinkedHashMap<String, HashMap<String, String>> generators = generators();
		for (String generator : generators.keySet()) {
			Element fg = append(doc, fgs, generator, null);
			for (String param : generators.get(generator).keySet()) {
				Element p = append(doc, fg, "param", null);
				p.setAttribute("name", param);
				p.setAttribute("value", generators.get(generator).get(param));
			}
		}
		return method;
	}

	private static Element append(Document doc, Element parent, String tag, String text) {
		Element e = doc.createElement(tag);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}
}
