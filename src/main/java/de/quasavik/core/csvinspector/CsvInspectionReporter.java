package de.quasavik.core.csvinspector;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.csvinspector.CsvInspectionProblem.ProblemClass;
import de.quasavik.core.csvinspector.CsvInspectionProblem.ProblemType;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Erstellt einen Prüfbericht über die aufgetretenen Probleme.
 */
public class CsvInspectionReporter {
  /** Maximale Anzahl der Probleme je Meldung und Problemklasse, die dokumentiert werden. */
  protected static final int MAX_PROBLEMS_DECLARATION_PER_PROBLEM_CLASS = 100;

  /** Maximale Anzahl der Probleme insgesamt, die dokumentiert werden. */
  protected static final int MAX_PROBLEMS_TOTAL = 10000;

  private Date date = null;
  private InspectionProblemList problemList = new InspectionProblemList();
  private ProblemCounter problemCounter = new ProblemCounter();
  /**
   * Until the setters are called, the report states that online inspection was active, that faulty
   * data is still transmittable, and that unit IDs were not verified.
   */
  private boolean dataInspectionActive = true;
  private boolean dataInspectionWithoutReportRejection = true;
  private boolean unitIdVerificationActive = false;
  /**
   * The counters stay 0 until nextDeclaration or nextRecord is called. A problem built from them
   * before that is rejected by the CsvInspectionProblem constructor.
   */
  private int declnum = 0;
  private int recno = 0;
  private DeclarationInfos declarationInfos = new DeclarationInfos();

  /**
   * Legt den Zeitpunkt der Inspektion fest.
   *
   * @param date
   *          Zeitpunkt der Inspektion.
   */
  public void setDate(Date date) {
    this.date = date;
  }

  /**
   * Legt fest, ob online geprüft wurde.
   *
   * @param dataInspectionActive
   *          <code>true</code> - Es wurde online geprüft.
   */
  public void setDataInspectionActive(boolean dataInspectionActive) {
    this.dataInspectionActive = dataInspectionActive;
  }

  /**
   * Legt den Online-Prüfungsmodus fest.
   *
   * In dem Fall, daß dataInspectionIsActive true liefert, wird ermittelt, ob auch bei Fehlern
   * in der Online-Prüfung eine Übermittlung möglich sein darf oder nicht.
   *
   * @param dataInspectionWithoutReportRejection
   *          <code>true</code> - Onlineprüfungsfehler auch übermittelbar.
   */
  public void setDataInspectionWithoutReportRejection(boolean dataInspectionWithoutReportRejection) {
    this.dataInspectionWithoutReportRejection = dataInspectionWithoutReportRejection;
  }

  /**
   * Legt fest, ob Einheitennummern-Verifikation verwendet wurde.
   *
   * @param unitIdVerificationActive
   *          <code>true</code> - Es wurde eine Einheitennummern-Verifikation ausgeführt.
   */
  public void setUnitIdVerificationActive(boolean unitIdVerificationActive) {
    this.unitIdVerificationActive = unitIdVerificationActive;
  }

  /**
   * Legt die Korrektur-ID für die übergebene Meldung fest.
   *
   * @param declno
   *          Meldungsnummer.
   * @param collectorCorrection
   *          Korrektur-ID.
   * @throws ContractException falls der declno &lt; 1 ist.
   */
  public void setCollectorCorrection(int declno, String collectorCorrection) {
    // Creates the info on demand. A number above the current declaration count is accepted, but
    // the report only reads infos up to that count.
    DeclarationInfo declInfo = declarationInfos.getAndCreateDeclarationInfo(declno);
    declInfo.setCollectorCorrection(collectorCorrection);
  }

  /**
   * Signalisiert einen Wechsel zu einer neuen Meldung.
   *
   * Die Zählung beginnt mit 1.
   * nextDeclaration() muss vor dem Auswerten der ersten Meldung aufgerufen werden.
   */
  public void nextDeclaration() {
    declnum++;
    // Resets the record number so that the first nextRecord of the new declaration yields 1.
    recno = 0;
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
   * Liefert die Meldungsnummer beginnend bei 1.
   *
   * @return Meldungsnummer
   */
  public int getDeclarationNo() {
    return declnum;
  }

  /**
   * Signalisiert einen Wechsel zu einem neuen Satz.
   *
   * Die Zählung der Sätze beginnt mit 1.
   * nextRecord muss vor dem Auswerten des ersten Satzes aufgerufen werden.
   */
  public void nextRecord() {
    recno++;
  }

  /**
   * Liefert die Satznummer beginnend bei 1.
   *
   * @return Satznummer
   */
  public int getRecordNo() {
    return recno;
  }

  /**
   * Tragt das Problem in den Problemspeicher ein.
   *
   * Das Protokollieren eines FATAL-Probleme loest eine Ausnahme aus.
   *
   * @param  problem
   *           Beschreibt ein Problem.
   *
   * @throws FatalException
   *           falls die Problemklasse von problem FATAL ist.
   */
  public void addProblem(CsvInspectionProblem problem) {
    // The list must see the problem before the counter does, because its limit check reads the
    // current count. Example: with 99 problems already counted, the 100th is still stored; if the
    // order were swapped, only 99 would be kept.
    problemList.addProblem(problem);
    problemCounter.addProblem(problem);

    // A unit-ID problem without a declaration number (-1) throws a ContractException here, after
    // the problem has already been listed and counted.
    if (problem.getProblemType() == ProblemType.INVALID_UNIT_ID) {
      DeclarationInfo declInfo = declarationInfos.getAndCreateDeclarationInfo(problem.getDeclarationNo());
      declInfo.setInvalidUnitId(true);
    }

    // The problem is recorded before the exception, so a report built afterwards contains it and
    // isOk returns false.
    if (problem.getProblemClass() == ProblemClass.FATAL) {
      throw new FatalException();
    }
  }

  /**
   * Baut ein CsvInspectionReport zusammen.
   *
   * @return Prüfergebnis
   */
  public CsvInspectionReport getReport() {
    // The report shares the list, counter and declaration infos with this reporter. Problems added
    // afterwards also change reports already returned.
    return new CsvInspectionReport(date, problemList.getProblemList(), problemCounter, dataInspectionActive, dataInspectionWithoutReportRejection, unitIdVerificationActive, declnum, declarationInfos);
  }

  /**
   * Liefert den Problemzähler.
   *
   * @return Problemzähler
   */
  protected ProblemCounter getProblemCounter() {
    return problemCounter;
  }

  /**
   * Liefert die Problemliste.
   *
   * @return Problemliste
   */
  protected InspectionProblemList getProblemList() {
    return problemList;
  }

  /**
   * Problemliste eines CsvInspectionReporters.
   *
   * Es werden maximal MAX_PROBLEMS_DECLARATION_PER_PROBLEM_CLASS je Meldungsnummer pro Problemklasse und
   * maximal MAX_PROBLEMS_TOTAL insgesamt aufgenommen, um den Speicherbedarf überschaubar zu halten.
   * Der Problemzähler des CsvInspectionReporters liefert die Zahl der bereits
   * aufgetretenen Probleme.
   */
  protected class InspectionProblemList {
    /**
     * Insertion order is kept, so reports list problems in the order they occurred.
     */
    private List<CsvInspectionProblem> problems = new LinkedList<CsvInspectionProblem>();

    public InspectionProblemList() {
    }

    /**
     * Tragt das Problem in die Problemliste ein.
     * <p>
     * Das Problem wird nicht in die Problemliste aufgenommen, wenn die Anzahl fuer die
     * Kombination Meldungsnummer/Problemklasse 100 bereits erreicht worden ist.
     * Das Problem wird ebenfalls nicht in die Problemliste aufgenommen,
     * wenn die Anzahl von insgesamt 10000 Problemen bereits erreicht ist.
     *
     * @param problem
     *            Problem
     */
    public void addProblem(CsvInspectionProblem problem) {
      int declno = problem.getDeclarationNo();
      CsvInspectionProblem.ProblemClass problemClass = problem.getProblemClass();

      // For declno -1 the counter returns the total of this class over all declarations. Problems
      // without a declaration number are therefore dropped once 100 problems of that class exist
      // in total.
      int problemCount = problemCounter.getProblemCount(declno, problemClass);
      if (problemCount >= MAX_PROBLEMS_DECLARATION_PER_PROBLEM_CLASS) {
        return;
      }

      // The total limit applies on top of the per-declaration limit. Once 10000 entries are
      // stored, further problems are only counted.
      boolean isSpaceInList = problems.size() < MAX_PROBLEMS_TOTAL;
      if (isSpaceInList == false) {
        return;
      }

      problems.add(problem);
    }

    /**
     * Liefert die Liste der Fehler.
     *
     * @return erzeugtes Prüfprotokoll.
     */
    public List<CsvInspectionProblem> getProblemList() {
      return problems;
    }
  }

  /**
   * Liefert auf Anfrage Informationen über Meldungen.
   */
  public static class DeclarationInfos {
    /**
     * Index i holds the info for declaration i+1. The vector starts with room for 100 entries and
     * grows by 100 at a time.
     */
    private final Vector<DeclarationInfo> declarationList = new Vector<DeclarationInfo>(100, 100);

    private DeclarationInfos() {
    }

    /**
     * Liefert ein Objekt, das detaillierte Informationen über eine bestimmte
     * Meldung bereit hält, z.B. hat sie eine ungültige Einheitennummer.
     *
     * @param  declno
     *         Meldungsnummer, die bei 1 beginnt.
     *
     * @return Meldungsinfo, null, wenn es keine Information gibt.
     *
     * @throws ContractException falls der declno &lt; 1 ist.
     */
    public DeclarationInfo getDeclarationInfo(int declno) {
      DeclarationInfo result = null;

      Contract.verify(declno > 0, "declno muss > 0 sein.");

      int declIdx = declno-1;
      // Numbers beyond the current size yield null instead of an exception.
      if (declIdx < declarationList.size()) {
        result = declarationList.elementAt(declIdx);
      }

      return result;
    }

    /** Liefert oder erzeugt bei Bedarf ein DeclarationInfo.
     *
     * @param  declno
     *         Meldungsnummer, die bei 1 beginnt.
     *
     * @return Info über eine Meldung.
     *
     * @throws ContractException falls der declno &lt; 1 ist.
     */
    private DeclarationInfo getAndCreateDeclarationInfo(int declno) {
      Contract.verify(declno > 0, "declno muss > 0 sein.");

      int declIdx = declno-1;
      DeclarationInfo declInfo = null;

      // Meldungsinfo holen
      if (declIdx < declarationList.size()) {
        declInfo = declarationList.elementAt(declIdx);
      }
      // Falls das erste Vorkommen, dann erzeugen
      if (declInfo == null) {
        declInfo = new DeclarationInfo();

        // Resize darf nur ausgefuehrt werden, wenn notwendig.
        if (declIdx >= declarationList.size()) {
          // setSize pads the gaps with null. Example: with size 2 and declno 5, the size becomes
          // 5, indices 2 and 3 stay null, and index 4 is set. The guard is needed because calling
          // setSize for a null slot inside the list would shrink it and drop later entries.
          declarationList.setSize(declno);
        }
        declarationList.setElementAt(declInfo, declIdx);
      }

      return declInfo;
    }
  }

  /**
   * Hält einen Zähler für die Anzahl von Problemen, die zu einer
   * bestimmten Problemklasse gefunden wurden.
   */
  private static class Counter {
    private int counter = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      return String.valueOf(counter);
    }
  }

  /**
   * Hält alle Zähler, die die Probleme aller Meldungen enthalten.
   *
   * Für jede Meldungsnummer kümmert sich ein Map um die Zähler.
   */
  public static class ProblemCounter {
    /**
     * Maps are created on first use per declaration number and class. Problems without a
     * declaration number are counted under the key -1.
     */
    private Map<Integer, Map<ProblemClass, Counter> > declarationMap = new HashMap<Integer, Map<ProblemClass, Counter> >();

    private ProblemCounter() {
    }

    /**
     * Tragt das Problem in die interne Zaehlstatistik ein.
     *
     * @param problem
     *            Problem
     */
    public void addProblem(CsvInspectionProblem problem) {
      int declno = problem.getDeclarationNo();

      Map<ProblemClass, Counter> problemMap = declarationMap.get(declno);
      if (problemMap == null) {
        problemMap = new HashMap<ProblemClass, Counter>();
        declarationMap.put(declno, problemMap);
      }

      Counter counter = problemMap.get(problem.getProblemClass());
      if (counter == null) {
        counter = new Counter();
        problemMap.put(problem.getProblemClass(), counter);
      }

      // Every problem is counted, whether or not the list stored it.
      counter.counter++;
    }

    /**
     * Liefert die Anzahl der Ereignisse in der Meldung mit der
     * uebergebenen Meldungsnummer.
     *
     * Bei dieser Zaehlung werden alle Ereignisse mitgezaehlt auch wenn sie nicht dokumentiert werden.
     *
     * @param  declno
     *         Meldungsnummer, die bei 1 beginnt. Bei declno == -1 wird die Gesamtzahl zurückgegeben.
     * @param  problemClass
     *         Problemklasse; bei <code>null</code> werden alle Problemklassen gezählt.
     *
     * @return Anzahl der Ereignisse bzw. Gesamtzahl bei -1.
     */
    public int getProblemCount(int declno, ProblemClass problemClass) {
      int count = 0;

      // -1 is not looked up as a key; it sums all keys, including the one for problems without a
      // declaration number. That group alone cannot be queried.
      if (declno == -1) {
        Iterator<Map<ProblemClass, Counter>> declnoIter = declarationMap.values().iterator();
        while(declnoIter.hasNext()) {
          Map<ProblemClass, Counter> problemMap = declnoIter.next();

          if (problemClass == null) {
            for (Counter counter : problemMap.values()) {
              count += counter.counter;
            }
          }
          else {
            Counter counter = problemMap.get(problemClass);
            if (counter != null) {
              count += counter.counter;
            }
          }
        }
      }
      else {
        Map<ProblemClass, Counter> problemMap = declarationMap.get(declno);

        // Declarations without problems yield 0.
        if (problemMap != null) {
          if (problemClass == null) {
            for (Counter counter : problemMap.values()) {
              count += counter.counter;
            }
          }
          else {
            Counter counter = problemMap.get(problemClass);
            if (counter != null) {
              count += counter.counter;
            }
          }
        }
      }

      return count;
    }
  }

  /**
   * Informationen über eine Meldung.
   */
  public static class DeclarationInfo {
    private boolean invalidUnitId = false;
    private String collectorCorrection = null;

    /**
     * Liefert <code>true</code>, falls die Einheitennummer dieser Meldung als nicht
     * korrekt verifiziert wurde.<br>
     * Die Anmerkungen "korrektur wurde ausgeführt", "nicht korrekt verifiziert" beziehen sich
     * auf das Resultat {@link de.quasavik.core.inspector.UnitIDVerifierResult}.
     */
    public boolean isInvalidUnitId() {
      return invalidUnitId;
    }

    /**
     * Markiert, ob die Einheitennummer dieser Meldung als nicht
     * korrekt verifiziert wurde.<br>
     * Die Anmerkungen "korrektur wurde ausgeführt", "nicht korrekt verifiziert" beziehen sich
     * auf das Resultat {@link de.quasavik.core.inspector.UnitIDVerifierResult}.
     */
    public void setInvalidUnitId(boolean invalidUnitId) {
      this.invalidUnitId = invalidUnitId;
    }

    /**
     * Liefert <code>null</code>, falls keine Korrektur-ID vergeben wurde.
     *
     * @return Korrektur-ID
     */
    public String getCollectorCorrection() {
      return collectorCorrection;
    }

    /**
     * Legt die Korrektur-ID für die Meldung fest.
     *
     * @param collectorCorrection
     *          Korrektur-ID.
     */
    public void setCollectorCorrection(String collectorCorrection) {
      this.collectorCorrection = collectorCorrection;
    }

    /**
     * Baut die Infos als String zusammen.
     */
    @Override
    public String toString() {
      StringBuffer result = new StringBuffer();

      result.append("InvalUnitId: ").append(invalidUnitId);
      result.append(", CollCorr: ").append(collectorCorrection);

      return result.toString();
    }
  }

} // Ende von CsvInspectionReporter
