package galtator.generator;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import galtator.general.XML;

public class GeneratorsXSDTest {

	// loaded under its canonical name GeneratorsXSDTest.Nested, which Class.forName cannot find
	interface Nested {
	}

	@Test
	public void schemasNameTheGeneratorsPastInterfacesOfThePackage() {
		// Building the schemas must pass over the two interfaces in this package and still list
		// SFG1.
		assertTrue(XML.getDescXSD().contains("<xs:element name=\"galtator.generator.SFG1\">"));
		assertTrue(XML.getMetaDescXSD().contains("<xs:element name=\"galtator.generator.SFG1\">"));
	}
}

// an interface has no superclass
interface NoGenerator {
}
