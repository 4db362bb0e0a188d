/*
 * Expands an XML meta-description of an experiment into a wsd_experiment document that lists
 * concrete wsd_method entries. In the input, each corpus, selection, machine_learning and
 * param_value option carries a distrib weight. generateDocumentFromMetaDescription copies the
 * header attributes, reads max_method and max_method_time, then calls countConfigurations, which
 * fills the shared param tables and the total count. If max_method covers that total, every
 * combination is enumerated; otherwise weighted random combinations are drawn until enough
 * distinct ones are kept. A second static method builds a description from the database instead,
 * and both return the result as an XML string.
 */
package galtator;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Random;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import galtator.general.DatabaseHelper;
import galtator.general.Utils;

public class ExperimentDescription {
	/**
	 * Parsed meta-description; generation only reads it, and nodes are cloned before being copied
	 * into the output.
	 */
	Document inputDocument;
	/**
	 * Stays null until generateDocumentFromMetaDescription creates it, so both generators must run
	 * after that point.
	 */
	Document outputDocument;

	/**
	 * Read from max_method; getProbCombinations may lower it to the drawable count and then uses
	 * it as the number of distinct methods to keep.
	 */
	int maxMethod;
	String maxMethodTime;
	/**
	 * Product of the corpus, selection and machine_learning counts and paramCombinationNum;
	 * compared with maxMethod to choose the generation mode.
	 */
	int allMethodsNum;
	int paramCombinationNum;
	int paramsNum;
	// Tablica zawiera i-teparametr wraz z jego opcjami obsłogi.
	// [i] = n - oznacza, że i-ty parametr może mieć n opcji wartości.
	int[] paramOptionsTable;
	/**
	 * Place value of each param in a mixed-radix numbering of param combinations, equal to the
	 * product of the option counts of all later params; option counts [2,3,4] give [12,4,1].
	 */
	int[] paramTmpTable;

	public ExperimentDescription(Document doc) {
		this.inputDocument = doc;
	}

	/**
	 * Counts elements by tag anywhere in the input document and fills paramsNum,
	 * paramOptionsTable, paramTmpTable and paramCombinationNum, which later methods read.
	 */
	private int countConfigurations() {
		int selectionsNum = inputDocument.getElementsByTagName("selection")
				.getLength();
		int machineLearningNum = inputDocument
				.getElementsByTagName("machine_learning").getLength();
		int corporaNum = inputDocument.getElementsByTagName("corpus")
				.getLength();

		NodeList nl = inputDocument.getElementsByTagName("param");
		paramsNum = nl.getLength();
		paramOptionsTable = new int[nl.getLength()];
		paramTmpTable = new int[nl.getLength()];
		paramCombinationNum = 1;
		for (int i = 0; i < nl.getLength(); i++) {

			int optionsNum = ((Element) nl.item(i)).getElementsByTagName("param_value")
					.getLength();
			paramTmpTable[i] = 1;
			paramOptionsTable[i] = optionsNum;
			// Each new param multiplies the place values of all earlier params by its option
			// count, so the last param always ends with place value 1.
			for (int j = 0; j < i; j++) {
				paramTmpTable[j] *= optionsNum;
			}
			// A param with no param_value makes this product zero, and allMethodsNum with it.
			paramCombinationNum *= optionsNum;
		}

		allMethodsNum = selectionsNum * machineLearningNum * corporaNum
				* paramCombinationNum;
		return allMethodsNum;

	}

	/**
	 * Decodes combination number n into one option index per param by dividing by each place value
	 * from the first; with [12,4,1], n=17 gives 17/12=1 remainder 5, then 5/4=1 remainder 1, then
	 * 1/1=1, so [1,1,1].
	 */
	private Integer[] getParamIndexesTable(int n) {
		Integer[] ret = new Integer[paramsNum];
		for (int i = 0; i < paramsNum; i++) {
			ret[i] = n / paramTmpTable[i];
			n = n % paramTmpTable[i];
		}
		return ret;
	}

	/**
	 * Builds every combination, with the corpus loop outermost and the param combination loop
	 * innermost, so ids run from 1 in that nesting order.
	 */
	private void getAllCombinations() {
		Node wsdExperiment = outputDocument.getElementsByTagName(
				"wsd_experiment").item(0);
		NodeList corporas = inputDocument.getElementsByTagName("corpus");
		NodeList selections = inputDocument.getElementsByTagName("selection");
		NodeList mls = inputDocument.getElementsByTagName("machine_learning");
		Element fGenerators = ((Element) inputDocument.getElementsByTagName(
				"feature_generators").item(0));

		Vector<Element> featureGensVector = Utils
				.getChildElementsVector(fGenerators);

		int methodNum = 0;

		for (int i = 0; i < corporas.getLength(); i++) {
			for (int j = 0; j < selections.getLength(); j++) {
				for (int k = 0; k < mls.getLength(); k++) {
					for (int l = 0; l < paramCombinationNum; l++) {
						methodNum++;
						Element wsd = outputDocument.createElement("wsd_method");
						wsd.setAttribute("id",
								Integer.toString(methodNum));

						// Max time:
						Element maxMethodTimeElement = outputDocument
								.createElement("max_method_time");
						maxMethodTimeElement.setTextContent(maxMethodTime);
						wsd.appendChild(maxMethodTimeElement);
						// Each option is cloned without its distrib attribute and imported deeply,
						// so the input nodes are left untouched.
						wsd.appendChild(outputDocument.importNode(
								cleanNodeProperties(corporas.item(i)),
								true));
						wsd.appendChild(outputDocument.importNode(
								cleanNodeProperties(selections.item(j)),
								true));
						wsd.appendChild(outputDocument.importNode(
								cleanNodeProperties(mls.item(k)), true));

						Integer[] paramIndexes = getParamIndexesTable(l);

						// p advances once per param across all generators in order, so it must
						// line up with the order in which countConfigurations numbered the param
						// elements.
						int p = 0;
						Node featureGenerators = outputDocument
								.createElement("feature_generators");
						for (int m = 0; m < featureGensVector.size(); m++) {
							Element fg = featureGensVector.get(m);
							Element featureGenerator = outputDocument
									.createElement(fg.getNodeName());
							NodeList parameters = fg
									.getElementsByTagName("param");
							for (int n = 0; n < parameters.getLength(); n++) {
								Element parameter = outputDocument
										.createElement("param");
								Element inParameter = (Element) parameters
										.item(n);
								parameter.setAttribute("name",
										inParameter.getAttribute("name"));
								// paramIndexes[p] selects which param_value of this param is used
								// in combination l.
								parameter
										.setAttribute(
												"value",
												((Element) inParameter
														.getElementsByTagName(
																"param_value")
														.item(paramIndexes[p]))
														.getAttribute("value"));
								featureGenerator.appendChild(parameter);
								p++;
							}
							featureGenerators.appendChild(featureGenerator);
						}
						wsd.appendChild(featureGenerators);
						wsdExperiment.appendChild(wsd);
					}
				}
			}
		}
	}

	/**
	 * Generate set of max_method combinations with probability, that take into account distributions within elements described in metafile
	 */
	private void getProbCombinations() {
		// Draws combinations instead of enumerating them, using the distrib weights of selections,
		// machine learning methods and param values.
		Node wsdExperiment = outputDocument.getElementsByTagName(
				"wsd_experiment").item(0);
		NodeList corporas = inputDocument.getElementsByTagName("corpus");
		NodeList selections = inputDocument.getElementsByTagName("selection");
		NodeList mls = inputDocument.getElementsByTagName("machine_learning");
		Element fGenerators = ((Element) inputDocument.getElementsByTagName(
				"feature_generators").item(0));
		Vector<Element> featureGensVector = Utils
				.getChildElementsVector(fGenerators);

		// Holds an index string for each kept method and is used to reject repeated draws.
		HashSet<String> hs = new HashSet<String>();

		// options with distrib 0 are never drawn: no more unique combinations than these exist
		int drawable = corporas.getLength() * countDrawable(selections) * countDrawable(mls);
		NodeList params = inputDocument.getElementsByTagName("param");
		for (int i = 0; i < params.getLength(); i++)
			drawable *= countDrawable(((Element) params.item(i)).getElementsByTagName("param_value"));
		// When nothing is drawable, maxMethod keeps the value read from the input.
		if (drawable > 0)
			maxMethod = Math.min(maxMethod, drawable);
		
		for (int i = 0; i < maxMethod; ){	
			
			Element wsd = outputDocument.createElement("wsd_method");
			wsd.setAttribute("id", Integer.toString(i + 1));

			// The corpus is not drawn at random but spread evenly by position; with 2 corpora and
			// maxMethod 5, i=0..4 gives 0,0,0,1,1 because the multiplication happens before the
			// integer division.
			int corpIndex = (i * corporas.getLength()/maxMethod);
			int selectionIndex = chooseNode(selections);
			int mlsIndex = chooseNode(mls);
			
			// Max time:
			Element maxMethodTimeElement = outputDocument
					.createElement("max_method_time");
			maxMethodTimeElement.setTextContent(maxMethodTime);
			wsd.appendChild(maxMethodTimeElement);
			wsd.appendChild(outputDocument.importNode(
					cleanNodeProperties(corporas.item(corpIndex)), true));
			wsd.appendChild(outputDocument.importNode(
					cleanNodeProperties(selections.item(selectionIndex)), true));
			wsd.appendChild(outputDocument.importNode(
					cleanNodeProperties(mls.item(mlsIndex)), true));
			
			//for saving unique combinations
			String checkString = Integer.toString(corpIndex)+";"+Integer.toString(selectionIndex)+";"+Integer.toString(mlsIndex)+";";
			
			Node featureGenerators = outputDocument
					.createElement("feature_generators");
			for (int j = 0; j < featureGensVector.size(); j++) {
				Element fg = featureGensVector.get(j);
				Element featureGenerator = outputDocument.createElement(fg
						.getNodeName());
				NodeList parameters = fg.getElementsByTagName("param");
				for (int k = 0; k < parameters.getLength(); k++) {
					Element parameter = outputDocument
							.createElement("param");
					Element inParameter = (Element) parameters.item(k);
					parameter.setAttribute("name",
							inParameter.getAttribute("name"));
					NodeList paramValues = inParameter
							.getElementsByTagName("param_value");
					// Choose node index and append parameter
					int paramIndex = chooseNode(paramValues);
					parameter.setAttribute("value",
							((Element) paramValues.item(paramIndex))
									.getAttribute("value"));
					featureGenerator.appendChild(parameter);
					// One index is appended per param, so two draws collide only when the corpus,
					// selection, method and every param index all match.
					checkString += Integer.toString(paramIndex)+";";
				}
				featureGenerators.appendChild(featureGenerator);
			}
			wsd.appendChild(featureGenerators);
			//if not unique combination, do not increase index and choose again
			if(hs.add(checkString)){
				// A duplicate wsd is discarded and i is not incremented, so kept ids stay
				// consecutive from 1 while the loop draws again.
				wsdExperiment.appendChild(wsd);
				i++;
			}
		}
	}

	/**
	 * Each element must carry an integer distrib attribute, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	private int countDrawable(NodeList nl) {
		int ret = 0;
		for (int i = 0; i < nl.getLength(); i++)
			if (Integer.parseInt(((Element) nl.item(i)).getAttribute("distrib")) > 0)
				ret++;
		return ret;
	}

	/**
	 * Roulette-wheel choice: returns index i with probability distrib[i]/sum. With weights
	 * [1,0,3], rand 0 picks 0 and rand 1 to 3 pick 2, so zero weights are never returned.
	 */
	private int chooseNode(NodeList nl) {
		int[] tab = new int[nl.getLength()];
		for (int i = 0; i < nl.getLength(); i++) {
			tab[i] = Integer.parseInt(((Element) nl.item(i))
					.getAttribute("distrib"));
		}
		int sum = 0;
		for (int i = 0; i < tab.length; i++) {
			sum += tab[i];
		}

		Random generator = new Random();
		// The weights must sum to a positive value, because Random.nextInt throws
		// IllegalArgumentException for a bound of zero or less.
		int rand = generator.nextInt(sum);

		for (int i = 0; i < tab.length; i++) {
			if (rand < tab[i]) {
				return i;
			} else {
				rand -= tab[i];
			}
		}
		return 0;
	}

	private Element cleanNodeProperties(Node n) {
		// A deep clone is made so that removing distrib does not alter the input document.
		Element e = (Element) n.cloneNode(true);
		e.removeAttribute("distrib");
		return e;
	}

	/**
	 * Steps must keep this order: the output document and maxMethod exist before
	 * countConfigurations, and the counts exist before either generator reads them.
	 */
	private void generateDocumentFromMetaDescription()
			throws TransformerFactoryConfigurationError, ParserConfigurationException {

		DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
		outputDocument = docBuilder.newDocument();
		Element wsdExperiment = outputDocument.createElement("wsd_experiment");
		// Header attributes come from the first experiment_description element and are copied as
		// they are.
		String wsdId = (((Element) inputDocument.getElementsByTagName(
				"experiment_description").item(0)).getAttribute("id"));
		wsdExperiment.setAttribute("id", wsdId);
		String tableName = (((Element) inputDocument.getElementsByTagName(
				"experiment_description").item(0)).getAttribute("table_name"));
		wsdExperiment.setAttribute("table_name", tableName);
		String wsdOverrideFlag = (((Element) inputDocument.getElementsByTagName(
				"experiment_description").item(0)).getAttribute("override"));
		wsdExperiment.setAttribute("override", wsdOverrideFlag);
		// Only the first max_method element is read; non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		maxMethod = Integer.valueOf(inputDocument
				.getElementsByTagName("max_method").item(0).getTextContent());
		maxMethodTime = inputDocument.getElementsByTagName("max_method_time")
				.item(0).getTextContent();

		// The root is attached before generation because both generators look up wsd_experiment by
		// tag name in outputDocument.
		outputDocument.appendChild(wsdExperiment);
		countConfigurations();

		// Enumerating is used when the request covers the full space; otherwise sampling keeps the
		// output at maxMethod entries.
		if (maxMethod >= allMethodsNum) {
			getAllCombinations();
		} else {
			getProbCombinations();
		}
	}

	/**
	 * Generates wsd_experiment element from given XML description file
	 * 
	 * @param inputFile
	 * @return wsd_experiment document as XML string
	 * @throws Exception when the file, the database or the serialization fails
	 */
	public static String getNewExperimentDBDescritpionFromXMLFile(
			String inputFile) throws Exception {
		try {

			// Reads table_name, best_limit and new_exp_per_fgenerator from the first matching
			// elements and passes them to the database helper.
			Document inputDoc = Utils.getXMLDocFromFile(inputFile);

			String tableName = inputDoc.getElementsByTagName("table_name")
					.item(0).getTextContent();
	
			int exampleNum = Integer.parseInt(inputDoc.getElementsByTagName("best_limit").item(0).getTextContent());
			int generatedNum = Integer.parseInt(inputDoc.getElementsByTagName("new_exp_per_fgenerator")
					.item(0).getTextContent());

			Document outputDoc = DatabaseHelper.getNewExperimentDescription(
					tableName, exampleNum, generatedNum);
				Element expOut = ((Element) outputDoc.getElementsByTagName(
						"wsd_experiment").item(0));
				Element expIn = ((Element) inputDoc.getElementsByTagName(
						"description").item(0));
				
				// The id comes from the input's description element, and override is always set to
				// the fixed value override.
				expOut.setAttribute("id", expIn.getAttribute("id"));
				expOut.setAttribute("override", "override"); 
			return Utils.stringFromXML(outputDoc);

		} catch (Exception e) {
			// Failures are printed and rethrown unchanged, so callers still receive the original
			// exception.
			e.printStackTrace();
			throw e;

		}

	}

	

	/**
	 * Parses the meta-description file, generates the output document and serializes it as
	 * indented XML into a string.
	 */
	public static String getXMLFromMetaDescription(
			String xml_meta_description_file_name) throws ParserConfigurationException,
			SAXException, IOException, TransformerException {
		try {
			Document doc = Utils
					.getXMLDocFromFile(xml_meta_description_file_name);
			ExperimentDescription experimentDescription = new ExperimentDescription(
					doc);

			experimentDescription.generateDocumentFromMetaDescription();

			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(
					experimentDescription.outputDocument);
			transformer.transform(source, result);
			return result.getWriter().toString();

		} catch (ParserConfigurationException e) {
			// Each catch prints the stack trace and rethrows the same exception, so the declared
			// exception types reach the caller unchanged.
			e.printStackTrace();
			throw e;
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
			throw e;
		} catch (TransformerException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Generates from a fixed input file name, saves the XML to gen_from_meta.xml, prints it, and
	 * then prints the marker END.
	 */
	public static void main(String[] args) throws Exception {

		String outputXml = getXMLFromMetaDescription("experiment_meta_description_m.xml");
		Utils.saveInFile(outputXml, "gen_from_meta.xml");
		System.out.print(outputXml);
		System.out.print("END");

	}
}
