/*
 * Level 2 tests in which each case replaces one marker or element of RawTestDocs.DOC, inspects at
 * level 2 and expects an exact list of problem keys. The keys are written space-separated, and an
 * empty cell means none. CSV rows cover elements allowed once per path, missing or duplicate
 * names, group index rules and the compared message count.
 */
package de.quasavik.core.inspector;

import static de.quasavik.core.inspector.RawTestDocs.doc;
import static de.quasavik.core.inspector.RawTestDocs.inspect;
import static de.quasavik.core.inspector.RawTestDocs.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Stufe 2: Regeln der SemanticsInspection. Jeder Fall ersetzt eine Stelle des Grunddokuments.
 */
class SemanticsInspectionTest {

	/**
	 * Removing this element from the message gives 23001.
	 */
	private static final String SURVEY = "<erhebung><kennung klasse=\"ERHID\">0042</kennung></erhebung>";

	/**
	 * Removing this element from the message gives 23002.
	 */
	private static final String PERIOD = "<berichtszeitraum><jahr>2024</jahr><monat>3</monat></berichtszeitraum>";

	/**
	 * An empty expected string means no problems; the report text serves as the failure message.
	 */
	private static void check(String expected, String at, String replacement) throws Exception {
		InspectionReport report = inspect(doc(at, replacement), 2);
		assertEquals(expected.isEmpty() ? List.of() : List.of(expected.split(" ")), keys(report),
				report::toString);
	}

	/**
	 * Each row repeats an element at message and segment level, or twice in one place, and expects
	 * one key.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"23001 | <!--M--> | <segment><erhebung><kennung>0042</kennung></erhebung></segment>",
		"23001 | " + SURVEY + " | ''",
		"23002 | " + PERIOD + " | ''",
		"23003 | <!--M--> | <berichtspflichtiger/><segment><berichtspflichtiger/></segment>",
		"23004 | <!--M--> | <segment><berichtsempfaenger/></segment>",
		"23005 | <!--M--> | <material/><material/>",
		"23006 | <!--M--> | <datenattribute/><segment><datenattribute dezimalzeichen='.'/></segment>" })
	void elementsOccurOncePerPath(String expected, String at, String replacement) throws Exception {
		check(expected, at, replacement);
	}

	/**
	 * A blank hmm name, an hmm repeated in a segment, an empty mm name and a second mm A in the
	 * record each give one key; the same name A inside a group is accepted.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"23007 | <!--M--> | <hmm name=' '/>",
		"23008 | <!--M--> | <segment><hmm name='UNITID'/></segment>",
		"23009 | <!--S--> | <mm name=''/>",
		"23010 | <!--S--> | <mm name='A'/>",
		"''    | <!--S--> | <mmgr name='G'><mm name='A'/></mmgr>" })
	void namesArePresentAndUnique(String expected, String at, String replacement) throws Exception {
		check(expected, at, replacement);
	}

	/**
	 * With index name(J), the index comes from the group's feature J: a missing J, a J without a
	 * value or a nested group instead gives 23013, and a non-numeric value gives 23014.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"23011 | <mmgr name=''/>",
		"23012 | <mmgr name='G' index='x'/>",
		"23012 | <mmgr name='G' index=''/>",
		"23013 | <mmgr name='G' index='name(J)'><mm name='K'/></mmgr>",
		"23013 | <mmgr name='G' index='name(J)'><mm name='J'><na/></mm></mmgr>",
		"23013 | <mmgr name='G' index='name(J)'><mmgr name='H'/></mmgr>",
		"23014 | <mmgr name='G' index='name(J)'><mm name='J'><wert>x</wert></mm></mmgr>",
		"23015 | <mmgr name='G' index='1'/><mmgr name='G' index='1'/>",
		"23015 | <mmgr name='G' index='name(J)'><mm name='J'><wert>1</wert></mm></mmgr>"
				+ "<mmgr name='G' index='name(J)'><mm name='J'><wert>1</wert></mm></mmgr>",
		"23016 | <mmgr name='G'/><mmgr name='G' index='1'/>",
		"23016 | <mmgr name='G' index='1'/><mmgr name='G'/>",
		"23016 | <mmgr name='G' index='1'/><mmgr name='G' index='name(J)'><mm name='J'><wert>2</wert></mm></mmgr>",
		"23016 | <mmgr name='G' index='name(J)'><mm name='J'><wert>1</wert></mm></mmgr>"
				+ "<mmgr name='G' index='name(K)'><mm name='K'><wert>2</wert></mm></mmgr>",
		// gleiche Indizes unter verschiedenen Instanzen der umgebenden Gruppe sind erlaubt
		"''    | <mmgr name='P' index='1'><mmgr name='G' index='1'/></mmgr>"
				+ "<mmgr name='P' index='2'><mmgr name='G' index='1'/></mmgr>",
		// Indexmerkmal nach einer geschachtelten Gruppe
		"''    | <mmgr name='G' index='name(J)'><mmgr name='H'/><mm name='J'><wert>1</wert></mm></mmgr>"
				+ "<mmgr name='X'/>" })
	void featureGroupIndexRules(String expected, String groups) throws Exception {
		// Every row is inserted into the record.
		check(expected, "<!--S-->", groups);
	}

	@ParameterizedTest
	@CsvSource({ "2, 22001", "1, ''", "x, ''" })
	void numberOfMessagesIsCompared(String number, String expected) throws Exception {
		// Transport count placed before absender: 2 against the single nachricht yields 22001,
		// while 1 and the non-number x yield nothing.
		InspectionReport report = inspect(doc("<!--T-->", "<transport><anzahl>" + number + "</anzahl></transport>"), 2);

		assertEquals(expected.isEmpty() ? List.of() : List.of(expected), keys(report));
		// 22001 does not make the report fail.
		assertTrue(report.isOk());
	}
}
