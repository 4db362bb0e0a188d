/*
 * Base class for feature generators: subclasses read named string parameters, convert them in
 * prepareParams, and in generate turn each context of a WSDCorpus into feature keys through
 * feature. Instances are built by reflection, either from an XML element whose tag is the class
 * name or from a parameter map, and both of these constructors call prepareParams last. The static
 * scanners collect class names from the code-source jar and from the package directories.
 * getGeneratorsXSDs then builds each direct subclass with its no-argument constructor to gather
 * its description and XSD text, while changeParam and getParametersOption produce parameter
 * variants.
 */
package galtator.generator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import galtator.corpus.KWIC;
import galtator.corpus.WSDCorpus;
import galtator.general.Utils;

public abstract class FeatureGenerator implements Serializable {

	private static final long serialVersionUID = 6162623914640045887L;

	// parameters of feature generators shalt be in HashMap
	// are read from individual submit file
	public HashMap<String,String> parameters;

	// are used to prepare parameters (type conversion etc)
	public abstract void prepareParams();

	// constructor which use element from .xml (feature_generator element)
	public FeatureGenerator(Element featureGeneratorElement) {
		// getElementsByTagName matches param elements at any depth under the generator element; a
		// repeated name keeps the value of the last one.
		parameters = new HashMap<String, String>();
		NodeList params = featureGeneratorElement.getElementsByTagName("param");
		for (int i = 0; i < params.getLength(); i++) {
			Element parameter = (Element) params.item(i);
			parameters.put(
					parameter.getAttribute("name"),
					parameter.getAttribute("value")
			);
		}
		// This runs before subclass field initializers, so a subclass field given an initializer
		// would overwrite what prepareParams sets; SFG1's fields have none.
		prepareParams();
	}

	// constructor which use scenario generator
	public FeatureGenerator(HashMap<String,String> parameters) {
		// The caller's map is kept, not copied, so setParam writes show up in it.
		this.parameters = parameters;
		prepareParams();
	}

	public HashMap<String, String> changeParam() {
		// Returns the live map itself; SFG1 overrides this to return a modified copy.
		return parameters;
	};

	/**
	 * Leaves parameters null and skips prepareParams; getGeneratorsXSDs uses it just to call id().
	 */
	public FeatureGenerator() {
	}

	public static String description(){
		return "impement it in child class!";
	};

	public static String getXSD(String fgName, boolean meta){
		// The name is resolved relative to this class's package, e.g. id SFG1 with meta true reads
		// galtator/generator/SFG1_meta.xsd.
		String name = fgName+"_"+(meta?"meta":"desc")+".xsd";
		InputStream is = FeatureGenerator.class.getResourceAsStream(name);
		return Utils.convertStreamToString(is);
	}

	public static HashMap<String, String> getChangedParams(String featureGeneratorName, HashMap<String,String> params){
		return null;
	}

	public String getParam(String param_name){
		return parameters.get(param_name);
	}

	public void setParam(String param_name,String param_value){
		parameters.put(param_name, param_value);
	}

	// return the all param names of feature generator
	public Vector<String> paramList(){
		Vector<String> v = new Vector<String>();
		Set<String> s = parameters.keySet();
		for (String string : s) {
			v.add(string);
		}
		return v;
	}


	// used for bulid binary files with feature instances
	public abstract void generate(WSDCorpus contexts);

	public String id() {
		return "implement in child class";
	}

	public void feature(WSDCorpus wsdcorp, KWIC kwic, String feature) {
		// Builds the key feature + '_' + id(), e.g. 'river+1_SFG1', counts it on the context and
		// maps it to this generator in the corpus, so the key can be traced back to its source.
		StringBuffer sb = new StringBuffer();
		sb.append(feature);
		sb.append('_');
		sb.append(id());
		kwic.counter.increase(sb.toString());
		wsdcorp.whichGenerator.put(sb.toString(), this);
	}

	public boolean isBinary(){
		// A missing binary parameter means binary; otherwise only the value 1 does, and a
		// non-integer value throws NumberFormatException.
		if(parameters.containsKey("binary")){
			if(Integer.parseInt(getParam("binary"))==1)
				return true;
			else
				return false;
		}
		else
			return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static FeatureGenerator getGenerator(Element feature_generator_element) {
		// The tag name must be a fully qualified class name with a public constructor taking an
		// Element; any failure prints the trace and yields null.
		String class_name = feature_generator_element.getTagName();		
		try {
			Class FG_class = Class.forName(class_name);
			Constructor con = FG_class.getConstructor(Element.class);
			return (FeatureGenerator) con.newInstance(feature_generator_element);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static FeatureGenerator getGenerator(String fgName, HashMap<String,String> parameters) {
		try {
			Class FG_class = Class.forName(fgName);
			// Needs a public constructor declared with a HashMap parameter; failures print the
			// trace and return null.
			Constructor con = FG_class.getConstructor(HashMap.class);
			return (FeatureGenerator) con.newInstance(parameters);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Scans all classes accessible from the context class loader which belong to the given package and subpackages.
	 *
	 * @param packageName The base package
	 * @return The classes
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static String[] getClasses(String packageName)
			throws ClassNotFoundException, IOException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		assert classLoader != null;
		String path = packageName.replace('.', '/');
		Enumeration<URL> resources = classLoader.getResources(path);
		List<File> dirs = new ArrayList<File>();
		while (resources.hasMoreElements()) {
			URL resource = resources.nextElement();
			// Each URL's file part becomes a File with %20 turned back into spaces; a URL pointing
			// inside a jar gives a path that is no existing directory, which findClasses returns
			// as empty.
			dirs.add(new File(resource.getFile().replace("%20", " ")));
		}
		ArrayList<Class> classes = new ArrayList<Class>();
		for (File directory : dirs) {
			classes.addAll(findClasses(directory, packageName));
		}
		ArrayList<String> strings = new ArrayList<String>();
		for (Class class1 : classes) {
			strings.add(class1.getCanonicalName());
		}
		return strings.toArray(new String[strings.size()]);
	}


	/**
	 * Recursive method used to find all classes in a given directory and subdirs.
	 *
	 * @param directory   The base directory
	 * @param packageName The package name for classes found inside the base directory
	 * @return The classes
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings({ "rawtypes"})
	private static List<Class> findClasses(File directory, String packageName) throws ClassNotFoundException {
		List<Class> classes = new ArrayList<Class>();
		if (!directory.exists())
			return classes;

		File[] files = directory.listFiles();
		for (File file : files) {     
			if (file.isDirectory()) {
				classes.addAll(findClasses(file, packageName + "." + file.getName()));
			} else if (file.getName().endsWith(".class")) {
				// Dropping the six characters of '.class' turns SFG1.class in galtator/generator
				// into galtator.generator.SFG1; Class.forName also initializes each class found.
				classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
			}
		}
		return classes;
	}

	// get classes from jar when is main app
	private static String[] getClassesFromJar() {
		try {
			CodeSource src = FeatureGenerator.class.getProtectionDomain().getCodeSource();
			List<String> list = new ArrayList<String>();

			if (src != null) {
				URL jar = src.getLocation();
				ZipInputStream zip = new ZipInputStream(jar.openStream());
				ZipEntry ze = null;

				while ((ze = zip.getNextEntry()) != null) {
					String entryName = ze.getName();
					if (entryName.endsWith(".class")) {
						// Entry galtator/generator/SFG1.class becomes galtator.generator.SFG1; the
						// cut index comes from the unreplaced name, which has the same length.
						entryName = entryName.replace('/', '.').substring(0, entryName.lastIndexOf('.'));
						list.add(entryName);
					}
				}
			}

			return list.toArray(new String[list.size()]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getGeneratorsXSDs(boolean meta){
		StringBuffer sb = new StringBuffer();
		try {
			String[] cs = getClassesFromJar();
			// Names from the jar and from the directories are merged without removing duplicates,
			// so a class found both ways is described twice.
			Vector<String> v = new Vector<String>(Arrays.asList(cs));
			cs = getClasses("galtator.generator");
			v.addAll(Arrays.asList(cs));
			for (String className : v) {
				@SuppressWarnings("rawtypes")
				Class class1;
				try {
					class1 = Class.forName(className);
				} catch (Exception | LinkageError e) {
					// a class that cannot be loaded is no generator to describe
					continue;
				}
				// Only direct subclasses qualify; a class extending another generator is skipped.
				if(class1.getSuperclass() != null && class1.getSuperclass().getCanonicalName().equals("galtator.generator.FeatureGenerator")){
					// add description
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Class FG_class = Class.forName(class1.getCanonicalName());
					// description must be declared in the subclass itself; if it or any later
					// reflective step fails, the outer catch ends the whole scan and the text
					// built so far is returned.
					Method m = FG_class.getDeclaredMethod("description",null);
					String o = (String)m.invoke(null,null);
					sb.append("<!--");
					sb.append(o);
					sb.append("-->");
					// add XSD schema
					@SuppressWarnings({ "rawtypes", "unchecked" })
					Constructor con = FG_class.getConstructor();
					FeatureGenerator obj = (FeatureGenerator) con.newInstance();
					m = FG_class.getDeclaredMethod("id",null);
					String id = (String)m.invoke(obj,null);
					// For a direct subclass the superclass is FeatureGenerator, so this calls the
					// static getXSD with the generator's id, e.g. 'SFG1', and the meta flag.
					m = FG_class.getSuperclass().getDeclaredMethod("getXSD", new Class[]{String.class,boolean.class});
					o = (String)m.invoke(null,id,meta);
					sb.append(o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return sb.toString();
	}

	public static Vector<HashMap<String, String>> getParametersOption(String fGName, HashMap<String, String> params, int quantity) {
		Vector<HashMap<String,String>> v = new Vector<HashMap<String,String>>();
		FeatureGenerator fg = getGenerator(fGName,params);
		// With the base changeParam every entry is the same live map; SFG1 adds a freshly varied
		// copy each time.
		for (int i = 0; i < quantity; i++) {
			v.add(fg.changeParam());
		}
		return v;
	}

	public static void main(String[] args) {
		// Prints the meta schemas of the generators found.
		System.out.println(getGeneratorsXSDs(true));
	}
}
