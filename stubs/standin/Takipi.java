/*
 * STAND-IN for TAKIPI (the Polish tagger program), which cannot be had here.
 * Usage as TAKIPI: takipi -i corpus.xml -o corpus.xml.takipized
 * Reads a <wsdcorpus> file, keeps its wsdcorpus, context and sense label elements and writes
 * each text token as <tok><orth/><lex disamb="1"><base/><ctag/></lex></tok>. Base form and tag
 * come from the Polish dictionary of morfologik (its first analysis); an unknown word gets
 * itself in lower case and the tag ign. Started through the script stubs/takipi.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import morfologik.stemming.WordData;
import morfologik.stemming.polish.PolishStemmer;

public class Takipi {

	private final PolishStemmer stemmer = new PolishStemmer();
	private final StringBuilder out = new StringBuilder();

	private void write(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			Matcher m = PoliqarpServer.TOKEN.matcher(node.getTextContent());
			while (m.find())
				token(m.group());
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element e = (Element) node;
			out.append('<').append(e.getTagName());
			if (e.hasAttribute("label"))
				out.append(" label=\"").append(escape(e.getAttribute("label"))).append('"');
			out.append(">\n");
			NodeList children = e.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
				write(children.item(i));
			out.append("</").append(e.getTagName()).append(">\n");
		}
	}

	private void token(String orth) {
		List<WordData> analyses = stemmer.lookup(orth);
		if (analyses.isEmpty())
			analyses = stemmer.lookup(orth.toLowerCase());
		String base = analyses.isEmpty() ? orth.toLowerCase() : analyses.get(0).getStem().toString();
		String ctag = analyses.isEmpty() ? "ign" : analyses.get(0).getTag().toString();
		out.append("<tok><orth>").append(escape(orth)).append("</orth><lex disamb=\"1\"><base>").append(escape(base))
				.append("</base><ctag>").append(escape(ctag)).append("</ctag></lex></tok>\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		String input = null, output = null;
		for (int i = 0; i + 1 < args.length; i += 2)
			if (args[i].equals("-i"))
				input = args[i + 1];
			else if (args[i].equals("-o"))
				output = args[i + 1];
		Takipi takipi = new Takipi();
		takipi.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		takipi.write(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(input)).getDocumentElement());
		Writer w = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");
		w.write(takipi.out.toString());
		w.close();
	}
}
