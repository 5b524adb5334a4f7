package de.quasavik.core.csvinspector;

import de.quasavik.core.connect.util.Contract;

/**
 * Beschreibt ein Problem in SDF-Daten.
 */
public class CsvInspectionProblem {
  /**
   * Art des Problems.
   *
   * Kommentare des jeweiligen Typs:
   * 
   * SDF_FORMAT_ERROR              Fehlendes oder fehlerhaftes SDF-Format.
   * UNSUPPORTED_CONDITION_FORMAT  Fehlerhafte oder in dieser Prüfung nicht unterstützte Bedingungsformatierung. Text hinter ':' ist fehlerhaft.
   * ILLEGAL_HELP_FEATURE          Unerwartetes Hilfsmerkmal.
   * INVALID_REQUIRED_HELP_FEATURE_VALUE Pflichtangabe nicht korrekt ausgefuellt.
   * INVALID_OPTIONAL_HELP_FEATURE_VALUE Freiwillige Angabe nicht korrekt ausgefuellt.
   * MISSING_HELP_FEATURE          Fehlendes Hilfsmerkmale.
   * MISSING_CONDITIONAL_HELP_FEATURE Fehlendes Hilfsmerkmal, da bestimmte Bedingung erfuellt ist.
   * ILLEGAL_CONDITIONAL_HELP_FEATURE Unerwartetes Hilfsmerkmal, da bestimmte Bedingung nicht erfuellt ist.
   * ILLEGAL_FEATURE               Unerwartete Erhebungsmerkmal.
   * ILLEGAL_FEATURE_GROUP         Unerwartete Erhebungsmerkmalsgruppe.
   * INVALID_REQUIRED_FEATURE_VALUE Pflichtangabe nicht korrekt ausgefuellt.
   * INVALID_OPTIONAL_FEATURE_VALUE Freiwillige Angabe nicht korrekt ausgefuellt.
   * MISSING_FEATURE               Fehlendes Erhebungsmerkmal.
   * MISSING_CONDITIONAL_FEATURE   Fehlendes Erhebungsmerkmal, da bestimmte Bedingung erfuellt ist.
   * ILLEGAL_CONDITIONAL_FEATURE   Unerwartetes Erhebungsmerkmal, da bestimmte Bedingung nicht erfuellt ist.
   * INVALID_RECORD                Satz verstoesst gegen SDF-Format.
   * INVALID_NUMBER_OF_RECORDS     Erhebungsmerkmal transportiert die Anzahl Sätze und diese stimmt nicht.
   * NO_RECORDS                    Keine Erhebungsmerkmale.
   * INVALID_NUMBER_OF_FEATURE_GROUPS Erhebungsmerkmal transportiert die Anzahl Erhebungsmerkmalsgruppen und diese stimmt nicht.
   * MISSING_INDEX_FEATURE         Indexmerkmal fehlt.
   * INVALID_INDEX_FEATURE         Fehlende oder fehlerhafte Indexangabe.
   * DUPLICATE_INDEX_FEATURE       Indexierung nicht aufsteigend sortiert oder mit gleichen Merkmalen.
   * MISSING_FEATURE_GROUP         Fehlende Erhebungsmerkmalsgruppe.
   * MISSING_CONDITIONAL_FEATURE_GROUP Fehlende Erhebungsmerkmalsgruppe, da bestimmte Bedingung erfuellt ist.
   * ILLEGAL_CONDITIONAL_FEATURE_GROUP Unerwartete Erhebungsmerkmalsgruppe, da bestimmte Bedingung nicht erfuellt ist.
   * INVALID_UNIT_ID               Einheitennummer nicht korrekt.
   * COLLECTOR_CORRECTION          Korrektur für fehlerhafte Einheitennummer.
   */
  public enum ProblemType { SDF_FORMAT_ERROR, UNSUPPORTED_CONDITION_FORMAT,
                            ILLEGAL_HELP_FEATURE, INVALID_REQUIRED_HELP_FEATURE_VALUE, INVALID_OPTIONAL_HELP_FEATURE_VALUE, MISSING_HELP_FEATURE, MISSING_CONDITIONAL_HELP_FEATURE, ILLEGAL_CONDITIONAL_HELP_FEATURE,
                            ILLEGAL_FEATURE, ILLEGAL_FEATURE_GROUP, INVALID_REQUIRED_FEATURE_VALUE, INVALID_OPTIONAL_FEATURE_VALUE, MISSING_FEATURE, MISSING_CONDITIONAL_FEATURE, ILLEGAL_CONDITIONAL_FEATURE,
                            INVALID_RECORD, INVALID_NUMBER_OF_RECORDS, NO_RECORDS, INVALID_NUMBER_OF_FEATURE_GROUPS, MISSING_INDEX_FEATURE, INVALID_INDEX_FEATURE, DUPLICATE_INDEX_FEATURE,
                            MISSING_FEATURE_GROUP, MISSING_CONDITIONAL_FEATURE_GROUP, ILLEGAL_CONDITIONAL_FEATURE_GROUP, INVALID_UNIT_ID, COLLECTOR_CORRECTION
                          };

  /**
   * Problemklasse.
   *
   * Kommentare:
   *    INFO Information / Hinweis. Hat keinen Einfluss auf das Pr&uuml;fergebnis.
   *    WARN Warnung. Hat keinen Einfluss auf das Pr&uuml;fergebnis.
   *    ERROR Fehler. Das Pr&uuml;fergebnis ist fehlerhaft.
   *    FATAL Nicht behebbarer Fehler. Das Protokollieren l&ouml;st eine {@link FatalException} aus.
   */
  public enum ProblemClass { INFO, WARN, ERROR, FATAL };

  /** Problemklasse mit dem schwerwiegendsten Fehler. */
  public static final ProblemClass WORST_PROBLEM_CLASS = ProblemClass.FATAL;

  private final ProblemClass problemClass;
  private final ProblemType  problemType;
  private final String text;
  private final String condition;
  private final int declno;
  private final int recno;
  private final String varname;
  private final int line;
  private final int column;

  /**
   * Erzeugt ein neues CsvInspectionProblem.
   *
   * @param problemClass
   *            Problemklasse
   * @param problemType
   *            Art des Problems
   * @param text
   *            Erlaeuterungstext zum Problem
   * @param condition
   *            Bedingung falls vorhanden, z.B. "I11094:C"
   * @param declno
   *            Meldungsnummer. -1, falls keine Nummer bekannt.
   * @param recno
   *            Satznummer, die bei 1 beginnt. -1, fall keine Satznummer bekannt.
   * @param varname
   *            Variablenname des Merkmals, falls bekannt.
   * @param line
   *            Zeilennummer, die bei 1 beginnt. -1, falls nicht bekannt.
   * @param column
   *            Spaltennummer, die bei 1 beginnt. -1, falls nicht bekannt.
   *
   * @throws ContractException
   *             falls der declno <= 0 und != -1 ist.<br>
   *             falls der recno <= 0 und != -1 ist.<br>
   *             falls der recno != -1 und der declno == -1 ist.<br>
   *             falls die line <= 0 und != -1 ist.<br>
   *             falls die column <= 0 und != -1 ist.<br>
   */
  public CsvInspectionProblem(ProblemClass problemClass, ProblemType problemType, String text, String condition, int declno, int recno, String varname, int line, int column) {
    // Only problemClass is checked for null. problemType, text, condition and varname may be null,
    // and toString prints a null text as "null".
    Contract.verify(problemClass != null, "Problemklasse muss ungleich null sein.");
    // -1 is the only allowed marker for "unknown"; 0 and other negative values are rejected.
    Contract.verify(declno > 0 || declno == -1, "Meldungsnummer muss eine positive Zahl sein oder -1.");
    Contract.verify(recno > 0 || recno == -1, "Satznummer muss eine positive Zahl sein oder -1.");
    // A record number needs a known declaration number: declno -1 with recno 5 fails, while declno
    // -1 with recno -1 passes.
    Contract.verify(declno > 0 || recno == -1, "Meldungsnummer muss eine positive Zahl sein");
    Contract.verify(line > 0 || line == -1, "Zeilennummer muss größer 0 oder -1 sein.");
    Contract.verify(column > 0 || column == -1, "Spaltennummer muss größer 0 oder -1 sein.");

    // All fields are final, so a problem never changes after construction.
    this.problemClass = problemClass;
    this.problemType = problemType;
    this.text = text;
    this.condition = condition;
    this.declno = declno;
    this.recno = recno;
    this.varname = varname;
    this.line = line;
    this.column = column;
  }

  /**
   * Liefert die Problemklasse.
   *
   * @return Problemklasse
   */
  public ProblemClass getProblemClass() {
    return problemClass;
  }

  /**
   * Liefert die Art des Problems.
   *
   * @return problemType
   */
  public ProblemType getProblemType() {
    return problemType;
  }

  /**
   * Liefert den Kommentar zum Problem.
   *
   * @return Kommentar
   */
  public String getComment() {
    return text;
  }

  /**
   * Liefert die Bedingung, falls vorhanden, z.B. "I11094:C".
   *
   * @return Bedingung oder <code>null</code>, wenn keine Bedingung vorhanden.
   */
  public String getCondition() {
    return condition;
  }

  /**
   * Liefert die Meldungsnummer, bei der das Problem auftrat, falls bekannt.
   *
   * @return Meldungsnummer, die bei 1 beginnt. -1, falls keine Meldungsnummer bekannt.
   */
  public int getDeclarationNo() {
    return declno;
  }

  /**
   * Liefert die Satznummer, bei der das Problem auftrat, falls bekannt.
   *
   * @return Satznummer, die bei 1 beginnt. -1, falls keine Satznummer bekannt.
   */
  public int getRecordNo() {
    return recno;
  }

  /**
   * Liefert den Variablennamen, falls bekannt.
   *
   * @return Variablenname
   */
  public String getVariableName() {
    return varname;
  }

  /**
   * Liefert die Zeilennummer, in der der Fehler auftrat.
   * @return Zeilennummer, die bei 1 beginnt. -1, falls nicht bekannt.
   */
  public int getLine() {
    return line;
  }

  /**
   * Liefert die Spaltennummer, in der der Fehler auftrat.
   * @return Spaltennummer, die bei 1 beginnt. -1, falls nicht bekannt.
   */
  public int getColumn() {
    return column;
  }

  /**
   * Erzeugt einen String, der das Problem beschreibt.
   *
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Lines are joined with the platform line separator, so the text differs between operating
    // systems.
    String lineSeparator = System.getProperty("line.separator");
    StringBuffer buffer = new StringBuffer();

    buffer.append("Klasse:             ");
    // problemClass is never null here because the constructor rejects it. A new ProblemClass
    // constant without a case would leave the "Klasse" line empty.
    switch (problemClass) {
      case INFO:
        buffer.append("Information / Hinweis");
        break;
      case WARN:
        buffer.append("Warnung");
        break;
      case ERROR:
        buffer.append("Fehler");
        break;
      case FATAL:
        buffer.append("Nicht behebbarer Fehler");
        break;
    }
    buffer.append(lineSeparator);
    // The explanation line is always printed, even when text is null or empty.
    buffer.append("Erl\u00e4uterungstext:   ").append(text);
    // An empty condition is treated like a missing one and produces no line.
    if (condition != null && condition.length() > 0) {
      buffer.append(lineSeparator);
      buffer.append("Bedingung:          ").append(condition);
    }
    // Only the -1 marker is skipped; the constructor guarantees any other value is at least 1.
    if (declno != -1) {
      buffer.append(lineSeparator);
      buffer.append("Meldungsnummer:     ").append(declno);
    }
    if (recno != -1) {
      buffer.append(lineSeparator);
      buffer.append("Satznummer:         ").append(recno);
    }
    // An empty variable name is treated like a missing one.
    if (varname != null && varname.length() > 0) {
      buffer.append(lineSeparator);
      buffer.append("Variablenname:      ").append(varname);
    }
    if (line != -1) {
      buffer.append(lineSeparator);
      buffer.append("Zeile:              ").append(line);
    }
    if (column != -1) {
      buffer.append(lineSeparator);
      buffer.append("Spalte:             ").append(column);
    }

    return buffer.toString();
  }
}
