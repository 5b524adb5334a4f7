/*
 * Checks the data of a DatML/RAW document against the survey description (SDF) that applies to it,
 * as a SAX handler that reports errors and warnings through the inherited problem methods.
 * startElement and endElement collect reported values in the shared values map under hierarchical
 * keys such as "Pos#2.Menge". A group stores its instance count under a key ending in "#anzahl",
 * and currentRecord lists the keys of the open record. At each declaration checkSurveyDefinition
 * loads or reuses the SDF and HelpFeatureInspection checks the help features. At each record end
 * the output group is chosen, unknown names are reported, values are normalised and
 * FeaturesInspection walks that group's field references. startDocument must run before any
 * element, because it creates the maps and visitors that the element callbacks use.
 */
package de.quasavik.core.inspector.util;

import de.quasavik.core.inspector.InspectionController;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.inspector.ProblemPosition;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceException;
import de.quasavik.core.resource.SurveyResource;
import de.statspez.pleditor.generator.interpreter.InterpreterContext;
import de.statspez.pleditor.generator.interpreter.ProgramInterpreter;
import de.statspez.pleditor.generator.interpreter.SimpleDataset;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.sdf.generator.interpreter.SDFFieldDescriptorFactory;
import de.statspez.sdf.generator.meta.MetaCustomSDFBedingung;
import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.MetaCustomSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.util.FeaturesVisitor;
import de.statspez.sdf.generator.meta.util.HelpFeaturesVisitor;
import de.statspez.sdf.generator.meta.util.SDFStructureHelper;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fachliche DatML/RAW-Datenprüfung der über Programme verwertbaren Daten gegen
 * ein angegebenes DatML/SDF (Survey Definition File).
 * 
 */
public class DataInspection extends AuthorizingInspection {

	/*
	 * Status Codes (fatal)
	 */

	private static final String INVALID_SDF_DIR_FATAL_NUM = "001";
	/**
	 * Reported through fatalProblem when the survey resource provider throws
	 * ExtResourceDirNotExistsResourceAccessException. Numbers start again at 001 in the fatal,
	 * warning and error lists, so a number identifies a problem only together with its severity.
	 */
	private static final String INVALID_SDF_DIR_FATAL_TEXT = "Das konfigurierte Verzeichnis mit den verfügbaren Erhebungsbeschreibungen ist ungültig oder nicht vorhanden.";
	
	/*
	 * Status Codes (warnings)
	 */

	private static final String NO_SDF_WARN_NUM = "001";
	/**
	 * Reported when NoResourceFoundException gives the reason NO_RESOURCES; there are no
	 * placeholders to fill.
	 */
	private static final String NO_SDF_WARN_TEXT = "Es sind keine Erhebungsbeschreibungen vorhanden.";
	private static final String NO_SDF_FOR_SURVEY_ID_WARN_NUM = "002";
	/**
	 * checkSurveyDefinition puts the survey id in place of %1 with String.replaceAll before the
	 * warning is raised.
	 */
	private static final String NO_SDF_FOR_SURVEY_ID_WARN_TEXT = "Zu der Erhebung %1 sind keine Erhebungsbeschreibungen vorhanden.";
	private static final String NO_SDF_FOR_REPORTING_PERIOD_TYPE_WARN_NUM = "003";
	/**
	 * %1 becomes the survey id and %2 becomes a word derived from the third character of the
	 * reporting period, for example "Quartal" when that character is '3'.
	 */
	private static final String NO_SDF_FOR_REPORTING_PERIOD_TYPE_WARN_TEXT = "Für die Erhebung %1 und den Berichtszeitraum %2 gibt es keine Erhebungsbeschreibung.";
	private static final String NO_SDF_FOR_REPORTING_PERIOD_WARN_NUM = "004";
	/**
	 * Only the survey id is filled in; the reporting period itself is not part of the text.
	 */
	private static final String NO_SDF_FOR_REPORTING_PERIOD_WARN_TEXT = "Für die Erhebung %1 und den angegebenen Berichtszeitraum gibt es keine Erhebungsbeschreibung.";
	private static final String NO_SDF_FOR_COLLECTOR_WARN_NUM = "005";
	/**
	 * %1 becomes the survey id and %2 becomes the collector passed to the resource provider.
	 */
	private static final String NO_SDF_FOR_COLLECTOR_WARN_TEXT = "Für die Erhebung %1 und den Berichtsempfänger %2 gibt es keine Erhebungsbeschreibung.";
	private static final String INVALID_HELP_FEATURE_WARN_NUM = "006";
	/**
	 * Used instead of the error with the same text when the help feature is not required, that is
	 * when no condition decides and the required attribute is 3, or when a matching condition
	 * evaluated to false.
	 */
	private static final String INVALID_HELP_FEATURE_WARN_TEXT = "Der Wert des Hilfsmerkmals liegt nicht im definierten Wertebereich.";
	private static final String INVALID_FEATURE_WARN_NUM = "007";
	/**
	 * Warning counterpart of INVALID_FEATURE_ERR for features that are not required in the current
	 * case; both messages share the same wording.
	 */
	private static final String INVALID_FEATURE_WARN_TEXT = "Der Wert des Merkmals liegt nicht im definierten Wertebereich.";
	private static final String CREATION_INSPECTION_DIFF_SDF_RESSOURCE_WARN_NUM = "008";
	/**
	 * %1 is the resource id read from a resource element of class SDF-ERZEUGUNG and %2 is the id
	 * of the resource chosen for checking. The warning is raised only when both are known and
	 * differ.
	 */
	private static final String CREATION_INSPECTION_DIFF_SDF_RESSOURCE_WARN_TEXT = "Die zur Erzeugung des DatML/RAW-Dokumentes verwendete DatML/SDF-Ressource %1 stimmt nicht mit der zur Prüfung des DatML/RAW-Dokumentes verwendeten DatML/SDF-Ressource %2 überein.";
	
	/*
	 * Status Codes (errors)
	 */

	private static final String WRONG_SDF_FORMAT_ERR_NUM = "001";
	/**
	 * Raised when reading the description throws a ResourceException or any other non-fatal
	 * exception, and also when a condition or a range specification fails in the interpreter.
	 */
	private static final String WRONG_SDF_FORMAT_ERR_TEXT = "Das Format der Erhebungsbeschreibung ist kein gültiges DatML/SDF.";
	private static final String WRONG_SDF_CONTENT_ERR_NUM = "002";
	/**
	 * Raised when a resource id differs from "1" followed by the procedure code of the description
	 * loaded from it. The number and text are then also kept in currentErrNum and currentErrText.
	 */
	private static final String WRONG_SDF_CONTENT_ERR_TEXT = "Dateiname und Inhalt der Erhebungsbeschreibung passen nicht zusammen.";
	private static final String WRONG_SDF_CONDITION_FORMAT_ERR_NUM = "003";
	/**
	 * Raised for a condition whose getSpecification() returns null, so no interpreter run is
	 * possible; the condition's own text is passed as detail.
	 */
	private static final String WRONG_SDF_CONDITION_FORMAT_ERR_TEXT = "Die verwendete Notationssprache für Bedingungen wird nicht unterstützt.";
	private static final String INVALID_HELP_FEATURE_ERR_NUM = "004";
	/**
	 * Error variant of the range check, chosen when the help feature is required in the current
	 * case.
	 */
	private static final String INVALID_HELP_FEATURE_ERR_TEXT = "Der Wert des Hilfsmerkmals liegt nicht im definierten Wertebereich.";
	private static final String NO_HELP_FEATURE_ERR_NUM = "005";
	/**
	 * Raised when a help feature has no value, no condition refers to it and its required
	 * attribute is not 3.
	 */
	private static final String NO_HELP_FEATURE_ERR_TEXT = "Das Hilfsmerkmal muss angegeben werden.";
	private static final String NO_CONDITIONAL_HELP_FEATURE_ERR_NUM = "006";
	/**
	 * Raised when the condition that matches the help feature evaluates to true but values holds
	 * no value for it.
	 */
	private static final String NO_CONDITIONAL_HELP_FEATURE_ERR_TEXT = "Die Bedingung für die Angabe des Hilfsmerkmals ist erfüllt, so dass das Hilfsmerkmal angegeben werden muss.";
	private static final String CONDITIONAL_HELP_FEATURE_ERR_NUM = "007";
	/**
	 * Raised only for condition type 2 when the condition evaluates to false and a value is
	 * nevertheless present.
	 */
	private static final String CONDITIONAL_HELP_FEATURE_ERR_TEXT = "Die Bedingung für die Angabe des Hilfsmerkmals ist nicht erfüllt, so dass das Hilfsmerkmal nicht angegeben werden darf.";
	private static final String WRONG_HELP_FEATURE_ERR_NUM = "008";
	/**
	 * Raised at declaration start for a help feature that the segment lists but
	 * SDFStructureHelper.findHelpFeature cannot find in the description.
	 */
	private static final String WRONG_HELP_FEATURE_ERR_TEXT = "Das Hilfsmerkmal ist an dieser Stelle unzulässig.";
	private static final String WRONG_RECORD_ERR_NUM = "009";
	/**
	 * Raised without position when SDFStructureHelper.findDataGroup finds no output group that
	 * matches the values of the finished record.
	 */
	private static final String WRONG_RECORD_ERR_TEXT = "Der Satz muss einer der definierten Satzarten entsprechen.";
	private static final String INVALID_FEATURE_ERR_NUM = "010";
	/**
	 * Error variant of the feature range check, chosen when the feature is required in the current
	 * case.
	 */
	private static final String INVALID_FEATURE_ERR_TEXT = "Der Wert des Merkmals liegt nicht im definierten Wertebereich.";
	private static final String NO_FEATURE_ERR_NUM = "011";
	/**
	 * Raised when a feature has no value, or holds null from an empty value element, while no
	 * condition refers to it and its required attribute is not 3.
	 */
	private static final String NO_FEATURE_ERR_TEXT = "Das Merkmal muss angegeben werden.";
	private static final String NO_CONDITIONAL_FEATURE_ERR_NUM = "012";
	/**
	 * The position reported is that of the enclosing group instance, because a missing feature has
	 * no element of its own.
	 */
	private static final String NO_CONDITIONAL_FEATURE_ERR_TEXT = "Die Bedingung für die Angabe des Merkmals ist erfüllt, so dass das Merkmal angegeben werden muss.";
	private static final String CONDITIONAL_FEATURE_ERR_NUM = "013";
	/**
	 * Raised only for condition type 2; the position is taken from the feature element cache.
	 */
	private static final String CONDITIONAL_FEATURE_ERR_TEXT = "Die Bedingung für die Angabe des Merkmals ist nicht erfüllt, so dass das Merkmal nicht angegeben werden darf.";
	private static final String WRONG_FEATURE_ERR_NUM = "014";
	/**
	 * Raised at record end for a name that the chosen output group does not know, unless its
	 * enclosing group was already reported as unknown.
	 */
	private static final String WRONG_FEATURE_ERR_TEXT = "Das Merkmal ist an dieser Stelle unzulässig.";
	private static final String WRONG_FEATURE_GROUP_INDEX_ERR_NUM = "015";
	/**
	 * Number 015 has no text constant; its message is built inline and depends on the index kind
	 * that the SDF demands, while 016 covers a wrong index feature name.
	 */
	private static final String WRONG_FEATURE_GROUP_INDEX_FEATURE_ERR_NUM = "016";
	private static final String WRONG_FEATURE_GROUP_INDEX_FEATURE_ERR_TEXT = "Das angegebene indexbildende Merkmal ist für die Merkmalsgruppe unzulässig.";
	/**
	 * The message for 017 is built inline with the minimum or maximum number of instances.
	 */
	private static final String WRONG_FEATURE_GROUP_OCCURENCES_ERR_NUM = "017";
	private static final String NO_FEATURE_GROUP_ERR_NUM = "018";
	/**
	 * Raised when a group without condition is not optional and either has no "#anzahl" entry or a
	 * count of zero.
	 */
	private static final String NO_FEATURE_GROUP_ERR_TEXT = "Die Merkmalsgruppe muss angegeben werden.";
	private static final String NO_CONDITIONAL_FEATURE_GROUP_ERR_NUM = "019";
	/**
	 * Raised when a matching condition is true but the group has no instance in the current
	 * record.
	 */
	private static final String NO_CONDITIONAL_FEATURE_GROUP_ERR_TEXT = "Die Bedingung für die Angabe der Merkmalsgruppe ist erfüllt, so dass die Merkmalsgruppe angegeben werden muss.";
	private static final String CONDITIONAL_FEATURE_GROUP_ERR_NUM = "020";
	/**
	 * Raised only for condition type 2 when the condition is false and at least one instance of
	 * the group was delivered.
	 */
	private static final String CONDITIONAL_FEATURE_GROUP_ERR_TEXT = "Die Bedingung für die Angabe der Merkmalsgruppe ist nicht erfüllt, so dass die Merkmalsgruppe nicht angegeben werden darf.";
	private static final String WRONG_FEATURE_GROUP_ERR_NUM = "021";
	/**
	 * Raised for the group part of a dotted name when SDFStructureHelper.findFeatureGroup cannot
	 * resolve it in the output group.
	 */
	private static final String WRONG_FEATURE_GROUP_ERR_TEXT = "Die Merkmalsgruppe ist an dieser Stelle unzulässig.";
	/**
	 * The texts for 022 are built inline when a declaration ends and state the exact, minimum or
	 * maximum number of records.
	 */
	private static final String WRONG_RECORD_OCCURENCES_ERR_NUM = "022";

	/**
	 * Präfix der Ressourcen-ID einer Erhebungsbeschreibung vor dem
	 * Prozedurcode.
	 */
	private static final int SURVEY_RESOURCE = 1;

	/**
	 * Aktuelle DatML/SDF Ressource. Repräsentiert die Ressource die für die
	 * {@link InspectionReporter.Result.Message Nachricht} gilt, zu dieser die
	 * Prüfung läuft.
	 */
	private String currentResourceID;

	/**
	 * Aktuelles Erhebungsbeschreibung. Repräsentiert das Erhebungsbeschreibung
	 * (und nicht das DatML/SDF-Dokument) das für die
	 * {@link InspectionReporter.Result.Message Nachricht} gilt, zu dieser die
	 * Prüfung läuft.
	 */
	private MetaErhebungsbeschreibung currentSDF;

	/**
	 * Fabrik um Merkmals- und Merkmalsgruppenbeschreiber aus der SDF-Ressource
	 * zu holen. Die Fabrik basiert auf der {@link #currentSDF aktuellen
	 * Erhebungsbeschreibung Ressource}.
	 */
	private SDFFieldDescriptorFactory currentFieldDescriptorFactory;

	/**
	 * Context für den Interpreter. Der Context liefert die über die SDF
	 * angesprochenen Daten und Operationen an den Interpreter und wird mit der
	 * Fabrik {@link #currentFieldDescriptorFactory} und den aktuellen
	 * Meldungsdaten bestückt. Der Context kann im Laufe der Prüfung mehrfach
	 * verwendet werden.
	 */
	private InterpreterContext currentContext;

	/**
	 * Interpreter, über die Funktionalität des 'pleditor runtime' Libraries.
	 */
	private ProgramInterpreter interpreter;

	/**
	 * Fehlernummer und Fehlertext des letzten Ladeversuchs der
	 * Erhebungsbeschreibung. Werden erneut gemeldet, solange dieselbe
	 * Ressource verwendet wird.
	 */
	private String currentErrNum;
	/**
	 * Both fields are set together whenever loading a new resource fails and cleared when it
	 * succeeds. When a later declaration names the same resource id but no usable description
	 * exists, checkSurveyDefinition reports these stored values again instead of loading the
	 * resource once more.
	 */
	private String currentErrText;

	/**
	 * Ressourcen-ID der DatML/SDF-Ressource, mit der das DatML/RAW-Dokument
	 * erzeugt worden ist.
	 */
	private String currentSdfCreationRessourceId;
	
	/**
	 * Aktuelle Ressourcenklasse. Parsing-Status-Flag.
	 */
	private String currentRessourceKlasse;

	/**
	 * Prüfstatus der DatML/SDF-Ressource. Besagt ob das aktuelle SDF
	 * ({@link #currentSDF}) gefunden und ordungsgemäss geparsed worden ist
	 * (Inspektion-Statusflag).
	 */
	private boolean sdfResolved;

	/**
	 * Namen der Hilfsmerkmale, deren Wert schon normalisiert ist. Ein zweites
	 * Normalisieren vertauschte abweichende Trennzeichen wieder.
	 */
	private HashSet normalizedHelpFeatures;

	/**
	 * Momentane Position innerhalb des XML-Baums. Speichert die Merkmalsgruppen
	 * in denen sich die Prüfung befindet. Vornehmlich notwendig für die relativ
	 * zur aktuellen Ebene aufgebauten Merkmalsgruppen (absoluter XML-Pfad kann
	 * mehrfach vorkommen).
	 */
	private Stack hierarchy;

	/**
	 * Momentanes Merkmal. Das Merkmal welches gerade geparsed wird.
	 */
	private String currentFeatureName;

	/**
	 * Zusammenstellung der Merkmale des momentanen Satzes und deren Einordnung
	 * in die Gesamtstruktur. Speichert namentlich die als vorhanden
	 * gemeldeteten Merkmale in der hierarchischen Baumstruktur der
	 * Erhebungsbeschreibung. Parsing-Status-Flag.
	 */
	private Vector currentRecord;

	/**
	 * Momentane Merkmalswerte des momentanen Satzes. Speicherung der gemeldeten
	 * bzw. zum Teil auch eingeschränkt normalisierten (s. auch
	 * {@link #convertValue(String, MetaCustomSDFMerkmal) convertValue}) Werte
	 * als relativ-kontextueller baumartiger Pfad (innerhalb des aktuellen
	 * Meldungssegmentes). Parsing-Status-Flag.
	 */
	private HashMap values;

	/**
	 * Buch über die Anzahl der bisher gelieferten Sätze je Ausgabegruppe
	 * innerhalb einer Deklaration.
	 */
	private HashMap recordOccurences;

	/**
	 * Identifiziert die Merkmalsgruppe ohne Namen, innerhalb der die Prüfung
	 * zu unterbleiben hat.
	 */
	private String ignoreGroupInXPath;

	/**
	 * Caches locations of features.
	 */
	private Map featureLocations;
	
	/**
	 * Caches locations of feature values.
	 */
	private Map featureValueLocations;

	/**
	 * Caches locations of feature groups.
	 */
	private Map featureGroupLocations;
	
	/**
	 * behandelt Prüfung der Hilfsmerkmaleausprägungen über Visitor Pattern
	 */
	private HelpFeatureInspection helpFeatureInspection;

	/**
	 * behandelt Prüfung der Merkmaleausprägungen über Visitor Pattern
	 */
	private FeaturesInspection featuresInspection;

	/**
	 * Konstruktor der Klasse.
	 * 
	 * @param inspectionController Steuert die Prüfung
	 */
	public DataInspection(InspectionController inspectionController) {
		// The superclass is set up first; the level assigned next marks the problems of this
		// handler as data checks.
		super(inspectionController);
		// Stufe der fachlichen Datenprüfung
		this.inspectionLevel = Inspector.DATA_INSPECTION_LEVEL;
		// The SDF cache fields set here are not reset by startDocument, so a description loaded
		// for one document is reused for a later document that names the same resource id.
		this.currentResourceID = null;
		this.currentSDF = null;
		this.currentFieldDescriptorFactory = null;
		this.currentContext = null;
		// One interpreter serves both visitors for conditions and range specifications, always
		// together with currentContext.
		this.interpreter = new ProgramInterpreter();
		this.currentErrNum = null;
		this.currentErrText = null;
		this.currentSdfCreationRessourceId = null;
		this.currentRessourceKlasse = null;
	}

	/*************************************************************************************************
	 * (implementierte) org.xml.sax.DocumentHandler-Interfaceelemente
	 ************************************************************************************************/

	/**
	 * Wird bei Beginn der Dokumentenbearbeitung (XML oder RAW) ausgeführt.
	 * 
	 */
	public void startDocument() throws SAXException {
		// Every per-document parsing structure is rebuilt after the superclass has started its own
		// document handling; element callbacks that arrive before this would find null maps.
		super.startDocument();
		// False until a declaration loads a description; while false, groups, features and records
		// are not collected or checked.
		this.sdfResolved = false;
		this.normalizedHelpFeatures = new HashSet();
		this.hierarchy = new Stack();
		this.currentFeatureName = null;
		this.currentRecord = new Vector();
		this.values = new HashMap();
		this.recordOccurences = new HashMap();
		this.ignoreGroupInXPath = null;
		// New visitor instances per document, so the output group that HelpFeatureInspection
		// remembers and the index stack of FeaturesInspection do not carry over between documents.
		this.helpFeatureInspection = new HelpFeatureInspection();
		this.featuresInspection = new FeaturesInspection();
	}

	/**
	 * Wird bei Beginn eines Elements der XML-Dokuments ausgeführt.
	 * 
	 */
	public void startElement(String uri, String localName, String raw, Attributes attributes) throws SAXException {

		// The superclass handles the element first; the position, XPath and occurrence getters
		// below are read only after that call.
		super.startElement(uri, localName, raw, attributes);

		// A new message or segment clears sdfResolved, so feature data between here and the next
		// declaration is neither collected nor checked until checkSurveyDefinition succeeds again.
		if (DatmlRawResources.isMessage(raw)) {
			// Beim Wechsel in ein neues DatML/RAW-Dokument muss
			// die DatML/SDF-Ressource neu geladen werden.
			sdfResolved = false;
		} 
		else if (DatmlRawResources.isSegment(raw)) {
			// Bei Segmentwechsel wird die DatML/SDF-Ressource neu geladen:
			sdfResolved = false;
		} 
		else if (DatmlRawResources.isHelpFeature(raw)) {

			// Holen von hier-Aktuellem-Hilfsmerkmal und Speicherung
			// in currentFeatureName für Zugriff in 'endElement'
			String helpFeatureName = attributes.getValue("name");
			// Help feature names are stored without any group prefix; a missing or blank name
			// leaves the previous currentFeatureName in place.
			if (helpFeatureName != null && helpFeatureName.trim().length() > 0) {
				this.currentFeatureName = helpFeatureName;
			}
		} 
		else if (DatmlRawResources.isDeclaration(raw)) {
			// verwendete DatML-SDF-Resource ermitteln und laden; ohne gefundene Ressource
			// werden die Daten nicht geprüft, auch nicht nach einem beendeten Segment
			sdfResolved = false;
			// Reads the survey id, reporting period and collector from the superclass and sets
			// sdfResolved to true only when a matching description is loaded or reused.
			checkSurveyDefinition();

			// The context receives a dataset built over this.values, which conditions use as the
			// record data of this declaration; it is set again at each resolved declaration.
			if (sdfResolved) {
				// Aktuelle Werte als Satz im Context setzen
				currentContext.setSatz(new SimpleDataset(this.values));

				// Hilfsmerkmale aus den Segmentinfos gegen das SDF prüfen
				Iterator segmentInfoIter = getSegmentInfoIterator();
				// Each segment info lists the help feature names reported in the segment; a null
				// iterator simply skips that step.
				while (segmentInfoIter != null && segmentInfoIter.hasNext()) {
					SemanticsInspection.SegmentInfo segmentInfo = (SemanticsInspection.SegmentInfo) segmentInfoIter.next();
					Iterator helpFeaturesIter = segmentInfo.getHelpFeatureNames();
					while (helpFeaturesIter != null && helpFeaturesIter.hasNext()) {
						// den gefundenen Namen im SDF nachschlagen
						String helpFeatureName = (String) helpFeaturesIter.next();
						MetaCustomSDFFeldReferenz helpFeatureRef =
							SDFStructureHelper.findHelpFeature(currentSDF, helpFeatureName);

						// A name missing from the description is reported at the location recorded
						// in the segment info, with the current record number.
						if (helpFeatureRef == null) {
							// Hilfsmerkmal nicht im SDF enthalten: Fehler
							Location helpFeatureLocation = segmentInfo.getHelpFeatureLocation(helpFeatureName);
							errorProblem(
								Inspector.DATA_INSPECTION_LEVEL,
								currentSDF.getProzedurCode(),
								DataInspection.WRONG_HELP_FEATURE_ERR_NUM,
								DataInspection.WRONG_HELP_FEATURE_ERR_TEXT,
								null,
								new ProblemPosition(
								    helpFeatureLocation.getLineNumber(),
								    helpFeatureLocation.getColumnNumber(),
								    helpFeatureLocation.getXpath(),									
								    this.getMessageID(),
								    this.getDeclarationID(), 
									this.getRecordNo(),
									helpFeatureName));
						} 
						else {
							// Hilfsmerkmal gefunden: Wert normalisieren
							if (values.get(helpFeatureName) != null && normalizedHelpFeatures.add(helpFeatureName)) {
								// Normalizing before the visitor runs means range checks and
								// conditions see the normalized form. A value is normalized once,
								// at the first declaration after it was read.
								MetaCustomSDFMerkmal helpFeature =
									(MetaCustomSDFMerkmal) helpFeatureRef.getKlasse();
								// HashSet.add returns false for a name already in
								// normalizedHelpFeatures, so a value is not converted a second
								// time; when a new value is stored, endElement removes the name
								// again and that value is converted at the next declaration.
								convertValue(helpFeatureName, helpFeature);
							}
						}
					}
				}

				// restliche Hilfsmerkmalspruefung:
				// Der Visitor wird auf die Erhebungsbeschreibung angewendet,
				// siehe HelpFeatureInspection .
				currentSDF.accept(helpFeatureInspection);
			}
		} 
		else if (DatmlRawResources.isFeatureGroup(raw)) {
			// Groups inside an ignored unnamed group are neither counted nor pushed, which keeps
			// hierarchy aligned with the pops done in endElement.
			if (sdfResolved && this.ignoreGroupInXPath == null) {
				// Anzahl der Instanzen der Merkmalsgruppe speichern:
				String featureGroupName = attributes.getValue("name");
				// A missing or blank name stores this group's XPath in ignoreGroupInXPath; until
				// the closing tag of that same XPath, no values, features or nested groups are
				// recorded.
				if (featureGroupName != null && featureGroupName.trim().length() > 0) {
					// The count includes the instance just opened. If it returns 3 at top level,
					// "Pos#anzahl" becomes 3 and "Pos#2" is pushed, so features of this instance
					// get keys such as "Pos#2.Menge".
					int groupOccurences = this.getCurrentElementOccurences();

					// Each new instance overwrites the count, so after the last instance the key
					// holds the total. FeaturesInspection reads this Integer as sizeOfGroup.
					values.put(getHierarchy() + featureGroupName + "#anzahl", new Integer(groupOccurences));

					// Listing the count key in currentRecord removes it from values when the
					// record ends; the record loop skips keys ending in "#anzahl".
					currentRecord.add(this.getHierarchy() + featureGroupName + "#anzahl");

					// -> tiefer einfahren:
					hierarchy.push(featureGroupName + '#' + (groupOccurences - 1));
				} 
				else {
					// Merkmalsgruppe ohne Namen samt Inhalt nicht prüfen:
					this.ignoreGroupInXPath = this.getCurrentXPath();
				}
			}

			// Aufzeichnen der verwendeten Merkmalsgruppen für die Konstruktion
			// der XPath-Positionen im Fall von Fehlern.
			if (sdfResolved && this.featureGroupLocations != null) {
				// Locations are keyed by absolute XPath and recorded only inside a record, because
				// the location maps exist only from record start to record end.
				String xpath = this.getCurrentXPath();
				this.featureGroupLocations.put(xpath, new Location(xpath, getCurrentLineNumber(), getCurrentColumnNumber()));
			}
		} 
		else if (DatmlRawResources.isFeature(raw)) {
			// Feature names are collected only under a resolved description and outside ignored
			// groups; otherwise currentFeatureName stays as it was.
			if (sdfResolved && this.ignoreGroupInXPath == null) {
				// Holen von hier aktuellen Merkmal und Speicherung
				// in currentFeatureName für Zugriff in 'endElement'
				String featureName = attributes.getValue("name");
				if (featureName != null && featureName.trim().length() > 0) {
					// The open group path is prefixed, so Menge inside the third Pos instance
					// becomes "Pos#2.Menge"; the same form is rebuilt by
					// FeaturesInspection.getHierachyWithIndices.
					this.currentFeatureName = this.getHierarchy() + featureName;
				}
			}
			// Aufzeichnen der verwendeten Merkmale für die Konstruktion
			// der XPath-Positionen im Fall von Fehlern.
			if (sdfResolved && this.featureLocations != null) {
				// Recorded even inside ignored groups; only the name bookkeeping above depends on
				// ignoreGroupInXPath.
				String xpath = this.getCurrentXPath();
				this.featureLocations.put(xpath, new Location(xpath, getCurrentLineNumber(), getCurrentColumnNumber()));
			}
		} 
		else if (DatmlRawResources.isRecord(raw)) {
			// Neuer Satz: Positionsspeicher initialisieren.
			this.featureLocations = new HashMap();
			// Fresh location maps for each record; endElement sets all three to null at record
			// end, so lookups between records return null.
			this.featureValueLocations = new HashMap();
			this.featureGroupLocations = new HashMap();
		} 
		else if (DatmlRawResources.isSurvey(raw)) {
			// A new survey forgets the creation resource id of the previous one, so the comparison
			// in checkSurveyDefinition only uses an id from this survey.
			this.currentSdfCreationRessourceId = null;
			this.currentRessourceKlasse = null;
		}
		else if (DatmlRawResources.isRessource(raw)) {
			// Kept until the resource element ends, where only the class SDF-ERZEUGUNG leads to
			// the text being stored.
			this.currentRessourceKlasse = attributes.getValue("klasse");			
		}
		
	}

	/**
	 * Wird bei Ende eines Element des XML-Dokuments ausgeführt.
	 * 
	 */
	public void endElement(String uri, String localName, String raw) throws SAXException {

		// At message end the help feature values of the current segment are removed from values,
		// so they cannot satisfy checks of later data.
		if (DatmlRawResources.isMessage(raw)) {
			// Hilfsmerkmale des aktuellen Segments aus den Werten entfernen
			Iterator iter = this.getCurrentSegmentHelpFeatureNames();
			while (iter != null && iter.hasNext()) {
				this.values.remove(iter.next());
			}
		} 
		else if (DatmlRawResources.isSegment(raw)) {
			// Segment beendet: alle Hilfsmerkmale aufräumen
			Iterator iter = this.getCurrentSegmentHelpFeatureNames();
			// Same clean-up at segment end; both removals use the names that
			// getCurrentSegmentHelpFeatureNames supplies at this point.
			while (iter != null && iter.hasNext()) {
				this.values.remove(iter.next());
			}
		} 
		else if (DatmlRawResources.isHelpFeature(raw)) {
			// Hilfsmerkmalverarbeitung beendet->
			this.currentFeatureName = null;
		} 
		else if (DatmlRawResources.isDeclaration(raw)) {
			// Anzahl der gelieferten Sätze je Ausgabegruppe gegen
			// Mindest- und Höchstanzahl prüfen
			if (sdfResolved) {
				// The counts in recordOccurences are checked against each output group's limits;
				// afterwards the map is cleared whether or not a description was resolved, so
				// counts never span declarations.
				MetaSDFAusgabesatz outputDataModel = currentSDF.getAusgabesatz();
				if (outputDataModel != null) {
					Iterator iter = outputDataModel.getAusgabegruppen();
					while (iter != null && iter.hasNext()) {
						MetaSDFAusgabegruppe dataGroup = (MetaSDFAusgabegruppe) iter.next();
						// Groups whose data attribute is not 1 are skipped; the record count for
						// them is neither checked nor reported.
						if (1 == dataGroup.getAttributDaten()) {
							// Nur echte Datensegmente prüfen:
							Integer recordsInteger = (Integer) recordOccurences.get(dataGroup);
							// A group that received no record in this declaration has no map entry
							// and counts as 0 records.
							int records = (recordsInteger != null) ? recordsInteger.intValue() : 0;
							// A returned value of -1 disables the matching check. With minimum 2
							// and maximum 2, one record gives "genau 2"; with minimum 2 and
							// maximum 5 it gives "mindestens 2".
							int minOccurs = SDFUtil.getMinOccurs(dataGroup.getMinimaleAnzahl());
							int maxOccurs = SDFUtil.getMaxOccurs(dataGroup.getMaximaleAnzahl());
							// The position has record number 0 and the output group name, because
							// the problem concerns the declaration rather than a single record.
							if (minOccurs != -1 && records < minOccurs) {
								if (maxOccurs != -1 && minOccurs == maxOccurs) {
									errorProblem(
											Inspector.DATA_INSPECTION_LEVEL,
											currentSDF.getProzedurCode(), 
											DataInspection.WRONG_RECORD_OCCURENCES_ERR_NUM,
											"Es müssen genau "
											+ minOccurs
											+ " Datensätze geliefert werden.",
											null,
											new ProblemPosition(
											    this.getCurrentLineNumber(),
												this.getCurrentColumnNumber(),
												this.getCurrentXPath(),
												this.getMessageID(),
												this.getDeclarationID(),
												0,												
												dataGroup.getName()));							
								} else {								
									errorProblem(
											Inspector.DATA_INSPECTION_LEVEL,
											currentSDF.getProzedurCode(), 
											DataInspection.WRONG_RECORD_OCCURENCES_ERR_NUM,
											"Es müssen mindestens "
											+ minOccurs
											+ " Datensätze geliefert werden.",
											null,
											new ProblemPosition(
												this.getCurrentLineNumber(),
												this.getCurrentColumnNumber(),
												this.getCurrentXPath(),
												this.getMessageID(),
												this.getDeclarationID(),
												0,												
												dataGroup.getName()));
								}								
							}													
							// With minimum 3 and maximum 3, four records report "genau 3"; with no
							// minimum and maximum 3 they report "höchstens 3".
							if (maxOccurs != -1 && records > maxOccurs) {						    
								if (minOccurs != -1 && minOccurs == maxOccurs) {
									errorProblem(
											Inspector.DATA_INSPECTION_LEVEL,
											currentSDF.getProzedurCode(), 
											DataInspection.WRONG_RECORD_OCCURENCES_ERR_NUM,
											"Es müssen genau "
											+ maxOccurs
											+ " Datensätze geliefert werden.",
											null,
											new ProblemPosition(
												this.getCurrentLineNumber(),
												this.getCurrentColumnNumber(),
												this.getCurrentXPath(),
												this.getMessageID(),
												this.getDeclarationID(),
												0,												
												dataGroup.getName()));
								} else {
									errorProblem(
											Inspector.DATA_INSPECTION_LEVEL,
											currentSDF.getProzedurCode(), 
											DataInspection.WRONG_RECORD_OCCURENCES_ERR_NUM,
											"Es dürfen höchstens "
											+ maxOccurs
											+ " Datensätze geliefert werden.",
											null,
											new ProblemPosition(
												this.getCurrentLineNumber(),
												this.getCurrentColumnNumber(),
												this.getCurrentXPath(),
												this.getMessageID(),
												this.getDeclarationID(),
												0,												
												dataGroup.getName()));									
								}								
							}
						}
					}
				}
			}
			// Buch über die alten Datensätze löschen
			recordOccurences.clear();
			
		} 
		else if (DatmlRawResources.isRecord(raw)) {
			// Without a resolved description the record's values are not removed here, but neither
			// were any collected, because collection also requires sdfResolved.
			if (sdfResolved) {
				// Zu den gemeldeten Werten passende Ausgabegruppe ermitteln
				MetaSDFAusgabegruppe dataGroup = SDFStructureHelper.findDataGroup(currentSDF, values);
				// SDFStructureHelper.findDataGroup chooses the output group that matches the
				// collected values; without a match the record gets a single WRONG_RECORD error
				// and no further checks.
				if (dataGroup != null) {
					// Anzahl der Sätze je Ausgabegruppe zählen
					Integer recordsInteger = (Integer) recordOccurences.get(dataGroup);
					int records = (recordsInteger != null) ? recordsInteger.intValue() : 0;
					// Counts records per output group for the limit check at the end of the
					// declaration.
					recordOccurences.put(dataGroup, new Integer(records + 1));

					// The factory describes fields of this output group while names are checked
					// and the visitor runs; it is set back to null afterwards.
					currentFieldDescriptorFactory.setCurrentOutputGroup(dataGroup);
					// Holds group paths already reported as unknown, so features beneath them do
					// not produce further errors.
					Vector wrongFeatureGroups = new Vector();	

					Iterator featuresIter = currentRecord.iterator();
					// The label lets the inner loop over reported groups move straight on to the
					// next feature name.
					nextFeature: while (featuresIter != null && featuresIter.hasNext()) {
						String featureName = (String) featuresIter.next();

						// Count entries are skipped; they describe groups, which are checked
						// through the names of their features.
						if (!featureName.endsWith("#anzahl")) {
							Iterator iter = wrongFeatureGroups.iterator();
							while (iter != null && iter.hasNext()) {
								String wrongFeatureGroup = (String) iter.next();
								
								// The appended dot limits the match to names inside that instance:
								// a reported "Pos#1" skips "Pos#1.Menge" but not "Pos#10.Menge".
								if (featureName.startsWith(wrongFeatureGroup + ".")) {
									// Die Merkmalsgruppe ist schon als unzulässig gemeldet.
									continue nextFeature;
								}
							}
							
							// check fuer wrong features
							MetaCustomSDFFeldReferenz featureRef =
							    SDFStructureHelper.findFeature(dataGroup, getNameWithoutIndices(featureName));						
							
							// Group indices are removed before the lookup, so "Pos#2.Menge" is
							// looked up as "Pos.Menge".
							if (featureRef == null) {								
								// Set when the group part of the name is reported, so the same
								// name does not also receive the unknown-feature error.
								boolean wrongFeatureGroup = false;								
								// Only names inside a group, whose group path ends at the dot after
								// the last index ("A#0.F"), are checked for an unknown group. A
								// top-level name, even one with a dot, goes straight to the
								// unknown-feature error.
								int groupPathEnd = featureName.lastIndexOf('#') < 0 ? -1 : featureName.indexOf('.', featureName.lastIndexOf('#'));
								// For "Pos#1.Menge" the last '#' is at index 3 and the next dot at
								// index 5, giving the group path "Pos#1"; for "A#0.B#2.F" it gives
								// "A#0.B#2".
								if (groupPathEnd > 0) {									
									String featureGroupName = featureName.substring(0, groupPathEnd); 								    
								    MetaSDFMerkmalsgruppe featureGroup =
								        SDFStructureHelper.findFeatureGroup(dataGroup, getNameWithoutIndices(featureGroupName));							
								    // The group path becomes an XPath such as
								    // /mmgr[@name="Pos"][2] for "Pos#1"; the recorded location is
								    // used, or the current position when none was recorded.
								    if (featureGroup == null) {
									    String problemXPath =
											this.getCurrentXPath() + this.getFeatureGroupXPath(featureGroupName);
										Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
										errorProblem(
												Inspector.DATA_INSPECTION_LEVEL,
												currentSDF.getProzedurCode(), 
												DataInspection.WRONG_FEATURE_GROUP_ERR_NUM,
												DataInspection.WRONG_FEATURE_GROUP_ERR_TEXT,
												null,
												new ProblemPosition(
													xPathLocation == null ? this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
													xPathLocation == null ? this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
											        problemXPath,
											        this.getMessageID(),
													this.getDeclarationID(),
													this.getRecordNo(),									
													getFeatureGroupName(featureGroupName)));
									    // Remembered so that later names under the same group
									    // instance are skipped by the check at the top of the
									    // loop.
									    wrongFeatureGroups.add(featureGroupName);	
									    wrongFeatureGroup = true;
									}
								}
								
								// The message carries only the last dotted segment of the name,
								// for example "Menge" for "Pos#1.Menge".
								if (!wrongFeatureGroup) {
									String problemXPath =
										    this.getCurrentXPath() + this.getFeatureXPath(featureName);
									Location xPathLocation = getFeatureLocationForXPath(problemXPath);
									errorProblem(
										    Inspector.DATA_INSPECTION_LEVEL,
											currentSDF.getProzedurCode(), 
											DataInspection.WRONG_FEATURE_ERR_NUM,
											DataInspection.WRONG_FEATURE_ERR_TEXT,
											null,
											new ProblemPosition(
												xPathLocation == null ? this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
												xPathLocation == null ? this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
												problemXPath,
												this.getMessageID(),
												this.getDeclarationID(),
												this.getRecordNo(),									
												getFeatureName(featureName)));
								}
							} 
							else {
								// getHierarchy() is added in front of the stored name; when no
								// group is open at record end it is empty and the key equals
								// featureName.
								String featureNameAbsolute = this.getHierarchy() + featureName;
								// Null values from empty value elements and missing entries are
								// left unconverted and are handled by the required checks of the
								// visitor.
								if (values.get(featureNameAbsolute) != null) {
									MetaCustomSDFMerkmal currentFeature =
										(MetaCustomSDFMerkmal) featureRef.getKlasse();
									// Converted before the visitor runs, so range specifications
									// and conditions see the normalised form.
									convertValue(featureNameAbsolute, currentFeature);
								}
							}
						}
					}
					
					// Merkmale der Ausgabegruppe mit dem Visitor gegen das SDF prüfen
					dataGroup.accept(featuresInspection);
					// Resetting the output group keeps later lookups, such as the help feature
					// checks of the next declaration, from resolving names in this record's group.
					currentFieldDescriptorFactory.setCurrentOutputGroup(null);
				} 

				else {
				        // Keine zu den gelieferten Werten passende Ausgabegruppe gefunden
					errorProblem(
							Inspector.DATA_INSPECTION_LEVEL,  
							currentSDF.getProzedurCode(),
							DataInspection.WRONG_RECORD_ERR_NUM,
							DataInspection.WRONG_RECORD_ERR_TEXT,
							null);
				}

				// Nun alle Merkmale des Satzes aus den Werten entfernen
				Iterator iter = currentRecord.iterator();
				// Only names listed in currentRecord are removed; help feature values are not in
				// that list and stay until message or segment end.
				while (iter != null && iter.hasNext()) {
					values.remove(iter.next());
				}
				// Emptied after the values are removed, because the iterator above reads from it.
				currentRecord.clear();
			}

			// ..dito Merkmalslokationen löschen
			this.featureLocations = null;
			// Set to null whether or not a description was resolved, so location lookups outside a
			// record fall back to the current position.
			this.featureValueLocations = null;
			this.featureGroupLocations = null;
			
		} 

		else if (DatmlRawResources.isFeatureGroup(raw)) {
			// Merkmalsgruppe abgearbeitet -> Niveau  zurückspringen
			if (sdfResolved) {
				// Popped only when the group was pushed, which happens when sdfResolved was true
				// and no group was being ignored at its start.
				if (this.ignoreGroupInXPath == null) {
					hierarchy.pop();
				} 
				else {
					// ist gerade abzuschliessende Merkmalsgruppe
					// diejenige, die ignoriert wird?
					if (this.ignoreGroupInXPath.equals(this.getCurrentXPath())) {
						// Nested groups of the ignored one have longer XPaths, so only the closing
						// tag of the ignored group itself resets the flag.
						this.ignoreGroupInXPath = null;
					}
				}
			}
		} 

		else if (DatmlRawResources.isFeature(raw)) {
			// Merkmal mit Wert in den aktuellen Satz aufnehmen
			if (currentFeatureName != null && this.ignoreGroupInXPath == null && values.containsKey(currentFeatureName)) {
				// The feature joins the record only when a value or an empty-value marker stored
				// its name; containsKey is also true for a stored null.
				currentRecord.add(currentFeatureName);
			}
			// Cleared so that value elements outside a feature are not attributed to the last
			// feature.
			this.currentFeatureName = null;
		} 
		else if (DatmlRawResources.isValue(raw)) {
			// Wert des Merkmals speichern
			if (currentFeatureName != null && this.ignoreGroupInXPath == null && !values.containsKey(this.currentFeatureName)) {
				// The first value of a name is kept, because containsKey blocks later ones. The
				// name is removed from normalizedHelpFeatures so a freshly read help feature value
				// is converted again.
				values.put(currentFeatureName, getTextBuffer());
				normalizedHelpFeatures.remove(currentFeatureName);
			}
			// Aufzeichnen der Merkmalswerte für die Konstruktion
			// der XPath-Positionen im Fall von Fehlern.
			if (currentFeatureName != null && this.featureValueLocations != null) {
				// Stored under the XPath of the value element, which is the feature XPath followed
				// by "/wert", matching the lookup in FeaturesInspection.
				String xpath = this.getCurrentXPath();
				this.featureValueLocations.put(xpath, new Location(xpath, getCurrentLineNumber(), getCurrentColumnNumber()));
			}
		} 
		// Merkmal ohne Wert: null speichern
		else if (DatmlRawResources.isNoValue(raw)) {
			if (currentFeatureName != null && this.ignoreGroupInXPath == null && !values.containsKey(this.currentFeatureName)) {
				// Stored as null, so the feature counts as delivered for the record but as missing
				// for the required and condition checks.
				values.put(currentFeatureName, null);
			}
		} 
		else if (DatmlRawResources.isRessource(raw)) {
			// The trimmed text of the resource element; an empty text for class SDF-ERZEUGUNG sets
			// the creation id to null, so no comparison warning follows.
			String ressourceId = getTextBufferTrimed();
			if ("SDF-ERZEUGUNG".equals(this.currentRessourceKlasse)) {
				if (ressourceId.length() > 0) {
					this.currentSdfCreationRessourceId = ressourceId;
				}
				else {
					this.currentSdfCreationRessourceId = null;
				}
			}
			// Reset so that text of a later resource element without class attribute is not taken
			// as creation resource.
			this.currentRessourceKlasse = null;
		}
		// The superclass is told about the end tag last, so every getter above was read before it
		// handled this tag.
		super.endElement(uri, localName, raw);
	}
	
	/*************************************************************************************************
	 * eigene Funktionen
	 ************************************************************************************************/

	/**
	 * Ermittelt und lädt die Erhebungsbeschreibung für die aktuelle Erhebung,
	 * den Berichtszeitraum und den Berichtsempfänger.
	 */

	private void checkSurveyDefinition() {
		// All three values come from the superclass; loading starts only when the survey and
		// collector are not null and the period has exactly six characters.
		String statisticId = getCurrentSurveyId();
		String bzr = getCurrentReportingPeriod();
		String collector = getCurrentCollector();

		// SDF wird nur fuer gueltige Segmente eingelesen:
		if (statisticId != null && bzr.length() == 6 && collector != null) {			
			// Reached only when a survey, a six-character reporting period and a collector are
			// known. Otherwise nothing is loaded and sdfResolved stays false.
			boolean dataInspectionActive = true;
			// Without a controller the data check counts as active and no test level is reported.
			if (this.inspectionController != null) {
				// When the controller switches data checks off for this survey and period, no
				// description is loaded and sdfResolved stays false.
				if (!this.inspectionController.dataInspectionIsActive(statisticId, bzr)) {
					dataInspectionActive = false;
				}				
			}
			if (dataInspectionActive) {
				// The reporter is informed only when message and declaration ids are positive;
				// otherwise the test level is not recorded.
				int msgId = this.getMessageID();
				int declId = this.getDeclarationID();
				if ((this.inspectionController != null) && (msgId > 0) && (declId > 0)) {
					// Prüfstufe an den Reporter melden
					this.getReporter().setTestLevelDataInspection(msgId, declId);					
					// Asks the controller whether problems of this data check should lead to
					// rejection of the report, and passes a negative answer on to the reporter.
					boolean noReportRejection = 
						this.inspectionController.dataInspectionWithoutReportRejection(statisticId, bzr);					
					if (noReportRejection) {
						this.getReporter().setTestLevelDataInspectionWithoutReportRejection(msgId, declId);							
					}
				}
				// This try covers the provider lookup and loading; the two catches at its end turn
				// provider failures into a fatal problem or a warning.
				try {
					SurveyResource source =
						getConfig().getSurveyResourceProvider().getSurveyResource(statisticId, bzr, collector);
					// A null source raises an IllegalStateException that none of the catches below
					// handles, so it leaves checkSurveyDefinition and startElement.
					if (source == null) {
						throw new IllegalStateException("SurveyResourceProvider lieferte null fuer [StatistikID: " + statisticId + ", BZR: " + bzr + ", Berichtsempfaenger: "+ collector + "].");
					}
					String sdfInspectionRessourceId = source.getResourceId();
					if (msgId > 0 && declId > 0) {
						// The id chosen for checking is reported for this message and declaration
						// before any load attempt.
						this.getReporter().setDataInspectionSDFResourceId(msgId, declId, sdfInspectionRessourceId);
					}
					if (this.currentSdfCreationRessourceId != null) {
						// The comparison happens before loading, so the warning is also raised
						// when the description later fails to load.
						if (!this.currentSdfCreationRessourceId.equals(sdfInspectionRessourceId)) {
							// zur Erzeugung des DatML/RAW-Dokumentes wurde eine andere SDF
							// verwendet als fuer die Pruefung
							warningProblem(
									Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.CREATION_INSPECTION_DIFF_SDF_RESSOURCE_WARN_NUM,
									DataInspection.CREATION_INSPECTION_DIFF_SDF_RESSOURCE_WARN_TEXT
									.replaceAll("%1", this.currentSdfCreationRessourceId)
									.replaceAll("%2", sdfInspectionRessourceId));
						}
					}

					// Ist die Erhebungsbeschreibung bereits geladen? Falls
					// Resource id gleich, wird sie einfach übernommen
					if (currentResourceID != null && currentResourceID.equals(source.getResourceId())) {
						// Same id as the last load: if that load built all three objects, the
						// factory's output group and structure are cleared and sdfResolved becomes
						// true without reading the resource again.
						if (currentSDF != null && currentFieldDescriptorFactory != null && currentContext != null) {
							currentFieldDescriptorFactory.setCurrentOutputGroup(null);
							currentFieldDescriptorFactory.setCurrentStructure(null, null);
							sdfResolved = true;
						}
						else {
							// The earlier load of this id failed, so its stored error is reported
							// again and sdfResolved stays false.
							this.errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									this.currentResourceID,
									this.currentErrNum,
									this.currentErrText,
									null);
						}
					} 
					else {
						// Neue Ressource: Einlesen
						currentSDF = null;
						// Cleared before loading, so a failed load leaves null fields, which the
						// reuse branch above recognises for this id.
						currentFieldDescriptorFactory = null;
						currentContext = null;

						// The id is stored before reading, so a failure is remembered under it and
						// not retried while declarations name the same id.
						currentResourceID = source.getResourceId();

						try {
							// Reading may throw a ResourceException, a FatalException or any other
							// exception, which the catches below handle differently.
							MetaErhebungsbeschreibung sdf = source.getErhebungsbeschreibung();	   	

							// check if name is equal to erhebungsbeschreibung 
							if (source.getResourceId().equals(SURVEY_RESOURCE + sdf.getProzedurCode())) {
								// Accepted only when the id is "1" followed by the procedure code;
								// with the int prefix, procedure code "ABC" requires the id
								// "1ABC".
								currentSDF = sdf;

								// Factory and context are built from this description and shared
								// by both visitors until another id is loaded.
								currentFieldDescriptorFactory = new SDFFieldDescriptorFactory(sdf);

								currentContext = new InterpreterContext();

								currentContext.setFieldDescriptorFactory(currentFieldDescriptorFactory);

								// Klassifizierungsgruppen im Context registrieren
								Iterator iter = currentFieldDescriptorFactory.getClassificationGroups();
								// Each classification group is registered in the context under the
								// string form of its value.
								while (iter != null && iter.hasNext()) {
									ClassificationGroup classGroup = (ClassificationGroup) iter.next(); 
									currentContext.registerClassificationGroup(
											classGroup.value().asString(),
											classGroup);
								}

								// Inspektionsstatus auf true, da Daten inspiziert werden können
								sdfResolved = true;
								// A successful load clears the stored error so a later reuse of
								// this id does not report it.
								this.currentErrNum = null;
								this.currentErrText = null;
							} 
							else {
								// Dateiname und Inhalt passen nicht zusammen
								this.currentErrNum = DataInspection.WRONG_SDF_CONTENT_ERR_NUM;
								// Stored first so that the reuse branch repeats this error for
								// later declarations with the same id.
								this.currentErrText = DataInspection.WRONG_SDF_CONTENT_ERR_TEXT;
								errorProblem(Inspector.DATA_INSPECTION_LEVEL,
										currentResourceID,
										DataInspection.WRONG_SDF_CONTENT_ERR_NUM,
										DataInspection.WRONG_SDF_CONTENT_ERR_TEXT,
										null);
							}
						}
						catch (ResourceException e) {
							// Erhebungsbeschreibung konnte nicht gelesen werden
							LOG.trace("Fehler beim Lesen der SDF-Datei", e);
							// Covers read failures of the resource; the cause is only logged at
							// trace level.
							this.currentErrNum = DataInspection.WRONG_SDF_FORMAT_ERR_NUM;
							this.currentErrText = DataInspection.WRONG_SDF_FORMAT_ERR_TEXT;
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									currentResourceID,
									DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
									DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
									null);
						}
						catch (FatalException e) {
							// Fatal problems are rethrown unchanged; this catch must stay before
							// the general one, or they would be reported as format errors.
							throw e;
						}
						catch (Exception e) {
							// sonstige Fehler beim Aufbau aus der Erhebungsbeschreibung
							LOG.trace("Fehler im SDF-Format", e);
							// Any other exception during reading or building factory and context
							// counts as an invalid description format.
							this.currentErrNum = DataInspection.WRONG_SDF_FORMAT_ERR_NUM;
							this.currentErrText = DataInspection.WRONG_SDF_FORMAT_ERR_TEXT;
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									currentResourceID,
									DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
									DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
									null);
						}
					}
				} 
				catch (ExtResourceDirNotExistsResourceAccessException e) {
					// Verzeichnis der Erhebungsbeschreibungen ungültig
					fatalProblem(
						Inspector.DATA_INSPECTION_LEVEL,
						DataInspection.INVALID_SDF_DIR_FATAL_NUM,
						DataInspection.INVALID_SDF_DIR_FATAL_TEXT);
				} 
				catch (NoResourceFoundException e) {
					// Generiere Warning fuer die unterschiedlichen Fehlerarten:									
					switch (e.getReason()) {
						// Each reason yields one warning; a reason without a case produces nothing
						// and sdfResolved stays false.
						case NoResourceFoundException.NO_RESOURCES : {
							// 001
							warningProblem(
								Inspector.DATA_INSPECTION_LEVEL,
								DataInspection.NO_SDF_WARN_NUM,
								DataInspection.NO_SDF_WARN_TEXT);
							break;
						}
						case NoResourceFoundException.NO_RESOURCE_FOR_SURVEY : {
							// 002
							warningProblem(
								Inspector.DATA_INSPECTION_LEVEL,
								DataInspection.NO_SDF_FOR_SURVEY_ID_WARN_NUM,
								DataInspection.NO_SDF_FOR_SURVEY_ID_WARN_TEXT.replaceAll("%1", statisticId));
							break;
						}
						case NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE : {
							// Fehler: Berichtszeitraumtyp wurde nicht gefunden
							// 003
							String currentReportingPeriodType;
							// The character at index 2 of the six-character period selects the
							// word for %2; any character other than '0' to '5' gives "Fehlerhaft".
							switch (bzr.charAt(2)) {
								case '0' :
									currentReportingPeriodType = "Jahr";
									break;
								case '1' :									
									currentReportingPeriodType = "Halbjahr";
									break;
								case '2' :
									currentReportingPeriodType = "Semester";
									break;
								case '3' :
									currentReportingPeriodType = "Quartal";
									break;
								case '4' :
									currentReportingPeriodType = "Monat";
									break;
								case '5' :
									currentReportingPeriodType = "Woche";
									break;
								default :
									currentReportingPeriodType = "Fehlerhaft";
									break;
							}
							warningProblem(
								Inspector.DATA_INSPECTION_LEVEL,
								DataInspection.NO_SDF_FOR_REPORTING_PERIOD_TYPE_WARN_NUM,
								DataInspection
									.NO_SDF_FOR_REPORTING_PERIOD_TYPE_WARN_TEXT
							        .replaceAll("%1", statisticId)
									.replaceAll("%2", currentReportingPeriodType));
							break;
						}
						case NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD : {
							// Es wurde kein DatML-SDF fuer den gemeldeten Berichtszeitraum gefunden
							// 004
							warningProblem(
							    Inspector.DATA_INSPECTION_LEVEL,
							    DataInspection.NO_SDF_FOR_REPORTING_PERIOD_WARN_NUM,
							    DataInspection
								    .NO_SDF_FOR_REPORTING_PERIOD_WARN_TEXT
								    .replaceAll("%1", statisticId));
							break;
						}
						case NoResourceFoundException.NO_RESOURCE_FOR_COLLECTOR : {
							// Es wurde kein DatML-SDF fuer den gemeldeten Berichtsempfaenger gefunden
							// 005
							warningProblem(
								Inspector.DATA_INSPECTION_LEVEL,
								DataInspection.NO_SDF_FOR_COLLECTOR_WARN_NUM,
								DataInspection.NO_SDF_FOR_COLLECTOR_WARN_TEXT.replaceAll("%1", statisticId).replaceAll(
									"%2",
									collector));
							break;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Joins the stack entries, each followed by a dot: ["A#0", "B#2"] gives "A#0.B#2." and an
	 * empty stack gives "".
	 */
	private String getHierarchy() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < hierarchy.size(); i++) {
			buffer.append(hierarchy.get(i));
			buffer.append(".");
		}
		return buffer.toString();
	}

	/**
	 * Generiert aus einer Merkmalsgruppe den XML Pfad.
	 */
	private String getFeatureGroupXPath(String featureGroupName) {
		// "A#0.B#2" becomes /mmgr[@name="A"][1]/mmgr[@name="B"][3]; a trailing dot yields an empty
		// segment, which is skipped.
		StringBuffer buffer = new StringBuffer();
		if (featureGroupName != null && featureGroupName.length() > 0) {
			String[] names = featureGroupName.split("\\.");
			for (int i = 0; i < names.length; i++) {
				if (names[i].length() > 0) {
					String groupName;
					String[] indices;
					int indexOf = names[i].indexOf('#');
					// Indices are stored 0-based and written 1-based; several indices such as
					// "X#1#2" give [2][3]. A '#' at position 0 leaves the whole segment as the
					// name.
					if (indexOf > 0) {
						groupName = names[i].substring(0, indexOf);
						indices = names[i].substring(indexOf + 1).split("#");
					} 
					else {
						groupName = names[i];
						indices = new String[] {};
					}
					buffer.append("/mmgr[@name=\"");
					buffer.append(groupName);
					buffer.append("\"]");

					if (indices.length > 0) {
						for (int j = 0; j < indices.length; j++) {
							buffer.append('[');
							buffer.append(Integer.parseInt(indices[j]) + 1);
							buffer.append(']');
						}
					} 
					else {
						// A segment without index is written as the first instance.
						buffer.append("[1]");
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Generiert aus einem Merkmal den XML Pfad.
	 */
	private String getFeatureXPath(String featureName) {
		// Every segment but the last becomes a group step and the last becomes the feature step:
		// "A#0.Menge" gives /mmgr[@name="A"][1]/mm[@name="Menge"].
		StringBuffer buffer = new StringBuffer();
		if (featureName != null && featureName.length() > 0) {
			String[] names = featureName.split("\\.");
			for (int i = 0; i < names.length - 1; i++) {
				if (names[i].length() > 0) {
					String groupName;
					String[] indices;
					int indexOf = names[i].indexOf('#');
					if (indexOf > 0) {
						groupName = names[i].substring(0, indexOf);
						indices = names[i].substring(indexOf + 1).split("#");
					} 
					else {
						groupName = names[i];
						indices = new String[] {};
					}
					buffer.append("/mmgr[@name=\"");
					buffer.append(groupName);
					buffer.append("\"]");

					if (indices.length > 0) {
						for (int j = 0; j < indices.length; j++) {
							buffer.append('[');
							buffer.append(Integer.parseInt(indices[j]) + 1);
							buffer.append(']');
						}
					} 
					else {
						buffer.append("[1]");
					}
				}
			}
			buffer.append("/mm[@name=\"");
			buffer.append(names[names.length - 1]);
			buffer.append("\"]");
		}
		return buffer.toString();
	}

	/**
	 * Ermittelt den Namen des Merkmals. Das Merkmal ist vollständig innerhalb der Merkmalsgruppen spezifiziert.
	 */
	private String getFeatureName(String featureName) {
		// Returns the text after the last dot, for example "Menge" for "Pos#1.Menge"; a name
		// without dot is returned unchanged.
		if (featureName != null && featureName.indexOf('.') > -1) {
			return featureName.substring(featureName.lastIndexOf('.') + 1);			
		}
		return featureName;
	}

	/**
	 * Ermittelt den Namen der Merkmalsgruppe. Die Merkmalsgruppe ist vollständig innerhalb der Orginalhierarchie spezifiziert.
	 */
	private String getFeatureGroupName(String featureGroupName) {
		// Cuts between the last dot and the last '#': "A#0.B#2" gives "B", and "Pos#1" without dot
		// gives "Pos".
		if (featureGroupName != null && featureGroupName.indexOf('.') > -1) {			
			return featureGroupName.substring(featureGroupName.lastIndexOf('.') + 1, featureGroupName.lastIndexOf('#'));
		}
		return featureGroupName.substring(0, featureGroupName.indexOf('#'));
	}

	/**
	 * Löscht die Indizierung aus dem Namen raus.
	 */
	private String getNameWithoutIndices(String name) {
		// Removes every '#' together with the digits after it, so "A#0.B#12.F" becomes "A.B.F".
		return name.replaceAll("#[0-9]*", "");
	}
	
	/**
	 * Normalisiert den Wert of das spezifizierte Merkmal. Das Merkmal ist
	 * vollständig mit der Hierarchie spezifiziert. Der Wert wird nur dann
	 * normalisiert, wenn er nicht <code>null</code> ist. Das Ergebnis ist direkt
	 * mit der Map aus den Messdaten veknüpft.
	 * 
	 * @param featureNameAbsolute
	 * @param feature
	 */
	private void convertValue(String featureNameAbsolute, MetaCustomSDFMerkmal feature) {
		// Only a non-null value is replaced, using the decimal and thousands separators held in
		// the inherited fields.
		String value = (String) values.get(featureNameAbsolute);
		if (value != null) {
			values.put(
				featureNameAbsolute,
				InspectionHelper.getNormalizedValue(value, feature, this.decimalChar, this.thousendDivChar));
		}
	}
	
	/**
	 * Liefert die Position einer Merkmalsgruppe für spezifizierten XPath.
	 */
	private Location getFeatureGroupLocationForXPath(String xpath) {
		// Returns null outside a record, when the cache is null, or when no group element was
		// recorded under that XPath.
		Location result = null;
		if (this.featureGroupLocations != null) {
			result = (Location) this.featureGroupLocations.get(xpath);
		}
		return result;
	}

	/**
	 * Liefert die Position eines Merkmals für spezifizierten XPath.
	 */
	private Location getFeatureLocationForXPath(String xpath) {
		// Used to position feature errors; null makes callers fall back to the current line and
		// column.
		Location result = null;
		if (this.featureLocations != null) {
			result = (Location) this.featureLocations.get(xpath);
		}
		return result;
	}

	/**
	 * Liefert die Position des Merkmalswert für spezifizierten XPath.
	 */
	private Location getFeatureValueLocationForXPath(String xpath) {
		// Keys are value element XPaths ending in "/wert", as recorded in endElement.
		Location result = null;
		if (this.featureValueLocations != null) {
			result = (Location) this.featureValueLocations.get(xpath);
		}
		return result;
	}

	/**
	 * Behandelt Hilfsmerkmalprüfung über Visitor Pattern
	 */
	private class HelpFeatureInspection extends HelpFeaturesVisitor {

		/**
		 * Aktuelles Ausgabesatzmodell (ausgehend).
		 */
		private MetaSDFAusgabegruppe dataGroup = null;

		/**
		 * Konstruktor für Visitor der Hilfsmerkmale
		 */
		public HelpFeatureInspection() {
			// State is only the remembered output group; a new instance is made at each document
			// start.
			super();
		}
		
		/**
		 * Bei Betreten der aktuellen Ausgabegruppe.
		 * 
		 * @param ausgabegruppe
		 */
		public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe ausgabegruppe) {
			// Remembered before descending, because visitSDFFeldReferenz reads the conditions of
			// this output group for each help feature.
			this.dataGroup = ausgabegruppe;
			super.visitSDFAusgabegruppe(ausgabegruppe);
		}

		/**
		 * Prüfung einer FeldReferenz.
		 * 
		 * @param feldReferenz
		 */
		public void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {

			MetaCustomSDFMerkmal helpFeature = (MetaCustomSDFMerkmal) feldReferenz.getKlasse();

			// Auf Bedingung für das Hilfsmerkmal überprüfen
			boolean conditionFound = false;
			// Only one condition is ever evaluated, so this keeps its result, or false when
			// evaluation failed or the type was 3.
			boolean conditionFulfilled = false;
			// Only the output group's conditions apply to help features; the first one whose
			// reference field equals the bare help feature name decides.
			Iterator iter = this.dataGroup.getSDFBedingungen(); // gesammelte Bedingungen
			while (!conditionFound && iter != null && iter.hasNext()) {

				MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung) iter.next();
				// Help feature names have no group prefix, so the plain name is compared with the
				// reference field.
				if (SDFUtil.getReferenceField(condition.getBezugsfeld()).equals(helpFeature.getName())) {					

					// Referenzfeld entspricht dem Merkmal -> Bedingung gefunden
					if (3 != condition.getBedingungsTyp()) {
					    // Bedingungstyp 3 wird nicht ausgewertet
											
						if (condition.getSpecification() != null) {
							// BedingungsSyntax wird ausgewertet
							try {																

								// On an exception the format error is raised and
								// conditionFulfilled stays false, so the condition is handled as
								// not fulfilled.
								conditionFulfilled = DataInspection.this.interpreter.execute(condition.getSpecification(),
										currentContext).asBoolean();
							} 
							catch (Exception e) {
								LOG.trace("Fehler in Bedingung " + condition.getName(), e);
								DataInspection.this.errorProblem(Inspector.DATA_INSPECTION_LEVEL, 
									    DataInspection.this.currentSDF.getProzedurCode(),
										DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
										DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
										condition.getBedingung());
							}

							// Fehlerbehandlung für die erfüllte Bedingung
							if (conditionFulfilled) {
								// The error is placed at the parent XPath, because a missing help
								// feature has no element of its own.
								if (values.get(helpFeature.getName()) == null) {

									errorProblem(Inspector.DATA_INSPECTION_LEVEL, 
											DataInspection.this.currentSDF.getProzedurCode(),
										DataInspection.NO_CONDITIONAL_HELP_FEATURE_ERR_NUM,
										DataInspection.NO_CONDITIONAL_HELP_FEATURE_ERR_TEXT,
										condition.getBedingung(),
										new ProblemPosition(
									        getCurrentLineNumber(),
											getCurrentColumnNumber(),
											getParentXPath(),
											DataInspection.this.getMessageID(),
											DataInspection.this.getDeclarationID(),
											DataInspection.this.getRecordNo(),
											helpFeature.getName()));
								}
							}
							// Fehlerbehandlung für die NICHT erfüllte Bedingung
							else {																
								// For other types a false condition allows either a value or none.
								if (2 == condition.getBedingungsTyp()) {
									// Nur bei Bedingungstyp 2 darf das Hilfsmerkmal nicht angegeben werden
									
									if (values.get(helpFeature.getName()) != null) {				
										Location helpFeatureLocation = getHelpFeatureLocation(helpFeature.getName());
										errorProblem(Inspector.DATA_INSPECTION_LEVEL,
												DataInspection.this.currentSDF.getProzedurCode(),
												DataInspection.CONDITIONAL_HELP_FEATURE_ERR_NUM,
												DataInspection.CONDITIONAL_HELP_FEATURE_ERR_TEXT,																							
												condition.getBedingung(),
												new ProblemPosition(															
												    helpFeatureLocation.getLineNumber(),
												    helpFeatureLocation.getColumnNumber(),
												    helpFeatureLocation.getXpath(),
												    DataInspection.this.getMessageID(),
													DataInspection.this.getDeclarationID(),
									        		DataInspection.this.getRecordNo(), 
													helpFeature.getName()));
									}
								}
							}
						} 						
						else {
							// Bedingung ohne auswertbare Spezifikation
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.this.currentSDF.getProzedurCode(),
									DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_NUM,
									DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_TEXT,
									condition.getBedingung());							
						}	
					}
					// Also set for type 3 conditions, which are not evaluated but still suppress
					// the plain required check below.
					conditionFound = true;
				}
			}

			// Hilfsmerkmal muss direkt angegeben sein.
			if (values.get(helpFeature.getName()) == null) {
				// Without a matching condition the required attribute decides: any value other
				// than 3 makes the missing help feature an error.
				if (!conditionFound && 3 != feldReferenz.getAttributRequired()) {					
					
					errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							DataInspection.this.currentSDF.getProzedurCode(),
							DataInspection.NO_HELP_FEATURE_ERR_NUM,
							DataInspection.NO_HELP_FEATURE_ERR_TEXT,
							null,
							new ProblemPosition(
							    getCurrentLineNumber(),
								getCurrentColumnNumber(),
								getParentXPath(),
								DataInspection.this.getMessageID(),
								DataInspection.this.getDeclarationID(),								
								DataInspection.this.getRecordNo(),
								helpFeature.getName()));				
				}
			} 

			else { 
				// Wert vorhanden: Wertebereich prüfen
				boolean returnValue = true;

				try {
				    // The descriptor tells the interpreter which field the range specification
				    // refers to; it is cleared after a successful run.
				    currentContext.setCurrentField(currentFieldDescriptorFactory.getFieldDescriptor(helpFeature.getName()));
				    // On an exception the format error is raised and returnValue stays true, so no
				    // range message is added.
				    returnValue = DataInspection.this.interpreter.execute(helpFeature.getSpecification(),
							currentContext).asBoolean();
					// nach Interpreterlauf, auf dass das CurrentField nicht in
					// die Quere kommt..							
				    currentContext.setCurrentField(null);					
				} 
				catch (Exception e) {
					LOG.trace("Fehler in Hilfsmerkmalspruefung " + helpFeature.getName(), e);
					DataInspection.this.errorProblem(Inspector.DATA_INSPECTION_LEVEL,
						    DataInspection.this.currentSDF.getProzedurCode(),
							DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
							DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
							null);
				}

				// Required means no condition and a required attribute other than 3, or a
				// condition that evaluated to true; a false condition leads to a warning.
				if (!returnValue) {
					// Wert liegt nicht im Wertebereich: Fehler bei
					// Pflichtangabe, sonst Warnung
					boolean isRequiredHelpFeature = (
							!conditionFound && 3 != feldReferenz.getAttributRequired())
							||(conditionFound && conditionFulfilled);					

					// The location comes from the superclass by help feature name, and "/wert" is
					// added so the problem points to the value element.
					Location helpFeatureLocation = getHelpFeatureLocation(helpFeature.getName());
					ProblemPosition problemPos =
						new ProblemPosition(
						    helpFeatureLocation.getLineNumber(),
						    helpFeatureLocation.getColumnNumber(),
						    helpFeatureLocation.getXpath() + "/wert",
							DataInspection.this.getMessageID(),
							DataInspection.this.getDeclarationID(),								
							DataInspection.this.getRecordNo(),
							helpFeature.getName());
					
					if (isRequiredHelpFeature) {
						// Gemeldeter Wert entspricht nicht dem im SDF-Bereich, Angabe ist Pflicht, daher Fehler
						errorProblem(Inspector.DATA_INSPECTION_LEVEL,
								DataInspection.this.currentSDF.getProzedurCode(),
								DataInspection.INVALID_HELP_FEATURE_ERR_NUM,
								DataInspection.INVALID_HELP_FEATURE_ERR_TEXT,
								null,
								problemPos);				
					}
					else {
						// nicht obligatorisch gemeldet und Wert entspricht nicht dem im SDF-Bereich, daher Warning
						warningProblem(Inspector.DATA_INSPECTION_LEVEL, 
								DataInspection.this.currentSDF.getProzedurCode(),
								DataInspection.INVALID_HELP_FEATURE_WARN_NUM,
								DataInspection.INVALID_HELP_FEATURE_WARN_TEXT,
								null,
								problemPos);											
					}	
				}
			}
		}
	}

	/**
	 * Behandelt Prüfung der Merkmaleausprägungen über Visitor Pattern
	 */
	private class FeaturesInspection extends FeaturesVisitor {

		/**
		 * Stack mit Indizes der Merkmalsgruppen.
		 */
		private Stack indices;

		/**
		 * Konstruktor für Visitor der normalen Merkmalsgruppen und
		 * Merkmale.
		 */
		public FeaturesInspection() {
			// The index stack runs parallel to the superclass's group stack: each visited group
			// instance pushes its 0-based index.
			super();
			this.indices = new Stack();
		}

		/**
		 * Pairs each group on the superclass stack with its index: groups A and B with indices 0
		 * and 2 give "A#0.B#2.", the same form as the keys in values.
		 */
		private String getHierachyWithIndices() {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < this.getHierachyStack().size(); i++) {
				buffer.append(((MetaSDFMerkmalsgruppe) this.getHierachyStack().get(i)).getName());
				buffer.append("#");
				buffer.append(this.indices.get(i));
				buffer.append(".");
			}
			return buffer.toString();
		}

		/**
		 * Prüfung einer FeldReferenz.
		 * 
		 * @param feldReferenz
		 */
		public void visitSDFFeldReferenz(MetaSDFFeldReferenz feldReferenz) {

			// Zuerst wird gepueft, ob Merkmalsgruppe oder Merkmal
			if (feldReferenz.getKlasse() instanceof MetaSDFMerkmalsgruppe) {

				// Prüfung der Merkmalsgruppe

				MetaSDFMerkmalsgruppe group = (MetaSDFMerkmalsgruppe) feldReferenz.getKlasse();

				// Null when the group was not delivered in this record instance; otherwise the
				// count stored at the last instance of the group.
				Integer sizeOfGroup =
					(Integer) DataInspection.this.values.get(this.getHierachyWithIndices() + group.getName() + "#anzahl");

				// 1.Fehlerart (conditions): Bedingungen der Ausgabegruppe auf die Merkmalsgruppe prüfen:
				boolean finished = false;
				// Names are resolved from the output group, in the group instances of this path.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(this.getHierachyStack(), this.indices);
				// Level -1 is used while the output group's own conditions are evaluated; the
				// ancestor loop below switches to each ancestor's level.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructureLevel(-1);
				// The first matching condition, in the output group and then in the ancestors,
				// decides; finished stops all further search.
				Iterator conditions = getDataGroup().getSDFBedingungen();
				while (!finished && conditions != null && conditions.hasNext()) {

					MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung) conditions.next();
					// The reference field is compared with the group path without indices, for
					// example "A.B" for group B inside A.
					if (SDFUtil.getReferenceField(condition.getBezugsfeld()).equals(
							this.getHierarchy()	+ group.getName())) {
						
                        // Referenzfeld entspricht der Merkmalsgruppe -> Bedingung gefunden
						if (3 != condition.getBedingungsTyp()) {
						    // Bedingungstyp 3 wird nicht ausgewertet
							
							boolean fulfilled = false;
							// When the interpreter throws, the format error is raised and
							// fulfilled stays false, so the branch for an unfulfilled condition
							// runs.
							if (condition.getSpecification() != null) {
								try {
									// BedingungsSyntax wird ausgewertet
									fulfilled = DataInspection.this
										.interpreter
										.execute(condition.getSpecification(), currentContext)
										.asBoolean();
								} 
								catch (Exception e) {
									LOG.trace("Fehler in Bedingung " + condition.getName(), e);
									errorProblem(Inspector.DATA_INSPECTION_LEVEL,
											DataInspection.this.currentSDF.getProzedurCode(),
											DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
											DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
											condition.getBedingung());
								}

								// Fehlerbehandlung für die erfüllte Bedingung
								if (fulfilled) {
									// A missing group is reported at the XPath of the enclosing
									// group instance.
									if (sizeOfGroup == null || sizeOfGroup.intValue() == 0) {
										String problemXPath =
											DataInspection.this.getCurrentXPath() + 
											DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());
										Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
										errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							                    currentSDF.getProzedurCode(), 
												DataInspection.NO_CONDITIONAL_FEATURE_GROUP_ERR_NUM, 
												DataInspection.NO_CONDITIONAL_FEATURE_GROUP_ERR_TEXT,
												condition.getBedingung(),
												new ProblemPosition(
												    xPathLocation == null ? getCurrentLineNumber() : xPathLocation.getLineNumber(),
												    xPathLocation == null ? getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
												    problemXPath,
									                DataInspection.this.getMessageID(),
						    			            DataInspection.this.getDeclarationID(),								
									                DataInspection.this.getRecordNo(), 
													group.getName()));
									}
								}
								// Fehlerbehandlung für die NICHT erfüllte Bedingung
								else {																
									// Only type 2 forbids a delivered group when the condition is
									// false.
									if (2 == condition
										.getBedingungsTyp()) {
										// Nur bei Bedingungstyp 2 darf die Merkmalsgruppe nicht angegeben werden
										
										if (sizeOfGroup != null && sizeOfGroup.intValue() > 0) {
										    String problemXPath =
										    	DataInspection.this.getCurrentXPath() + 
										        DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices() + group.getName());
										    Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
										    errorProblem(Inspector.DATA_INSPECTION_LEVEL,
													DataInspection.this.currentSDF.getProzedurCode(), 
													DataInspection.CONDITIONAL_FEATURE_GROUP_ERR_NUM, 
													DataInspection.CONDITIONAL_FEATURE_GROUP_ERR_TEXT,
													condition.getBedingung(),
													new ProblemPosition(
													    xPathLocation == null ? getCurrentLineNumber() : xPathLocation.getLineNumber(),
													    xPathLocation == null ? getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
													    problemXPath,
										                DataInspection.this.getMessageID(),
													    DataInspection.this.getDeclarationID(),								
														DataInspection.this.getRecordNo(), 
														group.getName()));												
										}
									}
								}
							} 
							else {
								// Bedingung ohne auswertbare Spezifikation
								errorProblem(Inspector.DATA_INSPECTION_LEVEL,
										DataInspection.this.currentSDF.getProzedurCode(),
										DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_NUM,
										DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_TEXT,
										condition.getBedingung());
							}
						}
						// Set for type 3 conditions too, so they suppress the plain required check
						// without being evaluated.
						finished = true;
					}
				}

				// 1a). Fehlerart: Bedingungen der übergeordneten Merkmalsgruppen prüfen:
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(this.getHierachyStack(), this.indices);
				//folgenden Testschnipsel nur ausführen, wenn nicht schon vorher fertig
				for (int i = 0; !finished && i < this.getHierachyStack().size(); i++) {
					
					// Ancestor conditions are evaluated at that ancestor's level and compared with
					// the path relative to it, built by getHierarchyFrom.
					DataInspection.this.currentFieldDescriptorFactory.setCurrentStructureLevel(i);
					
					MetaSDFMerkmalsgruppe featureGroup = (MetaSDFMerkmalsgruppe) this.getHierachyStack().get(i);					
					conditions = featureGroup.getSDFBedingungen();
					while (!finished && conditions != null && conditions.hasNext()) {
						
						MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung) conditions.next();
						if (SDFUtil.getReferenceField(condition.getBezugsfeld())
								.equals(this.getHierarchyFrom(featureGroup) + group.getName())) {
						                // Referenzfeld entspricht der Merkmalsgruppe -> Bedingung gefunden
							
							if (3 != condition.getBedingungsTyp()) {
							    // Bedingungstyp 3 wird nicht ausgewertet
								
								boolean fulfilled = false;								
								if (condition.getSpecification() != null) {
									try {
										// BedingungsSyntax wird ausgewertet
										fulfilled = DataInspection.this
											.interpreter
											.execute(condition.getSpecification(), currentContext)
											.asBoolean();
									} 
									catch (Exception e) {
										LOG.trace("Fehler in Bedingung " + condition.getName(), e);
										errorProblem(Inspector.DATA_INSPECTION_LEVEL,
												DataInspection.this.currentSDF.getProzedurCode(),
											    DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
												DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
												condition.getBedingung());
									}
									
									// Fehlerbehandlung für die erfüllte Bedingung
									if (fulfilled) {
										if (sizeOfGroup == null || sizeOfGroup.intValue() == 0) {
											String problemXPath =
												DataInspection.this.getCurrentXPath() +
												DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());
											Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
											errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							                        currentSDF.getProzedurCode(), 
													DataInspection.NO_CONDITIONAL_FEATURE_GROUP_ERR_NUM, 
													DataInspection.NO_CONDITIONAL_FEATURE_GROUP_ERR_TEXT,
													condition.getBedingung(),
													new ProblemPosition(
														xPathLocation == null ? getCurrentLineNumber() : xPathLocation.getLineNumber(),
														xPathLocation == null ? getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
														problemXPath,
														DataInspection.this.getMessageID(),
														DataInspection.this.getDeclarationID(),								
														DataInspection.this.getRecordNo(), 
														group.getName()));
										}
									}
									// Fehlerbehandlung für die NICHT erfüllte Bedingung
									else {																
										if (2 == condition
											.getBedingungsTyp()) {
											// Nur bei Bedingungstyp 2 darf die Merkmalsgruppe nicht angegeben werden
											
											if (sizeOfGroup != null && sizeOfGroup.intValue() > 0) {
											    String problemXPath =
											    	DataInspection.this.getCurrentXPath() + 
											        DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices() + group.getName());
											    Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
											    errorProblem(Inspector.DATA_INSPECTION_LEVEL,
												    	DataInspection.this.currentSDF.getProzedurCode(),
														DataInspection.CONDITIONAL_FEATURE_GROUP_ERR_NUM, 
														DataInspection.CONDITIONAL_FEATURE_GROUP_ERR_TEXT,
														condition.getBedingung(),
														new ProblemPosition(
														    xPathLocation == null ? getCurrentLineNumber() : xPathLocation.getLineNumber(),
														    xPathLocation == null ? getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
														    problemXPath,
										                    DataInspection.this.getMessageID(),
														    DataInspection.this.getDeclarationID(),								
															DataInspection.this.getRecordNo(), 
															group.getName()));												
											}
										}
									}
								} 
								// Bedingung ohne auswertbare Spezifikation
								else {
									errorProblem(Inspector.DATA_INSPECTION_LEVEL,
											DataInspection.this.currentSDF.getProzedurCode(),
										    DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_NUM,
											DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_TEXT,
											condition.getBedingung());
								}	
							}
							// Ends both the condition loop and the loop over ancestors.
							finished = true;		
						}
					}
				}

				// 1b). Fehlerart: Ohne Bedingung muss eine nicht optionale Merkmalsgruppe angegeben sein.
				if (!finished && 3 != feldReferenz.getAttributRequired() 
						&& (sizeOfGroup == null || sizeOfGroup.intValue() == 0)) {																 
					
					// Reached only when no condition matched, the required attribute is not 3 and
					// the group is absent or empty.
					String problemXPath = 
						DataInspection.this.getCurrentXPath() +
						DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());							
					Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);															
					errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							DataInspection.this.currentSDF.getProzedurCode(),								
							DataInspection.NO_FEATURE_GROUP_ERR_NUM,
							DataInspection.NO_FEATURE_GROUP_ERR_TEXT,
							null,
							new ProblemPosition(	
								xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
								xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
								problemXPath,
								DataInspection.this.getMessageID(),
								DataInspection.this.getDeclarationID(),							
								DataInspection.this.getRecordNo(), 
								group.getName()));				
				}

				// Cleared before the index checks and the descent, which set their own structure
				// for each feature.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(null, null);

				// Index, occurrence and content checks run only for delivered groups; an absent
				// group is not descended into.
				if (sizeOfGroup != null && sizeOfGroup.intValue() > 0) {

					// Pruefung Indizierungsverfahren + Bildungsmerkmal
				    String indexKind = DataInspection.this.getFeatureGroupIndexKind(group.getName());						
					// Index type 2 demands the kind "NUMERIC" and type 3 demands "FEATURE"; any
					// other index type demands no kind or "NONE".
					switch (group.getIndex()) {
					    default : {
				
							// Merkmalsgruppe muss indirekt indiziert sein
							if (indexKind != null && !indexKind.equals("NONE")) {
								String problemXPath = 
									DataInspection.this.getCurrentXPath() +
									DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices() + group.getName());															
								Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
								errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.this.currentSDF.getProzedurCode(),
									DataInspection.WRONG_FEATURE_GROUP_INDEX_ERR_NUM,
									"Die Merkmalsgruppe muss indirekt indiziert werden.",
									null,
									new ProblemPosition(
										xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
										xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
										problemXPath,
										DataInspection.this.getMessageID(),
										DataInspection.this.getDeclarationID(),	
										DataInspection.this.getRecordNo(),
										group.getName()));	
							}
							break;
						}
						// A missing index kind is also an error here.
						case 2 : {
							// Merkmalsgruppe muss direkt (numerisch) indiziert sein
							if (indexKind == null || !indexKind.equals("NUMERIC")) {															
								String problemXPath = 
									DataInspection.this.getCurrentXPath() +
									DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices() + group.getName());															
								Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
								errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.this.currentSDF.getProzedurCode(),
									DataInspection.WRONG_FEATURE_GROUP_INDEX_ERR_NUM,
									"Die Merkmalsgruppe muss direkt indiziert werden.",
									null,
									new ProblemPosition(
										xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
										xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
										problemXPath,
										DataInspection.this.getMessageID(),
										DataInspection.this.getDeclarationID(),	
										DataInspection.this.getRecordNo(),
										group.getName()));										
							}
							break;
						}
						// With the right kind, a non-empty index feature must equal the SDF's
						// index variable; a null or empty one is accepted.
						case 3 : {
							// Merkmalsgruppe muss über ein Merkmal indiziert sein
							if (indexKind == null || !indexKind.equals("FEATURE")) {
								String problemXPath = 
									DataInspection.this.getCurrentXPath() +
									DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices() + group.getName());															
								Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
								errorProblem(Inspector.DATA_INSPECTION_LEVEL,
										DataInspection.this.currentSDF.getProzedurCode(),
										DataInspection.WRONG_FEATURE_GROUP_INDEX_ERR_NUM,
										"Die Merkmalsgruppe muss durch Name indiziert werden.",
										null,
										new ProblemPosition(
											xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
											xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
											problemXPath,
											DataInspection.this.getMessageID(),
											DataInspection.this.getDeclarationID(),	
											DataInspection.this.getRecordNo(),
											group.getName()));										
							}
							else {																				
							    // Das angegebene indexbildende Merkmal muss dem im SDF
							    // angegebenen entsprechen
							    String indexFeature =
									DataInspection.this.getFeatureGroupIndexFeature(group.getName());
								
								// Compared with the name given in the data for this group, as
								// returned by getFeatureGroupIndexFeature.
								if (indexFeature != null && indexFeature.length() > 0 &&
									!indexFeature.equals(group.getIndexVariable())) {
								    String problemXPath = 
									    DataInspection.this.getCurrentXPath() +
									    DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices() + group.getName());															
								    Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
									errorProblem(Inspector.DATA_INSPECTION_LEVEL,
											DataInspection.this.currentSDF.getProzedurCode(),
											DataInspection.WRONG_FEATURE_GROUP_INDEX_FEATURE_ERR_NUM,
											DataInspection.WRONG_FEATURE_GROUP_INDEX_FEATURE_ERR_TEXT,
											null,
											new ProblemPosition(
												xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
												xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
												problemXPath,
												DataInspection.this.getMessageID(),
												DataInspection.this.getDeclarationID(),	
												DataInspection.this.getRecordNo(),
												group.getName()));							
								}	
							}						
							break;
						}
					}																
					// Limits come from the field reference; -1 disables a check. With minimum 2,
					// maximum 2 and one instance the text says "genau 2".
					int minOccurs = SDFUtil.getMinOccurs(feldReferenz.getMinimaleAnzahl());
					int maxOccurs = SDFUtil.getMaxOccurs(feldReferenz.getMaximaleAnzahl());
					if (minOccurs != -1 && sizeOfGroup.intValue() < minOccurs) {
						if (maxOccurs != -1 && minOccurs == maxOccurs) { 
							String problemXPath = 
								DataInspection.this.getCurrentXPath() + 
								DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());
							Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							        DataInspection.this.currentSDF.getProzedurCode(),									
						            DataInspection.WRONG_FEATURE_GROUP_OCCURENCES_ERR_NUM,						            
									"Von der Merkmalsgruppe müssen genau "	+ minOccurs	+ " Instanzen angegeben werden.",
									null,
									new ProblemPosition(
										xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
										xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
										problemXPath,
										DataInspection.this.getMessageID(),
										DataInspection.this.getDeclarationID(),
										DataInspection.this.getRecordNo(),									
										group.getName()));							
						}
						else {
							String problemXPath = 
								DataInspection.this.getCurrentXPath() + 
								DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());
							Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							        DataInspection.this.currentSDF.getProzedurCode(),									
						            DataInspection.WRONG_FEATURE_GROUP_OCCURENCES_ERR_NUM,						            
									"Von der Merkmalsgruppe müssen mindestens "	+ minOccurs + " Instanzen angegeben werden.",
									null,
									new ProblemPosition(
										xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
										xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
										problemXPath,
										DataInspection.this.getMessageID(),
										DataInspection.this.getDeclarationID(),
										DataInspection.this.getRecordNo(),									
										group.getName()));														
						}
					}
					// The position names the first surplus instance: with maximum 3 the path ends
					// in "Pos#3", written as [4], the fourth instance.
					if (maxOccurs != -1 && sizeOfGroup.intValue() > maxOccurs) {
					    if (minOccurs != -1 && minOccurs == maxOccurs) {
							String problemXPath =  
								DataInspection.this.getCurrentXPath() + 
								DataInspection.this.getFeatureGroupXPath(
									this.getHierachyWithIndices() + group.getName() + "#" + maxOccurs);
							Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.this.currentSDF.getProzedurCode(),
									DataInspection.WRONG_FEATURE_GROUP_OCCURENCES_ERR_NUM,									
									"Von der Merkmalsgruppe müssen genau " + maxOccurs + " Instanzen angegeben werden.",
									null,
									new ProblemPosition(
										xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
										xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
										problemXPath,
										DataInspection.this.getMessageID(),
										DataInspection.this.getDeclarationID(),
										DataInspection.this.getRecordNo(),										
										group.getName()));							
					    }
						else {
							String problemXPath =
								DataInspection.this.getCurrentXPath() + 
								DataInspection.this.getFeatureGroupXPath(
									this.getHierachyWithIndices() + group.getName() + "#" + maxOccurs);
							Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							        DataInspection.this.currentSDF.getProzedurCode(),									
							        DataInspection.WRONG_FEATURE_GROUP_OCCURENCES_ERR_NUM,						            
									"Von der Merkmalsgruppe dürfen höchstens " + maxOccurs + " Instanzen angegeben werden.",
									null,
									new ProblemPosition(
										xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
										xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
										problemXPath,
										DataInspection.this.getMessageID(),
										DataInspection.this.getDeclarationID(),
										DataInspection.this.getRecordNo(),										
										group.getName()));														
					    }							
					}
					// The children are visited once per instance; with three instances the indices
					// 0, 1 and 2 match the keys "Pos#0." to "Pos#2.".
					for (int i = 0; i < sizeOfGroup.intValue(); i++) {
						this.indices.push(new Integer(i));
						super.visitSDFFeldReferenz(feldReferenz);							
						this.indices.pop();
					}
				}							
			} 

			else {
				// Prüfung eines Merkmals der jeweiligen Ausgabegruppe
				
				MetaCustomSDFMerkmal feature = (MetaCustomSDFMerkmal) feldReferenz.getKlasse();

				// 1. Fehlerart (conditions): Bedingungen der Ausgabegruppe auf das Merkmal prüfen:
				boolean conditionFound = false;
				// Holds the result of the single condition evaluated, or false when none was
				// evaluated or evaluation failed.
				boolean conditionFulfilled = false;
				// The same first-match rule applies as for groups: the output group's conditions
				// are tried first, then those of each ancestor group. Names are resolved from the
				// output group, in the group instances of this path.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(getHierachyStack(), indices);
				// Level -1 selects the output group for resolving names while its own conditions
				// are evaluated.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructureLevel(-1);
				// Output group conditions are searched first; the ancestor loop runs only if none
				// matched.
				Iterator conditions = getDataGroup().getSDFBedingungen();
				while (!conditionFound && conditions != null && conditions.hasNext()) {

					MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung) conditions.next();
					// The reference field is compared with the path without indices, for example
					// "A.B.Menge".
					if (SDFUtil.getReferenceField(condition.getBezugsfeld()).equals(this.getHierarchy() + feature.getName())) {
						
                        // Referenzfeld entspricht dem Merkmal -> Bedingung gefunden
						if (3 != condition.getBedingungsTyp()) {
						    // Bedingungstyp 3 wird nicht ausgewertet
														
							if (condition.getSpecification() != null) {
								// On an exception the format error is raised and
								// conditionFulfilled stays false, which later turns a range
								// failure into a warning.
								try {
									// BedingungsSyntax wird ausgewertet
									conditionFulfilled = DataInspection.this
										.interpreter
										.execute(condition.getSpecification(), currentContext)
										.asBoolean();
								} 
								catch (Exception e) {
									LOG.trace("Fehler in Bedingung " + condition.getName(), e);
									errorProblem(Inspector.DATA_INSPECTION_LEVEL, 
											DataInspection.this.currentSDF.getProzedurCode(),
											DataInspection.WRONG_SDF_FORMAT_ERR_NUM, 
											DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
											condition.getBedingung());
								}

								// Fehlerbehandlung für die erfüllte Bedingung
								if (conditionFulfilled) {
									// The value is looked up with indices, so each instance of the
									// enclosing groups is checked separately.
									if (DataInspection.this.values.get(getHierachyWithIndices() + feature.getName()) == null) {
										String problemXPath =
											DataInspection.this.getCurrentXPath() + 
											DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());
										Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
										errorProblem(Inspector.DATA_INSPECTION_LEVEL,
												DataInspection.this.currentSDF.getProzedurCode(),
												DataInspection.NO_CONDITIONAL_FEATURE_ERR_NUM,
												DataInspection.NO_CONDITIONAL_FEATURE_ERR_TEXT, 
												condition.getBedingung(),
												new ProblemPosition(
												    xPathLocation == null ? getCurrentLineNumber() : xPathLocation.getLineNumber(),
												    xPathLocation == null ? getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
												    problemXPath,
									                DataInspection.this.getMessageID(),
										            DataInspection.this.getDeclarationID(),								
									                DataInspection.this.getRecordNo(), 
													feature.getName()));
									}									
								}
								// Fehlerbehandlung für die NICHT erfüllte Bedingung
								else {				
									// Raised only for type 2 with a value present; the feature's
									// own element is used as the position.
									if (2 == condition
										.getBedingungsTyp() && 
										DataInspection.this.values.get(getHierachyWithIndices() + feature.getName()) != null) {
										// Nur bei Bedingungstyp 2 darf das Merkmal nicht angegeben werden
				
										String problemXPath = 
											DataInspection.this.getCurrentXPath() + 
											DataInspection.this.getFeatureXPath(getHierachyWithIndices() + feature.getName());															
										Location xPathLocation = getFeatureLocationForXPath(problemXPath);
										errorProblem(Inspector.DATA_INSPECTION_LEVEL,
												DataInspection.this.currentSDF.getProzedurCode(),
												DataInspection.CONDITIONAL_FEATURE_ERR_NUM,
												DataInspection.CONDITIONAL_FEATURE_ERR_TEXT,
												condition.getBedingung(),
												new ProblemPosition(
													xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
													xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
													problemXPath,
													DataInspection.this.getMessageID(),
													DataInspection.this.getDeclarationID(),
													DataInspection.this.getRecordNo(),								
													feature.getName()));	
									}					
								}
							} 
							else {
								// Bedingung ohne auswertbare Spezifikation
								errorProblem(Inspector.DATA_INSPECTION_LEVEL, 
									DataInspection.this.currentSDF.getProzedurCode(),
									DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_NUM,
									DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_TEXT,
									condition.getBedingung());
							}							
						}
						
						// Also set for type 3, so these conditions suppress the required check
						// without evaluation.
						conditionFound = true;
					}
				}

				// 1a). Fehlerart: Bedingungen der übergeordneten Merkmalsgruppen prüfen:
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(getHierachyStack(), indices);
				//folgenden Testschnipsel nur ausführen, wenn nicht schon vorher fertig
				
				for (int i = 0; !conditionFound && i < this.getHierachyStack().size(); i++) {
					
					// Ancestor i's conditions are evaluated with names resolved at that level.
					DataInspection.this.currentFieldDescriptorFactory.setCurrentStructureLevel(i);
					
					MetaSDFMerkmalsgruppe featureGroup = (MetaSDFMerkmalsgruppe) this.getHierachyStack().get(i);					
					conditions = featureGroup.getSDFBedingungen();
					while (!conditionFound && conditions != null && conditions.hasNext()) {
						
						MetaCustomSDFBedingung condition = (MetaCustomSDFBedingung) conditions.next();
						// The compared path is relative to that ancestor, built by
						// getHierarchyFrom.
						if (SDFUtil.getReferenceField(condition.getBezugsfeld())
								.equals(this.getHierarchyFrom(featureGroup) + feature.getName())) {
						                // Referenzfeld entspricht dem Merkmal -> Bedingung gefunden
							
							if (3 != condition.getBedingungsTyp()) {
							    // Bedingungstyp 3 wird nicht ausgewertet
								
								if (condition.getSpecification() != null) {
									try {
										// BedingungsSyntax wird ausgewertet
										conditionFulfilled = DataInspection.this
											.interpreter
											.execute(condition.getSpecification(), currentContext)
											.asBoolean();
									} 
									catch (Exception e) {
										LOG.trace("Fehler in Bedingung " + condition.getName(), e);
										errorProblem(Inspector.DATA_INSPECTION_LEVEL, 
												DataInspection.this.currentSDF.getProzedurCode(),
												DataInspection.WRONG_SDF_FORMAT_ERR_NUM, 
											    DataInspection.WRONG_SDF_FORMAT_ERR_TEXT,
											    condition.getBedingung());
									}

									// Fehlerbehandlung für die erfüllte Bedingung
									if (conditionFulfilled) {
										// A missing value is reported at the enclosing group
										// instance.
										if (DataInspection.this.values.get(getHierachyWithIndices() + feature.getName()) == null) {
											String problemXPath =
												DataInspection.this.getCurrentXPath() + 
					                            DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());
											Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
											errorProblem(Inspector.DATA_INSPECTION_LEVEL,
													currentSDF.getProzedurCode(),
													DataInspection.NO_CONDITIONAL_FEATURE_ERR_NUM,
													DataInspection.NO_CONDITIONAL_FEATURE_ERR_TEXT,
													condition.getBedingung(),
													new ProblemPosition(
													    xPathLocation == null ? getCurrentLineNumber() : xPathLocation.getLineNumber(),
													    xPathLocation == null ? getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
													    problemXPath,
													    DataInspection.this.getMessageID(),
							        					DataInspection.this.getDeclarationID(),								
														DataInspection.this.getRecordNo(), 
														feature.getName()));	
										}
									}
									// Fehlerbehandlung für die NICHT erfüllte Bedingung
									else {										
										if (2 == condition
											.getBedingungsTyp() && 
											DataInspection.this.values.get(getHierachyWithIndices() + feature.getName()) != null) {
											// Nur bei Bedingungstyp 2 darf das Merkmal nicht angegeben werden
										
											String problemXPath = 
											DataInspection.this.getCurrentXPath() + 
					                        DataInspection.this.getFeatureXPath(getHierachyWithIndices() + feature.getName());															
											// Positions come from the feature element cache,
											// falling back to the current line and column.
											Location xPathLocation = getFeatureLocationForXPath(problemXPath);
											errorProblem(Inspector.DATA_INSPECTION_LEVEL,
													DataInspection.this.currentSDF.getProzedurCode(),
													DataInspection.CONDITIONAL_FEATURE_ERR_NUM,
													DataInspection.CONDITIONAL_FEATURE_ERR_TEXT,
													condition.getBedingung(),
													new ProblemPosition(
														xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
														xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
														problemXPath,
														DataInspection.this.getMessageID(),
														DataInspection.this.getDeclarationID(),
														DataInspection.this.getRecordNo(),							
														feature.getName()));																				
									    }					
									}
								} 
								else {
									// Bedingung ohne auswertbare Spezifikation
									errorProblem(Inspector.DATA_INSPECTION_LEVEL,
											DataInspection.this.currentSDF.getProzedurCode(),
										DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_NUM,
										DataInspection.WRONG_SDF_CONDITION_FORMAT_ERR_TEXT,
										condition.getBedingung());
								}	
							}
							// Stops both the condition loop and the ancestor loop.
							conditionFound = true;	
						}	
					}
				}

				// Set again because the ancestor loop may have left another structure level in
				// place before the range check.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(getHierachyStack(), indices);
				
				// 2. Fehlerart: Merkmal ohne Wert, obwohl es angegeben werden muss
				String featureNameAbsolute = this.getHierachyWithIndices() + feature.getName();
				// A stored null from an empty value element counts as missing, like an absent
				// entry.
				if (DataInspection.this.values.get(featureNameAbsolute) == null) {

					// Kein Wert: Fehler, wenn das Merkmal ohne Bedingung nicht optional ist
					if (!conditionFound && 3 != feldReferenz.getAttributRequired()) {
						
						// The error points to the enclosing group instance because a missing
						// feature has no element.
						String problemXPath = 
							DataInspection.this.getCurrentXPath() + 
							DataInspection.this.getFeatureGroupXPath(this.getHierachyWithIndices());							
						Location xPathLocation = getFeatureGroupLocationForXPath(problemXPath);
												
						errorProblem(Inspector.DATA_INSPECTION_LEVEL,
							DataInspection.this.currentSDF.getProzedurCode(),								
							DataInspection.NO_FEATURE_ERR_NUM,
							DataInspection.NO_FEATURE_ERR_TEXT,
							null,
							new ProblemPosition(	
								xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
								xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
								problemXPath,
								DataInspection.this.getMessageID(),
								DataInspection.this.getDeclarationID(),							
								DataInspection.this.getRecordNo(), 
								feature.getName()));										
					}				
				} 
				else { 
					// Wert vorhanden: Wertebereich prüfen
					
					boolean returnValue = true;
					try {
					    // The descriptor is looked up by the plain feature name; the structure set
					    // above selects the group instance.
					    currentContext.setCurrentField(currentFieldDescriptorFactory.getFieldDescriptor(feature.getName()));
						// On an exception the format error is raised and returnValue stays true,
						// so no range message follows.
						returnValue = DataInspection.this.interpreter.execute(feature.getSpecification(),
								currentContext).asBoolean();
						// nach Interpreterlauf, auf dass das CurrentField nicht in
						// die Quere kommt..							
					    currentContext.setCurrentField(null);
					} 
					catch (Exception e) {
						LOG.trace("Fehler in Merkmalspruefung " + feature.getName(), e);
						errorProblem(Inspector.DATA_INSPECTION_LEVEL,
								DataInspection.this.currentSDF.getProzedurCode(),								
							    DataInspection.WRONG_SDF_FORMAT_ERR_NUM,
								DataInspection.WRONG_SDF_FORMAT_ERR_TEXT, 
								null);
					}
					
					// Required means no condition and a required attribute other than 3, or a true
					// condition; otherwise a range failure is only a warning.
					if (!returnValue) {
						// Wert liegt nicht im Wertebereich: Fehler bei
						// Pflichtangabe, sonst Warnung
						boolean isRequiredFeature = (
								!conditionFound && 3 != feldReferenz.getAttributRequired())
							||(conditionFound && conditionFulfilled);							
	
						String problemXPath =
							DataInspection.this.getCurrentXPath() +
					        DataInspection.this.getFeatureXPath(featureNameAbsolute) + "/wert";
						// The lookup uses the value element's XPath ending in "/wert", as stored
						// in endElement.
						Location xPathLocation = getFeatureValueLocationForXPath(problemXPath);						
						ProblemPosition problemPos =
								new ProblemPosition(
									xPathLocation == null ? DataInspection.this.getCurrentLineNumber() : xPathLocation.getLineNumber(),
									xPathLocation == null ? DataInspection.this.getCurrentColumnNumber() : xPathLocation.getColumnNumber(),
									problemXPath,
									DataInspection.this.getMessageID(),
									DataInspection.this.getDeclarationID(),						
									DataInspection.this.getRecordNo(), 
									feature.getName());	
						
						if (isRequiredFeature) {
							// Gemeldeter Wert entspricht nicht dem im SDF-Bereich, Angabe ist Pflicht, daher Fehler
							errorProblem(Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.this.currentSDF.getProzedurCode(), 
									DataInspection.INVALID_FEATURE_ERR_NUM,
									DataInspection.INVALID_FEATURE_ERR_TEXT,
									null,
									problemPos);									
						}
						else {
							// nicht obligatorisch gemeldet und Wert entspricht nicht dem im SDF-Bereich, daher Warning
							warningProblem(Inspector.DATA_INSPECTION_LEVEL,
									DataInspection.this.currentSDF.getProzedurCode(), 
									DataInspection.INVALID_FEATURE_WARN_NUM,
									DataInspection.INVALID_FEATURE_WARN_TEXT,
									null,
									problemPos);			
						}	
					}					
				}
				// Cleared after each feature so that no structure from this path remains for the
				// next field reference.
				DataInspection.this.currentFieldDescriptorFactory.setCurrentStructure(null, null);
			}
		}
	}
}
