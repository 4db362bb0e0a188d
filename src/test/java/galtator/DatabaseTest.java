/*
 * Runs experiments whose results go into the database table wsd_galtator_test, then builds new
 * experiment descriptions from the best rows of that table. Each test reads the table back by
 * dumping it to XML, where each row is a wsd_method element with param children. A description
 * that names an absent table is expected to fail with an SQLException.
 */
package galtator;

import static galtator.ExperimentTest.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import galtator.general.DatabaseHelper;
import galtator.general.Utils;
import galtator.general.XML;

public class DatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String TABLE = "wsd_galtator_test";

	/**
	 * Dumps the whole table through DatabaseHelper into a temporary file and parses it again, so
	 * the test sees the rows as XML elements it can compare with the description.
	 */
	private static NodeList rows() throws Exception {
		File file = File.createTempFile("rows", ".xml");
		Utils.saveInFile(DatabaseHelper.getXMLFromTable(TABLE), file.getPath());
		return Utils.getXMLDocFromFile(file.getPath()).getElementsByTagName("wsd_method");
	}

	/**
	 * Maps each param element's name attribute to its value attribute; a repeated name keeps the
	 * last value.
	 */
	private static HashMap<String, String> params(Element method) {
		HashMap<String, String> params = new HashMap<String, String>();
		NodeList nl = method.getElementsByTagName("param");
		for (int i = 0; i < nl.getLength(); i++)
			params.put(((Element) nl.item(i)).getAttribute("name"), ((Element) nl.item(i)).getAttribute("value"));
		return params;
	}

	@Test
	public void coeWritesRowsAndGmdBuildsMethodsFromTheBest() throws Exception {
		String prefix = ExperimentTest.corpus(tmp.getRoot());
		String desc = ExperimentTest.experiment(tmp.getRoot(), "id=\"e1\" table_name=\"" + TABLE + "\" override=\"1\"",
				ExperimentTest.method("1", null, ExperimentTest.trainTest(prefix), "weka.filters.AllFilter", 2, 1),
				ExperimentTest.method("2", null, ExperimentTest.cv(prefix), "weka.filters.AllFilter", 3, 0));
		// The same description runs twice; with override="1" the test expects the second run to
		// replace the rows, so two rows remain, not four.
		ExperimentTest.coe(desc, true, false);
		ExperimentTest.coe(desc, true, false);
		NodeList rows = rows();
		assertEquals(2, rows.getLength());
		// Row 1 is the cross-validation method: its row keeps the corpus path in a cv element and
		// the params as written (window 3, lemmatisation 0).
		assertEquals(prefix + ".wsdc", child((Element) rows.item(1), "cv"));
		HashMap<String, String> cvParams = params((Element) rows.item(1));
		assertEquals("3 0", cvParams.get("window_size") + " " + cvParams.get("lemmatisation"));

		String dbMeta = tmp.newFile().getPath(), newDesc = dbMeta + "_desc.xml";
		// With best_limit 2 and new_exp_per_fgenerator 3, the generated description should hold 2
		// × 3 = 6 methods.
		Utils.saveInFile("<description id=\"e2\"><table_name>" + TABLE + "</table_name><best_limit>2</best_limit>"
				+ "<new_exp_per_fgenerator>3</new_exp_per_fgenerator></description>", dbMeta);
		assertTrue(XML.validateXSD(XML.getMetaDBDescXSD(), dbMeta));
		Utils.saveInFile(ExperimentDescription.getNewExperimentDBDescritpionFromXMLFile(dbMeta), newDesc);
		NodeList methods = Utils.getXMLDocFromFile(newDesc).getElementsByTagName("wsd_method");
		assertEquals(6, methods.getLength());
		int[] fromSource = new int[2];
		for (int i = 0; i < 6; i++) {
			Element m = (Element) methods.item(i);
			// Only methods derived from row 1 carry a cv element, so this count of 0 or 1 doubles
			// as the index of the source row.
			int source = m.getElementsByTagName("cv").getLength();
			fromSource[source]++;
			HashMap<String, String> was = params((Element) rows.item(source)), is = params(m);
			int window = Integer.parseInt(was.get("window_size")), newWindow = Integer.parseInt(is.get("window_size"));
			boolean flipped = !was.get("lemmatisation").equals(is.get("lemmatisation"));
			// A derived method either flips lemmatisation and keeps the window, or keeps
			// lemmatisation and moves the window into |w−2| to w+1: from window 2 that allows 0 to
			// 3, from window 3 it allows 1 to 4.
			assertTrue(is + " from " + was, flipped ? window == newWindow : Math.abs(window - 2) <= newWindow && newWindow <= window + 1);
		}
		// Three methods per source row; the other three are from row 1.
		assertEquals(3, fromSource[0]);

		ExperimentTest.coe(newDesc, true, false);
		rows = rows();
		// The six derived methods add their rows to the two already there, giving 8.
		assertEquals(8, rows.getLength());
	}

	@Test
	public void gmdFromAMissingTableFailsWithTheReason() throws Exception {
		String dbMeta = tmp.newFile().getPath();
		Utils.saveInFile("<description id=\"e2\"><table_name>wsd_galtator_missing</table_name><best_limit>2</best_limit>"
				+ "<new_exp_per_fgenerator>3</new_exp_per_fgenerator></description>", dbMeta);
		try {
			ExperimentDescription.getNewExperimentDBDescritpionFromXMLFile(dbMeta);
			fail();
		} catch (SQLException e) {
			// The message has to name the table so the cause can be found.
			assertTrue(e.getMessage(), e.getMessage().contains("wsd_galtator_missing"));
		}
	}
}
