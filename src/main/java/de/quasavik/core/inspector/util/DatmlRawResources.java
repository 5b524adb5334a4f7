package de.quasavik.core.inspector.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * 
 * <p>
 * Diese Klasse enthaelt Ressourcen fuer DatML/RAW-Dokumente.
 * </p>
 * 
 */
public class DatmlRawResources {

	/**
	 * Hier wird das in Datenaustauschmeldungen und DatML/RAW verwendete
	 * Kodierungsschema zugewiesen.
	 */
	public static final String DATML_RAW_ENCODING = new String("UTF-8");

	/**
	 * Hier wird der Name des Root-Tags von DatML/RAW-Dokumenten zugewiesen.
	 * 
	 */
	public static final String ROOT_ELEMENT = "DatML-RAW-D";

	/**
	 * Hier wird das Element test zugewiesen.
	 * 
	 */
	public static final String TAG_TEST_ID_DE = "test";

	/**
	 * Hier wird das Element eingangsstempel zugewiesen.
	 * 
	 */
	public static final String TAG_TIMESTAMP_DE = "eingangsstempel";

	/**
	 * Hier wird das Element kennung zugewiesen.
	 * 
	 */
	public static final String TAG_ID_DE = "kennung";

	/**
	 * Hier wird das Element absender zugewiesen.
	 * 
	 */
	public static final String TAG_SENDER_DE = "absender";

	/**
	 * Hier wird das Element empfaenger zugewiesen.
	 * 
	 */
	public static final String TAG_RECEIVER_DE = "empfaenger";

	/**
	 * Hier wird das Element nachricht zugewiesen.
	 * 
	 */
	public static final String TAG_MESSAGE_DE = "nachricht";

	/**
	 * Hier wird das Element segment zugewiesen.
	 * 
	 */
	public static final String TAG_SEGMENT_DE = "segment";

	/**
	 * Hier wird das Element erhebung zugewiesen.
	 * 
	 */
	public static final String TAG_SURVEY_DE = "erhebung";

	/**
	 * Hier wird das Element ressource zugewiesen.
	 * 
	 */
	public static final String TAG_RESSOURCE_DE = "ressource";

	/**
	 * Hier wird das Element berichtszeitraum zugewiesen.
	 * 
	 */
	public static final String TAG_REPORTING_PERIOD_DE = "berichtszeitraum";

	/**
	 * Hier wird das Element jahr zugewiesen.
	 * 
	 */
	public static final String TAG_YEAR_DE = "jahr";

	/**
	 * Hier wird das Element halbjahr zugewiesen.
	 * 
	 */
	public static final String TAG_HALF_YEAR_DE = "halbjahr";

	/**
	 * Hier wird das Element semester zugewiesen.
	 * 
	 */
	public static final String TAG_TERM_DE = "semester";

	/**
	 * Hier wird das Element quartal zugewiesen.
	 * 
	 */
	public static final String TAG_QUARTER_DE = "quartal";

	/**
	 * Hier wird das Element monat zugewiesen.
	 * 
	 */
	public static final String TAG_MONTH_DE = "monat";

	/**
	 * Hier wird das Element woche zugewiesen.
	 * 
	 */
	public static final String TAG_WEEK_DE = "woche";

	/**
	 * Hier wird das Element tag zugewiesen.
	 * 
	 */
	public static final String TAG_DAY_DE = "tag";

	/**
	 * Hier wird das Element berichtspflichtiger zugewiesen.
	 * 
	 */
	public static final String TAG_DECLARANT_DE = "berichtspflichtiger";

	/**
	 * Hier wird das Element berichtsempfaenger zugewiesen.
	 * 
	 */
	public static final String TAG_COLLECTOR_DE = "berichtsempfaenger";

	/**
	 * Hier wird das Element kontakt zugewiesen.
	 * 
	 */
	public static final String TAG_CONTACT_DE = "kontakt";

	/**
	 * Hier wird das Element person zugewiesen.
	 * 
	 */
	public static final String TAG_PERSON_DE = "person";

	/**
	 * Hier wird das Element organisation zugewiesen.
	 * 
	 */
	public static final String TAG_ORGANISATION_DE = "organisation";

	/**
	 * Hier wird das Element name zugewiesen.
	 * 
	 */
	public static final String TAG_NAME_DE = "name";
	
	/**
	 * Hier wird das Element nachname zugewiesen.
	 * 
	 */
	public static final String TAG_SURNAME_DE = "nachname";
	
	/**
	 * Hier wird das Element adresse zugewiesen.
	 * 
	 */
	public static final String TAG_ADDRESS_DE = "adresse";
	
	/**
	 * Hier wird das Element postleitzahl zugewiesen.
	 * 
	 */
	public static final String TAG_ZIP_CODE_DE = "postleitzahl";
	
	/**
	 * Hier wird das Element ort zugewiesen.
	 * 
	 */
	public static final String TAG_CITY_DE = "ort";
	
	/**
	 * Hier wird das Element material zugewiesen.
	 * 
	 */
	public static final String TAG_MATERIAL_DE = "material";

	/**
	 * Hier wird das Element datenattribute zugewiesen.
	 * 
	 */
	public static final String TAG_DATA_ATTRIBUTES_DE = "datenattribute";

	/**
	 * Hier wird das Element datensegment zugewiesen.
	 * 
	 */
	public static final String TAG_DECLARATION_DE = "datensegment";

	/**
	 * Hier wird das Element satz zugewiesen.
	 * 
	 */
	public static final String TAG_RECORD_DE = "satz";

	/**
	 * Hier wird das Element hmm zugewiesen.
	 * 
	 */
	public static final String TAG_HELP_FEATURE_DE = "hmm";

	/**
	 * Hier wird das Element mmgr zugewiesen.
	 * 
	 */
	public static final String TAG_FEATURE_GROUP_DE = "mmgr";

	/**
	 * Hier wird das Element mm zugewiesen.
	 * 
	 */
	public static final String TAG_FEATURE_DE = "mm";

	/**
	 * Hier wird das Element wert zugewiesen.
	 * 
	 */
	public static final String TAG_VALUE_DE = "wert";

	/**
	 * Hier wird das Element na zugewiesen.
	 * 
	 */
	public static final String TAG_NO_VALUE_DE = "na";

	/**
	 * Hier wird das Element anzahl zugewiesen.
	 * 
	 */
	public static final String TAG_NUMBER_OF_MESSAGES_DE = "anzahl";

	/**
	 * Hier wird das Element identifikation zugewiesen.
	 * 
	 */
	public static final String TAG_IDENTIFICATION_DE = "identifikation";

	/**
	 * Hier wird das Element strasse zugewiesen.
	 * 
	 */
	public static final String TAG_STREET_DE = "strasse";

	/**
	 * Hier wird das Element hausnummer zugewiesen.
	 * 
	 */
	public static final String TAG_HOUSENUMBER_DE = "hausnummer";

	/**
	 * Hier wird das Element postfach zugewiesen.
	 * 
	 */
	public static final String TAG_POSTOFFICEBOX_DE = "postfach";

	/**
	 * Hier wird das Element telefon zugewiesen.
	 * 
	 */
	public static final String TAG_PHONE_DE = "telefon";

	/**
	 * Hier wird das Element email zugewiesen.
	 * 
	 */
	public static final String TAG_EMAIL_DE = "email";

	/**
	 * Hier wird das Element fax zugewiesen.
	 * 
	 */
	public static final String TAG_FAX_DE = "fax";
	
	/**
	 * Hier wird das Element vorname zugewiesen.
	 * 
	 */
	public static final String TAG_FORENAME_DE = "vorname";
	
	/**
	 * Hier wird das Attribut dezimalzeichen zugewiesen.
	 * 
	 */
	public static final String ATTRIBUTE_DECIMAL_CHAR_DE = "dezimalzeichen";
	
	/**
	 * Hier wird das Attribut tausender-trennzeichen zugewiesen.
	 * 
	 */
	public static final String ATTRIBUTE_THOUSEND_DIV_CHAR_DE = "tausender-trennzeichen";

	/**
	 * Hier wird die DatML/RAW-Version 1.0 zugewiesen.
	 * 
	 */
	public static final String VERSION_1_0 = "1.0";
	
	/**
	 * Hier wird die DatML/RAW-Version 2.0 zugewiesen.
	 * 
	 */
	public static final String VERSION_2_0 = "2.0";

	/**
	 * Hier wird die DatML/RAW-Version 2.1 zugewiesen.
	 * 
	 */
	public static final String VERSION_2_1 = "2.1";
	
	/**
	 * Hier wird der Namensraum von DatML/RAW 1.0-Dokumenten zugewiesen.
	 * 
	 */
	public static final String XMLNS_1_0 = "http://www.quasavik.de/schema/datml-raw/1.0/d";
	
	/**
	 * Hier wird der Namensraum von DatML/RAW 2.0-d-Dokumenten zugewiesen.
	 * 
	 */
	public static final String XMLNS_2_0_DE = "http://www.quasavik.de/schema/datml-raw/2.0/de";

	/**
	 * Hier wird der Namensraum von DatML/RAW 2.0-en-Dokumenten zugewiesen.
	 * 
	 */
	public static final String XMLNS_2_0_EN = "http://www.quasavik.de/schema/datml-raw/2.0/en";
	
	/**
	 * Hier wird der Namensraum von DatML/RAW 2.1-d-Dokumenten zugewiesen.
	 * 
	 */
	public static final String XMLNS_2_1_DE = "http://www.quasavik.de/schema/datml-raw/2.0/de";

	/**
	 * Hier wird der Namensraum von DatML/RAW 2.1-en-Dokumenten zugewiesen.
	 * 
	 */
	public static final String XMLNS_2_1_EN = "http://www.quasavik.de/schema/datml-raw/2.0/en";

	/**
	 * Hier wird das Attribut version zugewiesen.
	 * 
	 */
	private static final String ATTRIBUTE_XML_VERSION = "version";

	/**
	 * Hier wird das Attribut xmlns zugewiesen.
	 * 
	 */
	private static final String ATTRIBUTE_XML_XMLNS = "xmlns";

	/**
	 * Hier wird das Verzeichnis zugewiesen, in welchem die Schemas auffindbar
	 * sein koennen.
	 * 
	 */
	private static final String SCHEMA_DIR = "schema/raw/";

	/**
	 * Hier wird das Schema um von DatML/RAW-Version 1.0 betroffenen Dokumenten
	 * zu validieren zugewiesen.
	 * 
	 */
	private static final String SCHEMA_1_0_DE = "datml-raw-de-1_0.xsd";

	/**
	 * Hier wird das Schema um von DatML/RAW-Version 1.0 betroffenen Dokumenten
	 * zu validieren zugewiesen, wobei die Schemaspezifischen xmlns- und
	 * xsi:schemaLocation-Attribute ignoriert werden.
	 * 
	 */
	private static final String SCHEMA_NO_NAMESPACE_DE = "datml-raw-de-1_0-nons.xsd";

	/**
	 * Hier wird das Schema um von baukastenbasiertem Dokumenten zu validieren
	 * zugewiesen.
	 * 
	 */
	private static final String SCHEMA_2_1_DE = "xstatistik-nachrichten.xsd";

	/**
	 * Hier wird das Baukastenschema zur Validierung bereitgestellt.
	 * 
	 */
	private static final String SCHEMA_2_1_DE_BASISDATENTYPEN = "xoev-basisdatentypen.xsd";
	
	/** 
	 * Hier wird das Baukastenschema zur Validierung bereitgestellt.
	 * 
	 */
	private static final String SCHEMA_2_1_DE_BASISTYPEN = "xstatistik-basistypen.xsd";
	
	/**
	 * Hier wird das Baukastenschema zur Validierung bereitgestellt.
	 * 
	 */
	private static final String SCHEMA_2_1_DE_BAUKASTEN = "xstatistik-baukasten.xsd";
	
	/**
	 * Hier wird das Charset der Schemadateien verwaltet.
	 * 
	 */
	private static Map SCHEMA_FILES_CHARSET = null;

	/**
	 * Hier wird die statische {@link XMLGrammarPool} gehalten.
	 * 
	 */
	private static XMLGrammarPool grammarPool = null;

	static {
		// Maps schema file names to the encoding used to read them. The 1.0 schemas are read as
		// ISO-8859-1 and the building-block schemas as UTF-8. A file name missing from this map
		// falls back to DATML_RAW_ENCODING in getSchemaFileCharset. The map is filled in a local
		// variable and assigned only when complete.
		Map schemaFileCharsets = new HashMap();
		schemaFileCharsets.put(SCHEMA_1_0_DE, "ISO-8859-1");
		schemaFileCharsets.put(SCHEMA_2_1_DE, "UTF-8");
		schemaFileCharsets.put(SCHEMA_2_1_DE_BASISDATENTYPEN, "UTF-8");
		schemaFileCharsets.put(SCHEMA_2_1_DE_BASISTYPEN, "UTF-8");
		schemaFileCharsets.put(SCHEMA_2_1_DE_BAUKASTEN, "UTF-8");
		schemaFileCharsets.put(SCHEMA_NO_NAMESPACE_DE, "ISO-8859-1");
		SCHEMA_FILES_CHARSET = schemaFileCharsets;
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * Root-Tag von DatML/RAW-Nachrichten handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem Root-Tag von
	 *         DatML/RAW-Nachrichten entspricht oder <code>false</code> wenn
	 *         der nicht dem Root-Tag von DatML/RAW-Nachrichten entspricht.
	 */
	public static boolean isRootElement(String tagName) {
		// The constant is the receiver of equals, so a null tagName returns false instead of
		// throwing. The match is exact and case-sensitive, and a prefixed name such as
		// "x:DatML-RAW-D" does not match. All is* tag checks below follow this same rule.
		return ROOT_ELEMENT.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * test-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag test entspricht oder <code>false</code> wenn der
	 *         nicht dem test-Tag entspricht.
	 */
	public static boolean isTestID(String tagName) {
		return TAG_TEST_ID_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * kennung-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag kennung entspricht oder <code>false</code> wenn der
	 *         nicht dem kennung-Tag entspricht.
	 */
	public static boolean isID(String tagName) {
		return TAG_ID_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * eingangsstempel-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag eingangsstempel entspricht oder <code>false</code>
	 *         wenn der nicht dem eingangsstempel-Tag entspricht.
	 */
	public static boolean isTimestamp(String tagName) {
		return TAG_TIMESTAMP_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * absender-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag absender entspricht oder <code>false</code> wenn
	 *         der nicht dem absender-Tag entspricht.
	 */
	public static boolean isSender(String tagName) {
		return TAG_SENDER_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * empfaenger-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag empfaenger entspricht oder <code>false</code> wenn
	 *         der nicht dem empfaenger-Tag entspricht.
	 */
	public static boolean isReceiver(String tagName) {
		return TAG_RECEIVER_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * nachricht-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag nachricht entspricht oder <code>false</code> wenn
	 *         der nicht dem nachricht-Tag entspricht.
	 */
	public static boolean isMessage(String tagName) {
		return TAG_MESSAGE_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * segment-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag segment entspricht oder <code>false</code> wenn der
	 *         nicht dem segment-Tag entspricht.
	 */
	public static boolean isSegment(String tagName) {
		return TAG_SEGMENT_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * erhebung-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag erhebung entspricht oder <code>false</code> wenn
	 *         der nicht dem erhebung-Tag entspricht.
	 */
	public static boolean isSurvey(String tagName) {
		return TAG_SURVEY_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * ressource-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag ressource entspricht oder <code>false</code>
	 *         wenn der nicht dem ressource-Tag entspricht.
	 */
	public static boolean isRessource(String tagName) {
		return TAG_RESSOURCE_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * berichtszeitraum-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag berichtszeitraum entspricht oder <code>false</code>
	 *         wenn der nicht dem berichtszeitraum-Tag entspricht.
	 */
	public static boolean isReportingPeriod(String tagName) {
		return TAG_REPORTING_PERIOD_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * jahr-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag jahr entspricht oder <code>false</code> wenn der
	 *         nicht dem jahr-Tag entspricht.
	 */
	public static boolean isYear(String tagName) {
		return TAG_YEAR_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * halbjahr-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag halbjahr entspricht oder <code>false</code> wenn
	 *         der nicht dem halbjahr-Tag entspricht.
	 */
	public static boolean isHalfYear(String tagName) {
		return TAG_HALF_YEAR_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * semester-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag semester entspricht oder <code>false</code> wenn
	 *         der nicht dem semester-Tag entspricht.
	 */
	public static boolean isTerm(String tagName) {
		return TAG_TERM_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * quartal-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag quartal entspricht oder <code>false</code> wenn
	 *         der nicht dem quartal-Tag entspricht.
	 */
	public static boolean isQuarter(String tagName) {
		return TAG_QUARTER_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * monat-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag monat entspricht oder <code>false</code> wenn der
	 *         nicht dem monat-Tag entspricht.
	 */
	public static boolean isMonth(String tagName) {
		return TAG_MONTH_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * woche-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag woche entspricht oder <code>false</code> wenn der
	 *         nicht dem woche-Tag entspricht.
	 */
	public static boolean isWeek(String tagName) {
		return TAG_WEEK_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * berichtspflichtiger-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag berichtspflichtiger entspricht oder
	 *         <code>false</code> wenn der nicht dem berichtspflichtiger-Tag
	 *         entspricht.
	 */
	public static boolean isDeclarant(String tagName) {
		return TAG_DECLARANT_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * berichtsempfaenger-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag berichtsempfaenger entspricht oder
	 *         <code>false</code> wenn der nicht dem berichtsempfaenger-Tag
	 *         entspricht.
	 */
	public static boolean isCollector(String tagName) {
		return TAG_COLLECTOR_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * kontakt-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag kontakt entspricht oder <code>false</code> wenn
	 *         der nicht dem kontakt-Tag entspricht.
	 */
	public static boolean isContact(String tagName) {
		return TAG_CONTACT_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * person-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag person entspricht oder <code>false</code> wenn der
	 *         nicht dem person-Tag entspricht.
	 */
	public static boolean isPerson(String tagName) {
		return TAG_PERSON_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * organisation-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag organisation entspricht oder <code>false</code>
	 *         wenn der nicht dem organisation-Tag entspricht.
	 */
	public static boolean isOrganisation(String tagName) {
		return TAG_ORGANISATION_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * name-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag name entspricht oder <code>false</code> wenn der
	 *         nicht dem name-Tag entspricht.
	 */
	public static boolean isName(String tagName) {
		// Matches only the exact tag "name". The tag "nachname" is a separate element and is
		// checked by isSurname.
		return TAG_NAME_DE.equals(tagName);
	}
	
	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * nachname-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag nachname entspricht, ansonsten <code>false</code>.
	 */
	public static boolean isSurname(String tagName) {
		return TAG_SURNAME_DE.equals(tagName);
	}
	
	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * adresse-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag adresse entspricht oder <code>false</code> wenn der
	 *         nicht dem adresse-Tag entspricht.
	 */
	public static boolean isAddress(String tagName) {
		return TAG_ADDRESS_DE.equals(tagName);
	}
	
	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * postleitzahl-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag postleitzahl entspricht oder <code>false</code> 
	 *         wenn der nicht dem postleitzahl-Tag entspricht.
	 */
	public static boolean isZipCode(String tagName) {
		return TAG_ZIP_CODE_DE.equals(tagName);
	}
	
	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * ort-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag ort entspricht oder <code>false</code> wenn der
	 *         nicht dem ort-Tag entspricht.
	 */
	public static boolean isCity(String tagName) {
		return TAG_CITY_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * material-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag material entspricht oder <code>false</code> wenn der
	 *         nicht dem material-Tag entspricht.
	 */
	public static boolean isMaterial(String tagName) {
		return TAG_MATERIAL_DE.equals(tagName);
	}
	
	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * datenattribute-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag datenattribute entspricht oder <code>false</code>
	 *         wenn der nicht dem datenattribute-Tag entspricht.
	 */
	public static boolean isDataAttributes(String tagName) {
		return TAG_DATA_ATTRIBUTES_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * datensegment-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag datensegment entspricht oder <code>false</code>
	 *         wenn der nicht dem datensegment-Tag entspricht.
	 */
	public static boolean isDeclaration(String tagName) {
		return TAG_DECLARATION_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * satz-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag satz entspricht oder <code>false</code> wenn der
	 *         nicht dem satz-Tag entspricht.
	 */
	public static boolean isRecord(String tagName) {
		return TAG_RECORD_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * hmm-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag hmm entspricht oder <code>false</code> wenn der
	 *         nicht dem hmm-Tag entspricht.
	 */
	public static boolean isHelpFeature(String tagName) {
		return TAG_HELP_FEATURE_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * mmgr-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag mmgr entspricht oder <code>false</code> wenn der
	 *         nicht dem mmgr-Tag entspricht.
	 */
	public static boolean isFeatureGroup(String tagName) {
		return TAG_FEATURE_GROUP_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * mm-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag mm entspricht oder <code>false</code> wenn der
	 *         nicht dem mm-Tag entspricht.
	 */
	public static boolean isFeature(String tagName) {
		return TAG_FEATURE_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * wert-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag wert entspricht oder <code>false</code> wenn der
	 *         nicht dem wert-Tag entspricht.
	 */
	public static boolean isValue(String tagName) {
		return TAG_VALUE_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * na-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag na entspricht oder <code>false</code> wenn der
	 *         nicht dem na-Tag entspricht.
	 */
	public static boolean isNoValue(String tagName) {
		return TAG_NO_VALUE_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft, ob es sich bei dem uebergeben String um den
	 * anzahl-Tag handelt.
	 * 
	 * @param tagName
	 *            Der zu untersuchende String.
	 * @return <code>true</code> wenn der uebergebene String dem
	 *         DatML/RAW-Tag anzahl entspricht oder <code>false</code> wenn der
	 *         nicht dem anzahl-Tag entspricht.
	 */
	public static boolean isNumOfMessages(String tagName) {
		return TAG_NUMBER_OF_MESSAGES_DE.equals(tagName);
	}

	/**
	 * Diese Methode prueft die Attribute des Root-Elements der DatML/RAW-Datei
	 * auf eine bekannte Versionsnummer und einen dazu passenden Namensraum.
	 * Fehlt bei Version 1.0 der Namensraum, wird er ergaenzt.
	 * 
	 * @param attributes
	 *            Der zu untersuchende Attributs-Bestandteil des Root-Elements
	 *            der DatMl/RAW-Datei, mit dem unter anderem die
	 *            Datenaustauschversion gehalten wird.
	 * @param inspectionReporter
	 *            Reporting-Komponente
	 * @return die gegebenenfalls ergaenzten Attribute.
	 * 
	 * @throws Exception
	 *             Wenn keine oder eine unbekannte Versionsangabe oder ein
	 *             fehlender bzw. falscher Namensraum vorliegt.
	 */
	public static Attributes validateRootElement(Attributes attributes,
			InspectionReporter inspectionReporter) throws Exception {
		String errorMsg = null;
		// Attributes are looked up by qualified name only, so "version" and "xmlns" must appear
		// literally in the root tag.
		String version = attributes.getValue(ATTRIBUTE_XML_VERSION);
		// With no version the exception below is thrown, and the reporter is never given a
		// version.
		if (version == null) {
			errorMsg = "Keine Versionsangabe enthalten";
		} else {
			// Initial sind wir optimistisch hinsichtlich der Bewertung der
			// angegebenen
			// DatML/RAW-Version
			boolean isValidDatMlRawVersion = true;

			// Pruefung des Namensraums
			String xmlns = attributes.getValue(ATTRIBUTE_XML_XMLNS);

			// Only version 1.0 tolerates a missing namespace; 2.0 and 2.1 require one.
			if (VERSION_1_0.equals(version)) {
				if (xmlns == null) {
					// SAX Attributes is read-only, so a copy is made. The caller's object is left
					// untouched, and the copy gets xmlns appended last with null uri, local name
					// and type. This is the only path on which the returned attributes differ from
					// the argument.
					AttributesImpl attrs = new AttributesImpl(attributes);
					attrs.addAttribute(null, null, ATTRIBUTE_XML_XMLNS, null,
							XMLNS_1_0);
					attributes = attrs;
				} else if (!XMLNS_1_0.equals(xmlns)) {
					errorMsg = "Falscher Namensraum enthalten: " + xmlns;
				}
			} else if (VERSION_2_0.equals(version)) {
				if (xmlns == null) {
					errorMsg = "Kein Namensraum angegeben";
				} else {
					// The empty branches are the accepting cases: either language namespace leaves
					// errorMsg null.
					if (XMLNS_2_0_DE.equals(xmlns)) {
					} else if (XMLNS_2_0_EN.equals(xmlns)) {
					} else {
						errorMsg = "Falscher Namensraum enthalten: " + xmlns;
					}
				}
			} else if (VERSION_2_1.equals(version)) {
				if (xmlns == null) {
					errorMsg = "Kein Namensraum angegeben";
				} else {
					// XMLNS_2_1_DE and XMLNS_2_1_EN hold the same strings as the 2.0 constants. A
					// 2.1 document is therefore accepted with exactly the 2.0 namespace values.
					if (XMLNS_2_1_DE.equals(xmlns)) {
						
					} else if (XMLNS_2_1_EN.equals(xmlns)) {
						
					} else {
						errorMsg = "Falscher Namensraum enthalten: " + xmlns;
					}
				}
			}  else {
				// Only an unknown version suppresses the reporter call. A known version with a
				// missing or wrong namespace is still recorded before the exception is thrown.
				isValidDatMlRawVersion = false;
				errorMsg = "Unbekannte DatML/RAW-Version: " + version;
			}
			if (isValidDatMlRawVersion) {
				// Aufzeichnen der vorgefundenen DatML/RAW-Version
				inspectionReporter.setDatMlRawVersion(version);
			}
		}

		// Every failure is collected into errorMsg and thrown here, after the version has been
		// reported. Callers must therefore expect the reporter to hold a version even when this
		// method throws.
		if (errorMsg != null) {
			throw new Exception(errorMsg);
		}
		return attributes;
	}

	/**
	 * Gibt die schemalocation aller aktuell definierten DatML/RAW
	 * Prueflingsversionen zurueck.
	 * 
	 * @return String
	 */
	public static final String getSchemaLocation() {
		// The result follows the xsi:schemaLocation format of space-separated namespace/location
		// pairs: XMLNS_1_0 SCHEMA_1_0_DE XMLNS_2_0_DE SCHEMA_2_1_DE. The 2.0 German namespace is
		// paired with the 2.1 message schema file. The English namespaces have no entry.
		StringBuffer schemaLocation = new StringBuffer();
		schemaLocation.append(XMLNS_1_0);
		schemaLocation.append(" ");
		schemaLocation.append(SCHEMA_1_0_DE);
		schemaLocation.append(" ");
		schemaLocation.append(XMLNS_2_0_DE);
		schemaLocation.append(" ");
		schemaLocation.append(SCHEMA_2_1_DE);
		// Alternative Schemalocations werden nicht gesetzt.
		return schemaLocation.toString();
	}

	/**
	 * Gibt die noNamespaceSchemaLocation aller aktuell definierten DatML/RAW
	 * Prueflingsschemas zurueck.
	 * 
	 * @return String
	 */
	public static final String getNoNamespaceSchemaLocation() {
		// Used for documents whose root carries no namespace, such as version 1.0 validated
		// without the xmlns attribute.
		return SCHEMA_NO_NAMESPACE_DE;
	}

	/**
	 * Gibt einen Reader auf ein DatML/RAW Schema zurueck.
	 * 
	 * @param systemId
	 *            system Id
	 * @return lesezeiger
	 * @throws Exception
	 *             fehler
	 */
	public static final Reader getSchema(String systemId) throws Exception {
		// With no external directory the schema is always loaded from the classpath.
		return getSchema(systemId, null);
	}

	/**
	 * Gibt einen Reader auf ein DatML/RAW Schema zurueck.
	 * 
	 * @param systemId
	 *            system Id
	 * @param extResourceDir
	 *            extResourcesDir
	 * @return lesezeiger
	 * @throws Exception
	 *             fehler
	 */
	public static final Reader getSchema(String systemId, String extResourceDir)
			throws Exception {
		Reader schema = null;
		String schemaFileName = null;

		// Schemadiscovery anhand der Endung der uebergebenen systemId
		if (systemId.endsWith(SCHEMA_NO_NAMESPACE_DE)) {
			schemaFileName = SCHEMA_NO_NAMESPACE_DE;
		} else if (systemId.endsWith(SCHEMA_1_0_DE)) {
			schemaFileName = SCHEMA_1_0_DE;
		} else if (systemId.endsWith(SCHEMA_2_1_DE)) {
			schemaFileName = SCHEMA_2_1_DE;
		} else if (systemId.endsWith(SCHEMA_2_1_DE_BASISDATENTYPEN)) {
			schemaFileName = SCHEMA_2_1_DE_BASISDATENTYPEN;
		} else if (systemId.endsWith(SCHEMA_2_1_DE_BASISTYPEN)) {
			schemaFileName = SCHEMA_2_1_DE_BASISTYPEN;
		} else if (systemId.endsWith(SCHEMA_2_1_DE_BAUKASTEN)) {
			schemaFileName = SCHEMA_2_1_DE_BAUKASTEN;
		} else {
			// Unknown names keep the part after the last '/'; for example "dir/other.xsd" becomes
			// "other.xsd". A backslash is not treated as a separator. With no '/' at all, or a
			// trailing '/', schemaFileName stays null.
			int schemaStart = 0;
			if ((schemaStart = systemId.lastIndexOf('/')) >= 0
					&& schemaStart < systemId.length() - 1) {
				schemaFileName = systemId.substring(schemaStart + 1);
			}
		}
		// The charset is chosen before the source, so the external-file copy and the classpath
		// copy of a schema are decoded the same way.
		String charset = getSchemaFileCharset(schemaFileName);

		// Schema im Filesystem?
		if (extResourceDir != null && extResourceDir.length() > 0) {
			File schemaFile = null;
			// This avoids a doubled or missing separator. For example, "res/" gives "res/x.xsd",
			// while "res" gives "res" plus the platform separator plus "x.xsd".
			if (extResourceDir.endsWith("/") || extResourceDir.endsWith("\\")) {
				schemaFile = new File(extResourceDir + schemaFileName);
			} else {
				schemaFile = new File(extResourceDir
						+ System.getProperty("file.separator") + schemaFileName);
			}
			// If the file is absent, no error is raised. Loading falls through to the classpath
			// copy below.
			if (schemaFile.exists()) {
				InputStream is = new BufferedInputStream(new FileInputStream(
						schemaFile));
				schema = new InputStreamReader(is, charset);
			}
		}
		// Schema aus dem Classpath
		if (schema == null) {
			// SCHEMA_DIR has no leading slash, so Class.getResourceAsStream resolves it relative
			// to this class's package directory.
			schemaFileName = SCHEMA_DIR + schemaFileName;
			InputStream is = new BufferedInputStream(DatmlRawResources.class
					.getResourceAsStream(schemaFileName));
			// The returned Reader wraps an open stream; the caller is responsible for closing it.
			schema = new InputStreamReader(is, charset);
		}
		return (schema);
	}

	/**
	 * Gibt die Kodierung des uebergebenen Schemas zurueck.
	 * 
	 * @param schemaFileName
	 *            Name des Schemafiles
	 * @return Charsetname
	 */
	protected static String getSchemaFileCharset(String schemaFileName) {
		// HashMap.get returns null for unknown names and for a null key. Both cases fall back to
		// UTF-8.
		String charset = (String) SCHEMA_FILES_CHARSET.get(schemaFileName);
		if (charset == null) {
			charset = DatmlRawResources.DATML_RAW_ENCODING;
		}
		return (charset);
	}

	/**
	 * Gibt einen statischen {@link XMLGrammarPoolImpl} zurueck, der beim
	 * ersten Aufruf angelegt wird.
	 * 
	 * @return XMLGrammarPool vorstrukturierte XMLGrammarPool
	 */
	public static XMLGrammarPool getGrammarPool() {
		// Created on the first call and then shared. Every later call, from any caller, returns
		// this same pool instance, including grammars already cached in it.
		if (grammarPool == null) {
			grammarPool = new XMLGrammarPoolImpl();
		}
		return (grammarPool);
	}

}
