/*
 * Level 1 tests in which documents from RawTestDocs are checked against the DatML/RAW schemas and
 * against the root element's version and namespace. Cases cover accepted version and namespace
 * pairs, schema errors with line and column, wrong root attributes, fatal problems, and a schema
 * directory whose file takes precedence over the shipped schema. The last test clears the static
 * grammar pool before and after its run so that the replacement schema does not affect other
 * tests.
 */
package de.quasavik.core.inspector;

import static de.quasavik.core.inspector.RawTestDocs.NS_1_0;
import static de.quasavik.core.inspector.RawTestDocs.NS_2_0;
import static de.quasavik.core.inspector.RawTestDocs.doc;
import static de.quasavik.core.inspector.RawTestDocs.inspect;
import static de.quasavik.core.inspector.RawTestDocs.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasavik.core.inspector.util.DatmlRawResources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Stufe 1: Validierung gegen die DatML/RAW-Schemas und Pruefung des Root-Elements.
 */
class SyntaxInspectionTest {

	/**
	 * Root start tag exactly as in DOC; tests replace it to vary version and namespace.
	 */
	private static final String ROOT = "<DatML-RAW-D version=\"1.0\" xmlns=\"" + NS_1_0 + "\">";

	/**
	 * Version 1.0 passes with or without a namespace, and versions 2.0 and 2.1 both use the 2.0
	 * namespace.
	 */
	@ParameterizedTest
	@CsvSource({
		"1.0, ' xmlns=\"" + NS_1_0 + "\"'",
		"1.0, ''",
		"2.0, ' xmlns=\"" + NS_2_0 + "\"'",
		"2.1, ' xmlns=\"" + NS_2_0 + "\"'" })
	void validDocumentIsOk(String version, String xmlns) throws Exception {
		InspectionReport report = inspect(doc(ROOT, "<DatML-RAW-D version=\"" + version + "\"" + xmlns + ">"), 1);
		assertEquals(List.of(), keys(report), report::toString);
		// \R accepts any line break in the report text.
		assertTrue(report.toString().matches("(?s).*Prüfergebnis: +ok\\R.*"), report::toString);
		assertEquals(version, report.getDatMlRawVersion());
	}

	@ParameterizedTest
	@CsvSource({
		// unbekanntes Element
		"<!--S-->, <unbekannt/>",
		// satz ausserhalb eines datensegments
		"<!--M-->, <satz/>",
		// kontakt vor der kennung: der kontakt steht am Ende
		"<kennung klasse=\"MELDID\">, <kontakt/><kennung klasse=\"MELDID\">",
		// erhebung ohne kennung
		"<kennung klasse=\"ERHID\">0042</kennung></erhebung>, </erhebung>" })
	void schemaViolationIsReportedWithLineAndColumn(String at, String element) throws Exception {
		String xml = doc(at, element);
		// Expected position is just past the inserted text. For xml ab\ncd with element cd, end is
		// 5, the line is 2 and the column is 5 minus 2, i.e. 3.
		int end = xml.indexOf(element) + element.length();
		int line = xml.substring(0, end).split("\n", -1).length;
		int column = end - xml.lastIndexOf('\n', end - 1);

		InspectionReport report = inspect(xml, 1);

		assertEquals(List.of("13001"), keys(report));
		InspectionProblem problem = (InspectionProblem) report.getProblemList().get(0);
		assertEquals(line, problem.getPosition().getLine());
		assertEquals(column, problem.getPosition().getColumn());
		// The comment begins with the position in German words, followed by the parser's cvc-
		// message.
		assertTrue(problem.getComment().startsWith("(Zeile " + line + ", Spalte " + column + ") cvc-"),
				problem.getComment());
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"<DatML-RAW-D xmlns='" + NS_1_0 + "'>            | Keine Versionsangabe enthalten",
		"<DatML-RAW-D version='3.0' xmlns='" + NS_1_0 + "'> | Unbekannte DatML/RAW-Version: 3.0",
		"<DatML-RAW-D version='1.0' xmlns='urn:x'>          | Falscher Namensraum enthalten: urn:x",
		"<DatML-RAW-D version='2.0'>                        | Kein Namensraum angegeben",
		"<DatML-RAW-D version='2.1' xmlns='" + NS_1_0 + "'> | Falscher Namensraum enthalten: " + NS_1_0 })
	void badRootAttributesAreReported(String root, String message) throws Exception {
		InspectionReport report = inspect(doc(ROOT, root), 1);

		List<String> comments = ((List<?>) report.getProblemList()).stream()
				.map(p -> ((InspectionProblem) p).getComment()).toList();
		assertTrue(comments.contains(message), comments::toString);
		// allMatch would also hold for an empty list, but contains above already requires at least
		// one problem.
		assertTrue(keys(report).stream().allMatch("13001"::equals), report::toString);
	}

	/**
	 * Each row replaces the root start and end tags. Renaming the root gives a schema error and
	 * then 14001, while a mismatched end tag is not well-formed and gives only 14001.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		// anderes Root-Element: erst der Schemafehler, dann der Abbruch
		"<DatML-RAW-D version=\"1.0\"  | <DatML version=\"1.0\" | </DatML-RAW-D> | </DatML> | 13001,14001",
		// nicht wohlgeformt
		"</nachricht>                  | </nachricht>          | </DatML-RAW-D> | </Ende>  | 14001" })
	void fatalProblemStopsTheInspection(String a, String a2, String b, String b2, String expected)
			throws Exception {
		InspectionReport report = inspect(doc(a, a2, b, b2), 1);

		assertEquals(List.of(expected.split(",")), keys(report));
		// Exactly one problem has severity FATAL.
		assertEquals(1, report.getNumOfProblems(InspectionProblem.FATAL));
	}

	@Test
	void schemaInSchemaDirOverridesShippedSchema(@TempDir Path dir) throws Exception {
		// Replacement schema for the 1.0 namespace that allows any content under the root, so the
		// element frei passes.
		Files.writeString(dir.resolve("datml-raw-de-1_0.xsd"), """
				<xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema"
					targetNamespace="http://www.quasavik.de/schema/datml-raw/1.0/d" elementFormDefault="qualified">
					<xs:element name="DatML-RAW-D"><xs:complexType><xs:sequence>
						<xs:any processContents="skip" minOccurs="0" maxOccurs="unbounded"/>
					</xs:sequence><xs:attribute name="version"/></xs:complexType></xs:element>
				</xs:schema>
				""", StandardCharsets.ISO_8859_1);
		Properties properties = new Properties();
		properties.setProperty(Inspector.PROPERTY_SCHEMA_DIR, dir.toString());
		String xml = doc("<!--S-->", "<frei/>");

		// Der Grammatik-Pool ist statisch; ohne Leeren bliebe ein zuvor geladenes Schema in Kraft.
		DatmlRawResources.getGrammarPool().clear();
		try {
			assertEquals(List.of(), keys(inspect(new Inspector(properties), xml, 1)));
		} finally {
			DatmlRawResources.getGrammarPool().clear();
		}
		// With the pool cleared again, an Inspector with default properties uses the shipped
		// schema and flags frei.
		assertEquals(List.of("13001"), keys(inspect(xml, 1)));
	}
}
