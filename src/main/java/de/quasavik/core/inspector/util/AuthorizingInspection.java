/*
 * Checks a SAX-streamed delivery document for the sender's authorization data at the authorizing
 * level and reports errors or warnings. The checks cover test ID values, the ID and ID class of
 * each party section, names and address parts, and the reporting period. A unit ID is read from a
 * help feature and verified against the collector. startElement records which section and
 * subsection the parser is in and sets presence flags, and endElement reads the trimmed element
 * text and validates it. State is reset in startDocument and at each section start. At each
 * declaration start, the survey ID, the six-character period code built by checkReportingPeriod
 * and the collector from getCurrentCollector decide whether the controller's UnitIDVerifier is
 * consulted, which may record a collector correction.
 */
package de.quasavik.core.inspector.util;

import de.quasavik.core.inspector.InspectionController;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.inspector.ProblemPosition;
import de.quasavik.core.inspector.UnitIDVerifier;
import de.quasavik.core.inspector.UnitIDVerifierResult;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Prüfungen zur Berechtigung des Absenders:
 * <ul>
 *   <li>Testkennung muss 100 oder 200 sein</li>
 *   <li>Erhebungskennung muss einen der Werte 0001-9999 enthalten</li>
 *   <li>Klasse der Erhebungskennung muss ERHID sein</li>
 *   <li>Absenderkennung muss angegeben sein</li>
 *   <li>Klasse der Absender- und Berichtspflichtigenkennung muss MELDID sein</li>
 *   <li>Empfängerkennung muss einen der Werte 00-16, 99 enthalten</li>
 *   <li>bei Datenlieferungen an den gemeinsamen Dateneingang muss zu jeder Meldung ein Berichtsempfänger angegeben werden</li>
 *   <li>Berichtsempfängerkennungen dürfen nur 00-16 enthalten</li>
 *   <li>Empfänger- und Berichtsempfängerkennung muss STAID sein</li>
 *   <li>Name der Organisation oder Person muss enthalten sein</li>
 *   <li>Postleitzahl und Ort müssen enthalten sein</li>
 *   <li>(Zukunftsdatum als Berichtszeitraum nur zulässig bei Testdatenlieferungen)</li>
 *   <li>BerichtseinheitsID muss identifizierbar sein.</li>
 *   <li>Berichtsempfänger wird ggf. maschinell korrigiert.</li>
 * </ul>
 */
public class AuthorizingInspection extends SemanticsInspection {

  /**
   * Error numbers run from 001 to 016 and are always passed to errorProblem together with the text
   * of the same name; the warning numbers below restart at 001, so a number is only unambiguous
   * together with its severity.
   */
  private static final String WRONG_IDEV_USER_ID_ERR_NUM =
    "001";
  private static final String WRONG_IDEV_USER_ID_ERR_TEXT =
    "Die Absenderkennung muss mit der IDEV/CORE-Kennung übereinstimmen.";

  private static final String WRONG_TEST_USER_ID_ERR_NUM =
    "002";
  private static final String WRONG_TEST_USER_ID_ERR_TEXT =
    "Für die Testkennung sind nur die Werte 100 oder 200 zulässig.";

  private static final String WRONG_SURVEY_ID_ERR_NUM =
    "003";
  private static final String WRONG_SURVEY_ID_ERR_TEXT =
    "Die Erhebungskennung muss einen der Werte 0001, ..., 9999 enthalten.";

  private static final String WRONG_SURVEY_CLASS_ERR_NUM =
    "004";
  private static final String WRONG_SURVEY_CLASS_ERR_TEXT =
    "Die Klasse der Erhebungskennung muss den Wert ERHID haben.";

  private static final String NO_SENDER_ID_ERR_NUM =
    "005";
  private static final String NO_SENDER_ID_ERR_TEXT =
    "Die Absenderkennung darf nicht leer sein.";

  private static final String WRONG_SENDER_CLASS_ERR_NUM =
    "006";
  private static final String WRONG_SENDER_CLASS_ERR_TEXT =
    "Die Klasse der Absender- und Berichtspflichtigenkennung muss den Wert MELDID haben.";

  private static final String NO_RECEIVER_ID_ERR_NUM =
    "007";
  private static final String NO_RECEIVER_ID_ERR_TEXT =
    "Es ist eine Empfängerkennung anzugeben.";

  private static final String WRONG_RECEIVER_ID_ERR_NUM =
    "008";
  private static final String WRONG_RECEIVER_ID_ERR_TEXT =
    "Die Empfängerkennung muss einen der Werte 00, ..., 16, 99 enthalten.";

  private static final String NO_COLLECTOR_ERR_NUM =
    "009";
  private static final String NO_COLLECTOR_ERR_TEXT =
    "Bei Datenlieferungen an den gemeinsamen Dateneingang muss zu jeder Meldung ein Berichtsempfänger angegeben werden.";

  private static final String NO_COLLECTOR_ID_ERR_NUM =
    "010";
  private static final String NO_COLLECTOR_ID_ERR_TEXT =
    "Wenn ein Berichtsempfänger angegeben ist, dann muss auch die Kennung angegeben werden.";

  private static final String WRONG_COLLECTOR_ID_ERR_NUM =
    "011";
  private static final String WRONG_COLLECTOR_ID_ERR_TEXT =
    "Die Berichtsempfängerkennung muss einen der Werte 00, ..., 16 enthalten.";

  private static final String WRONG_RECEIVER_OR_COLLECTOR_CLASS_ERR_NUM =
    "012";
  private static final String WRONG_RECEIVER_OR_COLLECTOR_CLASS_ERR_TEXT =
    "Die Klasse der Empfänger- und Berichtsempfängerkennung muss den Wert STAID haben.";

  private static final String NO_NAME_ERR_NUM =
    "013";
  private static final String NO_NAME_ERR_TEXT =
    "Der Name der Organisation oder Person muss angegeben werden.";

  private static final String NO_ZIP_CODE_OR_CITY_ERR_NUM =
    "014";
  private static final String NO_ZIP_CODE_OR_CITY_ERR_TEXT =
    "Die Postleitzahl und der Ort müssen angegeben werden.";

  private static final String WRONG_REPORTING_PERIOD_ERR_NUM =
    "015";
  private static final String WRONG_REPORTING_PERIOD_ERR_TEXT =
    "Der Berichtszeitraum ist der Zeitraum, für den berichtet wird, und muss daher mindestens begonnen haben.";

  private static final String WRONG_BERICHTSEINHEIT_ID_ERR_NUM =
    "016";
  private static final String WRONG_BERICHTSEINHEIT_ID_ERR_TEXT =
    " Die Identifizierung der BerichtseinheitsID ist nicht möglich (falsche oder fehlende BerichtseinheitsID). Bitte übermitteln Sie die Meldung erneut unter Angabe der ID, die Ihnen das zuständige Statistische Amt mitgeteilt hat.";

  /**
   * Warning numbers form their own sequence and go to warningProblem.
   */
  private static final String WRONG_REPORTING_PERIOD_WARN_NUM =
    "001";
  private static final String WRONG_REPORTING_PERIOD_WARN_TEXT =
    "Der Berichtszeitraum ist der Zeitraum, für den berichtet wird, und muss daher mindestens begonnen haben. Nur bei Testmeldungen kann der Berichtszeitraum auch in der Zukunft liegen.";

  private static final String COLLECTOR_CORRECTION_WARN_NUM =
    "002";
  private static final String COLLECTOR_CORRECTION_WARN_TEXT =
    "Der Berichtsempfänger wurde maschinell korrigiert.";

  /**
   * Compared with the name attribute of help feature elements to find the one that carries the
   * reporting unit ID.
   */
  private static final String BERICHTSEINHEIT_ID_HELP_FEATURE_NAME =
    SDFUtil.UNITID_VARIABLE_NAME;

  /**
   * May be null; then help features are not captured and the unit ID verification at declaration
   * start is skipped entirely.
   */
  protected InspectionController inspectionController;

  /**
   * Holds the survey ID only after visitSurveyID accepted four numeric characters, otherwise null,
   * which disables unit ID verification.
   */
  private String currentSurveyID;
  /**
   * Last receiver ID accepted by visitReceiver (00 to 16 or 99); getCurrentCollector falls back to
   * it unless it is 99.
   */
  private String receiver;

  /**
   * True only between the start and end of the matching help feature, so that a value element
   * inside it is captured.
   */
  private boolean inBerichtseinheitIDHmm;
  /**
   * Set once a matching help feature is seen; while set, later help features are ignored until the
   * end of a message or segment clears it.
   */
  private boolean berichtseinheitIDHmmFound;
  /**
   * Raw, untrimmed text of the captured unit ID; null means none was given and leads to error 016
   * when verification is active.
   */
  private String berichtseinheitIDHmmValue;

  /**
   * Raw name of the enclosing sender, receiver, survey, declarant, collector or contact element,
   * or "" outside them; ID class, name and address checks depend on it.
   */
  private String currentSection = "";
  private String currentSubSection = "";

  /**
   * Set by any test ID element; from then on a reporting period in the future gives a warning
   * instead of an error.
   */
  private boolean testUser = false;
  /**
   * Set when the receiver ID is 99, after which every declaration needs a collector in its path
   * (error 009).
   */
  private boolean receiver99 = false;
  /**
   * Set at an ID start and cleared again if the ID text is empty; the end of sender, receiver and
   * collector sections checks it.
   */
  private boolean idFound = false;

  /**
   * Class attribute and start position of a declarant ID, kept because the class is only judged at
   * the ID end, once the text is known to be non-empty, but reported at the start position.
   */
  private String currentIDClass = null;
  private Location currentIDLocation = null;

  /**
   * Presence flags set at the start of the matching child element and cleared again at its end
   * when the text is empty.
   */
  private boolean nameOrSurnameFound = false;
  private boolean zipCodeFound = false;
  private boolean cityFound = false;

  /**
   * Trimmed texts of the reporting period parts, cleared at each reporting period start and parsed
   * by checkReportingPeriod.
   */
  private String currentYear;
  private String currentHalfYear;
  private String currentTerm;
  private String currentQuarter;
  private String currentMonth;
  private String currentWeek;
  /**
   * Six-character period code, for example year 2023 with month 3 gives "23" + "40" + "03" =
   * "234003"; emptied when building fails.
   */
  private StringBuffer currentReportingPeriod;

  /**
   * Konstruktor.
   * @param inspectionController der aufrufende InspectionController
   */
  public AuthorizingInspection(final InspectionController inspectionController) {
    // Sets the inherited level that this inspection runs at.
    inspectionLevel = Inspector.AUTHORIZING_INSPECTION_LEVEL;
    this.inspectionController = inspectionController;
  }

  /**
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  public void startDocument() throws
    SAXException {
    // Resets the per-document state; idFound, the name and address flags and the period parts are
    // reset at the start of their own elements instead.
    super.startDocument();
    currentSurveyID = null;
    receiver = null;
    inBerichtseinheitIDHmm = false;
    berichtseinheitIDHmmFound = false;
    berichtseinheitIDHmmValue = null;
    currentSection = "";
    currentSubSection = "";
    testUser = false;
    receiver99 = false;
    // A fresh buffer keeps a period code from an earlier document out of the length check at
    // declaration start.
    currentReportingPeriod = new StringBuffer();
  }

  /**
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
   * java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(final String uri, final String localName, final String raw,
      final Attributes attributes) throws SAXException {
    // The base handler sees the element first, so line and column numbers and the segment stack
    // used below refer to this element.
    super.startElement(uri, localName, raw, attributes);
    // A test ID element makes the sender a test user; its kennung attribute must be "100" or
    // "200". Present but empty is an error, because getIndex finds it, while a missing attribute
    // is accepted.
    if (DatmlRawResources.isTestID(raw)){
      testUser = true;
      String id = attributes.getValue("kennung");
      if (id != null && id.length() > 0) {
        if (!"100".equals(id) && !"200".equals(id)) {
          errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_TEST_USER_ID_ERR_NUM,
            WRONG_TEST_USER_ID_ERR_TEXT);
        }
      } else {
        if (attributes.getIndex("kennung") >= 0) {
          errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
            WRONG_TEST_USER_ID_ERR_NUM, WRONG_TEST_USER_ID_ERR_TEXT);
        }
      }
    } else {
      // Entering one of the five ID-bearing sections resets idFound, so that the end-of-section
      // check sees only this section's ID.
      if (DatmlRawResources.isSender(raw)
          || DatmlRawResources.isReceiver(raw)
          || DatmlRawResources.isSurvey(raw)
          || DatmlRawResources.isDeclarant(raw)
          || DatmlRawResources.isCollector(raw)){
        currentSection = raw;
        idFound = false;
      } else {
        // Contact only sets the section, since no ID is required there; the name and address
        // checks still apply inside it.
        if (DatmlRawResources.isContact(raw)){
          currentSection = raw;
        } else {
          // Person or organisation starts a subsection; a name or surname start sets the flag, and
          // its end may clear it again when the text is empty.
          if (DatmlRawResources.isPerson(raw)
              || DatmlRawResources.isOrganisation(raw)){
            currentSubSection = raw;
            nameOrSurnameFound = false;
          } else {
            if (DatmlRawResources.isName(raw)
                || DatmlRawResources.isSurname(raw)){
              nameOrSurnameFound = true;
            } else {
              // Address starts a subsection in which both a zip code and a city must appear with
              // text.
              if (DatmlRawResources.isAddress(raw)){
                currentSubSection = raw;
                zipCodeFound = false;
                cityFound = false;
              } else {
                if (DatmlRawResources.isZipCode(raw)){
                  zipCodeFound = true;
                } else {
                  if (DatmlRawResources.isCity(raw)){
                    cityFound = true;
                  } else {
                    // The ID class is checked at the ID start by section: survey needs ERHID,
                    // sender needs MELDID, receiver and collector need STAID; a missing attribute
                    // counts as wrong.
                    if (DatmlRawResources.isID(raw)){
                      idFound = true;
                      String idClass = attributes.getValue("klasse");
                      if (DatmlRawResources.isSurvey(currentSection)){
                        if (idClass == null || !"ERHID".equals(idClass)) {
                          errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                            WRONG_SURVEY_CLASS_ERR_NUM,
                            WRONG_SURVEY_CLASS_ERR_TEXT);
                        }
                      } else {
                        if (DatmlRawResources.isSender(currentSection)){
                          if (idClass == null || !"MELDID".equals(idClass)) {
                            errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                              WRONG_SENDER_CLASS_ERR_NUM,
                              WRONG_SENDER_CLASS_ERR_TEXT);
                          }
                        } else {
                          if (DatmlRawResources.isReceiver(
                              currentSection)){
                            if (idClass == null || !"STAID".equals(idClass)) {
                              errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                                WRONG_RECEIVER_OR_COLLECTOR_CLASS_ERR_NUM,
                                WRONG_RECEIVER_OR_COLLECTOR_CLASS_ERR_TEXT);
                            }
                          } else {
                            if (DatmlRawResources.isCollector(
                                currentSection)){
                              if (idClass == null || !"STAID".equals(idClass)) {
                                errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                                  WRONG_RECEIVER_OR_COLLECTOR_CLASS_ERR_NUM,
                                  WRONG_RECEIVER_OR_COLLECTOR_CLASS_ERR_TEXT);
                              }
                            } else {
                              // For a declarant the class is only stored, together with the
                              // current position, and judged at the ID end.
                              if (DatmlRawResources.isDeclarant(
                                  currentSection)) {
                                currentIDClass = idClass;
                                currentIDLocation = new Location(null,
                                    getCurrentLineNumber(), getCurrentColumnNumber());
                              }
                            }
                          }
                        }
                      }
                    } else {
                      // Each declaration start runs the collector requirement and then the unit ID
                      // verification for that declaration.
                      if (DatmlRawResources.isDeclaration(raw)){
                        // With receiver 99 a collector must appear in the element path;
                        // collectorInPath is supplied by the base class.
                        if (receiver99 && !collectorInPath()){
                          errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                          NO_COLLECTOR_ERR_NUM, NO_COLLECTOR_ERR_TEXT);
                        }
                        if (inspectionController != null) {
                          String statisticId = getCurrentSurveyId();
                          String referencePeriod = getCurrentReportingPeriod();
                          String collector = getCurrentCollector();
                          // Length 6 means checkReportingPeriod has built a complete code; an
                          // empty buffer after a failure, or before any reporting period, skips
                          // verification.
                          if (statisticId != null && referencePeriod != null
                              && referencePeriod.length() == 6) {
                            // The controller decides per survey and period code whether
                            // verification applies; only then is the reporter marked as using it.
                            if (inspectionController.unitIdVerificationIsActive(
                                statisticId, referencePeriod)) {
                              // Bearbeitung aktiv, ggf. Reporter informieren.
                              getReporter().setUnitIdVerificationUsed();
                              // No captured unit ID gives error 016 without calling the verifier.
                              if (berichtseinheitIDHmmValue == null) {
                                errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                                    WRONG_BERICHTSEINHEIT_ID_ERR_NUM,
                                    WRONG_BERICHTSEINHEIT_ID_ERR_TEXT);
                              } else {
                                // When neither a collector nor a usable receiver is found, the
                                // verifier is not called and no problem is reported.
                                if (collector != null) {
                                  // ohne Berichtsempfänger wird der UnitIDVerifier nicht aufgerufen
                                UnitIDVerifier unitIdVerifier =
                                  inspectionController.getUnitIdVerifier();
                                // An active verification without a verifier, or a null result
                                // below, aborts parsing with an IllegalStateException thrown out
                                // of startElement.
                                if (unitIdVerifier == null) {
                                  throw new IllegalStateException(
                                      "UnitIDVerifier ist erforderlich.");
                                }
                                UnitIDVerifierResult unitIdVerifierResult =
                                    unitIdVerifier.verifyUnitId(collector,
                                      statisticId, referencePeriod,
                                      berichtseinheitIDHmmValue);
                                if (unitIdVerifierResult == null) {
                                  throw new IllegalStateException(
                                      "UnitIDVerifierResult ist null.");
                                }
                                String additionalInfo =
                                    unitIdVerifierResult.getAdditionalInfo();
                                if (LOG.isDebugEnabled()) {
                                  LOG.debug(
                                      "UnitIDVerifier-Status: "
                                      + unitIdVerifierResult.getResultStatus()
                                      + (additionalInfo == null
                                          ? "."
                                         :  ", Zusatzinfo: '"
                                            + additionalInfo  + "'."));
                                }

                                // Result handling: unit ID available with a correct collector
                                // reports nothing; a bad unit ID gives error 016; an available
                                // unit ID with a wrong collector stores the correction and warns
                                // 002; an unchecked unit ID reports nothing; any other status
                                // throws.
                                if (!unitIdVerifierResult.isUnitIdAvailableAndCollectorOk()) {
                                  if (unitIdVerifierResult.isBadUnitId()) {
                                    errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                                      WRONG_BERICHTSEINHEIT_ID_ERR_NUM,
                                      WRONG_BERICHTSEINHEIT_ID_ERR_TEXT);
                                  } else {
                                    if (unitIdVerifierResult.isUnitIdAvailableAndBadCollector()) {
                                      String collectorCorrection =
                                          unitIdVerifierResult.getCollectorCorrection();
                                      int msgId =  getMessageID();
                                      int declId = getDeclarationID();
                                      // The correction is stored only for positive message and
                                      // declaration IDs, but the warning is raised in either case.
                                      if (msgId > 0 && declId > 0) {
                                        getReporter().setCollectorCorrection(
                                          msgId, declId,
                                          collectorCorrection);
                                        }

                                      warningProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                                        COLLECTOR_CORRECTION_WARN_NUM,
                                        COLLECTOR_CORRECTION_WARN_TEXT);
                                    } else if (!unitIdVerifierResult.isUnitIdUnchecked()) {
                                      throw new IllegalStateException(
                                          "Ungueltiger UnitIDVerifierResult-Status: "
                                          + unitIdVerifierResult
                                            .getResultStatus() + ".");
                                    }
                                  }
                                }
                                }
                              }
                            }
                          }
                        }
                      } else {
                        // A new reporting period clears the code and all parts, so parts from an
                        // earlier period cannot mix into this one.
                        if (DatmlRawResources.isReportingPeriod(raw)){
                          currentReportingPeriod.delete(0, currentReportingPeriod.length());
                          currentYear = null;
                          currentHalfYear = null;
                          currentTerm = null;
                          currentQuarter = null;
                          currentMonth = null;
                          currentWeek = null;
                        } else {
                          // Only the first help feature whose name matches is captured, and only
                          // when a controller exists; the flag is cleared again at the end of a
                          // message or segment.
                          if (DatmlRawResources.isHelpFeature(raw)) {
                            if (!berichtseinheitIDHmmFound
                                   && inspectionController != null) {
                              String helpFeatureName = attributes.getValue(
                                  "name");
                              if (BERICHTSEINHEIT_ID_HELP_FEATURE_NAME.equals(
                                  helpFeatureName)) {
                                berichtseinheitIDHmmFound = true;
                                inBerichtseinheitIDHmm = true;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
   * java.lang.String, java.lang.String)
   */
  public void endElement(final String uri, final String localName,
      final String raw) throws SAXException {
    // At the end of a message or segment the captured unit ID is dropped when
    // helpFeatureInCurrentSegment reports it for the segment being closed, so it does not carry
    // over to the next one.
    if (DatmlRawResources.isMessage(raw)){
      if (berichtseinheitIDHmmFound
          && helpFeatureInCurrentSegment(BERICHTSEINHEIT_ID_HELP_FEATURE_NAME)) {
        berichtseinheitIDHmmValue = null;
        berichtseinheitIDHmmFound = false;
      }
    } else {
      if (DatmlRawResources.isSegment(raw)){
        if (berichtseinheitIDHmmFound
            && helpFeatureInCurrentSegment(BERICHTSEINHEIT_ID_HELP_FEATURE_NAME)) {
          berichtseinheitIDHmmValue = null;
          berichtseinheitIDHmmFound = false;
        }
      } else {
        // Closing the sender without a non-empty ID gives error 005; the receiver and collector
        // below do the same with errors 007 and 010.
        if (DatmlRawResources.isSender(raw)){
          if (!idFound){
            errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, NO_SENDER_ID_ERR_NUM, NO_SENDER_ID_ERR_TEXT);
          }
          currentSection = "";
          idFound = false;
        } else {
          if(DatmlRawResources.isReceiver(raw)){
            if (!idFound){
              errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, NO_RECEIVER_ID_ERR_NUM, NO_RECEIVER_ID_ERR_TEXT);
            }
            currentSection = "";
            idFound = false;
          } else {
            // Survey and declarant sections only reset state here; a wrong survey ID is reported
            // by visitSurveyID, and a missing declarant ID is not reported.
            if (DatmlRawResources.isSurvey(raw) || DatmlRawResources.isDeclarant(raw)){
              currentSection = "";
              idFound = false;
            } else {
              if (DatmlRawResources.isCollector(raw)){
                if (!idFound){
                  errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, NO_COLLECTOR_ID_ERR_NUM, NO_COLLECTOR_ID_ERR_TEXT);
                }
                currentSection = "";
                idFound = false;
              } else {
                if (DatmlRawResources.isContact(raw)){
                  currentSection = "";
                } else {
                  // The name check applies only in sender, declarant and contact sections; for
                  // example, an organisation without a name inside a receiver raises nothing.
                  if (DatmlRawResources.isPerson(raw)
                      || DatmlRawResources.isOrganisation(raw)){
                    if ((DatmlRawResources.isSender(
                          currentSection)
                        || DatmlRawResources.isDeclarant(
                            currentSection)
                        || DatmlRawResources.isContact(
                            currentSection))
                        && !nameOrSurnameFound) {
                      errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, NO_NAME_ERR_NUM, NO_NAME_ERR_TEXT);
                    }
                    nameOrSurnameFound = false;
                  } else {
                    // An empty name clears the flag only inside an organisation and an empty
                    // surname only inside a person, so for example an empty surname inside an
                    // organisation still counts as found.
                    if (DatmlRawResources.isName(raw)){
                      if ((DatmlRawResources.isSender(
                          currentSection)
                          || DatmlRawResources.isDeclarant(
                            currentSection)
                          || DatmlRawResources.isContact(
                            currentSection))
                          && DatmlRawResources.isOrganisation(
                          currentSubSection)){
                        String name = getTextBufferTrimed();
                        if (name == null || name.length() == 0){
                          nameOrSurnameFound = false;
                        }
                      }
                    } else {
                      if (DatmlRawResources.isSurname(raw)){
                        if ((DatmlRawResources.isSender(
                            currentSection)
                            || DatmlRawResources.isDeclarant(
                              currentSection)
                            || DatmlRawResources.isContact(
                              currentSection))
                            && DatmlRawResources.isPerson(
                            currentSubSection)){
                          String surname = getTextBufferTrimed();
                          if (surname == null
                              || surname.length() == 0){
                            nameOrSurnameFound = false;
                          }
                        }
                      } else {
                        // Both the zip code and the city must have text, in the same three
                        // sections; the flags are reset for the next address.
                        if (DatmlRawResources.isAddress(raw)){
                          if ((DatmlRawResources.isSender(
                              currentSection)
                              || DatmlRawResources.isDeclarant(
                                currentSection)
                              || DatmlRawResources.isContact(
                                currentSection))
                              && (!zipCodeFound || !cityFound)) {
                            errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, NO_ZIP_CODE_OR_CITY_ERR_NUM, NO_ZIP_CODE_OR_CITY_ERR_TEXT);
                          }
                          zipCodeFound = false;
                          cityFound = false;
                        } else {
                          if (DatmlRawResources.isZipCode(raw)){
                            if ((DatmlRawResources.isSender(
                                currentSection)
                                || DatmlRawResources.isDeclarant(
                                  currentSection)
                                || DatmlRawResources.isContact(
                                  currentSection))
                                && DatmlRawResources.isAddress(
                                currentSubSection)){
                              String zipCode = getTextBufferTrimed();
                              if (zipCode == null || zipCode.length() == 0){
                                zipCodeFound = false;
                              }
                            }
                          } else {
                            if (DatmlRawResources.isCity(raw)){
                              if ((DatmlRawResources.isSender(
                                  currentSection)
                                  || DatmlRawResources.isDeclarant(
                                    currentSection)
                                  || DatmlRawResources.isContact(
                                    currentSection))
                                  && DatmlRawResources.isAddress(
                                  currentSubSection)){
                                String city = getTextBufferTrimed();
                                if (city == null || city.length() == 0) {
                                  cityFound = false;
                                }
                              }
                            } else {
                              // The ID text is trimmed and handed to the check of the current
                              // section; currentIDClass is cleared afterwards, so it never leaks
                              // to a later ID.
                              if (DatmlRawResources.isID(raw)){
                                String id = getTextBufferTrimed();
                                if (DatmlRawResources.isSender(
                                    currentSection)){
                                  if (id == null || id.length() == 0) {
                                    idFound = false;
                                  }
                                } else {
                                  if (DatmlRawResources.isReceiver(
                                      currentSection)){
                                    visitReceiver(id);
                                  } else {
                                    if (DatmlRawResources.isSurvey(
                                        currentSection)){
                                      visitSurveyID(id);
                                    } else {
                                      if (DatmlRawResources.isDeclarant(
                                          currentSection)) {
                                        // The declarant's class must be MELDID only when the ID
                                        // has text, and the error points to the position stored at
                                        // the ID start.
                                        if (id != null && id.length() > 0) {
                                          if (currentIDClass == null ||
                                              !"MELDID".equals(currentIDClass)) {
                                            errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
                                                WRONG_SENDER_CLASS_ERR_NUM,
                                                WRONG_SENDER_CLASS_ERR_TEXT,
                                                new ProblemPosition(
                                                  currentIDLocation.getLineNumber(),
                                                  currentIDLocation.getColumnNumber(),
                                                  getCurrentXPath(),
                                                  getMessageID(),
                                                  getDeclarationID(),
                                                  getRecordNo(),
                                                  getVariableName()));
                                          }
                                        }
                                      } else {
                                        if (DatmlRawResources.isCollector(
                                            currentSection)){
                                          visitCollector(id);
                                        }
                                      }
                                    }
                                  }
                                }
                                currentIDClass = null;
                              } else {
                                // The period parts are stored as text here and are only parsed
                                // when the reporting period closes.
                                if (DatmlRawResources.isYear(raw)){
                                  currentYear = getTextBufferTrimed();
                                } else {
                                  if (DatmlRawResources.isHalfYear(raw)){
                                    currentHalfYear =
                                      getTextBufferTrimed();
                                  } else {
                                    if (DatmlRawResources.isTerm(raw)){
                                      currentTerm = getTextBufferTrimed();
                                    } else {
                                      if (DatmlRawResources.isQuarter(raw)){
                                        currentQuarter =
                                          getTextBufferTrimed();
                                      } else {
                                        if (DatmlRawResources.isMonth(raw)){
                                          currentMonth =
                                            getTextBufferTrimed();
                                        } else {
                                          if (DatmlRawResources.isWeek(raw)){
                                            currentWeek =
                                              getTextBufferTrimed();
                                          } else {
                                            // Closing the reporting period builds the
                                            // six-character code used at the next declaration
                                            // start.
                                            if (DatmlRawResources.isReportingPeriod(raw)){
                                              checkReportingPeriod();
                                            } else {
                                              // Leaving the help feature ends capture mode, so
                                              // later value elements are not taken as the unit ID.
                                              if (DatmlRawResources.isHelpFeature(raw)) {
                                                inBerichtseinheitIDHmm = false;
                                              } else {
                                                // The untrimmed buffer is stored; if several value
                                                // elements occur in the matching help feature, the
                                                // last one wins.
                                                if (DatmlRawResources.isValue(raw)
                                                    && inBerichtseinheitIDHmm) {
                                                  berichtseinheitIDHmmValue = getTextBuffer();
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }


    // The base handler runs last, after the text buffer has been read by the checks above.
    super.endElement(uri, localName, raw);
  }

  /**
   * Empty text clears idFound, which leads to error 007 when the receiver closes. Otherwise the ID
   * must be two numeric characters, 00 to 16 or 99: for example "7" and "17" both give error 008,
   * and "99" also sets receiver99. Only accepted IDs are stored in receiver.
   */
  protected void visitReceiver(final String receiverId) {
    if (receiverId == null || receiverId.length() == 0) {
      idFound = false;
    } else {
      if (receiverId.length() != 2 || !InspectionHelper.isNumeric(receiverId)) {
        errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_RECEIVER_ID_ERR_NUM, WRONG_RECEIVER_ID_ERR_TEXT);
      } else {
        int idInt = Integer.parseInt(receiverId);
        if (idInt > 16 && idInt < 99) {
          errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_RECEIVER_ID_ERR_NUM, WRONG_RECEIVER_ID_ERR_TEXT);
        } else {
          receiver = receiverId;
          if (idInt == 99){
            receiver99 = true;
          }
        }
      }
    }
  }

  /**
   * Accepts exactly four numeric characters; null or any other value clears the survey ID and
   * gives error 003, which also prevents unit ID verification.
   */
  protected void visitSurveyID(final String surveyId) {
    if (surveyId == null || surveyId.length() != 4 || !InspectionHelper.isNumeric(surveyId)){
      currentSurveyID = null;
      errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_SURVEY_ID_ERR_NUM, WRONG_SURVEY_ID_ERR_TEXT);
    } else {
      currentSurveyID = surveyId;
    }
  }

  /**
   * Empty text clears idFound, which leads to error 010 when the collector closes. Two numeric
   * characters up to 16 are stored in the current segment info, where getCurrentCollector finds
   * them; anything else, for example "17", gives error 011.
   */
  protected void visitCollector(final String collector) {
    if (collector == null || collector.length() == 0){
      idFound = false;
    } else {
      if (collector.length() == 2
          && InspectionHelper.isNumeric(collector)
          && Integer.parseInt(collector) <= 16) {
        SegmentInfo segmentInfo = getCurrentSegmentInfo();
        if (segmentInfo != null) {
          segmentInfo.setCollectorValue(collector);
        }
      } else {
        errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_COLLECTOR_ID_ERR_NUM,
          WRONG_COLLECTOR_ID_ERR_TEXT);
      }
    }
  }

  /**
   * Empty until checkReportingPeriod succeeds, and empty again after a failure.
   */
  protected String getCurrentReportingPeriod() {
    return currentReportingPeriod.toString();
  }

  protected String getCurrentSurveyId() {
    return currentSurveyID;
  }

  /**
   * Walks the segment info stack from the top down and takes the first collector value it finds.
   * Without one it uses the receiver unless that is "99": receiver "05" gives "05", while receiver
   * "99" gives null and thus no verification.
   */
  protected String getCurrentCollector() {
    String collector = null;
    Stack segmentInfos = getSegmentInfoStack();
    for (int i = segmentInfos.size() - 1; i >= 0 ; --i) {
      SegmentInfo segmentInfo = (SegmentInfo)segmentInfos.get(i);
      String check = segmentInfo.getCollectorValue();
      if (check != null) {
        collector = check;
        break;
      }
    }
    if (collector == null && !"99".equals(receiver)) {
      collector = receiver;
    }
    return collector;
  }

  /**
   * Exceptions serve as control flow: a missing year, an out-of-range part, a
   * NumberFormatException from parseInt or a future period for a non-test user all end in the
   * catch block, which leaves the code empty.
   */
  private void checkReportingPeriod(){
    try {
      // The calendar holds the current date in the default time zone and locale and is used for
      // every comparison with the present.
      GregorianCalendar calendar = new GregorianCalendar();
      boolean actualYear = false;
      if (currentYear == null || currentYear.length() <= 0){
        throw new Exception();
      }
      int year = Integer.parseInt(currentYear);
      // Years outside 2000 to 2099 give error 015 even for test users, because only two digits are
      // kept.
      if (year < 2000 || year >= 2100){
        errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_REPORTING_PERIOD_ERR_NUM, WRONG_REPORTING_PERIOD_ERR_TEXT);
        throw new Exception();
      } else {
        if (year > calendar.get(Calendar.YEAR)){
          wrongReportingPeriod();
        } else {
          if (year == calendar.get(Calendar.YEAR)){
            actualYear = true;
          }
        }
      }
      // The year is written as two digits: 2005 gives "05" and 2023 gives "23".
      if (year < 2010){
        currentReportingPeriod.append("0");
      }
      currentReportingPeriod.append(year - 2000);
      // Only the first non-empty part is used, in the order half year, term, quarter, month, week;
      // every branch appends four characters.
      if (currentHalfYear != null && currentHalfYear.length() > 0){
        currentReportingPeriod.append("100");
        int halfYear = Integer.parseInt(currentHalfYear);
        if (halfYear != 1 && halfYear != 2){
          throw new Exception();
        }
        // Calendar.MONTH counts from 0, so in August (7) the current half is 7 / 6 + 1 = 2 and
        // half year 2 is not in the future.
        if (actualYear && halfYear > (calendar.get(Calendar.MONTH) / 6) + 1){
          wrongReportingPeriod();
        }
        currentReportingPeriod.append(halfYear);
      } else {
        // A term is only checked for the values 1 and 2; there is no comparison with the current
        // date.
        if (currentTerm != null && currentTerm.length() > 0){
          currentReportingPeriod.append("200");
          int term = Integer.parseInt(currentTerm);
          if (term != 1 && term != 2){
            throw new Exception();
          }
          currentReportingPeriod.append(term);
        } else {
          if (currentQuarter != null && currentQuarter.length() > 0){
            currentReportingPeriod.append("300");
            int quarter = Integer.parseInt(currentQuarter);
            if (quarter < 1 || quarter > 4){
              throw new Exception();
            }
            // In May (MONTH 4) the current quarter is 4 / 3 + 1 = 2, so quarter 3 of the current
            // year counts as future.
            if (actualYear && quarter > (calendar.get(Calendar.MONTH) / 3) + 1){
              wrongReportingPeriod();
            }
            currentReportingPeriod.append(quarter);
          } else {
            if (currentMonth != null && currentMonth.length() > 0){
              currentReportingPeriod.append("40");
              int month = Integer.parseInt(currentMonth);
              if (month < 1 || month > 12){
                throw new Exception();
              }
              // Month 3 in the current year is future only while Calendar.MONTH is below 2, that
              // is in January or February.
              if (actualYear && month > calendar.get(Calendar.MONTH) + 1){
                wrongReportingPeriod();
              }
              if (month < 10){
                currentReportingPeriod.append("0");
              }
              currentReportingPeriod.append(month);
            } else {
              if (currentWeek != null && currentWeek.length() > 0){
                // Week codes are "50" plus two digits, for example week 7 of 2023 gives "235007".
                currentReportingPeriod.append("50");
                int week = Integer.parseInt(currentWeek);
                if (week < 1 || week > 53){
                  throw new Exception();
                }
                // The current week comes from a GregorianCalendar with the default locale, so
                // where weeks start follows that locale's week rules. In the last days of December
                // the week may already belong to the next year, and then no week of this year is
                // later.
                if (actualYear && calendar.getWeekYear() == year
                    && week > calendar.get(Calendar.WEEK_OF_YEAR)){
                  wrongReportingPeriod();
                }
                if (week < 10){
                  currentReportingPeriod.append("0");
                }
                currentReportingPeriod.append(week);
              } else {
                // Without any part the year stands alone: 2023 gives "230000".
                currentReportingPeriod.append("0000");
              }
            }
          }
        }
      }
    } catch (Exception e){
      // After any failure the code is emptied, so its length is not 6 and the declaration skips
      // unit ID verification.
      currentReportingPeriod.delete(0, currentReportingPeriod.length());
    }
  }

  /**
   * For test users a future period only warns, and the code is still completed. Otherwise error
   * 015 is raised and the exception stops checkReportingPeriod, which then empties the code.
   */
  private void wrongReportingPeriod() throws Exception{
    if (testUser){
      warningProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL,
        WRONG_REPORTING_PERIOD_WARN_NUM, WRONG_REPORTING_PERIOD_WARN_TEXT);
    } else {
      errorProblem(Inspector.AUTHORIZING_INSPECTION_LEVEL, WRONG_REPORTING_PERIOD_ERR_NUM, WRONG_REPORTING_PERIOD_ERR_TEXT);
      throw new Exception();
    }
  }

}
