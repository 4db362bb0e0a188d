/*
 * Combines XML fragments from one directory into a single XML document per task name. Each file
 * name is cut at its first run of digits: the part before it is the task name and the rest is
 * parsed as a number. Fragments with the same name are appended in directory-listing order under
 * one wsdcorpus root. Each group is then written to name.xml through Utils.
 */
package galtator.corpus;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import galtator.general.Utils;

public class KorpusPiaseckiegoLoader{
	
	public static String directory = "resources/WSDCorpus";
	/**
	 * Insertion order keeps the output files in the order each name was first met.
	 */
	public static LinkedHashMap<String,String> listaZadan;
	public int indeks = 1;
	
	/**
	 * Escapes every & and < and then restores the context and sense opening and closing tags, so
	 * only those stay markup. Each inserted entity is followed by a space, and the restore
	 * patterns match on that space.
	 */
	private static String clearForXML(String s){
		s = s.replace("&", "&amp; "); 
		s = s.replace("<", "&lt; "); s = s.replace("&lt; context", "<context"); 
		s = s.replace("&lt; /context", "</context"); s = s.replace("&lt; sense", "<sense");
		s = s.replace("&lt; /sense", "</sense");

		return s;
		
	}
	
	public static void wczytajZadania() {
		listaZadan = new LinkedHashMap<String,String>();
        File dir = new File(directory);

        String[] children = dir.list();
        for (int i=0; i<children.length; i++) {
            String text = clearForXML(Utils.readFromFile(directory+"/"+children[i]));
            // For abc12.xml this gives abc12; split then yields abc as the name and 12 as the
            // number. A name with no digits after the prefix makes parseInt fail.
            children[i] = children[i].substring(0, children[i].indexOf(".xml"));
            String[] split = children[i].split("[0-9]+");
            int numer = Integer.parseInt(children[i].substring(split[0].length()));
            System.out.println(split[0]+"@"+numer);
            if(!listaZadan.containsKey(split[0])){
            	// Only the first fragment of a name gets the XML declaration and the opening root
            	// tag.
            	listaZadan.put(split[0], "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdcorpus>"+text);
            }else{
            	String s = listaZadan.get(split[0]);
            	listaZadan.put(split[0], s + text);
            }
        }
        Iterator<String> it = listaZadan.keySet().iterator();
        while(it.hasNext()){
        	String nazwa_zadania = it.next();
        	// The root is closed only here, after every fragment has been appended.
        	String text = listaZadan.get(nazwa_zadania) + "</wsdcorpus>";
        	Utils.saveInFile(text, nazwa_zadania+".xml");
        }
	}
	
	public static void main(String[] args) {
		wczytajZadania();
	}
}
