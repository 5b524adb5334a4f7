/*
 * Level 4 tests that build DatML/RAW documents as strings from small helpers, inspect them at
 * level 4 and compare the ordered list of problem keys with the expected one. The helpers nest:
 * msg wraps nachricht in doc, nachricht places the help features and the records in one
 * datensegment, and satz, mm, gr and hmm produce the record, feature, group and help-feature
 * elements. Survey descriptions come from one of several sources, chosen on the Inspector before
 * inspect is called: the classpath folders level4/rules and level4/lookup through dir, an
 * in-memory ResourceStorage, a provider callback, or a controller.
 */
package de.quasavik.core.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.SurveyResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * Prüfstufe 4: Datenprüfung gegen die Erhebungsbeschreibungen unter level4/ (Ersatzformat).
 */
class DataInspectionLevel4Test
{
	/**
	 * Report period body placed inside berichtszeitraum; the lookup tests replace it with a
	 * quarter or another year so that no description fits.
	 */
	private static final String MAR24 = "<jahr>2024</jahr><monat>3</monat>";
	/**
	 * Help feature used in every rules document; helpFeatures shows that an empty help-feature
	 * part gives 43005 and a value of 12 gives 43004.
	 */
	private static final String UNITID = hmm("UNITID", "4711");
	/**
	 * One instance of group POS with index 1 holding X = 1; featureGroups shows a record without
	 * any POS yields 43018.
	 */
	private static final String POS = gr("POS", "1", mm("X", "1"));
	/**
	 * Baseline record the rules description accepts; tests append to it or repeat it so that
	 * exactly one key is provoked at a time.
	 */
	private static final String RECORD = satz(mm("ART", "1") + mm("UMSATZ", "50") + POS);
	/**
	 * Smallest record used against level4/lookup, where only the choice of description is under
	 * test.
	 */
	private static final String LOOKUP_RECORD = satz(mm("ART", "1"));
	/**
	 * Point as decimal sign and comma as thousands separator for the scope the element is placed
	 * in.
	 */
	private static final String POINT_DECIMALS = "<datenattribute dezimalzeichen=\".\" tausender-trennzeichen=\",\"/>";


	/** Das Beispiel der README: samples/sample.xml mit samples/level4.properties. */
	@Test
	void sampleIsOk() throws Exception
	{
		// Configuration that points the Inspector to the sample survey descriptions; the stream is
		// closed before inspecting.
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("samples/level4.properties"))
		{
			props.load(in);
		}
		InspectionReport report = new Inspector(props).inspect(new InputSource(new FileInputStream("samples/sample.xml")), 4);
		assertTrue(report.isOk(), report.toString());
		// isOk can be true while problems exist (see numberOfMessagesIsCompared in
		// SemanticsInspectionTest), so the count is checked separately.
		assertEquals(0, report.getNumOfProblems(), report.toString());
	}


	/** Alle Werte passen, auch erfüllte Bedingungen, Klassifikation und Indexmerkmal. */
	@Test
	void fittingDocumentIsOk() throws Exception
	{
		// UMSATZ 1.234,5 is accepted without any datenattribute element, and the LAND group takes
		// its index from the value of its own LK feature.
		String records = satz(mm("ART", "1") + mm("UMSATZ", "1.234,5") + mm("BEM", "ab") + mm("K", "G") + mm("GRUND", "x")
				+ POS + gr("POS", "2", mm("X", "2")) + gr("LAND", "name(LK)", mm("LK", "49") + mm("WERT", "1")))
				+ satz(mm("ART", "1") + mm("UMSATZ", "0") + mm("K", "Z") + mm("ZUSATZ", "z") + POS)
				;
		// OPT = b is accepted, unlike OPT = z in helpFeatures, which yields 42006.
		assertEquals(List.of(), check(dir("rules"), msg("0042", MAR24, "03", UNITID + hmm("OPT", "b"), records)));
		// Each K value comes with its group: K = H with GR1 and K = Y with GR2. By contrast, K = H
		// alone gives 43019 and GR2 alone gives 43020 in conditions.
		assertEquals(List.of(), check(dir("rules"), msg("0042", MAR24, "03", UNITID,
				satz(mm("ART", "1") + mm("UMSATZ", "1") + mm("K", "H") + POS + gr("GR1", null, mm("Y", "1")))
						+ satz(mm("ART", "1") + mm("UMSATZ", "1") + mm("K", "Y") + POS + gr("GR2", null, mm("Y", "1"))))));
		// die Trennzeichen eines Segments gelten nicht im folgenden Segment
		String segments = msg("0042", MAR24, "03", UNITID, RECORD).replace("<datensegment>",
				"<segment>" + POINT_DECIMALS + "<datensegment>").replace("</datensegment>",
				"</datensegment></segment><segment>" + hmm("BESCH", "1.500") + "<datensegment>" + RECORD + "</datensegment></segment>");
		// The first segment uses POINT_DECIMALS, while the second carries BESCH = 1.500 without
		// its own separators, so the second must be read with the outer separators again.
		assertEquals(List.of(), check(dir("rules"), segments));
	}


	@Test
	void helpFeatures() throws Exception
	{
		String rules = dir("rules");
		// Without any hmm element the help feature UNITID is absent altogether.
		assertEquals(List.of("43005"), check(rules, msg("0042", MAR24, "03", "", RECORD)));
		assertEquals(List.of("43004"), check(rules, msg("0042", MAR24, "03", hmm("UNITID", "12"), RECORD)));
		assertEquals(List.of("42006"), check(rules, msg("0042", MAR24, "03", UNITID + hmm("OPT", "z"), RECORD)));
		// FOO is an hmm name the description does not declare.
		assertEquals(List.of("43008"), check(rules, msg("0042", MAR24, "03", UNITID + hmm("FOO", "1"), RECORD)));
		// abweichende Trennzeichen, der Wert des Hilfsmerkmals gilt auch im zweiten Datensegment
		assertEquals(List.of(), check(rules, msg("0042", MAR24, "03", POINT_DECIMALS + UNITID + hmm("BESCH", "1,500"),
				RECORD + "</datensegment><datensegment>" + RECORD)));
	}


	@Test
	void recordsAndFeatures() throws Exception
	{
		// ART = 9 in a second record is reported while the first record still passes, so exactly
		// one key appears.
		assertEquals(List.of("43009"), rules(RECORD + satz(mm("ART", "9"))));
		assertEquals(List.of("43014"), rules(satz(mm("ART", "1") + mm("UMSATZ", "50") + mm("FOO", "1") + POS)));
		// A name with a dotted suffix counts as an unknown feature too, giving the same key as
		// FOO.
		assertEquals(List.of("43014"), rules(satz(mm("ART", "1") + mm("UMSATZ", "50") + mm("UMSATZ.VJ", "1") + POS)));
		// eine Meldung je Instanz der unbekannten Gruppe, nicht je Merkmal
		assertEquals(List.of("43021"), rules(satz(mm("ART", "1") + mm("UMSATZ", "50") + POS + gr("FOO", null, mm("A", "1") + mm("B", "2")))));
		// UMSATZ is left out entirely.
		assertEquals(List.of("43011"), rules(satz(mm("ART", "1") + POS)));
		// A negative UMSATZ gives 43010, the same key SurveyAutoUpdateTest sees when the value
		// rule is tightened.
		assertEquals(List.of("43010"), rules(satz(mm("ART", "1") + mm("UMSATZ", "-5") + POS)));
		// BEM = ab passes in fittingDocumentIsOk, while the four characters abcd yield 42007.
		assertEquals(List.of("42007"), rules(satz(mm("ART", "1") + mm("UMSATZ", "5") + mm("BEM", "abcd") + POS)));
		// Three copies of the accepted RECORD give a single 43022 rather than one key per record.
		assertEquals(List.of("43022"), rules(RECORD + RECORD + RECORD));
	}


	@Test
	void conditions() throws Exception
	{
		// K = G without GRUND; fittingDocumentIsOk shows K = G together with GRUND passing.
		assertEquals(List.of("43012"), rules(satz(mm("ART", "1") + mm("UMSATZ", "5") + mm("K", "G") + POS)));
		// ZUSATZ without K = Z; the second record in fittingDocumentIsOk has both and passes.
		assertEquals(List.of("43013"), rules(satz(mm("ART", "1") + mm("UMSATZ", "5") + mm("ZUSATZ", "z") + POS)));
		// K = H without the group GR1.
		assertEquals(List.of("43019"), rules(satz(mm("ART", "1") + mm("UMSATZ", "5") + mm("K", "H") + POS)));
		// die Bedingung liest X in derselben Instanz der Gruppe
		assertEquals(List.of("43012"), rules(satz(mm("ART", "1") + mm("UMSATZ", "5") + POS + gr("POS", "2", mm("X", "9")))));
		// GR2 is present while K is absent.
		assertEquals(List.of("43020"), rules(satz(mm("ART", "1") + mm("UMSATZ", "5") + POS + gr("GR2", null, mm("Y", "1")))));
	}


	@Test
	void featureGroups() throws Exception
	{
		// ART and UMSATZ only; each assertion adds POS instances to exercise count and index
		// rules.
		String base = mm("ART", "1") + mm("UMSATZ", "5");
		assertEquals(List.of("43018"), rules(satz(base)));
		// Three POS instances with indices 1 to 3.
		assertEquals(List.of("43017"), rules(satz(base + POS + gr("POS", "2", mm("X", "2")) + gr("POS", "3", mm("X", "3")))));
		// POS without an index attribute, since gr leaves the attribute out for null.
		assertEquals(List.of("43015"), rules(satz(base + gr("POS", null, mm("X", "1")))));
		// LAND indexed by name(WERT), although fittingDocumentIsOk passes only with name(LK).
		assertEquals(List.of("43016"), rules(satz(base + POS + gr("LAND", "name(WERT)", mm("LK", "49") + mm("WERT", "1")))));
	}


	/** Auswahl nach Erhebung, Art des Berichtszeitraums, Berichtszeitraum und Berichtsempfänger. */
	@Test
	void lookup(@TempDir Path empty) throws Exception
	{
		String lookup = dir("lookup");
		// An empty temporary directory holds no description at all.
		assertEquals(List.of("42001"), check(empty.toString(), msg("0042", MAR24, "05", UNITID, LOOKUP_RECORD)));
		// Survey 0045 has no description in level4/lookup.
		assertEquals(List.of("42002"), check(lookup, msg("0045", MAR24, "05", UNITID, LOOKUP_RECORD)));
		// A quarter in 2024 instead of a month.
		assertEquals(List.of("42003"), check(lookup, msg("0042", "<jahr>2024</jahr><quartal>1</quartal>", "05", UNITID, LOOKUP_RECORD)));
		// March 2025 instead of March 2024.
		assertEquals(List.of("42004"), check(lookup, msg("0042", "<jahr>2025</jahr><monat>3</monat>", "05", UNITID, LOOKUP_RECORD)));
		// Collector 03 is rejected, while 05 and 07 pass.
		assertEquals(List.of("42005"), check(lookup, msg("0042", MAR24, "03", UNITID, LOOKUP_RECORD)));
		assertEquals(List.of(), check(lookup, msg("0042", MAR24, "07", UNITID, LOOKUP_RECORD)));
		// nach einem Segment mit eigenem Berichtsempfänger gilt wieder der Empfänger 03, ohne Beschreibung
		String afterSegment = doc("<nachricht><erhebung><kennung klasse=\"ERHID\">0042</kennung></erhebung><berichtszeitraum>" + MAR24
				+ "</berichtszeitraum>" + UNITID + "<segment><berichtsempfaenger><kennung klasse=\"STAID\">05</kennung></berichtsempfaenger>"
				+ "<datensegment>" + LOOKUP_RECORD + "</datensegment></segment><datensegment>" + satz(mm("ART", "1") + mm("FOO", "1"))
				+ "</datensegment></nachricht>").replace("STAID\">99", "STAID\">03");
		assertEquals(List.of("42005"), check(lookup, afterSegment));
	}


	/** Fehlendes Verzeichnis, Dateiname ungleich Prozedurcode, fehlerhafter Inhalt, andere Erzeugungs-SDF. */
	@Test
	void surveyDescriptionFaults() throws Exception
	{
		String lookup = dir("lookup");
		// A subdirectory that does not exist.
		assertEquals(List.of("44001"), check(new File(lookup, "fehlt").getPath(), msg("0042", MAR24, "05", UNITID, LOOKUP_RECORD)));
		assertEquals(List.of("43002"), check(lookup, msg("0043", MAR24, "05", UNITID, LOOKUP_RECORD)));
		assertEquals(List.of("43001"), check(lookup, msg("0044", MAR24, "05", UNITID, LOOKUP_RECORD)));
		// Adds an SDF-ERZEUGUNG resource naming another creation to erhebung, which yields 42008
		// against the 0042 description.
		String created = msg("0042", MAR24, "05", UNITID, LOOKUP_RECORD).replace("</erhebung>",
				"<ressource klasse=\"SDF-ERZEUGUNG\">1ANDERE</ressource></erhebung>");
		assertEquals(List.of("42008"), check(lookup, created));
	}


	@Test
	void providerIsAskedInsteadOfDirectory() throws Exception
	{
		// Records each provider call as survey/period/collector.
		List<String> asked = new ArrayList<String>();
		MemoryStorage storage = MemoryStorage.of("lookup", "10042L");
		// The directory fehlt does not exist, so a result without 44001 shows that the provider
		// replaced the directory lookup.
		Inspector inspector = inspector("fehlt");
		inspector.setSurveyResourceProvider((statId, period, collector) -> {
			asked.add(statId + "/" + period + "/" + collector);
			// Returns description 10042L from memory whatever the arguments are.
			return new SurveyResource("10042L", storage);
		});
		assertEquals(List.of(), keys(inspect(inspector, msg("0042", MAR24, "03", UNITID, LOOKUP_RECORD))));
		// Exactly one call, with the survey id, the period in the Inspector's own encoding and
		// collector 03.
		assertEquals(List.of("0042/244003/03"), asked);
	}


	@Test
	void storageIsReadInsteadOfDirectory() throws Exception
	{
		Inspector inspector = inspector("fehlt");
		// Selection runs over the stored ids: collector 05 passes and 03 gives 42005, just as with
		// the directory.
		inspector.setSurveyResourceStorage(MemoryStorage.of("lookup", "10042L"));
		assertEquals(List.of(), keys(inspect(inspector, msg("0042", MAR24, "05", UNITID, LOOKUP_RECORD))));
		assertEquals(List.of("42005"), keys(inspect(inspector, msg("0042", MAR24, "03", UNITID, LOOKUP_RECORD))));
	}


	/** Der Controller schaltet die Datenprüfung für die Erhebung 0043 ab. */
	@Test
	void controllerSwitchesDataInspectionPerSurvey() throws Exception
	{
		// Data inspection is switched on only for survey name 0042; the directory itself would
		// give 43002 for 0043 (see surveyDescriptionFaults).
		Inspector inspector = inspector(dir("lookup"));
		inspector.setInspectionController(new InspectionController()
		{
			public boolean unitIdVerificationIsActive(String surveyName, String reportingPeriod)
			{
				// Unit id verification stays off for every survey.
				return false;
			}


			public boolean dataInspectionIsActive(String surveyName, String reportingPeriod)
			{
				return "0042".equals(surveyName);
			}


			public boolean dataInspectionWithoutReportRejection(String surveyName, String reportingPeriod)
			{
				return true;
			}


			public UnitIDVerifier getUnitIdVerifier()
			{
				return null;
			}
		});
		// Two messages in one document, 0042 first and 0043 second; no key appears because 0043 is
		// not inspected.
		InspectionReport report = inspect(inspector, doc(nachricht("0042", MAR24, "05", UNITID, LOOKUP_RECORD)
				+ nachricht("0043", MAR24, "05", UNITID, LOOKUP_RECORD)));
		assertEquals(List.of(), keys(report));
		// Index pair (1, 1) addresses the 0042 message and (2, 1) the 0043 message, in document
		// order.
		assertTrue(report.isTestLevelDataInspection(1, 1));
		assertFalse(report.isTestLevelDataInspection(2, 1));
		assertTrue(report.isDataInspectionWithoutReportRejection(1, 1));
		// Although dataInspectionWithoutReportRejection answers true for every survey, the report
		// marks it only where data inspection ran.
		assertFalse(report.isDataInspectionWithoutReportRejection(2, 1));
		assertEquals("10042L", report.getDataInspectionSDFResourceId(1, 1));
		// No description id is recorded where data inspection was switched off.
		assertNull(report.getDataInspectionSDFResourceId(2, 1));
	}


	/** Speicher der Clientanwendung im RAM. */
	private static class MemoryStorage implements ResourceStorage
	{
		/**
		 * Sorted by id, so getResourceIds returns the ids in ascending order.
		 */
		private final Map<String, byte[]> resources = new TreeMap<String, byte[]>();


		/**
		 * Storage holding one resource: the file id + .xml from the given level4 folder, stored
		 * under id.
		 */
		static MemoryStorage of(String folder, String id) throws Exception
		{
			MemoryStorage storage = new MemoryStorage();
			storage.storeResource(id, Files.readAllBytes(new File(dir(folder), id + ".xml").toPath()));
			return storage;
		}


		public String[] getResourceIds()
		{
			return this.resources.keySet().toArray(new String[0]);
		}


		public InputStream getResource(String resourceId)
		{
			// Each call returns a fresh stream over the same bytes, so a resource can be read more
			// than once.
			return new ByteArrayInputStream(this.resources.get(resourceId));
		}


		public void storeResource(String resourceId, byte[] content)
		{
			this.resources.put(resourceId, content);
		}
	}


	private static String dir(String name) throws Exception
	{
		// File(URI) accepts only file: URIs, so the level4 resources must lie unpacked on disk.
		return new File(DataInspectionLevel4Test.class.getResource("/level4/" + name).toURI()).getPath();
	}


	/**
	 * The only setting is the survey description directory; it is not checked here, and a missing
	 * one shows up as 44001 when inspecting.
	 */
	private static Inspector inspector(String surveyDir)
	{
		Properties props = new Properties();
		props.setProperty("inspector.survey.dir", surveyDir);
		return new Inspector(props);
	}


	private static InspectionReport inspect(Inspector inspector, String doc) throws Exception
	{
		// Encodes the text as UTF-8 to match the declaration written by doc, and inspects at level
		// 4.
		return inspector.inspect(new InputSource(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8))), 4);
	}


	private static List<String> keys(InspectionReport report)
	{
		// Keeps the report's order, so list assertions check both order and count.
		List<String> keys = new ArrayList<String>();
		for (Object problem : report.getProblemList())
		{
			keys.add(((InspectionProblem) problem).getKey());
		}
		return keys;
	}


	private static List<String> check(String surveyDir, String doc) throws Exception
	{
		return keys(inspect(inspector(surveyDir), doc));
	}


	/** Eine Meldung mit Hilfsmerkmal UNITID gegen die Beschreibung unter rules/. */
	private static List<String> rules(String records) throws Exception
	{
		// Survey 0042, March 2024 and collector 03 are fixed.
		return check(dir("rules"), msg("0042", MAR24, "03", UNITID, records));
	}


	private static String doc(String nachrichten)
	{
		// Fixed sender and recipient 99 around the messages; the lookup test rewrites that 99.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatML-RAW-D version=\"1.0\" xmlns=\"http://www.quasavik.de/schema/datml-raw/1.0/d\">"
				+ "<absender><kennung klasse=\"MELDID\">M0815</kennung><organisation><name>Beispiel GmbH</name></organisation>"
				+ "<adresse><postleitzahl>12345</postleitzahl><ort>Musterstadt</ort></adresse></absender>"
				+ "<empfaenger><kennung klasse=\"STAID\">99</kennung></empfaenger>" + nachrichten + "</DatML-RAW-D>";
	}


	private static String nachricht(String survey, String period, String collector, String hmm, String records)
	{
		// Help features follow the recipient, and all records share one datensegment; callers can
		// close and reopen it inside records to get several segments.
		return "<nachricht><erhebung><kennung klasse=\"ERHID\">" + survey + "</kennung></erhebung><berichtszeitraum>" + period
				+ "</berichtszeitraum><berichtspflichtiger><kennung klasse=\"MELDID\">M0815</kennung></berichtspflichtiger>"
				+ "<berichtsempfaenger><kennung klasse=\"STAID\">" + collector + "</kennung></berichtsempfaenger>" + hmm
				+ "<datensegment>" + records + "</datensegment></nachricht>";
	}


	private static String msg(String survey, String period, String collector, String hmm, String records)
	{
		return doc(nachricht(survey, period, collector, hmm, records));
	}


	private static String hmm(String name, String value)
	{
		return "<hmm name=\"" + name + "\"><wert>" + value + "</wert></hmm>";
	}


	private static String mm(String name, String value)
	{
		return "<mm name=\"" + name + "\"><wert>" + value + "</wert></mm>";
	}


	private static String gr(String name, String index, String content)
	{
		// With index null the attribute is omitted, which featureGroups uses to provoke 43015.
		return "<mmgr name=\"" + name + "\"" + (index == null ? "" : " index=\"" + index + "\"") + ">" + content + "</mmgr>";
	}


	private static String satz(String content)
	{
		return "<satz>" + content + "</satz>";
	}
}
