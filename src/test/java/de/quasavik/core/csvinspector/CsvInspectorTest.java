/*
 * Runs CsvInspector over CSV text read from a StringReader and checks the problems it reports,
 * mostly flattened by problems() into one string each. The survey description is read once through
 * ResourceManager from a test resources directory and is used by the tests. Some tests add a
 * Mapping that puts the help features in their own first row, or a controller that switches data
 * inspection or unit-ID verification. One test starts the example program in a separate JVM and
 * checks its printed result.
 */
package de.quasavik.core.csvinspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.quasavik.core.inspector.UnitIDVerifierResult;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.HelpFeatureConfig;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.SelectorBinding;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.util.ResourceManager;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Prüft CSV-Lieferungen gegen die Erhebungsbeschreibung csv/sdf/10042M1.xml. Generische Spalten:
 * 1 UNITID, 2 BZR, 3 ART (K oder P); KOPF: 4 BESCH; POS: 4 UMSATZ, 5 HINWEIS, 6-8 LAND.CODE, 9 GRUND.
 */
class CsvInspectorTest
{
	/**
	 * One header record and one position record for unit 12345: KOPF gives BESCH 12, and POS gives
	 * UMSATZ 20, an empty HINWEIS, LAND.CODE DE and AT with the third left empty, and no GRUND.
	 */
	private static final String KOPF = "12345;202401;K;12\n";
	private static final String POS = "12345;202401;P;20;;DE;AT;;\n";

	/**
	 * Read once in loadSdf and used by every test except the nested-group test, which loads its
	 * own description.
	 */
	private static MetaErhebungsbeschreibung sdf;


	@BeforeAll
	static void loadSdf() throws Exception
	{
		ResourceConfig config = new ResourceConfig();
		// Only the directory is set, so ResourceManager wraps it in a directory storage; new
		// File(URI) needs a file: URI, so the resources must lie on disk. The period "244003" has
		// '4' at index 2, which must equal the first character of the description's period type.
		config.setSurveyDir(new File(CsvInspectorTest.class.getResource("/csv/sdf").toURI()).getPath());
		sdf = new ResourceManager(config).getSdfResource("0042", "244003", "03").getErhebungsbeschreibung();
	}


	private static CsvInspector generic()
	{
		return new CsvInspector(';', '"', ',', '.', sdf);
	}


	/**
	 * Hilfsmerkmale allein in Zeile 1; danach 1 ART, KOPF: 2 BESCH; POS: 2 UMSATZ, 3 HINWEIS, 4-6
	 * LAND.CODE, 7 GRUND.
	 */
	private static Mapping separateRowMapping()
	{
		List top = List.of(new HelpFeatureBinding("UNITID", 1, null), new HelpFeatureBinding("BZR", 2, null),
				new SelectorBinding("ART", 1, null));
		// LAND's 3 lines up with the three CODE columns 4 to 6 in the Javadoc, which is why GRUND
		// sits at column 7.
		List pos = List.of(new FieldBinding("UMSATZ", 2, null), new FieldBinding("HINWEIS", 3, null),
				new FieldGroupBinding("LAND", 3, List.of(new FieldBinding("CODE", 4, null))), new FieldBinding("GRUND", 7, null));
		return new Mapping(new HelpFeatureConfig(HelpFeatureConfig.Mode.SEPARATE_ROW), top,
				List.of(new FieldSetBinding("KOPF", List.of(new FieldBinding("BESCH", 2, null))), new FieldSetBinding("POS", pos)));
	}


	/**
	 * @return die Probleme als "KLASSE TYP Meldung/Satz Zeile:Spalte Variable"
	 */
	private static List<String> problems(CsvInspector inspector, String csv) throws IOException
	{
		List<String> result = new ArrayList<String>();
		for (CsvInspectionProblem p : inspector.inspect(new StringReader(csv)).getProblemList())
		{
			// Example: "ERROR MISSING_FEATURE 1/1 1:4 BESCH". A problem with no declaration,
			// record, line or column shows -1 in that place, and a missing type or variable prints
			// as "null" through string concatenation.
			result.add(p.getProblemClass() + " " + p.getProblemType() + " " + p.getDeclarationNo() + "/" + p.getRecordNo() + " "
					+ p.getLine() + ":" + p.getColumn() + " " + p.getVariableName());
		}
		return result;
	}


	@Test
	void fittingRowsGiveNoProblems() throws IOException
	{
		// Ein Feld in Anführungszeichen darf Trennzeichen und Zeilenumbrüche enthalten; '#' ist kein Kommentar.
		CsvInspectionReport report = generic().inspect(new StringReader(
				KOPF + "12345;202401;P;1.500,5;\"a;b\";DE;FR;;weil\n12345;202401;P;20;\"#\nb\";DE;AT;IT;\n"));
		assertEquals(List.of(), report.getProblemList());
		assertTrue(report.isOk());
		assertEquals(1, report.getNumOfDeclarations());
	}


	@Test
	void exampleInspectsSampleWithoutProblems() throws Exception
	{
		// Starts a separate JVM from the running java.home with the test's class path and launches
		// the example source file directly; the relative paths resolve against the working
		// directory inherited from the test process.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "examples/CsvInspectorExample.java", "samples/sdf", "0042", "244003", "03",
				"samples/sample.csv").redirectErrorStream(true).start();
		// Error output is merged into this stream, and reading it to the end before waitFor keeps
		// the child from blocking on a full pipe; the output also serves as the failure message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		assertTrue(output.contains("Prüfergebnis:                   ok") && output.contains("Probleme: 0"), output);
	}


	@Test
	void emptyFileGivesOneFatalProblem() throws IOException
	{
		// The second case shows that a leading empty line is not skipped: it fails the file just
		// as empty input does, with no position at all.
		assertEquals(List.of("FATAL null -1/-1 -1:-1 null"), problems(generic(), ""));
		assertEquals(List.of("FATAL null -1/-1 -1:-1 null"), problems(generic(), "\n" + KOPF));
	}


	@Test
	void recordProblemsGiveLineAndColumn() throws IOException
	{
		// ART "X" is neither K nor P, so record 2 is rejected without a column; the list holds
		// only this entry, so the valid POS after it adds nothing.
		assertEquals(List.of("FATAL INVALID_RECORD 1/2 2:-1 null"), problems(generic(), KOPF + "12345;202401;X;1\n" + POS));
		// fehlende Pflichtangabe; Wert außerhalb des Bereichs: Fehler bei Pflicht, Warnung bei freiwilliger Angabe
		assertEquals(List.of("ERROR MISSING_FEATURE 1/1 1:4 BESCH", "ERROR INVALID_REQUIRED_FEATURE_VALUE 1/2 2:4 UMSATZ",
				"WARN INVALID_OPTIONAL_FEATURE_VALUE 1/2 2:5 HINWEIS"), problems(generic(), "12345;202401;K;\n12345;202401;P;0;abcd;DE;AT;;\n"));
		// zu kurze Zeile: die dritte LAND-Instanz entfällt, GRUND fehlt
		assertEquals(List.of("FATAL null 1/2 2:9 GRUND"), problems(generic(), KOPF + "12345;202401;P;5;;DE;AT\n"));
		// schon die Hilfsmerkmale passen nicht in die erste Zeile
		assertEquals(List.of("FATAL null 1/-1 1:2 BZR"), problems(generic(), "12345\n"));
	}


	/**
	 * In the first POS, UMSATZ 2000 with only DE in LAND gives the group count error at column 1
	 * and the missing GRUND at column 9. In the second POS, UMSATZ 5 together with GRUND "weil"
	 * makes GRUND illegal.
	 */
	@Test
	void featureGroupsAndConditions() throws IOException
	{
		// UMSATZ > 1000 verlangt GRUND (Bedingung Typ 2), sonst ist GRUND verboten; LAND mindestens 2-mal
		assertEquals(List.of("ERROR INVALID_NUMBER_OF_FEATURE_GROUPS 1/2 2:1 LAND", "ERROR MISSING_CONDITIONAL_FEATURE 1/2 2:9 GRUND",
				"ERROR ILLEGAL_CONDITIONAL_FEATURE 1/3 3:9 GRUND"),
				problems(generic(), KOPF + "12345;202401;P;2000;;DE;;;\n12345;202401;P;5;;DE;FR;;weil\n"));
	}


	@Test
	void nestedGroupRepetitionsReadTheirOwnColumns() throws Exception
	{
		// Spalten: 1 UNITID, 2-3 AUSSEN#0.INNEN#0/1.V, 4-5 AUSSEN#1.INNEN#0/1.V; nur die letzte ist ungültig
		ResourceConfig config = new ResourceConfig();
		config.setSurveyDir(new File(CsvInspectorTest.class.getResource("/csv/nested").toURI()).getPath());
		// The period "250000" has '0' at index 2 for the period-type check; only the final 0 at
		// column 5 is reported.
		MetaErhebungsbeschreibung nested = new ResourceManager(config).getSdfResource("0077", "250000", "03").getErhebungsbeschreibung();
		assertEquals(List.of("ERROR INVALID_REQUIRED_FEATURE_VALUE 1/1 1:5 V"),
				problems(new CsvInspector(';', '"', ',', '.', nested), "12345;1;2;3;0\n"));
	}


	@Test
	void numberOfRecordsPerType() throws IOException
	{
		// A lone POS lacks KOPF, which is reported for the declaration without a line or column;
		// three POS records are too many, while one or two pass elsewhere in this class.
		assertEquals(List.of("ERROR INVALID_NUMBER_OF_RECORDS 1/-1 -1:-1 KOPF"), problems(generic(), POS));
		assertEquals("Es müssen genau 1 Datensätze geliefert werden.",
				generic().inspect(new StringReader(POS)).getProblemList().get(0).getComment());
		assertEquals(List.of("ERROR INVALID_NUMBER_OF_RECORDS 1/-1 -1:-1 POS"), problems(generic(), KOPF + POS + POS + POS));
	}


	@Test
	void separateHelpFeatureRowIsNoRecord() throws IOException
	{
		CsvInspector inspector = new CsvInspector(';', '"', ',', '.', sdf, separateRowMapping());
		assertEquals(List.of(), problems(inspector, "12345;202401\nK;12\nP;20;;DE;AT;;\n"));
		assertEquals(List.of("ERROR INVALID_REQUIRED_HELP_FEATURE_VALUE 1/-1 1:1 UNITID", "ERROR MISSING_FEATURE 1/1 2:2 BESCH"),
				problems(inspector, "123;202401\nK;\nP;20;;DE;AT;;\n"));
	}


	/**
	 * Überwacher mit abschaltbarer Datenprüfung und einer Einheitennummern-Prüfung, die die
	 * übergebenen Nummern sammelt.
	 */
	private static final class Controller implements CsvInspectionController
	{
		private final boolean dataInspection;
		private final UnitIDVerifierResult result;
		private final List<String> unitIds = new ArrayList<String>();


		Controller(boolean dataInspection, UnitIDVerifierResult result)
		{
			this.dataInspection = dataInspection;
			this.result = result;
		}


		public boolean unitIdVerificationIsActive()
		{
			return this.result != null;
		}


		public UnitIDVerifierResult verifyUnitId(String unitId)
		{
			// Records every unit ID passed in, so a test can check how often, and with which ID,
			// the inspector verifies.
			this.unitIds.add(unitId);
			return this.result;
		}


		public boolean dataInspectionIsActive()
		{
			return this.dataInspection;
		}


		public boolean dataInspectionWithoutReportRejection()
		{
			return false;
		}
	}


	@Test
	void withoutDataInspectionOnlyMissingRecordsCount() throws IOException
	{
		CsvInspector inspector = new CsvInspector(';', '"', ',', '.', sdf, separateRowMapping());
		inspector.setInspectionController(new Controller(false, null));
		// With data inspection off, a help row with no record after it still yields the fatal
		// NO_RECORDS problem.
		assertEquals(List.of("FATAL NO_RECORDS 1/-1 -1:-1 null"), problems(inspector, "123;202401\n"));
	}


	@Test
	void unitIdVerification() throws IOException
	{
		CsvInspector inspector = generic();
		Controller bad = new Controller(true, new UnitIDVerifierResult(UnitIDVerifierResult.BAD_UNIT_ID, null));
		inspector.setInspectionController(bad);
		CsvInspectionReport report = inspector.inspect(new StringReader(KOPF + POS));
		// Two records of one declaration lead to a single verifier call with "12345", and the bad
		// ID is reported at 1:1, the UNITID column.
		assertEquals(List.of("12345"), bad.unitIds);
		assertEquals(List.of("INVALID_UNIT_ID 1:1"), List.of(report.getProblemList().get(0).getProblemType() + " "
				+ report.getProblemList().get(0).getLine() + ":" + report.getProblemList().get(0).getColumn()));
		assertEquals(1, report.getNumOfProblems());
		assertTrue(report.isInvalidUnitId(1));

		// A collector correction "07" counts only as a warning, so the report stays ok and exposes
		// the correction.
		inspector.setInspectionController(new Controller(true,
				new UnitIDVerifierResult(UnitIDVerifierResult.UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR, "07")));
		report = inspector.inspect(new StringReader(KOPF + POS));
		assertEquals(CsvInspectionProblem.ProblemType.COLLECTOR_CORRECTION, report.getProblemList().get(0).getProblemType());
		assertEquals(1, report.getNumOfProblems(CsvInspectionProblem.ProblemClass.WARN));
		assertEquals("07", report.getCollectorCorrection());
		assertTrue(report.isOk());
		assertFalse(report.isInvalidUnitId());
	}


	@Test
	void unitIdChangeStartsNewDeclaration() throws IOException
	{
		// Meldung 1 ohne KOPF, Meldung 2 mit drei POS-Sätzen; geprüft wird jede an ihrer Grenze
		String other = KOPF.replace("12345", "54321") + POS.replace("12345", "54321");
		// Unit 12345 forms declaration 1 with one POS and no KOPF, and unit 54321 forms
		// declaration 2 with KOPF and three POS, so each declaration gets one count problem.
		CsvInspectionReport report = new CsvInspector(';', '"', ',', '.', sdf, true).inspect(new StringReader(
				POS + other + POS.replace("12345", "54321") + POS.replace("12345", "54321")));
		assertEquals(2, report.getNumOfDeclarations());
		assertEquals(List.of("KOPF 1", "POS 2"), report.getProblemList().stream()
				.map(p -> p.getVariableName() + " " + p.getDeclarationNo()).toList());
		assertEquals(CsvInspectionProblem.ProblemType.INVALID_NUMBER_OF_RECORDS, report.getProblemList().get(0).getProblemType());
	}
}
