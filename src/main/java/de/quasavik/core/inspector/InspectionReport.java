package de.quasavik.core.inspector;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.inspector.util.InspectionReporter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Diese Klasse dient als Container für die Ergebnisse einer Datenprüfung.
 * Sie enthält also sämtliche notwendigen Informationen darüber,
 * bis zu welcher Prüfebene geprüft wurde.
 * Ebenso erhält man im Ergebnisobjekt eine vollständige
 * Aufzählung aller gefundenen Probleme.
 * Einzelne Daten des Reports werden beim Erstellen
 * des Berichtsobjektes übergeben und sind über die angebotenen
 * get Methoden abrufbar.
 * 
 */
public class InspectionReport {

    private int level;

    private Date date;

    private int msgnum;

    private int declnum;

    /**
     * The list given to the constructor is kept by reference, so the unmodifiable views returned
     * below still reflect changes the caller makes to it.
     */
    private List problems;

    /**
     * All getNumOfProblems variants answer from this counter, while the getProblemList variants
     * and toString walk problems. Nothing here checks that the two agree.
     */
    private InspectionReporter.ProblemCounter problemCounter;

    private String datMlRawVersion;

    /**
     * When true, isTestLevelDataInspection and isDataInspectionWithoutReportRejection answer per
     * declaration from declarationInfos instead of from the report-wide level.
     */
    private boolean isStatisticAndReferencePeriodSpecificInspection;

    private boolean unitIdVerificationUsed;

    private InspectionReporter.DeclarationInfos declarationInfos;

    private String charset;

    /**
     * Konstruktor für den Reportcontainer. Alle Daten können entsprechend
     * \u00fcbergeben
     * werden, mit folgenden Parametern errechnet er die korrekten Werte für die
     * diversen Prüfergebnisse.
     * 
     * @param level
     *            Prüfstufe (1 bis 4), bis zu der geprüft wurde
     * @param date
     *            Zeitpunkt der Prüfung
     * @param msgnum
     *            Anzahl der Datenübermittlungen
     * @param declnum
     *            Anzahl der Erhebungen mit ihren Meldungen innerhalb einer
     *            Anlieferung
     * @param problems
     *            Liste aller gefundenen Probleme
     * @param problemCounter
     *            Problemzähler
     * @param datMlRawVersion
     *            DatML/RAW-Version
     * @param isDataInspectionInspectionPeriodSpecific
     *            Statistik-/Berichtszeitraumabhängige Datenprüfung?
     * @param unitIdVerificationUsed
     *            UnitIdVerification durchgeführt?
     * @param declarationInfos
     *            Meldungsinfos
     * @param charset
     *            Zeichensatz
     */
    public InspectionReport(int level, Date date, int msgnum, int declnum,
                            List problems, InspectionReporter.ProblemCounter problemCounter,
                            String datMlRawVersion,
                            boolean isDataInspectionInspectionPeriodSpecific,
                            boolean unitIdVerificationUsed,
                            InspectionReporter.DeclarationInfos declarationInfos,
                            String charset) {
        // Rules: level lies in 1..4, with the problem class constants used as the bounds. msgnum
        // and declnum are zero or more, so zero passes despite the message text. problemCounter
        // must not be null. date and problems fall back to defaults below, while datMlRawVersion,
        // declarationInfos and charset may stay null.
        super();
        Contract.verify(level >= InspectionProblem.INFO &&
                         level <= InspectionProblem.FATAL,
                         "Prüfstufe muss zwischen 1 und 4 sein.");
        Contract.verify(msgnum >= 0,
                         "Anzahl der Nachrichten muss eine positive Zahl sein.");
        Contract.verify(declnum >= 0,
                         "Anzahl der Meldungen muss eine positive Zahl sein.");
        Contract.verify(problemCounter != null,
                         "ProblemCounter muss angegeben werden.");

        // Initialisiere die privaten Membervaribablen
        this.level = level;

        // A missing date becomes the construction time, so toString never formats null.
        if (date != null) {
            this.date = date;
        } else {
            this.date = new Date();
        }

        this.msgnum = msgnum;
        this.declnum = declnum;

        if (problems != null) {
            this.problems = problems;
        } else {
            // Using an empty list in place of null lets every list method and toString iterate
            // without a null check.
            this.problems = new Vector();
        }

        this.problemCounter = problemCounter;
        this.datMlRawVersion = datMlRawVersion;

        this.isStatisticAndReferencePeriodSpecificInspection =
            isDataInspectionInspectionPeriodSpecific;
        this.unitIdVerificationUsed = unitIdVerificationUsed;

        this.declarationInfos = declarationInfos;
        
        this.charset = charset;
    }


    /**
     * Liefert das Prüfergebnis: Ist das Dokument fehlerfrei? Ein Dokument ist
     * fehlerfrei, wenn es keine fehlerhaften Meldungen enthält. Warnungen
     * widersprechen der Fehlerfreiheit nicht.
     * 
     * @return true/false
     */
    public boolean isOk() {
        // Only ERROR and FATAL problems make a report faulty, so any number of INFO or WARN
        // problems still yields true. A report without problems is ok.
        return getNumOfProblems(InspectionProblem.ERROR) + 
               getNumOfProblems(InspectionProblem.FATAL) == 0;
    }


    /**
     * Liefert die Prüfstufe zurück, bis zu welcher eine Datenprüfung
     * stattgefunden hat
     * 
     * @return Prüfstufe
     */
    public int getInspectionLevel() {
        return level;
    }


    /**
     * Liefert den Zeitpunkt der Prüfung.
     * 
     * @return Zeitpunkt der Prüfung
     */
    public Date getInspectionDate() {
        return date;
    }


    /**
     * Liefert die Anzahl der geprüften Messages.
     *
     * @return Anzahl der Nachrichten
     */
    public int getNumOfMessages() {
        return msgnum;
    }


    /**
     * Liefert die Anzahl der geprüften Meldungen im übergebenen Dokument
     * zurück.
     * 
     * @return Anzahl der Meldungen
     */
    public int getNumOfDeclarations() {
        return declnum;
    }


    /**
     * Liefert die Anzahl aller gefundenen Probleme zurück.
     * 
     * @return Anzahl aller Probleme
     */
    public int getNumOfProblems() {
        // -1 in all four positions means no restriction, so this is the total count.
        return getNumOfProblems(-1, -1, -1, -1);
    }


    /**
     * Liefert die Anzahl der Probleme zurück, welche eine bestimmte Klasse
     * besitzen.
     * Die Probleme können durch die Konstanten in der Klasse InspectionProblem
     * identifiziert werden.
     *
     * @param problemClass Klasse, mögliche Werte sind InspectionProblem.INFO, WARN,
     * ERROR oder FATAL.
     * @return Anzahl der Probleme zu einer bestimmten Klasse
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public int getNumOfProblems(int problemClass) {
        // Unlike getProblemList with four arguments, no range check happens here. An unknown class
        // is passed to the counter as given.
        return getNumOfProblems(-1, -1, -1, problemClass);
    }


    /**
     * Liefert alle Probleme des InspectionReports.
     *
     * @return Liste der gefundenen Probleme
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public List getProblemList() {
        // This is a read-only view of the stored list, not a copy.
        return Collections.unmodifiableList(problems);
    }


    /**
     * Liefert alle Probleme, welche zu einer bestimmten Problemklasse gehören
     * als Liste zurück.
     * Die Probleme können durch die Konstanten in der Klasse InspectionProblem
     * identifiziert werden.
     *
     * @param problemClass Klasse, mögliche Werte sind InspectionProblem.INFO,
     * WARN, ERROR oder FATAL
     * @return Liste der Probleme einer bestimmten Klasse
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public List getProblemList(int problemClass) {
        // problemClass is not validated, so a value outside 1..4 simply yields an empty list.
        Vector problemsOfClass = new Vector();
        for (int i = 0; i < problems.size(); i++) {
            InspectionProblem problem = (InspectionProblem) problems.get(i);
            if (problem.getProblemClass() == problemClass) {
                problemsOfClass.add(problem);
            }
        }
        return Collections.unmodifiableList(problemsOfClass);
    }


    /**
     * Liefert die DatML/RAW-Version der Datenübernahme zurück.
     *
     * @return DatML/RAW-Version
     */
    public String getDatMlRawVersion() {
        return datMlRawVersion;
    }
    
    /**
     * Liefert den Zeichensatz der Datenübernahme zurück.
     *
     * @return Zeichensatz
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Liefert zurück, ob eine UnitIdVerification durchgeführt wurde.
     *
     * @return boolean
     */
    public boolean unitIdVerificationUsed() {
        return unitIdVerificationUsed;
    }

    
    /**
     * Liefert die Anzahl der Probleme zum einem bestimmten Teil des
     * DatML-Dokuments.
     * Die Berücksichtigung der einzelnen Parameter ist dabei optional. Möchte
     * man die Anzahl aller aufgetretenen Probleme:
     * <ul>
     * <li> in einer bestimmten Nachricht</li>
     * <li> in einer bestimmten Meldung</li>
     * <li> in einer bestimmten Problemklasse</li>
     * <li> in einer bestimmten Prüfebene</li>
     * </ul>
     * wissen, so kann man mit Hilfe dieser Methoden diese Anzahl bestimmen.
     * Wird dabei ein Parameter nicht benötigt, so übergibt man als
     * Parameterwert die Konstante
     * <code>-1</code> ("irgendetwas").
     * 
     * @param msgId Position der Nachricht
     * @param declId Position der Meldung
     * @param testlevel Prüfebene
     * @param problemClass Klasse
     * @return Anzahl der aufgetretenen Probleme
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public int getNumOfProblems(int msgId, int declId, int testlevel,
                                 int problemClass) {
        return problemCounter.getProblemCount(msgId, declId, testlevel,
                                               problemClass);
    }


    /**
     * Liefert jene Probleme zurück, die als Parameter angegebene Kriterien
     * erfüllen.
     * Die Berücksichtigung der einzelnen Parameter ist dabei optional. Möchte
     * man die
     * Liste aller aufgetretenen Probleme:
     * <ul>
     * <li> in einer bestimmten Nachricht</li>
     * <li> in einer bestimmten Meldung</li>
     * <li> in einer bestimmten Problemklasse</li>
     * <li> in einer bestimmten Prüfebene</li>
     * </ul>
     * wissen, so kann man mit Hilfe dieser Methoden diese Liste erfragen.
     * Wird dabei ein Parameter nicht benötigt, so übergibt man als
     * Parameterwert die Konstante
     * <code>-1</code> ("irgendetwas"). Mit <code>msgId</code> bzw.
     * <code>declId</code> gleich <code>0</code> werden nur Probleme ohne
     * Nachrichten- bzw. Meldungsbezug geliefert. Ungültige Parameterwerte
     * werden über Contract zurückgewiesen.
     * 
     * @param msgId Position der Nachricht
     * @param declId Position der Meldung
     * @param testlevel Prüfebene
     * @param problemClass Klasse
     * @return Liste von Probleminstanzen
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public List getProblemList(int msgId, int declId, int testlevel, int problemClass) {
        // msgId must be -1 (any), 0 (no message reference) or a positive message number. declId is
        // only checked when msgId is positive, because otherwise it plays no role in the filter.
        Contract.verify(msgId >= 0 || msgId == -1,
                         "msgId muss >= 0 oder -1 sein.");
        if (msgId > 0) {
            Contract.verify(declId >= 0 || declId == -1,
                             "declId muss >= 0 oder -1 sein.");
        }
        // Both bounds match the values 1..4 used by Inspector and InspectionProblem.
        Contract.verify(
                         testlevel == -1 ||
                         (testlevel >= Inspector.LOWEST_INSPECTION_LEVEL && testlevel <= Inspector.HIGHEST_INSPECTION_LEVEL),
                         "Ungueltige Pruefstufe " + testlevel + ".");
        Contract.verify(
                         problemClass == -1 ||
                         (problemClass >= InspectionProblem.INFO && problemClass <= InspectionProblem.FATAL),
                         "Ungueltige Problemklasse " + problemClass + ".");
        // Starts with room for 100 entries and grows in steps of 100.
        List filteredProblems = new Vector(100, 100);

        for (Iterator it = problems.iterator(); it.hasNext();) {
            // Problembeschreibung holen
            InspectionProblem problem = ((InspectionProblem) it.next());

            // Prüfebene pr\u00fcfen
            boolean add = false;
            int checkTestLevel = problem.getTestLevel();
            // A problem is taken only if level, class and position all match. Each criterion given
            // as -1 matches everything.
            if (testlevel == -1 || testlevel == checkTestLevel) {

                // Problemklasse prüfen
                int checkProblemClass = problem.getProblemClass();
                if (problemClass == -1 || problemClass == checkProblemClass) {

                    // Nachricht / Meldung prüfen
                    if (msgId == -1) {
                        // With msgId -1 the position is ignored. With msgId 0 only problems whose
                        // message number is 0 are taken, and declId is ignored.
                        add = true;
                    } else if (msgId == 0) {
                        // Reine Nachrichtenfehler
                        if (problem.getPosition().getMessageID() == 0) {
                            add = true;
                        }
                    } else {
                        int checkMsgId = problem.getPosition().getMessageID();
                        if (msgId == checkMsgId) {
                            // Within a matching message, declId -1 takes all its problems, 0 only
                            // those without a declaration reference, and a positive value only
                            // that declaration. Example: msgId 2 with declId 0 returns the
                            // problems of message 2 whose declaration number is 0.
                            if (declId == -1) {
                                add = true;
                            } else if (declId == 0) {
                                int checkDeclId = problem.getPosition().getDeclarationID();
                                if (checkDeclId == 0) {
                                    add = true;
                                }
                            } else {
                                int checkDeclId = problem.getPosition().getDeclarationID();
                                if (declId == checkDeclId) {
                                    add = true;
                                }
                            }
                        }
                    }
                }
            }

            // Problem zur Ergebnisliste hinzufügen, wenn alles passt
            if (add == true) {
                filteredProblems.add(problem);
            }
        }

        return Collections.unmodifiableList(filteredProblems);
    }


    /**
     * Liefert zurück, ob für eine Meldung auf Datenprüfungsebene
     * geprüft wurde.
     *
     * @param msgId Position der Nachricht
     * @param declId Position der Meldung
     * @return <code>true</code> - die Meldung wurde auf mindestens Datenprüfebene geprüft,
     * <code>false</code> - die Meldung wurde auf keiner Datenprüfebene geprüft
     */
    public boolean isTestLevelDataInspection(int msgId, int declId){
        boolean result;
        // A per-declaration answer is given only if the inspection was period-specific and
        // declaration infos exist; an unknown msgId/declId pair then gives false. Otherwise the
        // report-wide level decides: true for level 4 (DATA_INSPECTION_LEVEL), false for 1 to 3.
        if (isStatisticAndReferencePeriodSpecificInspection &&
            declarationInfos != null) {
            InspectionReporter.DeclarationInfo declInfo =
                declarationInfos.getDeclarationInfo(msgId, declId);
            if (declInfo != null) {
                result = declInfo.isTestLevelDataInspection();
            } else {
                result = false;
            }
        } else {
            result = getInspectionLevel() >= Inspector.DATA_INSPECTION_LEVEL;
        }

        return result;
    }

    
    /**
     * Liefert zurück, ob für eine Meldung auf Datenprüfungsebene
     * ohne automatische Meldungsabweisung geprüft wurde.
     *
     * @param msgId Position der Nachricht
     * @param declId Position der Meldung
     * @return <code>true</code> - Die Meldung wurde ohne automatische Meldungsabweisung
     * geprüft.
     * <code>false</code> - Die Meldung wurde nicht ohne automatische Meldungsabweisung
     * geprüft.
     */
    public boolean isDataInspectionWithoutReportRejection(int msgId, int declId){
        boolean result;
        if (isStatisticAndReferencePeriodSpecificInspection &&
            declarationInfos != null) {
            InspectionReporter.DeclarationInfo declInfo =
                declarationInfos.getDeclarationInfo(msgId, declId);
            if (declInfo != null) {
                result =
                    declInfo.isTestLevelDataInspectionWithoutReportRejection();
            } else {
                result = false;
            }
        } else {
            // Without period-specific declaration infos there is no rejection-free data inspection
            // to report, so the answer is false.
            result = false;
        }

        return result;
    }


    /**
     * Liefert den Ressourceschlüssel der für die Datenprüfung auf Datenprüfungsebene
     * verwendeten Erhebungsbeschreibung.
     *
     * @param msgId Position der Nachricht
     * @param declId Position der Meldung
     * @return Ressourceschlüssel oder null, wenn für die Meldung keine Datenprüfung
     * durchgeführt wurde
     */
    public String getDataInspectionSDFResourceId(final int msgId,
                                                 final int declId){
        // Both positions must be positive here, which is stricter than getProblemList, since only
        // a concrete declaration carries these infos. The result is null when no infos exist or
        // the pair is unknown. The period-specific flag is not consulted.
        Contract.verify(msgId > 0,
                        "msgId muss > 0 sein.");
        Contract.verify(declId > 0,
                        "declId muss > 0 sein.");
        String result = null;
        if (declarationInfos != null) {
            InspectionReporter.DeclarationInfo declInfo =
                declarationInfos.getDeclarationInfo(msgId, declId);
            if (declInfo != null) {
                result =
                    declInfo.getDataInspectionSDFResourceId();
            }
        }

        return result;
    }


    /**
     * Liefert den im Dokument übertragenen Hinweis
     * auf Korrektur des Meldungsinhalts auf Seiten des Zulieferers.
     *
     * @param msgId Position der Nachricht
     * @param declId Position der Meldung
     * @return Hinweis auf Korrektur des Meldungsinhalts
     *         oder null,
     *         wenn auf Seiten des Zulieferers
     *         keine Korrektur erforderlich ist
     */
    public String getCollectorCorrection(final int msgId, final int declId){
        // Same preconditions and null cases as getDataInspectionSDFResourceId.
        Contract.verify(msgId > 0,
                        "msgId muss > 0 sein.");
        Contract.verify(declId > 0,
                        "declId muss > 0 sein.");
        String result = null;
        if (declarationInfos != null) {
            InspectionReporter.DeclarationInfo declInfo =
                declarationInfos.getDeclarationInfo(msgId, declId);
            if (declInfo != null) {
                result =
                    declInfo.getCollectorCorrection();
            }
        }

        return result;
    }
    
    /**
     * Liefert eine menschen lesbare Beschreibung des InspectionReports zurück.
     *
     * @return String-Beschreibung des InspectionReports
     */
    public String toString() {

        String lineSeparator = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();
        buffer.append("Prüfstufe:                      ")
              .append(this.level)
              .append(lineSeparator);

        // Prints day.month.year with 24-hour time. A new formatter per call means no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter =
            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        buffer.append("Zeitpunkt der Erstellung:       ")
              .append(formatter.format(this.date))
              .append(lineSeparator)
              .append("Prüfergebnis:                   ");

        if (isOk()) {
            buffer.append("ok");
        } else {
            buffer.append("fehlerhaft");
        }

        // datMlRawVersion and charset print as "null" when not given.
        buffer.append(lineSeparator).append("DatML/RAW-Version:              ");
        buffer.append(this.datMlRawVersion);
        buffer.append(lineSeparator).append("Zeichensatz:                    ");
        buffer.append(this.charset);
        // The total here comes from problemCounter, while the listing below walks problems.
        buffer.append(lineSeparator)
              .append("Anzahl der Nachrichten:         ")
              .append(msgnum)
              .append(lineSeparator)
              .append("Anzahl der Meldungen:           ")
              .append(declnum)
              .append(lineSeparator)
              .append("Anzahl der gefundenen Probleme: ")
              .append(getNumOfProblems());

        // The problem list section, with a dashed line after each entry, appears only if at least
        // one problem was stored.
        if (problems.size() > 0) {
            buffer.append(lineSeparator)
                  .append(lineSeparator).
                  append("Problemliste:")
                  .append(lineSeparator)
                  .append("--------------------------------------------------------");

            for (int i = 0; i < problems.size(); i++) {
                InspectionProblem problem = (InspectionProblem) problems.get(i);
                buffer.append(lineSeparator)
                      .append(problem)
                      .append(lineSeparator)
                      .append("--------------------------------------------------------");
            }
        }

        return buffer.toString();
    }
}
