package de.quasavik.core.inspector.util;

import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.inspector.ProblemPosition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Inspection of the semantic rules of a document
 */
public class SemanticsInspection extends SyntaxInspection {

	/**
	 * Warning and error numbers are separate sequences, so 001 appears in both.
	 */
	private static final String WRONG_NUMBER_OF_MESSAGES_WARN_NUM = "001"; //$NON-NLS-1$
	private static final String WRONG_NUMBER_OF_MESSAGES_WARN_TEXT = "Die Anzahl der Nachrichten muss mit der Angabe im Element anzahl \u00fcbereinstimmen."; //$NON-NLS-1$

	private static final String WRONG_OCCURS_OF_SURVEY_ERROR_NUM = "001"; //$NON-NLS-1$
	private static final String WRONG_OCCURS_OF_SURVEY_ERROR_TEXT = "Jeder Meldung muss genau ein Element erhebung zugeordnet sein."; //$NON-NLS-1$

	private static final String WRONG_OCCURS_OF_PERIOD_ERROR_NUM = "002"; //$NON-NLS-1$
	private static final String WRONG_OCCURS_OF_PERIOD_ERROR_TEXT = "Jeder Meldung muss genau ein Element berichtszeitraum zugeordnet sein."; //$NON-NLS-1$

	private static final String WRONG_OCCURS_OF_DECLARANT_ERROR_NUM = "003"; //$NON-NLS-1$
	private static final String WRONG_OCCURS_OF_DECLARANT_ERROR_TEXT = "Jeder Meldung darf h\u00f6chstens ein Element berichtspflichtiger zugeordnet sein."; //$NON-NLS-1$

	private static final String WRONG_OCCURS_OF_COLLECTOR_ERROR_NUM = "004"; //$NON-NLS-1$
	private static final String WRONG_OCCURS_OF_COLLECTOR_ERROR_TEXT = "Jeder Meldung darf h\u00f6chstens ein Element berichtsempfaenger zugeordnet sein."; //$NON-NLS-1$

	private static final String WRONG_OCCURS_OF_MATERIAL_ERROR_NUM = "005"; //$NON-NLS-1$
	private static final String WRONG_OCCURS_OF_MATERIAL_ERROR_TEXT = "Jeder Meldung darf h\u00f6chstens ein Element material zugeordnet sein."; //$NON-NLS-1$

	private static final String WRONG_OCCURS_OF_DATA_ATTR_ERROR_NUM = "006"; //$NON-NLS-1$
	private static final String WRONG_OCCURS_OF_DATA_ATTR_ERROR_TEXT = "Jeder Meldung darf h\u00f6chstens ein Element datenattribute zugeordnet sein."; //$NON-NLS-1$

	private static final String NO_HELP_FEATURE_NAME_ERROR_NUM = "007"; //$NON-NLS-1$
	private static final String NO_HELP_FEATURE_NAME_ERROR_TEXT = "Ein Hilfsmerkmal muss einen Namen (Attribut name) haben."; //$NON-NLS-1$

	private static final String DUPLICATE_HELP_FEATURE_ERROR_NUM = "008"; //$NON-NLS-1$
	private static final String DUPLICATE_HELP_FEATURE_ERROR_TEXT = "Die Hilfsmerkmale einer Meldung m\u00fcssen verschiedene Namen (Attribut name) haben."; //$NON-NLS-1$

	private static final String NO_FEATURE_NAME_ERROR_NUM = "009"; //$NON-NLS-1$
	private static final String NO_FEATURE_NAME_ERROR_TEXT = "Ein Merkmal muss einen Namen (Attribut name) haben."; //$NON-NLS-1$

	private static final String DUPLICATE_FEATURE_ERROR_NUM = "010"; //$NON-NLS-1$
	private static final String DUPLICATE_FEATURE_ERROR_TEXT = "Ein Merkmal (Attribut name) darf nur einmal in einem Datensatz oder einer Merkmalsgruppe vorkommen."; //$NON-NLS-1$

	private static final String NO_FEATURE_GROUP_NAME_ERROR_NUM = "011"; //$NON-NLS-1$
	private static final String NO_FEATURE_GROUP_NAME_ERROR_TEXT = "Eine Merkmalsgruppe muss einen Namen (Attribut name) haben."; //$NON-NLS-1$

	private static final String WRONG_FEATURE_GROUP_INDEX_ERROR_NUM = "012"; //$NON-NLS-1$
	private static final String WRONG_FEATURE_GROUP_INDEX_ERROR_TEXT = "Der Index einer Merkmalsgruppe (Attribut index) darf nur numerisch sein oder ein indexbildendes Merkmal in der Form name(<merkmalsname>)."; //$NON-NLS-1$

	private static final String INDEX_FEATURE_NOT_EXIST_ERROR_NUM = "013"; //$NON-NLS-1$
	private static final String INDEX_FEATURE_NOT_EXIST_ERROR_TEXT = "Das indexbildende Merkmal muss in der Merkmalsgruppe vorkommen und darf nicht leer sein."; //$NON-NLS-1$

	private static final String WRONG_INDEX_IN_FEATURE_ERROR_NUM = "014"; //$NON-NLS-1$
	private static final String WRONG_INDEX_IN_FEATURE_ERROR_TEXT = "Der Wert des indexbildenden Merkmals muss numerisch sein."; //$NON-NLS-1$

	private static final String DUPLICATE_INDEX_ERROR_NUM = "015"; //$NON-NLS-1$
	private static final String DUPLICATE_INDEX_ERROR_TEXT = "Die Indizes einer Merkmalsgruppe m\u00fcssen alle verschieden sein."; //$NON-NLS-1$

	private static final String DIFFERENT_INDEX_METHOD_ERROR_NUM = "016"; //$NON-NLS-1$
	private static final String DIFFERENT_INDEX_METHOD_ERROR_TEXT = "Die Indizierungsmethode muss f\u00fcr alle Instanzen einer Merkmalsgruppe gleich sein."; //$NON-NLS-1$

	/**
	 * char used as separator for the integer and decimal part of number values
	 */
	protected char decimalChar = ','; //$NON-NLS-1$

	/**
	 * char used as thousand separator of number values
	 */
	protected char thousendDivChar = '.'; //$NON-NLS-1$

	/**
	 * number of message written in the optional &lt;anzahl /&gt; element in the
	 * top level &lt;transport /&gt; element
	 */
	private Integer msgnum = null;

	/**
	 * position of the optional &lt;anzahl /&gt; element in the top level
	 * &lt;transport /&gt; element
	 */
	private ProblemPosition position = null;

	/**
	 * One entry per open message or segment element, innermost on top.
	 */
	private Stack<SegmentInfo> segments = null;

	/**
	 * map each feature group with the kind of its indexing: these are possible
	 * kinds: NUMERIC, FEATURE or NONE
	 */
	private Map<String, String> featureGroupIndexKinds = new HashMap<String, String>();

	/**
	 * stack of informations about indexable feature groups and indexing
	 * features in mmgr messages
	 */
	private Stack<MmgrIndexInfo> mmgrIndexInfoStack = new Stack<MmgrIndexInfo>();

	/**
	 * Info abount the current ,,parent'' feature group (of a nested feature
	 * group) if present and currently processed
	 */
	private MmgrIndexInfo currentMmgrIndexInfo = null;

	/**
	 * map for each feature indexed feature group the indexing method
	 * (written in the index attribute of the merkmalgruppe as
	 * name(&lt;merkmalsname&gt;))
	 */
	private Map<String, String> featureGroupFeatureIndexMethods = new HashMap<String, String>();

	/**
	 * Constructor
	 */
	public SemanticsInspection() {
		super();
		// Every problem in this class is reported at level 2.
		inspectionLevel = Inspector.SEMANTICS_INSPECTION_LEVEL;
	}

	public void startDocument() throws SAXException {
		// All per-document state is reset here. The segment stack is null until the first
		// startDocument.
		super.startDocument();
		msgnum = null;
		position = null;
		segments = new Stack<SegmentInfo>();
	}

	public void startElement(String uri, String localName, String raw,
			Attributes attributes) throws SAXException {
		// The base class sees the start tag first; the checks below use the path, line, column and
		// occurrence count it keeps.
		super.startElement(uri, localName, raw, attributes);
		// Each message gets a stack entry and restores the default separators, so data attributes
		// of one message never affect the next.
		if (DatmlRawResources.isMessage(raw)) {
			segments.push(new SegmentInfo());
			decimalChar = ','; // default
			thousendDivChar = '.'; // default
		} else if (DatmlRawResources.isSegment(raw)) {
			segments.push(new SegmentInfo());
		} else if (DatmlRawResources.isSurvey(raw)) {
			// Elements outside any message or segment are not checked. The whole stack is
			// searched, so an element already in an enclosing message or segment makes a second
			// one an error, and the flag is then left unchanged.
			if (!segments.isEmpty()) {
				if (surveyInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_SURVEY_ERROR_NUM,
							WRONG_OCCURS_OF_SURVEY_ERROR_TEXT);
				} else {
					SegmentInfo segInfo = segments.peek();
					segInfo.setSurvey(true);
				}
			}
		} else if (DatmlRawResources.isReportingPeriod(raw)) {
			if (!segments.isEmpty()) {
				if (reportingPeriodInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_PERIOD_ERROR_NUM,
							WRONG_OCCURS_OF_PERIOD_ERROR_TEXT);
				} else {
					SegmentInfo segInfo = segments.peek();
					segInfo.setReportingPeriod(true);
				}
			}
		} else if (DatmlRawResources.isDeclarant(raw)) {
			if (!segments.isEmpty()) {
				if (declarantInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_DECLARANT_ERROR_NUM,
							WRONG_OCCURS_OF_DECLARANT_ERROR_TEXT);
				} else {
					SegmentInfo segInfo = segments.peek();
					segInfo.setDeclarant(true);
				}
			}
		} else if (DatmlRawResources.isCollector(raw)) {
			if (!segments.isEmpty()) {
				if (collectorInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_COLLECTOR_ERROR_NUM,
							WRONG_OCCURS_OF_COLLECTOR_ERROR_TEXT);
				} else {
					SegmentInfo segInfo = segments.peek();
					segInfo.setCollector(true);
				}
			}
		} else if (DatmlRawResources.isMaterial(raw)) {
			if (!segments.isEmpty()) {
				if (materialInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_MATERIAL_ERROR_NUM,
							WRONG_OCCURS_OF_MATERIAL_ERROR_TEXT);
				} else {
					SegmentInfo segInfo = segments.peek();
					segInfo.setMaterial(true);
				}
			}
		} else if (DatmlRawResources.isDataAttributes(raw)) {
			if (!segments.isEmpty()) {
				if (dataAttributesInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_DATA_ATTR_ERROR_NUM,
							WRONG_OCCURS_OF_DATA_ATTR_ERROR_TEXT);
				} else {
					SegmentInfo segInfo = segments.peek();
					segInfo.setDataAttributes(true);
					// Only the first character of the trimmed attribute is used. An absent or
					// blank attribute keeps the value set at the message start.
					String decimalCharAtt = attributes.getValue("dezimalzeichen"); //$NON-NLS-1$
					if (decimalCharAtt != null) {
						decimalCharAtt = decimalCharAtt.trim();
						if (decimalCharAtt.length() > 0) {
							decimalChar = decimalCharAtt.charAt(0);
						}
					}
					String thousendDivCharAtt = attributes
							.getValue("tausender-trennzeichen"); //$NON-NLS-1$
					if (thousendDivCharAtt != null) {
						thousendDivCharAtt = thousendDivCharAtt.trim();
						if (thousendDivCharAtt.length() > 0) {
							thousendDivChar = thousendDivCharAtt.charAt(0);
						}
					}

				}
			}
		} else if (DatmlRawResources.isHelpFeature(raw)) {
			if (!segments.isEmpty()) {
				String helpFeatureName = attributes.getValue("name"); //$NON-NLS-1$
				// An absent name is not checked here; a name present but blank reports 007. A name
				// already used in any enclosing segment reports 008 and is not stored.
				if (helpFeatureName != null
						&& helpFeatureName.trim().length() > 0) {
					if (helpFeatureInPath(helpFeatureName)) {
						errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DUPLICATE_HELP_FEATURE_ERROR_NUM,
								DUPLICATE_HELP_FEATURE_ERROR_TEXT);
					} else {
						SegmentInfo segInfo = segments.peek();
						Location helpFeatureLocation = new Location(
								getCurrentXPath(),
								getCurrentLineNumber(),
								getCurrentColumnNumber());
						segInfo.addHelpFeature(helpFeatureName,
								helpFeatureLocation);
					}
				} else if (attributes.getIndex("name") > -1) { //$NON-NLS-1$
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, NO_HELP_FEATURE_NAME_ERROR_NUM,
							NO_HELP_FEATURE_NAME_ERROR_TEXT);
				}
			}
		} else if (DatmlRawResources.isDeclaration(raw)) {
			String path = getCurrentXPath();
			// Survey and reporting period must already have been seen in an enclosing message or
			// segment when a declaration starts; each missing one is reported separately.
			if (path != null && path.length() > 0) {
				if (!surveyInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_SURVEY_ERROR_NUM,
							WRONG_OCCURS_OF_SURVEY_ERROR_TEXT);
				}
				if (!reportingPeriodInPath()) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_OCCURS_OF_PERIOD_ERROR_NUM,
							WRONG_OCCURS_OF_PERIOD_ERROR_TEXT);
				}
			}
		} else if (DatmlRawResources.isRecord(raw)) {
			// reset feature group index info before every new record
			featureGroupIndexKinds.clear();
			featureGroupFeatureIndexMethods.clear();
			mmgrIndexInfoStack.clear();
			// entry for the base record
			mmgrIndexInfoStack.push(new MmgrIndexInfo());

		} else if (DatmlRawResources.isFeatureGroup(raw)) {
			// The info one level up collects the indices used by sibling instances of this group,
			// so two instances with index="1" under the same parent report 015. It is null only
			// when no record has been opened.
			if (!mmgrIndexInfoStack.isEmpty()) {
				currentMmgrIndexInfo = mmgrIndexInfoStack.peek();
			} else {
				currentMmgrIndexInfo = null;
			}
			// entry for the current feature group
			mmgrIndexInfoStack.push(new MmgrIndexInfo());

			String featureGroupName = attributes.getValue("name"); //$NON-NLS-1$
			if (featureGroupName != null && featureGroupName.trim().length() > 0) {
				String indexKind = getFeatureGroupIndexKind(featureGroupName);
				String index = attributes.getValue("index"); //$NON-NLS-1$
				// An index attribute present but empty falls through to the 012 report below,
				// while an absent one means kind NONE.
				if (index != null && index.length() > 0) {
					// the attribute index is present
					if (InspectionHelper.isNumeric(index)) {
						// numeric index
						if (indexKind == null) {
							// status is still unknown
							featureGroupIndexKinds.put(featureGroupName, "NUMERIC"); //$NON-NLS-1$
							if (currentMmgrIndexInfo != null) {
								currentMmgrIndexInfo.addFeatureGroupIndex(
										featureGroupName, index);
							}
						} else if (!"NUMERIC".equals(indexKind)) { //$NON-NLS-1$
							// other method used in an another instance: error
							errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DIFFERENT_INDEX_METHOD_ERROR_NUM,
									DIFFERENT_INDEX_METHOD_ERROR_TEXT);
						} else if (currentMmgrIndexInfo != null
								&& currentMmgrIndexInfo
										.containsFeatureGroupIndex(
												featureGroupName, index)) {
							// index repeated
							errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DUPLICATE_INDEX_ERROR_NUM,
									DUPLICATE_INDEX_ERROR_TEXT);
						} else if (currentMmgrIndexInfo != null) {
							currentMmgrIndexInfo.addFeatureGroupIndex(
									featureGroupName, index);
						}
					} else if (index.startsWith("name(") && index.endsWith(")")) { //$NON-NLS-1$//$NON-NLS-2$
						// an indexing feature name: store the feature name
						// (between name-( and trailing )
						if (currentMmgrIndexInfo != null) {
							// The strip drops "name(" and the closing bracket, so "name(jahr)"
							// gives "jahr". indexFeatureFound restarts for every instance of the
							// group.
							currentMmgrIndexInfo.currentFeatureGroupName = featureGroupName;
							currentMmgrIndexInfo.currentIndexFeature = index
									.substring(5, index.length() - 1);
							currentMmgrIndexInfo.indexFeatureFound = false;
						}
						// Only the first instance stores the full method string; later instances
						// compare against it.
						if (indexKind == null) {
							// status is still unknown
							featureGroupIndexKinds
									.put(featureGroupName, "FEATURE"); //$NON-NLS-1$

							// and store the indexing method
							featureGroupFeatureIndexMethods.put(featureGroupName,
									index);
						} else if (!"FEATURE".equals(indexKind)) { //$NON-NLS-1$
							// other method used in an another instance: error
							errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DIFFERENT_INDEX_METHOD_ERROR_NUM,
									DIFFERENT_INDEX_METHOD_ERROR_TEXT);
						} else {
							// check tu use the same index feature than in the
							// other instances
							String featureGroupFeatureIndexMethod = featureGroupFeatureIndexMethods
									.get(featureGroupName);
							// The kind and the method string are stored together and both maps are
							// cleared together, so when the kind is FEATURE the stored method is
							// present here. Instances "name(jahr)" and then "name(monat)" of one
							// group report 016.
							if (!featureGroupFeatureIndexMethod.equals(index)) {
								// other index feature used: error
								errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DIFFERENT_INDEX_METHOD_ERROR_NUM,
										DIFFERENT_INDEX_METHOD_ERROR_TEXT);
							}
						}
					} else {
						// wrong index
						errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_FEATURE_GROUP_INDEX_ERROR_NUM,
								WRONG_FEATURE_GROUP_INDEX_ERROR_TEXT);
					}
				} else if (attributes.getIndex("index") >= 0) { //$NON-NLS-1$
					// empty but present index attribute: error
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_FEATURE_GROUP_INDEX_ERROR_NUM,
							WRONG_FEATURE_GROUP_INDEX_ERROR_TEXT);
				} else {
					// no index attribute is present
					if (indexKind == null) {
						// feature group index is not fixed yet
						featureGroupIndexKinds.put(featureGroupName, "NONE"); //$NON-NLS-1$
					} else if (!"NONE".equals(indexKind)) { //$NON-NLS-1$
						// other method used in an another instance: error
						errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DIFFERENT_INDEX_METHOD_ERROR_NUM,
								DIFFERENT_INDEX_METHOD_ERROR_TEXT);
					}
				}
			} else if (attributes.getIndex("name") > -1) { //$NON-NLS-1$
				errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, NO_FEATURE_GROUP_NAME_ERROR_NUM,
						NO_FEATURE_GROUP_NAME_ERROR_TEXT);
			}
		} else if (DatmlRawResources.isFeature(raw)) {
			// Cleared for every feature so that a previous index feature's state is not applied to
			// this one.
			if (currentMmgrIndexInfo != null) {
				currentMmgrIndexInfo.currentFeatureIsIndex = false;
				currentMmgrIndexInfo.indexFeatureValueFound = false;
			}

			String feature = attributes.getValue("name"); //$NON-NLS-1$
			if (feature != null && feature.trim().length() > 0) {
				// A count above one for the current element reports 010.
				if (getCurrentElementOccurences() > 1) {
					errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DUPLICATE_FEATURE_ERROR_NUM,
							DUPLICATE_FEATURE_ERROR_TEXT);
				}
				if (currentMmgrIndexInfo != null
						&& currentMmgrIndexInfo.currentIndexFeature != null) {
					// The feature name must match the index feature exactly; no trimming is
					// applied.
					if (feature
							.equals(currentMmgrIndexInfo.currentIndexFeature)) {
						currentMmgrIndexInfo.indexFeatureFound = true;
						currentMmgrIndexInfo.currentFeatureIsIndex = true;
					}
				}
			} else if (attributes.getIndex("name") > -1) { //$NON-NLS-1$
				errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, NO_FEATURE_NAME_ERROR_NUM,
						NO_FEATURE_NAME_ERROR_TEXT);
			}
		}
	}

	public void endElement(String uri, String localName, String raw)
			throws SAXException {
		if (DatmlRawResources.isMessage(raw)) {
			segments.pop();
		} else if (DatmlRawResources.isSegment(raw)) {
			// The data attributes of a segment apply only inside it. None can stand above it
			// (006), so the defaults hold again after it.
			if (segments.pop().isDataAttributes()) {
				decimalChar = ','; // default
				thousendDivChar = '.'; // default
			}
		} else if (DatmlRawResources.isFeatureGroup(raw)) {
			// The index feature state is checked and then reset when the group closes, so it does
			// not carry over to the next instance or sibling.
			if (currentMmgrIndexInfo != null) {
				if (currentMmgrIndexInfo.currentIndexFeature != null) {
					if (!currentMmgrIndexInfo.indexFeatureFound) {
						// index feature not found: error
						errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, INDEX_FEATURE_NOT_EXIST_ERROR_NUM,
								INDEX_FEATURE_NOT_EXIST_ERROR_TEXT);
					}
				}
				currentMmgrIndexInfo.currentIndexFeature = null;
				currentMmgrIndexInfo.indexFeatureFound = false;
			}
			// The base entry pushed at the record start is never popped, so nesting always returns
			// to at least that entry. After the pop, the entry below the new top (the one holding the
			// enclosing group's index feature, as at its start) becomes the current info again.
			if (mmgrIndexInfoStack.size() > 1) {
				mmgrIndexInfoStack.pop();
				currentMmgrIndexInfo = mmgrIndexInfoStack.get(Math.max(0, mmgrIndexInfoStack.size() - 2));
			}
		} else if (DatmlRawResources.isNumOfMessages(raw)) {
			// A missing or non-integer count leaves msgnum null, which skips the count check in
			// endDocument rather than reporting an error. The position is kept only when parsing
			// succeeded.
			try {
				msgnum = new Integer(getTextBufferTrimed());
				position = getCurrentPosition();
			} catch (Exception e) {
				msgnum = null;
				position = null;
			}
		} else if (DatmlRawResources.isFeature(raw)) {
			if (currentMmgrIndexInfo != null) {
				// An index feature whose value elements were all missing or empty reports 013. The
				// position names the index feature.
				if (currentMmgrIndexInfo.currentFeatureIsIndex) {
					if (!currentMmgrIndexInfo.indexFeatureValueFound) {
						// index feature without value: error
						errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, INDEX_FEATURE_NOT_EXIST_ERROR_NUM,
								INDEX_FEATURE_NOT_EXIST_ERROR_TEXT,
								new ProblemPosition(getCurrentLineNumber(),
										getCurrentColumnNumber(),
										getCurrentXPath(), getMessageID(),
										getDeclarationID(), getRecordNo(),
										currentMmgrIndexInfo.currentIndexFeature));
					}
				}
			}
		} else if (DatmlRawResources.isValue(raw)) {
			if (currentMmgrIndexInfo != null) {
				if (currentMmgrIndexInfo.currentFeatureIsIndex) {
					// The value is used untrimmed. A numeric value is registered under the group
					// name stored at the group start, so two instances with the same index feature
					// value report 015.
					String value = getTextBuffer();
					if (value != null && value.length() > 0) {
						currentMmgrIndexInfo.indexFeatureValueFound = true;
						if (!InspectionHelper.isNumeric(value)) {
							errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_INDEX_IN_FEATURE_ERROR_NUM,
									WRONG_INDEX_IN_FEATURE_ERROR_TEXT,
									new ProblemPosition(getCurrentLineNumber(),
											getCurrentColumnNumber(),
											getCurrentXPath(), getMessageID(),
											getDeclarationID(), getRecordNo(),
											currentMmgrIndexInfo.currentIndexFeature));
						} else {
							if (currentMmgrIndexInfo.containsFeatureGroupIndex(
									currentMmgrIndexInfo.currentFeatureGroupName,
									value)) {
								// index repeated
								errorProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, DUPLICATE_INDEX_ERROR_NUM,
										DUPLICATE_INDEX_ERROR_TEXT,
										new ProblemPosition(
												getCurrentLineNumber(),
												getCurrentColumnNumber(),
												getCurrentXPath(),
												getMessageID(),
												getDeclarationID(),
												getRecordNo(),
												currentMmgrIndexInfo.currentIndexFeature));
							} else {
								currentMmgrIndexInfo
										.addFeatureGroupIndex(
												currentMmgrIndexInfo.currentFeatureGroupName,
												value);
							}
						}
					}
				}
			}
		}
		// The checks above run before the base class handles the end tag. They read the text
		// buffer and position as they stand before that handling.
		super.endElement(uri, localName, raw);
	}

	public void endDocument() throws SAXException {
		if (msgnum != null) {
			// A count that differs from the reporter's number of messages is only a warning. It is
			// reported at the position of the anzahl element.
			if (getReporter().getNumOfMessages() != msgnum.intValue()) {
				warningProblem(Inspector.SEMANTICS_INSPECTION_LEVEL, WRONG_NUMBER_OF_MESSAGES_WARN_NUM,
						WRONG_NUMBER_OF_MESSAGES_WARN_TEXT, position);
			}
		}
		super.endDocument();
	}

	/**
	 * The whole stack is searched, from the outermost entry to the innermost, not only the top
	 * entry.
	 */
	private boolean surveyInPath() {
		boolean surveyInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		while (it.hasNext()) {
			SegmentInfo segInfo = it.next();
			if (segInfo.isSurvey()) {
				surveyInPath = true;
				break;
			}
		}
		return surveyInPath;
	}

	private boolean reportingPeriodInPath() {
		boolean reportingPeriodInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		while (it.hasNext()) {
			SegmentInfo segInfo = it.next();
			if (segInfo.isReportingPeriod()) {
				reportingPeriodInPath = true;
				break;
			}
		}
		return reportingPeriodInPath;
	}

	private boolean declarantInPath() {
		boolean declarantInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		while (it.hasNext()) {
			SegmentInfo segInfo = it.next();
			if (segInfo.isDeclarant()) {
				declarantInPath = true;
				break;
			}
		}
		return declarantInPath;
	}

	protected boolean collectorInPath() {
		boolean collectorInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		while (it.hasNext()) {
			SegmentInfo segInfo = it.next();
			if (segInfo.isCollector()) {
				collectorInPath = true;
				break;
			}
		}
		return collectorInPath;
	}

	private boolean materialInPath() {
		boolean materialInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		while (it.hasNext()) {
			SegmentInfo segInfo = it.next();
			if (segInfo.isMaterial()) {
				materialInPath = true;
				break;
			}
		}
		return materialInPath;
	}

	private boolean dataAttributesInPath() {
		boolean dataAttributesInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		while (it.hasNext()) {
			SegmentInfo segInfo = it.next();
			if (segInfo.isDataAttributes()) {
				dataAttributesInPath = true;
				break;
			}
		}
		return dataAttributesInPath;
	}

	/**
	 * @param helpFeatureName
	 *            the name of the helpfeature which should be checked
	 * @return true if the helpfeature is already in path
	 */
	private boolean helpFeatureInPath(String helpFeatureName) {
		boolean helpFeatureInPath = false;
		Iterator<SegmentInfo> it = segments.iterator();
		// The search stops at the first match.
		while (!helpFeatureInPath && it.hasNext()) {
			SegmentInfo segInfo = it.next();
			Iterator<String> helpFeatureIt = segInfo.getHelpFeatureNames();
			while (!helpFeatureInPath && helpFeatureIt.hasNext()) {
				String checkHelpFeatureName = helpFeatureIt.next();
				if (checkHelpFeatureName.equals(helpFeatureName)) {
					helpFeatureInPath = true;
				}
			}
		}
		return helpFeatureInPath;
	}

	/**
	 * returns the location of the helpfeature with the given name, if it is
	 * part of a segment in path
	 * 
	 * @param helpFeatureName
	 *            the name of the helpfeature which should be checked
	 * @return the location of the helpfeature or null if it do not exists in
	 *         path
	 */
	protected Location getHelpFeatureLocation(String helpFeatureName) {
		// At most one segment in the path holds a given name, because duplicates are rejected
		// before adding. Stack iteration runs from the outermost entry inwards.
		Location result = null;
		if (!segments.isEmpty()) {
			Iterator<SegmentInfo> it = segments.iterator();
			while (result == null && it.hasNext()) {
				SegmentInfo segInfo = it.next();
				result = segInfo.getHelpFeatureLocation(helpFeatureName);
			}
		}
		return result;

	}

	/**
	 * returns the indexing kind of the feature group with the given name
	 * 
	 * @param featureGroupName
	 *            the name of the feature group
	 * @return the indexing kind of the feature group
	 *         <ul>
	 *         <li>NUMERIC</li>
	 *         <li>FEATURE</li>
	 *         <li>NONE</li>
	 *         </ul>
	 */
	protected String getFeatureGroupIndexKind(String featureGroupName) {
		return featureGroupIndexKinds.get(featureGroupName);
	}

	/**
	 * returns the name of the index feature of the feature group with the given
	 * name
	 * 
	 * @param featureGroupName
	 *            the name of the feature group
	 * @return the name of the index feature
	 */
	protected String getFeatureGroupIndexFeature(String featureGroupName) {
		String indexFeature = null;
		String indexMethod = featureGroupFeatureIndexMethods
				.get(featureGroupName);
		if (indexMethod != null) {
			// "name(" is five characters, so "name(jahr)" yields "jahr". The result is null if the
			// group is not feature-indexed in the current record.
			indexFeature = indexMethod.substring("name(".length(), //$NON-NLS-1$
					indexMethod.length() - 1);
		}
		return indexFeature;
	}

	/**
	 * returns the Iterator for all Helpfeature names in the current segment
	 * 
	 * @return the Iterator for all Helpfeature names in the current segment
	 */
	protected Iterator<String> getCurrentSegmentHelpFeatureNames() {
		// Outside any message or segment the stack is empty and peek throws EmptyStackException.
		SegmentInfo segmentInfo = segments.peek();
		return segmentInfo.getHelpFeatureNames();
	}

	/**
	 * @param helpFeatureName
	 *            the helpfeature to be checked
	 * @return true if the helpfeature is in the current segment, false if not
	 */
	protected boolean helpFeatureInCurrentSegment(String helpFeatureName) {
		// Outside any message or segment the stack is empty and peek throws EmptyStackException.
		SegmentInfo segmentInfo = segments.peek();
		return segmentInfo.containsHelpFeature(helpFeatureName);

	}

	/**
	 * Returns an Iterator of SegmentInfo Objects in the stack
	 * 
	 * @return the iterator for SegmentInfo objects
	 */
	protected Iterator<SegmentInfo> getSegmentInfoIterator() {
		return segments.iterator();
	}

	/**
	 * Returns a SegmentInfo object form the stack
	 * 
	 * @return the segmentinfo from the stack or null if no segment info is on
	 *         the stack
	 */
	protected SegmentInfo getCurrentSegmentInfo() {
		SegmentInfo result;
		if (!segments.isEmpty()) {
			result = segments.peek();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the Stack of the SegmentInfo Objects
	 * 
	 * @return the Stack
	 */
	protected Stack<SegmentInfo> getSegmentInfoStack() {
		// The live stack is returned, so changes by the caller affect the checks here.
		return segments;
	}

	/**
	 * Stores information about a segment element
	 */
	protected static class SegmentInfo {

		/**
		 * flag indicating if a survey element is present for this segment
		 */
		private boolean survey = false;

		/**
		 * flag indicating if a reporting period element is present for this
		 * segment
		 */
		private boolean reportingPeriod = false;

		/**
		 * flag indicating if a declarant element is present for this segment
		 */
		private boolean declarant = false;

		/**
		 * flag indicating if a collector element is present for this segment
		 */
		private boolean collector = false;

		/**
		 * flag indicating if a material element is present for this segment
		 */
		private boolean material = false;

		/**
		 * flag indicating if a data atribute element is present for this
		 * segment
		 */
		private boolean dataAttributes = false;

		/**
		 * locations of the help features present for this segment indexed by
		 * their names
		 */
		private LinkedHashMap<String, Location> helpFeatures = new LinkedHashMap<String, Location>();
		
		/**
		 * value of the collector element
		 */
		private String collectorValue = null;

		/**
		 * the constructor
		 */
		public SegmentInfo() {
		}

		/**
		 * returns if the survey flag is set
		 * 
		 * @return if the survey flag is set
		 */
		public boolean isSurvey() {
			return survey;
		}

		/**
		 * sets tha survey flag
		 * 
		 * @param survey
		 *            survey flag
		 */
		public void setSurvey(boolean survey) {
			this.survey = survey;
		}

		/**
		 * returns if the reportingperiod flag is set
		 * 
		 * @return if the reportingperiod flag is set
		 */
		public boolean isReportingPeriod() {
			return reportingPeriod;
		}

		/**
		 * sets tha reportingperiod flag
		 * 
		 * @param reportingPeriod
		 *            reportingperiod flag
		 */
		public void setReportingPeriod(boolean reportingPeriod) {
			this.reportingPeriod = reportingPeriod;
		}

		/**
		 * returns if the declarant flag is set
		 * 
		 * @return if the declarant flag is set
		 */
		public boolean isDeclarant() {
			return declarant;
		}

		/**
		 * sets tha declarant flag
		 * 
		 * @param declarant
		 *            declarant flag
		 */
		public void setDeclarant(boolean declarant) {
			this.declarant = declarant;
		}

		/**
		 * returns if the collector flag is set
		 * 
		 * @return if the collector flag is set
		 */
		public boolean isCollector() {
			return collector;
		}

		/**
		 * sets tha collector flag
		 * 
		 * @param collector
		 *            collector flag
		 */
		public void setCollector(boolean collector) {
			this.collector = collector;
		}

		/**
		 * set value of the surrounding collector element
		 * 
		 * @param collectorValue
		 *            value of the collector element
		 */
		public void setCollectorValue(String collectorValue) {
			this.collectorValue = collectorValue;
		}

		/**
		 * get value of the surrounding collector element
		 * 
		 * @return the value of the collector element
		 */
		public String getCollectorValue() {
			return collectorValue;
		}
		
		/**
		 * returns if the material flag is set
		 * 
		 * @return if the material flag is set
		 */
		public boolean isMaterial() {
			return material;
		}

		/**
		 * sets tha material flag
		 * 
		 * @param material
		 *            material flag
		 */
		public void setMaterial(boolean material) {
			this.material = material;
		}

		/**
		 * returns if the dataattributes flag is set
		 * 
		 * @return if the dataattributes flag is set
		 */
		public boolean isDataAttributes() {
			return dataAttributes;
		}

		/**
		 * sets tha dataattributes flag
		 * 
		 * @param dataAttributes
		 *            dataattributes flag
		 */
		public void setDataAttributes(boolean dataAttributes) {
			this.dataAttributes = dataAttributes;
		}

		/**
		 * Returns the iterator for the names of all helpfeatures in the current
		 * segment
		 * 
		 * @return the iterator for the helpfeature names
		 */
		public Iterator<String> getHelpFeatureNames() {
			// Names come in insertion order because the map is a LinkedHashMap.
			return helpFeatures.keySet().iterator();
		}

		/**
		 * @param helpFeatureName
		 *            the helpfeature to be checked
		 * @return true if the helpfeature is in the current segment, false if
		 *         not
		 */
		public boolean containsHelpFeature(String helpFeatureName) {
			return helpFeatures.containsKey(helpFeatureName);
		}

		/**
		 * adds a helpfeature to the current segment
		 * 
		 * @param helpFeatureName
		 *            the name of the helpfeature to add
		 * @param helpFeatureLocation
		 *            location of the helpfeature in the document
		 */
		public void addHelpFeature(String helpFeatureName,
				Location helpFeatureLocation) {
			// An existing name is overwritten; startElement checks for duplicates before calling
			// this.
			helpFeatures.put(helpFeatureName, helpFeatureLocation);
		}

		/**
		 * returns the location of the helpfeature with the given name, if it is
		 * part of the current segment
		 * 
		 * @param helpFeatureName
		 *            the name of the helpfeature which should be checked
		 * @return the location of the helpfeature or null if it do not exists in
		 *         the current segment
		 */
		public Location getHelpFeatureLocation(String helpFeatureName) {
			return helpFeatures.get(helpFeatureName);
		}

	}

	/**
	 * Stores information about indexing of feature group in mmgr messages
	 */
	protected static class MmgrIndexInfo {

		/**
		 * map containing for each indexed feature group a Set of all used
		 * indices. The key to this map is the feature group name, its values
		 * the index itself. This is used to detect an index used more
		 * then once.
		 */
		private Map<String, Set<String>> featureGroupIndices = new HashMap<String, Set<String>>();

		/**
		 * the name of the current feature group to be processed if this
		 * feature groups index is feature based
		 */
		private String currentFeatureGroupName;

		/**
		 * the name of the current index feature to be processed if this
		 * feature groups index is feature based
		 */
		private String currentIndexFeature = null;

		/**
		 * true if the current index feature was found in the current instance of
		 * the feature group
		 */
		private boolean indexFeatureFound = false;

		/**
		 * true if the current feature is the index feature
		 */
		private boolean currentFeatureIsIndex = false;

		/**
		 * true if the current index feature has a value
		 */
		private boolean indexFeatureValueFound = false;
		
		/**
		 * The set for a group is created on first use; adding an index that is already present has
		 * no effect.
		 */
		public void addFeatureGroupIndex(String featureGroupName, String index) {
			Set<String> indices = featureGroupIndices.get(featureGroupName);
			if (indices == null) {
				indices = new HashSet<String>();
				featureGroupIndices.put(featureGroupName, indices);
			}
			indices.add(index);
		}

		/**
		 * A group with no recorded indices yields false.
		 */
		public boolean containsFeatureGroupIndex(String featureGroupName, String index) {
			boolean result = false;
			Set<String> indices = featureGroupIndices.get(featureGroupName);
			if (indices != null) {
				result = indices.contains(index);
			}
			return result;
		}

	}	
}
