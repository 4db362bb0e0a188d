/*
 * Turns a corpus XML file into a WSDCorpus with SAX, splitting text on whitespace. Characters pile
 * up in the shared buffer sb. The start of sense flushes it as left-context tokens, the end of
 * sense flushes it as the single keyword, and the end of context flushes it as right-context
 * tokens, after which the KWIC is added. Each token gets three parallel entries: its surface form,
 * a five-character pseudo-lemma and the string "null" as POS. Closing wsdcorpus calls
 * sensesFromKWICS.
 */
package galtator.corpus.knowledge;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import galtator.corpus.ContextInfo;
import galtator.corpus.KWIC;
import galtator.corpus.POSInfo;
import galtator.corpus.WSDCorpus;

public class SimpleTokenizerParser extends DefaultHandler {
	/**
	 * KWIC under construction. It is created only at a context start, so sense must sit inside a
	 * context or k is still null.
	 */
	KWIC k = null;
	WSDCorpus wsdc = null;
	Vector<String> typeOfInfo = null;
	/**
	 * Static, so ids keep rising across parser instances and parse calls within one JVM.
	 */
	static int id = 0;
	StringBuffer sb;
	boolean isKeyword = false;
	String orthForm = "";
	String baseForm = "";
	String gramInfo = "";
	String sense = "";
	String left = "";
	String right = "";
	boolean listenForDisamb = true;
	boolean listenForNextBaseAndCtag = false;
	
	public static void main(String[] args) {
		SimpleTokenizerParser parser = new SimpleTokenizerParser();
        parser.parse("jezyk.xml");
        
	}
	
	public WSDCorpus parse(String filename) {
        wsdc = new WSDCorpus(filename);
		// The names line up by position with the three ContextInfo entries built for each token,
		// so their order must match.
		typeOfInfo = new Vector<String>(
                	Arrays.asList(
                		new String[] {
                    		"words",
                        	"lemmas",
                        	"posinfos"
                            }
                	)
                );
		
		sb = new StringBuffer();
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
			// Wrapping the stream in a UTF-8 reader hands the parser characters, so the file is
			// always decoded as UTF-8.
			InputStreamReader r = 
				new InputStreamReader(new FileInputStream(filename), "UTF-8");
			xr.parse(new InputSource(r));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse failures are only printed, so the corpus may come back empty or holding only the
		// contexts read before the error.
		return wsdc;
	}

	@Override
	public void startElement(String uri, String name,
			String qName, Attributes atts) {
		if (qName.equalsIgnoreCase("context")) {
			k = new KWIC(++id); 
		}
		if (qName.equalsIgnoreCase("sense")) {
			left = sb.toString(); // prefix
			sb = new StringBuffer();
			StringTokenizer st = new StringTokenizer(left);
			while(st.hasMoreTokens()) {
				isKeyword = false;
				orthForm = st.nextToken();               
                // Pseudo-lemma of up to five leading characters, lowercased; e.g. "Running" gives
                // "runni" and "ab" stays "ab".
                baseForm = orthForm.substring(0, Math.min(5, orthForm.length())).toLowerCase();
                gramInfo = "null";
                Vector<ContextInfo> info = new Vector<ContextInfo>(
                    Arrays.asList(
                        new ContextInfo[] {
                             new ContextInfo(orthForm),
                             new ContextInfo(baseForm),
                             new POSInfo(gramInfo)
                        }
                    )
                );
                k.wstaw(typeOfInfo, info, isKeyword);				
			}
			sb = new StringBuffer();
			// The label attribute becomes the context's sense; a missing attribute yields null.
			k.sense = atts.getValue("label");
		}
	}

	@Override
	public void endElement(String uri, String name,
			String qName) {
        if (qName.equalsIgnoreCase("sense")) {
        	isKeyword = true;
        	// The whole sense text is one keyword, not split into tokens, and its five-character
        	// base is not lowercased, so "Running" gives "Runni".
        	orthForm = sb.toString();
            baseForm = orthForm.substring(0, Math.min(5, orthForm.length()));
            gramInfo = "null";
            Vector<ContextInfo> info = new Vector<ContextInfo>(
                    Arrays.asList(
                        new ContextInfo[] {
                             new ContextInfo(orthForm),
                             new ContextInfo(baseForm),
                             new POSInfo(gramInfo)
                        }
                    )
                );
                k.wstaw(typeOfInfo, info, isKeyword);
            isKeyword = false;
            sb = new StringBuffer();
		}
		
		if (qName.equalsIgnoreCase("context")) {
			right = sb.toString(); // sufix
			sb = new StringBuffer(); 
			StringTokenizer st = new StringTokenizer(right);
			while(st.hasMoreTokens()) {
				isKeyword = false;
				orthForm = st.nextToken();               
                baseForm = orthForm.substring(0, Math.min(5, orthForm.length())).toLowerCase();
                gramInfo = "null";
                Vector<ContextInfo> info = new Vector<ContextInfo>(
                    Arrays.asList(
                        new ContextInfo[] {
                             new ContextInfo(orthForm),
                             new ContextInfo(baseForm),
                             new POSInfo(gramInfo)
                        }
                    )
                );
                k.wstaw(typeOfInfo, info, isKeyword);
				sb = new StringBuffer();
			}
			
			wsdc.add(k);
		}		
		if (qName.equalsIgnoreCase("wsdcorpus")) {
            wsdc.sensesFromKWICS();
        }
	}
	     
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text run over several calls, so text is appended rather than
		// assigned.
		for (int i = start; i < start + length; i++)
			sb.append(ch[i]);

	}
}
