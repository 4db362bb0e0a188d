/*
 * Builds a WSD corpus XML for pseudoword disambiguation from a Poliqarp server named in the
 * settings. Each word is queried in turn, up to its count of matches become contexts whose match
 * is shown as the joined pseudoword, and all contexts go inside one wsdcorpus root. A failed
 * connection or query ends the process with status 1.
 */
package galtator.corpus;

import ipipan.poliqarp.connection.PoliqarpConnection;
import ipipan.poliqarp.logic.QueryException;

import java.io.IOException;

import galtator.general.Config;

/**
 * Pseudoword corpus: contexts of several words from a Poliqarp server, each word replaced by the pseudoword.
 */
public class Pseudowords {

	public static String getPseudowordsCorpus(String[] words, int[] counts) {
		String server = Config.Settings.POLIQARP_SERVER.value();
		int port = Integer.parseInt(Config.Settings.POLIQARP_PORT.value());
		// Words are joined with no separator, e.g. "zamek" and "klucz" give "zamekklucz".
		String pseudoword = String.join("", words);
		StringBuilder corpus = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdcorpus>");
		PoliqarpConnection connection = null;
		try {
			connection = new PoliqarpConnection(server, port);
		} catch (IOException e) {
			System.out.println("Could not connect to the Poliqarp server " + server + ":" + port + ": " + e.getMessage());
			System.exit(1);
		}
		try {
			for (int i = 0; i < words.length; i++) {
				connection.send("MAKE-QUERY " + words[i]);
				PoliqarpConnection.Message answer = connection.getMessage();
				if (!answer.isOK())
					throw new QueryException(answer.toString());
				int found = Integer.parseInt(answer.toString().substring(2).trim());
				// counts[i] caps the contexts taken for words[i], e.g. 120 found with a count of
				// 50 gives matches 0 to 49; counts must be at least as long as words.
				for (int n = 0; n < Math.min(found, counts[i]); n++) {
					PoliqarpContext context = new PoliqarpContext(connection, n);
					context.setPseudoMatch(pseudoword);
					corpus.append(context.toXML());
				}
			}
			connection.close();
		} catch (Exception e) {
			System.out.println("Poliqarp query failed: " + e.getMessage());
			System.exit(1);
		}
		return corpus.append("</wsdcorpus>").toString();
	}
}
