package de.quasavik.core.csvinspector;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.csvinspector.CsvInspectionProblem.ProblemClass;
import de.quasavik.core.csvinspector.CsvInspectionReporter.DeclarationInfos;
import de.quasavik.core.csvinspector.CsvInspectionReporter.ProblemCounter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Liefert die Zusammenfassung der Prüfung und die Liste der Probleme.
 *
 * Ein CsvInspectionReport wird mit dem {@link de.quasavik.core.csvinspector.CsvInspectionReporter} erzeugt.
 *
 * Die Liste der gefundenen Probleme ist begrenzt:
 * - Es werden maximal 100 Probleme je Meldung und Problemklasse
 *   dokumentiert.
 * - Es werden maximal 10.000 Probleme insgesamt dokumentiert.
 */
public class CsvInspectionReport {
  private final Date date;
  private final List<CsvInspectionProblem> problems;
  private final ProblemCounter problemCounter;
  private final boolean dataInspectionUsed;
  private final boolean dataInspectionWithoutReportRejection;
  private final boolean unitIdVerificationUsed;
  private final int declnum;
  private final DeclarationInfos declarationInfos;

  /**
   * Erzeugt einen neuen CsvInspectionReport.
   *
   * @param date
   *          Zeitpunkt der Erstellung des Protokolls.
   * @param problems
   *          Liste der Probleme.
   * @param problemCounter
   *          Statistik
   * @param dataInspectionUsed
   *          <code>true</code> - Online-Pruefung ausgefuehrt.
   * @param dataInspectionWithoutReportRejection
   *          <code>true</code> - Online-Prüfung ausgefuehrt, fehlerhafte Online-Daten auch uebermittelbar.
   * @param unitIdVerificationUsed
   *          <code>true</code> - Einheitennummern-Verifikation ausgefuehrt.
   * @param declnum
   *          Anzahl der Meldungen.
   * @param declarationInfos
   *          Informationen zu den einzelnen Meldungen.
   *
   * @throws ContractException
   *          falls der problemCounter == <code>null</code> ist.
   */
  public CsvInspectionReport(Date date, List<CsvInspectionProblem> problems, ProblemCounter problemCounter,
                                 boolean dataInspectionUsed, boolean dataInspectionWithoutReportRejection, boolean unitIdVerificationUsed, int declnum, DeclarationInfos declarationInfos) {
    // All counting methods delegate to the counter, so a report without one could not answer them.
    Contract.verify(problemCounter != null, "ProblemCounter muss angegeben werden.");

    // Without a given date, the report's own construction time is used as the inspection time.
    if (date != null)
      this.date = date;
    else
      this.date = new Date();

    // A given list is kept by reference, not copied. Problems the reporter adds later still appear
    // in this report.
    if (problems != null)
      this.problems = problems;
    else
      this.problems = new ArrayList<CsvInspectionProblem>(0);

    this.problemCounter = problemCounter;

    this.dataInspectionUsed = dataInspectionUsed;
    this.dataInspectionWithoutReportRejection = dataInspectionWithoutReportRejection;

    this.unitIdVerificationUsed = unitIdVerificationUsed;

    this.declnum = declnum;
    this.declarationInfos = declarationInfos;
  }

  /**
   * Liefert <code>true</code>, falls keine Fehler erkannt wurden.
   *
   * Der Status ist nur dann "OK", wenn keine Probleme vom Typ {@link ProblemClass}.ERROR
   * oder {@link ProblemClass}.FATAL existieren.
   *
   * Warnungen und Hinweise nehmen keinen Einfluss auf diesen Status.
   *
   * @return OK-Flag
   */
  public boolean isOk() {
    // Counts come from the counter, not from the stored list. Problems dropped by the list limits
    // still make the result "fehlerhaft".
    return (this.getNumOfProblems(ProblemClass.ERROR) + this.getNumOfProblems(ProblemClass.FATAL)) == 0;
  }

  /**
   * Liefert Datum und Uhrzeit, zu der die Prüfung ausgeführt wurde.
   *
   * @return Zeitpunkt der Inspektion
   */
  public Date getInspectionDate() {
    return date;
  }

  /**
   * Liefert die Anzahl der Meldungen.
   *
   * @return Anzahl der Meldungen
   */
  public int getNumOfDeclarations() {
    return declnum;
  }

  /**
   * Liefert die Gesamtanzahl der Probleme.
   *
   * Bei dieser Zählung werden die Probleme in jeder Problemklasse mitgezählt.
   *
   * @return Anzahl der Probleme
   */
  public int getNumOfProblems() {
    // -1 stands for all declarations, including problems stored without a declaration number.
    return problemCounter.getProblemCount(-1, null);
  }

  /**
   * Liefert die Gesamtanzahl der Probleme in der übergebenen Problemklasse.
   *
   * @return Anzahl der Probleme in der Problemklasse.
   */
  public int getNumOfProblems(ProblemClass problemClass) {
    return problemCounter.getProblemCount(-1, problemClass);
  }

  /**
   * Liefert die Anzahl der Probleme in der Meldung mit der
   * übergebenen Meldungsnummer.
   *
   * Bei dieser Zählung werden die Probleme in jeder Problemklasse mitgezählt.
   *
   * @param  declno
   *         Meldungsnummer, die bei 1 beginnt.
   *
   * @return Anzahl der Probleme in der Meldung
   */
  public int getNumOfProblems(int declno) {
    return problemCounter.getProblemCount(declno, null);
  }

  /**
   * Liefert die Anzahl der Probleme in der Meldung mit der
   * übergebenen Meldungsnummer.
   *
   * @param  declno
   *         Meldungsnummer, die bei 1 beginnt.
   * @param  problemClass
   *         Problemklasse, deren Probleme gezählt werden sollen.
   *         Achtung: Wird für problemClass <code>null</code> übergeben,
   *         dann erhält man die Anzahl aller Probleme, wie bei {@link #getNumOfProblems(int)}.
   *
   * @return Anzahl der Probleme in der Meldung
   */
  public int getNumOfProblems(int declno, ProblemClass problemClass) {
    return problemCounter.getProblemCount(declno, problemClass);
  }

  /**
   * Liefert die Liste aller Probleme.
   *
   * Die Probleme werden nicht nach Meldungen sortiert, sondern in der Reihenfolge ihres Auftretens gelistet.
   *
   * @return Liste der Probleme
   */
  public List<CsvInspectionProblem> getProblemList() {
    // This is a read-only view, not a snapshot. It reflects later additions to the underlying
    // list.
    return Collections.unmodifiableList(problems);
  }

  /**
   * Liefert die Liste aller Probleme einer Problemklasse.
   *
   * Die Probleme werden nicht nach Meldungen sortiert, sondern in der Reihenfolge ihres Auftretens gelistet.
   *
   * @return Liste der Probleme einer Problemklasse
   */
  public List<CsvInspectionProblem> getProblemList(ProblemClass problemClass) {
    // Only the stored, limited list is filtered. The size can therefore be smaller than
    // getNumOfProblems(problemClass). A null class yields an empty list because every problem has
    // a class.
    List<CsvInspectionProblem> problemsOfClass = new ArrayList<CsvInspectionProblem>();
    for (CsvInspectionProblem problem : problems) {
      if (problem.getProblemClass() == problemClass) {
        problemsOfClass.add(problem);
      }
    }

    return Collections.unmodifiableList(problemsOfClass);
  }

  /**
   * Liefert <code>true</code>, falls die Online-Prüfung durchgeführt wurde.
   */
  public boolean isDataInspectionUsed() {
    return dataInspectionUsed;
  }

  /**
   * Liefert <code>true</code>, falls fehlerhafte Online-Daten auch übermittelbar sind.
   *
   * In dem Fall, daß dataInspectionIsActive true liefert, wird ermittelt, ob auch bei Fehlern
   * in der Online-Prüfung eine Übermittlung möglich sein darf oder nicht.
   *
   * @return <code>true</code> - Fehlerhafte Online-Daten auch übermittelbar.
   */
  public boolean isDataInspectionWithoutReportRejection() {
    return dataInspectionWithoutReportRejection;
  }

  /**
   * Liefert <code>true</code>, falls die Einheitennummern-Verifikation ausgeführt wurde.
   *
   * @return <code>true</code> - Einheitennummern-Verifikation wurde ausgeführt.
   */
  public boolean isUnitIdVerificationUsed() {
    return unitIdVerificationUsed;
  }

  /**
   * Liefert <code>true</code>, falls mind. die Einheitennummer einer Meldung als nicht
   * korrekt verifiziert wurde.<br>
   * Die Anmerkungen "korrektur wurde ausgeführt", "nicht korrekt verifiziert" beziehen sich
   * auf das Resultat {@link de.quasavik.core.inspector.UnitIDVerifierResult}.
   */
  public boolean isInvalidUnitId() {
    boolean result = false;

    // Only declarations 1 to declnum are examined. With declnum 0 the result is false, and infos
    // registered for numbers above declnum are ignored.
    for (int decl = 1; decl <= declnum; decl++) {
      // Returns null for declaration numbers that never received an info.
      CsvInspectionReporter.DeclarationInfo declInfo = this.declarationInfos.getDeclarationInfo(decl);
      if ((declInfo != null) && (declInfo.isInvalidUnitId() == true)) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * Liefert <code>true</code>, falls die Einheitennummer einer Meldung als nicht
   * korrekt verifiziert wurde.<br>
   * Die Anmerkungen "korrektur wurde ausgeführt", "nicht korrekt verifiziert" beziehen sich
   * auf das Resultat {@link de.quasavik.core.inspector.UnitIDVerifierResult}.
   *
   * @param declno
   *          Meldungsnummer.
   * @throws ContractException falls der declno &lt; 1 ist.
   */
  public boolean isInvalidUnitId(int declno) {
    boolean result;

    // A declno below 1 throws a ContractException. A number without an info counts as valid.
    CsvInspectionReporter.DeclarationInfo declInfo = this.declarationInfos.getDeclarationInfo(declno);
    if (declInfo != null) {
      result = declInfo.isInvalidUnitId();
    }
    else {
      result = false;
    }

    return result;
  }


  /**
   * Liefert <code>true</code>, falls mind. für eine Meldung eine Korrektur-ID vergeben wurde.
   *
   * @return <code>true</code> hat mind. eine Meldung eine Korrektur-ID.
   */
  public boolean containsCollectorCorrections() {
    boolean result = false;

    for (int decl = 1; decl <= declnum; decl++) {
      CsvInspectionReporter.DeclarationInfo declInfo = this.declarationInfos.getDeclarationInfo(decl);
      // An empty correction ID counts as no correction.
      if ((declInfo != null) && (declInfo.getCollectorCorrection() != null) && (declInfo.getCollectorCorrection().length() > 0)) {
        result = true;
        break;
      }
    }

    return result;
  }

  /**
   * Liefert die Korrektur-ID, wenn für alle Meldungen dieselbe Korrektur-ID verwendet wurde.<br>
   * Sonst, oder wenn keine Korrektur-ID vergeben wurde, <code>null</code>.
   *
   * @return Korrektur-ID.
   */
  public String getCollectorCorrection() {
    String result = null;

    // With declnum 0 the loop does not run and null is returned.
    for (int decl = 1; decl <= declnum; decl++) {
      CsvInspectionReporter.DeclarationInfo declInfo = this.declarationInfos.getDeclarationInfo(decl);
      String collectorCorrection = (declInfo != null) ? declInfo.getCollectorCorrection() : null;

      // The first declaration sets the reference value that every later declaration must match.
      if (decl == 1) {
        result = (declInfo != null) ? declInfo.getCollectorCorrection() : null;
      }
      else {
        // Any difference ends the search with null. A missing info and a null ID both count as
        // null. Example: "A","A","A" gives "A", while "A",null,"A" gives null. If all are null,
        // the result is null as well.
        if (((result == null) && (collectorCorrection != null)) ||
            ((result != null) && (collectorCorrection == null)) ||
            (((result != null) && (collectorCorrection != null)) && (result.equals(collectorCorrection) == false))) {
          result = null;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Liefert <code>null</code>, falls keine Korrektur-ID an die Meldung angehängt wurde,
   * sonst eben diese.
   *
   * @param declno
   *          Meldungsnummer.
   * @throws ContractException falls der declno &lt; 1 ist.
   */
  public String getCollectorCorrection(int declno) {
    String result;

    CsvInspectionReporter.DeclarationInfo declInfo = this.declarationInfos.getDeclarationInfo(declno);
    if (declInfo != null) {
      result = declInfo.getCollectorCorrection();
    }
    else {
      result = null;
    }

    return result;
  }

  /**
   * Erzeugt einen String, der die Prüfungsergebnisse beschreibt.
   *
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    String lineSeparator = System.getProperty("line.separator");

    StringBuffer buffer = new StringBuffer();
    // The time is formatted in the JVM's default time zone.
    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    buffer.append("Zeitpunkt der Erstellung:       ").append(formatter.format(date));
    buffer.append(lineSeparator);
    buffer.append("Pr\u00fcfergebnis:                   ");
    if (isOk()) {
      buffer.append("ok");
    }
    else {
      buffer.append("fehlerhaft");
    }
    buffer.append(lineSeparator);
    // This is the counted total, which can exceed the number of problems listed below.
    buffer.append("Anzahl der gefundenen Probleme: ").append(this.getNumOfProblems());

    // The list section appears only when at least one problem was actually stored.
    if (problems.size() > 0) {
      buffer.append(lineSeparator);
      buffer.append(lineSeparator);
      buffer.append("Problemliste:");
      buffer.append(lineSeparator);
      buffer.append("--------------------------------------------------------");

      for (int i = 0; i < problems.size(); i++) {
        CsvInspectionProblem problem = problems.get(i);
        buffer.append(lineSeparator);
        buffer.append(problem);
        buffer.append(lineSeparator);
        buffer.append("--------------------------------------------------------");
      }
    }

    return buffer.toString();
  }
}
