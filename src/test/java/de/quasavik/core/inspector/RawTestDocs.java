/*
 * Shared base document and helpers for levels 1 to 3: DOC passes level 3 and carries comment
 * markers where tests splice in XML, doc applies the replacements, inspect runs an Inspector on a
 * string, and keys lists the problem keys.
 */
package de.quasavik.core.inspector;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.xml.sax.InputSource;

/**
 * Kleine DatML/RAW-Dokumente fuer die Tests der Pruefstufen 1 bis 3.
 */
final class RawTestDocs {

	/**
	 * Namespace for version 1.0; SyntaxInspectionTest pairs versions 2.0 and 2.1 with NS_2_0.
	 */
	static final String NS_1_0 = "http://www.quasavik.de/schema/datml-raw/1.0/d";

	static final String NS_2_0 = "http://www.quasavik.de/schema/datml-raw/2.0/de";

	/**
	 * Auf Stufe 3 fehlerfrei. Einfuegestellen: T (vor absender), M (in der nachricht), S (im satz).
	 */
	static final String DOC = """
			<?xml version="1.0" encoding="UTF-8"?>
			<DatML-RAW-D version="1.0" xmlns="http://www.quasavik.de/schema/datml-raw/1.0/d"><!--T-->
			<absender><kennung klasse="MELDID">M1</kennung><organisation><name>Firma</name></organisation>
			<adresse><postleitzahl>12345</postleitzahl><ort>Ort</ort></adresse></absender>
			<empfaenger><kennung klasse="STAID">03</kennung></empfaenger>
			<nachricht>
			<erhebung><kennung klasse="ERHID">0042</kennung></erhebung>
			<berichtszeitraum><jahr>2024</jahr><monat>3</monat></berichtszeitraum>
			<berichtsempfaenger><kennung klasse="STAID">03</kennung></berichtsempfaenger>
			<hmm name="UNITID"><wert>4711</wert></hmm><!--M-->
			<datensegment><satz><mm name="A"><wert>1</wert></mm><!--S--></satz></datensegment>
			</nachricht>
			</DatML-RAW-D>
			""";

	private RawTestDocs() {
	}

	/**
	 * DOC mit ersetzten Stellen: Paare (alt, neu); jede alte Stelle muss vorkommen.
	 */
	static String doc(String... fromTo) {
		String xml = DOC;
		// Pairs are applied in order to the running result, so a later pair can target text an
		// earlier pair inserted.
		for (int i = 0; i < fromTo.length; i += 2) {
			// Fails at once on a typo, which would otherwise leave DOC unchanged and let a test
			// pass without testing anything.
			if (!xml.contains(fromTo[i])) {
				throw new IllegalArgumentException("nicht im Dokument: " + fromTo[i]);
			}
			// String.replace changes every occurrence, not only the first.
			xml = xml.replace(fromTo[i], fromTo[i + 1]);
		}
		return xml;
	}

	static InspectionReport inspect(Inspector inspector, String xml, int level) throws IOException {
		return inspector.inspect(new InputSource(new StringReader(xml)), level);
	}

	static InspectionReport inspect(String xml, int level) throws IOException {
		// Empty properties, so the shipped schemas and defaults apply.
		return inspect(new Inspector(new Properties()), xml, level);
	}

	/** Die Schluessel aller Probleme in ihrer Reihenfolge. */
	static List<String> keys(InspectionReport report) {
		// The report's list is raw, so each element is cast before reading its key.
		return ((List<?>) report.getProblemList()).stream()
				.map(p -> ((InspectionProblem) p).getKey()).toList();
	}
}
