/*
 * Reads an experiment description XML and runs each of its wsd_method elements in turn, each in
 * its own thread and limited to that method's time budget. Results can be recorded through one
 * database helper shared by the methods, and the description is returned serialized at the end.
 */
package galtator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import galtator.general.DatabaseHelper;
import galtator.general.Utils;

/**
 * Carries out the WSD methods of an experiment's description, one after another.
 */
public class WSDExperiment {

	public boolean saveModels = false;
	public boolean toDB = false;
	public DatabaseHelper dbh;

	private Document description;

	public WSDExperiment(String descriptionFile) throws Exception {
		description = Utils.getXMLDocFromFile(descriptionFile);
	}

	/**
	 * Call before conduct, so the helper and its table exist when each method prepares its
	 * database row.
	 */
	public void writeToDB(boolean toDB) {
		this.toDB = toDB;
		if (toDB) {
			dbh = new DatabaseHelper(description.getDocumentElement());
			dbh.createTable();
		}
	}

	@SuppressWarnings("deprecation")
	public String conduct() throws InterruptedException {
		NodeList methods = description.getElementsByTagName("wsd_method");
		for (int i = 0; i < methods.getLength(); i++) {
			WSDMethod method = new WSDMethod((Element) methods.item(i), this);
			method.setSaveModels(saveModels);
			if (toDB)
				method.initDBRow();
			method.results = new EvaluationResult();
			Thread thread = new Thread(method);
			thread.start();
			// Waits at most the method's time limit, and a limit of 0 makes join wait without
			// bound; a thread still running after that is stopped and awaited before cleanup.
			thread.join(method.maxExecutionTimeMs);
			if (thread.isAlive()) {
				thread.stop();
				thread.join();
				method.cleanAfterStop();
			}
			method.pushOKData();
		}
		return Utils.stringFromXML(description);
	}
}
