/*
 * Runs TAKIPIManager on one context through the tagger script stubs/takipi and checks the words,
 * base forms and tags of the result.
 */
package galtator.corpus.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import galtator.corpus.KWIC;
import galtator.corpus.WSDCorpus;
import galtator.general.Utils;

public class TAKIPIManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void enrichesWithBaseFormsAndTags() throws Exception {
		// Config reads the system property before galtator.properties, so this command is used in
		// place of the default takipi.
		System.setProperty("TAKIPI_COMMAND", new File("stubs/takipi").getAbsolutePath());
		String xml = tmp.newFile("c.xml").getPath();
		Utils.saveInFile("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdcorpus>"
				+ "<context>W starym zamku <sense label=\"budowla\">mieszkali</sense> qwzx.</context></wsdcorpus>", xml);

		WSDCorpus corpus = new TAKIPIManager().enrich(xml);
		KWIC k = corpus.get(0);
		assertEquals("budowla", k.sense);
		assertEquals("budowla", corpus.senses.elementAt(0));
		assertEquals("mieszkali", k.getInfo("words", 0).toString());
		assertEquals("mieszkać", k.getInfo("lemmas", 0).toString());
		assertEquals("zamek", k.getInfo("lemmas", -1).toString());
		assertTrue(k.getInfo("posinfos", -1).toString().startsWith("subst:sg:"));
		// A word the dictionary does not know keeps its lowercase form as its base form and gets
		// the tag ign.
		assertEquals("qwzx ign", k.getInfo("lemmas", 1) + " " + k.getInfo("posinfos", 1));
		// The tokenizer makes punctuation a token of its own, so "." follows at offset 2.
		assertEquals(".", k.getInfo("words", 2).toString());
	}
}
