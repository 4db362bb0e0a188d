/*
 * Shared helpers for UTF-8 file text and for DOM documents: reading and writing files, parsing and
 * creating documents, listing child elements and serializing with indentation. In the file helpers
 * an I/O error is printed and yields null or no file, while XML setup and serialization failures
 * are rethrown unchecked.
 */
package galtator.general;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Utils {

	public static void saveInFile(String text, String filename) {
		try {
			// Overwrites any existing file, and a failure is only printed.
			Writer w = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
			w.write(text);
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFromFile(String filename) {
		try {
			return convertStreamToString(new FileInputStream(filename));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String convertStreamToString(InputStream is) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// All bytes are gathered before one decoding pass, so a multibyte character split
			// across two reads still decodes correctly; the stream is closed here.
			while ((n = is.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
			is.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Vector<Element> getChildElementsVector(Element element) {
		Vector<Element> v = new Vector<Element>();
		// Only direct children of element type are kept, so whitespace text and comments between
		// tags are skipped.
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				v.add((Element) nl.item(i));
		return v;
	}

	public static Document getXMLDocFromFile(String filename)
			throws SAXException, IOException, ParserConfigurationException {
		// The default factory used here is not namespace aware.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename));
	}

	public static Document createDomDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	public static String stringFromXML(Document doc) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
