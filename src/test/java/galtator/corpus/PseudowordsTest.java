/*
 * Serves a short text from a PoliqarpServer on a free loopback port and builds a pseudoword corpus
 * for zamek, klucz and brak.
 */
package galtator.corpus;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import galtator.general.Utils;
import standin.PoliqarpServer;

public class PseudowordsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void contextsOfEachWordFromTheServer() throws Exception {
		File text = tmp.newFile();
		Utils.saveInFile("Stary zamek stał. Klucz do drzwi, zamek w drzwiach i klucz.\nZamek, zamek, zamek.", text.getPath());
		PoliqarpServer server = new PoliqarpServer(text.getPath(), 0);
		new Thread(server).start();
		// A system property takes precedence in Config, so the client connects to this server's
		// port.
		System.setProperty("POLIQARP_PORT", "" + server.getPort());

		// Only exact lowercase tokens match: zamek occurs 4 times (limit 3 → 3 contexts), klucz
		// once (limit 5 → 1), brak never, which gives the four labels.
		String xml = Pseudowords.getPseudowordsCorpus(new String[] { "zamek", "klucz", "brak" }, new int[] { 3, 5, 1 });
		File file = tmp.newFile();
		Utils.saveInFile(xml, file.getPath());
		Document doc = Utils.getXMLDocFromFile(file.getPath());
		NodeList senses = doc.getElementsByTagName("sense");
		String labels = "";
		for (int i = 0; i < senses.getLength(); i++) {
			labels += ((Element) senses.item(i)).getAttribute("label") + " ";
			assertEquals("zamekkluczbrak", senses.item(i).getTextContent());
		}
		assertEquals("zamek zamek zamek klucz ", labels);
		// The second zamek is token 8. Its left side is tokens 0–7 and its right side tokens 9–18,
		// so the final "." falls outside the 10-token window.
		assertEquals(" Stary zamek stał . Klucz do drzwi , " + "zamekkluczbrak" + " w drzwiach i klucz . Zamek , zamek , zamek ",
				doc.getElementsByTagName("context").item(1).getTextContent());
	}
}
