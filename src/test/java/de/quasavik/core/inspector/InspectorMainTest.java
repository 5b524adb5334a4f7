/*
 * Runs Inspector.main in-process with stdout and stderr redirected into byte buffers, then matches
 * the report text on stdout and the error message plus usage on stderr. capture and restore swap
 * the System streams around each test. run clears both buffers and drops carriage returns, so the
 * expectations hold with any line separator.
 */
package de.quasavik.core.inspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Kommandozeile: Inspector.main mit dem mitgelieferten Beispieldokument.
 */
class InspectorMainTest {

	private static final String SAMPLE = "samples/sample.xml";

	/**
	 * Expected usage text, printed after every argument error.
	 */
	private static final String USAGE = "Usage:\nInspector -inputfile <DatML/RAW-Datei> [-level 1|2|3|4]"
			+ " [-conffile <Konfigurationsdatei>] [-username <userid>] [-password <passwd>]\n";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream systemOut;
	private PrintStream systemErr;

	@BeforeEach
	void capture() {
		systemOut = System.out;
		systemErr = System.err;
		// Autoflush and UTF-8, so the umlauts in the report compare correctly after
		// toString(UTF_8).
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
	}

	@AfterEach
	void restore() {
		// AfterEach also runs when a test fails, so the real streams always come back.
		System.setOut(systemOut);
		System.setErr(systemErr);
	}

	private String run(String... args) {
		out.reset();
		err.reset();
		Inspector.main(args);
		return out.toString(StandardCharsets.UTF_8).replace("\r", "");
	}

	@Test
	void conffileIsReadAndLevelOverridesIt(@TempDir Path dir) throws Exception {
		// Configuration that asks for level 1.
		Path conf = Files.writeString(dir.resolve("inspector.properties"), "inspector.inspectionLevel=1\n");

		String report = run("-inputfile", SAMPLE, "-conffile", conf.toString());
		assertTrue(report.matches("(?s)Prüfstufe: +1\n.*Prüfergebnis: +ok\n.*"), report);

		// Arguments in another order; -level 3 wins over the level 1 from the file.
		report = run("-conffile", conf.toString(), "-inputfile", SAMPLE, "-level", "3", "-username", "u", "-password", "p");
		assertTrue(report.matches("(?s)Prüfstufe: +3\n.*Prüfergebnis: +ok\n.*Anzahl der gefundenen Probleme: 0\n"),
				report);
		assertEquals("", err.toString(StandardCharsets.UTF_8));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"''                                 | Falsche Anzahl der Parameter.",
		"-inputfile " + SAMPLE + " -user x  | Falscher Parameter: -user",
		"-level 2                           | Der Name der zu pr&uuml;fenden DatML/RAW-Datei wurde nicht angegeben.",
		"-inputfile " + SAMPLE + " -level drei | For input string: \"drei\"" })
	void badArgumentsPrintMessageAndUsage(String args, String message) {
		// An empty CSV cell means no arguments; otherwise the cell is split on single spaces.
		String report = run(args.isEmpty() ? new String[0] : args.split(" "));

		// Nothing is written to stdout on an argument error.
		assertEquals("", report);
		// The message is printed first, then the usage; for the level drei it is the
		// NumberFormatException text unchanged.
		assertEquals(message + "\n" + USAGE, err.toString(StandardCharsets.UTF_8).replace("\r", ""));
	}
}
