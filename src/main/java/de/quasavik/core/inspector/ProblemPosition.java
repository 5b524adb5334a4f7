package de.quasavik.core.inspector;

import de.quasavik.core.connect.util.Contract;

/**
 * Diese Klasse kapselt alle Koordinaten innerhalb des DatML-Dokuments,
 * die eine möglichst genaue
 * Lokalisierung eines Problems ermöglichen. Instanzen einer solchen Klasse werden
 * verwendet, um die Positionen der gefundenen Probleme beschreiben. 
 * <br>
 * Direkt verwendet wird die Klasse wie die Klasse {@link InspectionProblem} innerhalb der
 * Datenprüfungsergebnisdiagnose in der Klasse {@link InspectionReport}.
 * <p>
 * Innerhalb der Datenprüfung stellt diese Positionsbeschreibung hinsichtlich der Identifizierung der
 * problembehafteten Nachricht,
 * Meldung oder Satz nur einen Convenience-Aspekt dar. Sie soll helfen, die Fehler direkt
 * in den betroffenen Elementen zu korrigieren.
 * Das Instanzieren eines Positionsobjektes erfolgt durch den Constructor (siehe dazu auch die Constructorbeschreibung).
 *
 */
public class ProblemPosition {

    private int line;

    private int column;

    private String xpath;

    private int msgid;

    private int declid;

    private int recno;

    private String varname;
    
    /**
     * Constructor der Klasse ProblemPosition. Hierbei werden Daten übergeben,
     * die näher die Position des Problems beschreiben.
     * 
     * @param line Zeile im DatML/RAW-Dokument
     * @param column Spalte im DatML/RAW-Dokument
     * @param xpath Pfad des Elements, bei dem das Problem auftrat
     * @param msgid Nachrichtennummer
     * @param declid Meldungsnummer
     * @param recno Satznummer
     * @param varname Variablenname
     */
    public ProblemPosition(int line, int column, String xpath, int msgid,
                            int declid, int recno, String varname) {
        // Rules: line and column are positive, or -1 for unknown. xpath must not be null. msgid,
        // declid and recno are zero or more, with 0 meaning no reference. The references nest: a
        // declaration number needs a message number, a record number needs a declaration number,
        // and a variable name needs a message number.
        super();
        Contract.verify(line > 0 || line == -1,
                         "Zeilennummer muss gr\u00f6\u00dfer 0 oder -1 sein.");
        Contract.verify(column > 0 || column == -1,
                         "Spaltennummer muss gr\u00f6\u00dfer 0 oder -1 sein.");
        Contract.verify(xpath != null,
                         "XPath-Ausdruck muss ungleich null sein.");
        Contract.verify(msgid >= 0,
                         "Nachrichtennummer muss eine positive Zahl sein.");
        Contract.verify(declid >= 0,
                         "Meldungsnummer muss eine positive Zahl sein.");
        Contract.verify(recno >= 0,
                         "Satznummer muss eine positive Zahl sein.");
        // Example: msgid 0 with declid 2 is rejected, while msgid 3, declid 0, recno 0 describes a
        // problem on message level. InspectionReport.getProblemList relies on this nesting when it
        // treats 0 as no reference.
        Contract.verify(msgid > 0 || declid == 0,
                         "Nachrichtennummer muss ungleich 0 sein.");
        // An empty variable name counts as none, so it is allowed without a message number.
        Contract.verify(msgid > 0 ||
                         varname == null || varname.length() == 0,
                         "Nachrichtennummer muss ungleich 0 sein.");
        // A record number is only accepted inside a declaration.
        Contract.verify(declid > 0 || recno == 0,
                         "Meldungsnummer muss ungleich 0 sein.");

        // Daten initialisieren
        this.line = line;
        this.column = column;
        this.xpath = xpath;
        this.msgid = msgid;
        this.declid = declid;
        this.recno = recno;
        this.varname = varname;
    }


    /**
     * Liefert die Zeile im DatML/RAW-Dokument zurück, in der das Element das 
     * das Problem verursachte, liegt.
     *
     * @return Zeile im DatML/RAW-Dokument, falls bekannt oder
     * <code>-1</code>, falls nicht bekannt.
     */
    public int getLine() {
        return line;
    }


    /**
     * Liefert die Spalte im DatML/RAW-Dokument zurück, in der das Element das
     * das Problem verursacht, liegt.
     * 
     * @return Spalte im DatML/RAW-Dokument, falls bekannt oder
     * <code>-1</code>, falls nicht bekannt.
     */
    public int getColumn() {
        return column;
    }


    /**
     * Liefert den XPath-Ausdruck über das Element, das das Problem verursachte,
     * zurück.
     *
     * @return XPath-Ausdruck über das betroffene Element
     */
    public String getXPath() {
        return xpath;
    }


    /**
     * Liefert die Nummer der Nachricht, in der das Problem auftat.
     *
     * @return Nachrichtennummer (1 - n), wenn innerhalb einer Nachricht oder Meldung
     * gefunden oder 0, falls nicht festgestellt
     */
    public int getMessageID() {
        return msgid;
    }


    /**
     * Liefert die Nummer der Meldung innerhalb der Nachricht, in der das
     * Problem auftrat.
     *
     * @return Meldungsnummer (1 - n), wenn innerhalb einer Meldung oder falls 0, wenn nachrichtenübergreifend
     */
    public int getDeclarationID() {
        return declid;
    }


    /**
     * Liefert die Nummer des Datensatzes innerhalb der Meldung, in der das Problem auftrat.
     *
     * @return Satznummer (1 - n), falls innerhalb des Datensatzes gefunden oder
     * 0, wenn bei Dateninhalt festgestellt
     */
    public int getRecordNo() {
        return recno;
    }


    /**
     * Liefert die Referenzvariable, die das Problem verursachte.
     *
     * @return Referenzvariable, <code>null</code> falls nicht bekannt
     */
    public String getVariableName() {
        return varname;
    }


    /**
     * Liefert eine menschen lesbare Beschreibung der ProblemPosition zur&uuml;ck.
     *
     * @return String-Beschreibung der ProblemPosition
     */
    public String toString() {
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();

        // Unknown line and column (-1) are left out.
        if (this.line != -1) {
            buffer.append("Zeile:             ")
                  .append(this.line)
                  .append(lineSeparator);
        }
        if (this.column != -1) {
            buffer.append("Spalte:            ")
                  .append(this.column)
                  .append(lineSeparator);
        }

        // xpath is never null, so this line always appears. The lines before it end with a
        // separator and the ones after start with one, so the result has no trailing line break.
        buffer.append("XPath:             ")
              .append(xpath);

        // Zero numbers mean no reference and are left out, as is an empty variable name.
        if (this.msgid > 0) {
            buffer.append(lineSeparator).append("Nachrichtennummer: ")
                  .append(this.msgid);
        }

        if (this.declid > 0) {
            buffer.append(lineSeparator).append("Meldungsnummer:    ")
                  .append(this.declid);
        }

        if (this.recno > 0) {
            buffer.append(lineSeparator).append("Satznummer:        ")
                  .append(this.recno);
        }

        if (this.varname != null && this.varname.length() > 0) {
            buffer.append(lineSeparator).append("Variablenname:     ")
                  .append(this.varname);
        }

        return buffer.toString();
    }
}
