/*
 * Tests stage-3 inspection of XML reports. Each case builds a document with RawTestDocs.doc by
 * replacing search texts, including the marker comments <!--T--> and <!--M-->, then inspects it
 * and compares the reported keys. A controller stub fixes the unit-ID verifier's answer and
 * records its calls, and one test reuses a single Inspection for two documents.
 */
package de.quasavik.core.inspector;

import static de.quasavik.core.inspector.RawTestDocs.DOC;
import static de.quasavik.core.inspector.RawTestDocs.doc;
import static de.quasavik.core.inspector.RawTestDocs.inspect;
import static de.quasavik.core.inspector.RawTestDocs.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.xml.sax.InputSource;

import de.quasavik.core.inspector.util.Inspection;
import de.quasavik.core.inspector.util.InspectionFactory;
import de.quasavik.core.inspector.util.InspectorConfig;

/**
 * Stufe 3: Regeln der AuthorizingInspection und die Pruefung der Berichtseinheits-ID ueber einen
 * InspectionController.
 */
class AuthorizingInspectionTest {

	/**
	 * Used as a search text; it lacks the closing tag, so a replacement swaps only the opening tag
	 * and the ID and keeps the rest of the receiver element.
	 */
	private static final String RECEIVER = "<empfaenger><kennung klasse=\"STAID\">03</kennung>";

	private static final String COLLECTOR = "<berichtsempfaenger><kennung klasse=\"STAID\">03</kennung></berichtsempfaenger>";

	private static void check(String expected, String... fromTo) throws Exception {
		InspectionReport report = inspect(doc(fromTo), 3);
		// Expected keys are separated by spaces, and an empty string means none; the report text
		// is built only if the assertion fails.
		assertEquals(expected.isEmpty() ? List.of() : List.of(expected.split(" ")), keys(report),
				report::toString);
	}

	/**
	 * Each row gives the expected key, the search text and the replacement, where '' is empty
	 * text. For example, replacing "0042" with "42" expects 33003, and a berichtspflichtiger ID
	 * "B1" expects 33006 while a blank one expects no key.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"''    | <!--T-->                         | <test kennung='100'/>",
		"33002 | <!--T-->                         | <test kennung='300'/>",
		"33002 | <!--T-->                         | <test kennung=''/>",
		"33003 | >0042<                           | >42<",
		"33004 | klasse=\"ERHID\"                 | klasse='MELDID'",
		"33005 | <kennung klasse=\"MELDID\">M1</kennung> | ''",
		"33006 | klasse=\"MELDID\"                | klasse='STAID'",
		"33006 | <!--M-->                         | <berichtspflichtiger><kennung>B1</kennung></berichtspflichtiger>",
		"''    | <!--M-->                         | <berichtspflichtiger><kennung> </kennung></berichtspflichtiger>",
		"33007 | " + RECEIVER + "                 | <empfaenger><kennung klasse='STAID'></kennung>",
		"33008 | " + RECEIVER + "                 | <empfaenger><kennung klasse='STAID'>17</kennung>",
		"33008 | " + RECEIVER + "                 | <empfaenger><kennung klasse='STAID'>3</kennung>",
		"33012 | " + RECEIVER + "                 | <empfaenger><kennung klasse='ERHID'>03</kennung>",
		"33010 | " + COLLECTOR + "                | <berichtsempfaenger/>",
		"33011 | " + COLLECTOR + "                | <berichtsempfaenger><kennung klasse='STAID'>99</kennung></berichtsempfaenger>",
		"33012 | " + COLLECTOR + "                | <berichtsempfaenger><kennung>03</kennung></berichtsempfaenger>" })
	void idsAndTheirClasses(String expected, String at, String replacement) throws Exception {
		check(expected, at, replacement);
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"33009 | " + COLLECTOR + " | ''",
		"''    | <!--M-->           | ''" })
	void receiver99NeedsCollector(String expected, String at, String replacement) throws Exception {
		// Receiver 99 expects 33009 once the collector element is removed; the second row only
		// deletes the <!--M--> marker, so with the collector still present no key is expected.
		check(expected, RECEIVER, "<empfaenger><kennung klasse='STAID'>99</kennung>", at, replacement);
	}

	/**
	 * A person with only a first name expects 33013, but one with a last name passes. An empty
	 * <person/> added to the receiver expects no key, and a removed ort, an empty postleitzahl or
	 * an address holding only ort expects 33014.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"33013 | <name>Firma</name>              | ''",
		"33013 | <name>Firma</name>              | <name> </name>",
		"33013 | <organisation><name>Firma</name></organisation> | <person><vorname>Eva</vorname></person>",
		"''    | <organisation><name>Firma</name></organisation> | <person><nachname>Muster</nachname></person>",
		"33013 | <!--M-->                        | <kontakt><organisation/></kontakt>",
		"''    | </empfaenger>                   | <person/></empfaenger>",
		"33014 | <ort>Ort</ort>                  | ''",
		"33014 | <postleitzahl>12345</postleitzahl> | <postleitzahl/>",
		"33014 | <!--M-->                        | <berichtspflichtiger><adresse><ort>O</ort></adresse></berichtspflichtiger>" })
	void namesAndAddresses(String expected, String at, String replacement) throws Exception {
		check(expected, at, replacement);
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"33015 | ''                        | 2099",
		"33015 | ''                        | 1999",
		"32001 | <test kennung='200'/>     | 2099" })
	void reportingPeriodMustHaveBegun(String expected, String test, String year) throws Exception {
		// Year 2024 becomes 2099 or 1999, and both expect 33015; with test ID 200 at <!--T--> and
		// year 2099 the key is 32001 instead.
		check(expected, "<!--T-->", test, "<jahr>2024</jahr>", "<jahr>" + year + "</jahr>");
	}

	@Test
	void testIdHoldsForItsOwnDocumentOnly() throws Exception {
		// The same Inspection first processes a copy with test ID 200 and then the plain document;
		// 33015 on the second run shows the test ID is not carried over.
		Inspection inspection = InspectionFactory.createInspection(3, null);
		String future = doc("<jahr>2024</jahr>", "<jahr>2099</jahr>");

		InspectorConfig config = new InspectorConfig();
		inspection.process(config, new InputSource(new StringReader(future.replace("<!--T-->", "<test kennung='200'/>"))));
		InspectionReport report = inspection.process(config, new InputSource(new StringReader(future)));

		assertEquals(List.of("33015"), keys(report));
	}

	/** Controller mit fester Antwort des UnitIDVerifiers; merkt sich die Aufrufe. */
	private static final class Controller implements InspectionController {

		private final boolean active;
		private final UnitIDVerifierResult result;
		private final List<List<String>> calls = new ArrayList<>();

		Controller(boolean active, UnitIDVerifierResult result) {
			this.active = active;
			this.result = result;
		}

		public boolean unitIdVerificationIsActive(String surveyName, String reportingPeriod) {
			return active;
		}

		public boolean dataInspectionIsActive(String surveyName, String reportingPeriod) {
			return false;
		}

		public boolean dataInspectionWithoutReportRejection(String surveyName, String reportingPeriod) {
			return false;
		}

		public UnitIDVerifier getUnitIdVerifier() {
			// Each call stores its four arguments in the order collector, survey, period, unit ID,
			// then returns the fixed result, which may be null.
			return (collector, survey, period, unitId) -> {
				calls.add(List.of(collector, survey, period, unitId));
				return result;
			};
		}
	}

	private static InspectionReport inspectWith(Controller controller, String xml) throws Exception {
		Inspector inspector = new Inspector(new Properties());
		inspector.setInspectionController(controller);
		return inspect(inspector, xml, 3);
	}

	@Test
	void unitIdIsVerifiedByTheController() throws Exception {
		Controller controller = new Controller(true,
				new UnitIDVerifierResult(UnitIDVerifierResult.UNIT_ID_AVAILABLE_AND_COLLECTOR_OK, null));

		InspectionReport report = inspectWith(controller, DOC);

		assertEquals(List.of(), keys(report));
		assertTrue(report.unitIdVerificationUsed());
		// Exactly one call, with the collector, survey, period and unit ID taken from DOC.
		assertEquals(List.of(List.of("03", "0042", "244003", "4711")), controller.calls);
		assertNull(report.getCollectorCorrection(1, 1));
	}

	@ParameterizedTest
	@CsvSource({ "-1, , 33016", "1, 05, 32002", "2, , ''" })
	void verifierResultsAreReported(int status, String correction, String expected) throws Exception {
		InspectionReport report = inspectWith(new Controller(true, new UnitIDVerifierResult(status, correction)), DOC);

		assertEquals(expected.isEmpty() ? List.of() : List.of(expected), keys(report));
		assertEquals(correction, report.getCollectorCorrection(1, 1));
	}

	@Test
	void verificationNeedsUnitIdAndActiveController() throws Exception {
		// Replacing the UNITID help feature with nothing leaves a document without a unit ID.
		String withoutUnitId = doc("<hmm name=\"UNITID\"><wert>4711</wert></hmm>", "");
		Controller controller = new Controller(true, null);

		InspectionReport report = inspectWith(controller, withoutUnitId);

		// With an active controller the verifier is never called, yet 33016 is reported and
		// verification counts as used; an inactive controller gives neither.
		assertEquals(List.of("33016"), keys(report));
		assertTrue(report.unitIdVerificationUsed());
		assertEquals(List.of(), controller.calls);

		controller = new Controller(false, null);
		report = inspectWith(controller, withoutUnitId);

		assertEquals(List.of(), keys(report));
		assertFalse(report.unitIdVerificationUsed());
		assertEquals(List.of(), controller.calls);
	}
}
