/*
 * Runs the configured TAKIPI command on a file, with output going to the file name plus
 * ".takipized", and parses that output into a WSD corpus; a failed launch or a nonzero exit code
 * ends the process with status 1.
 */
package galtator.corpus.knowledge;

import galtator.corpus.WSDCorpus;
import galtator.general.Config;

/**
 * Enrichment with TAKIPI: segmentation, base forms and POSs.
 */
public class TAKIPIManager extends KnowledgeSource {
	@Override
	public WSDCorpus enrich(String filename) {
		String command = Config.Settings.TAKIPI_COMMAND.value();
		String takipized = filename + ".takipized";
		try {
			Process takipi = new ProcessBuilder(command, "-i", filename, "-o", takipized).inheritIO().start();
			if (takipi.waitFor() != 0) {
				System.out.println("TAKIPI (" + command + ") failed with exit code " + takipi.exitValue());
				System.exit(1);
			}
		} catch (Exception e) {
			System.out.println("Could not run TAKIPI (" + command + "): " + e.getMessage());
			System.exit(1);
		}
		return new TakipiXMLParser().parse(takipized);
	}
}
