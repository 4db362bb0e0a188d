/*
 * Covers building a corpus from XML with SimpleTokenizerManager, the .wsdc save/load round trip,
 * KWIC lookups at offsets from the target word, Counter merging and the loader that joins corpus
 * pieces. kwic builds contexts by hand: a leading "*" marks the target word, the lemma is the word
 * in lower case and every POS tag is subst.
 */
package galtator.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import galtator.Counter;
import galtator.corpus.knowledge.SimpleTokenizerManager;
import galtator.general.Utils;

public class CorpusTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static KWIC kwic(String... words) {
		KWIC k = new KWIC(7);
		Vector<String> types = new Vector<String>(Arrays.asList("words", "lemmas", "posinfos"));
		for (String w : words)
			k.wstaw(types, new Vector<ContextInfo>(Arrays.asList(new ContextInfo(w.replace("*", "")),
					new ContextInfo(w.replace("*", "").toLowerCase()), new POSInfo("subst"))), w.startsWith("*"));
		return k;
	}

	@Test
	public void enrichSimpleThenSplit() throws Exception {
		String xml = tmp.newFile("c.xml").getPath(), wsdc = xml.replace(".xml", ".wsdc");
		Utils.saveInFile("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdcorpus>"
				+ "<context>Stary <sense label=\"budowla\">zamek</sense> na wzgórzu</context>"
				+ "<context>Drzwi mają <sense label=\"urzadzenie\">zamek</sense></context>"
				+ "<context><sense label=\"budowla\">zamek</sense> królewski</context></wsdcorpus>", xml);
		new SimpleTokenizerManager().enrichAndSave(xml, wsdc);

		WSDCorpus corpus = WSDCorpus.loadTXT(wsdc);
		// The saved file opens with a SENSES line that lists both labels.
		assertTrue(Utils.readFromFile(wsdc).startsWith("SENSES budowla urzadzenie"));
		assertEquals(3, corpus.size());
		assertEquals("zamek", corpus.get(0).getInfo("words", 0).toString());
		// Offsets start at the target: in "Stary zamek na wzgórzu", "na" is 1 and "wzgórzu" is 2,
		// whose lemma is expected shortened to "wzgór".
		assertEquals("wzgór", corpus.get(0).getInfo("lemmas", 2).toString());
		assertEquals("urzadzenie", corpus.get(1).sense);

		Vector<WSDCorpus> parts = corpus.exactlySplit(new int[] { 2, 1 });
		for (int i = 0; i < 2; i++)
			WSDCorpus.saveTXT(parts.get(i), wsdc + i);
		assertEquals(2, WSDCorpus.loadTXT(wsdc + 0).size());
		assertEquals(1, WSDCorpus.loadTXT(wsdc + 1).size());
	}

	@Test
	public void wsdcRoundTripKeepsEveryField() throws Exception {
		WSDCorpus corpus = new WSDCorpus(null);
		corpus.add(kwic("Stary", "*zamek", "stał"));
		corpus.get(0).sense = "budowla";
		corpus.get(0).predictedSense = "urzadzenie";
		corpus.add(kwic("*zamek", "w", "drzwiach"));
		corpus.get(1).sense = "urzadzenie";
		corpus.sensesFromKWICS();
		String file = tmp.newFile().getPath();
		WSDCorpus.saveTXT(corpus, file);
		WSDCorpus back = WSDCorpus.loadTXT(file);
		assertEquals(corpus.toString(), back.toString());
		// Each token is written as a line with its offset, word, lemma and tag.
		assertTrue(back.get(0).toString().contains("tok -1 Stary stary subst\ntok 0 zamek zamek subst\n"));
		// The second context never got a predicted sense, and it must stay null after loading.
		assertNull(back.get(1).predictedSense);
		assertEquals("[zamek] w drzwiach", back.get(1).toHumanString());
	}

	@Test
	public void getInfoAtAndBeyondTheEdges() {
		KWIC k = kwic("a", "b", "*Zamek", "c");
		assertEquals("Zamek", k.getInfo("words", 0).toString());
		assertEquals("zamek", k.getInfo("lemmas", 0).toString());
		// With "a", "b", "*Zamek", "c", the offsets run from −2 to 1. Beyond them, or for an
		// unknown info type, the result is null, not an exception.
		assertEquals("a", k.getInfo("words", -2).toString());
		assertEquals("c", k.getInfo("words", 1).toString());
		assertNull(k.getInfo("words", -3));
		assertNull(k.getInfo("words", 2));
		assertNull(k.getInfo("senses", 0));
	}

	@Test
	public void addCounterSumsCountsOrCountsContexts() {
		Counter one = new Counter(), two = new Counter();
		one.increase("x");
		one.increase("x");
		one.increase("y");
		two.put("y", 0);
		two.increase("z");
		Counter sum = new Counter(), binary = new Counter();
		sum.addCounter(one, false);
		sum.addCounter(two, false);
		binary.addCounter(one, true);
		binary.addCounter(two, true);
		// The sum is y = 1 + 0 = 1. In binary mode x = 2 adds only 1, and y = 0 from two adds
		// nothing. The LinkedHashMap keeps the keys in first-seen order: x, y, z.
		assertEquals("{x=2, y=1, z=1}", sum.toString());
		assertEquals("{x=1, y=1, z=1}", binary.toString());
	}

	@Test
	public void korpusPiaseckiegoLoaderMergesPieces() throws Exception {
		File dir = tmp.newFolder();
		Utils.saveInFile("<context>Stary <sense label=\"budowla\">zamek</sense></context>", dir + "/piece1.xml");
		// This piece holds a bare & and <, which the merged file must carry in a form that still
		// parses.
		Utils.saveInFile("<context>a & b < c <sense label=\"urzadzenie\">zamek</sense></context>", dir + "/piece2.xml");
		KorpusPiaseckiegoLoader.directory = dir.getPath();
		try {
			// The loader reads the static directory and writes piece.xml into the working
			// directory, which finally removes.
			KorpusPiaseckiegoLoader.main(new String[0]);
			Document doc = Utils.getXMLDocFromFile("piece.xml");
			assertEquals(2, doc.getElementsByTagName("context").getLength());
			assertTrue(doc.getDocumentElement().getTextContent().contains("b <"));
		} finally {
			new File("piece.xml").delete();
		}
	}
}
