/*
 * Assembles W3C XML Schema documents as strings: one for an experiment description, one for a meta
 * description that adds distribution weights to its choices, and one for a database-driven meta
 * description. The feature-generator parts come from FeatureGenerator, so each schema follows the
 * generators that class knows. validateXSD checks a file against any of these schemas.
 */
package galtator.general;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

import galtator.generator.FeatureGenerator;

/**
 * XML schemas of an experiment's description and of its meta descriptions.
 */
public class XML {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n";

	/**
	 * The %s slot after the choice takes extra attributes: getDescXSD fills it with nothing and
	 * getMetaDescXSD with an optional distrib attribute. A corpus is either a training and test
	 * pair or a single cv element with a required positive fold.
	 */
	private static final String CORPUS = "<xs:complexType name=\"corpus\"><xs:choice>\n"
			+ " <xs:sequence><xs:element name=\"training\" type=\"xs:string\"/><xs:element name=\"test\" type=\"xs:string\"/></xs:sequence>\n"
			+ " <xs:element name=\"cv\"><xs:complexType><xs:simpleContent><xs:extension base=\"xs:string\">\n"
			+ "  <xs:attribute name=\"fold\" type=\"xs:positiveInteger\" use=\"required\"/>\n"
			+ " </xs:extension></xs:simpleContent></xs:complexType></xs:element>\n"
			+ "</xs:choice>%s</xs:complexType>\n";

	private static final String EXPERIMENT_ATTRIBUTES = "<xs:attribute name=\"id\" type=\"xs:string\"/>\n"
			+ "<xs:attribute name=\"table_name\" type=\"xs:string\"/>\n"
			+ "<xs:attribute name=\"override\" type=\"xs:string\"/>\n";

	/**
	 * meta is passed on to FeatureGenerator.getGeneratorsXSDs, and the unbounded choice lets
	 * generators repeat and appear in any order.
	 */
	private static String generators(boolean meta) {
		return "<xs:element name=\"feature_generators\"><xs:complexType><xs:choice maxOccurs=\"unbounded\">\n"
				+ FeatureGenerator.getGeneratorsXSDs(meta) + "\n</xs:choice></xs:complexType></xs:element>\n";
	}

	public static String getDescXSD() {
		// Each wsd_method needs an id attribute, and the experiment root takes the optional id,
		// table_name and override attributes; methods may repeat without limit.
		return HEAD + String.format(CORPUS, "")
				+ "<xs:element name=\"wsd_experiment\"><xs:complexType><xs:sequence>\n"
				+ "<xs:element name=\"wsd_method\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>\n"
				+ "<xs:element name=\"max_method_time\" type=\"xs:positiveInteger\" minOccurs=\"0\"/>\n"
				+ "<xs:element name=\"corpus\" type=\"corpus\"/>\n"
				+ "<xs:element name=\"selection\" type=\"xs:string\"/>\n"
				+ "<xs:element name=\"machine_learning\" type=\"xs:string\"/>\n"
				+ generators(false)
				+ "</xs:sequence><xs:attribute name=\"id\" type=\"xs:string\" use=\"required\"/></xs:complexType></xs:element>\n"
				+ "</xs:sequence>\n" + EXPERIMENT_ATTRIBUTES + "</xs:complexType></xs:element>\n</xs:schema>\n";
	}

	public static String getMetaDescXSD() {
		// One attribute pattern serves twice: it is optional on corpus and required on the choice
		// type used by selection and machine_learning, e.g. formatting it with use="required"
		// makes it mandatory.
		String distrib = "<xs:attribute name=\"distrib\" type=\"xs:positiveInteger\" %s/>";
		// Unlike the plain description, the corpus, selection and machine_learning elements here
		// may each repeat, and both max_method and max_method_time are required.
		return HEAD + String.format(CORPUS, String.format(distrib, ""))
				+ "<xs:complexType name=\"choice\"><xs:simpleContent><xs:extension base=\"xs:string\">"
				+ String.format(distrib, "use=\"required\"") + "</xs:extension></xs:simpleContent></xs:complexType>\n"
				+ "<xs:element name=\"experiment_description\"><xs:complexType><xs:sequence>\n"
				+ "<xs:element name=\"max_method\" type=\"xs:positiveInteger\"/>\n"
				+ "<xs:element name=\"max_method_time\" type=\"xs:positiveInteger\"/>\n"
				+ "<xs:element name=\"corpus\" type=\"corpus\" maxOccurs=\"unbounded\"/>\n"
				+ "<xs:element name=\"selection\" type=\"choice\" maxOccurs=\"unbounded\"/>\n"
				+ "<xs:element name=\"machine_learning\" type=\"choice\" maxOccurs=\"unbounded\"/>\n"
				+ generators(true)
				+ "</xs:sequence>\n" + EXPERIMENT_ATTRIBUTES + "</xs:complexType></xs:element>\n</xs:schema>\n";
	}

	public static String getMetaDBDescXSD() {
		// Three required settings in a fixed order, two of them positive integers, under a root
		// whose id attribute is optional.
		return HEAD + "<xs:element name=\"description\"><xs:complexType><xs:sequence>\n"
				+ "<xs:element name=\"table_name\" type=\"xs:string\"/>\n"
				+ "<xs:element name=\"best_limit\" type=\"xs:positiveInteger\"/>\n"
				+ "<xs:element name=\"new_exp_per_fgenerator\" type=\"xs:positiveInteger\"/>\n"
				+ "</xs:sequence><xs:attribute name=\"id\" type=\"xs:string\"/></xs:complexType></xs:element>\n</xs:schema>\n";
	}

	/**
	 * @return true for a valid file; an invalid one throws the validator's exception
	 */
	public static boolean validateXSD(String xsd, String xmlFile) throws SAXException, IOException {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// The schema text is compiled anew on every call, and the file is read from its path.
		factory.newSchema(new StreamSource(new StringReader(xsd))).newValidator()
				.validate(new StreamSource(new File(xmlFile)));
		return true;
	}
}
