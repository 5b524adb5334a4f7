package de.quasavik.core.inspector;

import de.quasavik.core.connect.util.Contract;

/**
 * Objekte dieser Klasse kapseln die Elemente, die ein festgestelltes Problem
 * ausmachen. Nachdem die Anwendung die Datenprüfung erfolgreich abgeschlossen
 * hat, kann Sie die Liste aller Elemente vom Objekt der Klasse <a
 * href="InspectionReport.html"><code>InspectionReport</code></a> erfragen.
 * Mittels der entsprechenden get-Methoden kann man sich einen Überblick über
 * die festgestellten Problemen verschaffen.
 */
public class InspectionProblem {

    /*
     * Konstanten für die Problemklasse
     */

    /**
     * Konstante für Problemklasse Info
     */
    public static final int INFO = 1;

    /**
     * Konstante für die Problemklasse Warn
     */
    public static final int WARN = 2;

    /**
     * Konstante für die Problemklasse Error
     */
    public static final int ERROR = 3;

    /**
     * Konstante für die Problemklasse Fatal
     */
    public static final int FATAL = 4;

    /**
     * Konstante für die größte Problemklasse
     */
    public static final int WORST_PROBLEM_CLASS = FATAL;

    /*
     * einzelne Dateninhalte werden in privaten Variablen in einem neuen Objekt
     * gespeichert.
     */
    private int level; // Interne Prüfebene des Fehlers

    private String resid; // Ressourceschlüssel

    /**
     * The constructor keeps this within INFO..FATAL. InspectionReport.isOk and the report filters
     * compare against these constants.
     */
    private int problemClass; // Klassifizierung des gefundenen Problems, mögl.
    // Werte INFO,WARN,ERROR und FATAL

    private String key; // Problemschlüssel (5 Ziffern)

    private String text; // Erläuterungstext des Problems

    private String condition; // Bedingung, subkondition: Bedingungen einer
    // Prüfregel

    private ProblemPosition pos; // Objekt, welches alle Daten enthält, um das
    // Problem genau zu lokalisieren


    /**
     * Konstruktor, der eine neue Instanz der Klasse InspectionProblem anlegt.
     * Hierbei werden Daten übergeben, die näher das enthaltene Problem
     * beschreiben.
     * 
     * @param level Prüfebene
     * @param resid Ressourceschlüssel
     * @param problemClass Problemklasse
     * @param key Schlüssel der Prüfregel
     * @param text Erläuterungstext
     * @param condition Bedingung, die erfüllt sein muss
     * @param pos genaue Position des Problems im Dokument
     */
    public InspectionProblem(int level, String resid, int problemClass, String key, String text, String condition, ProblemPosition pos) {
        // Rules enforced here: level and problemClass must each lie in 1..4, and key must be
        // exactly five characters, all digits. pos must not be null. resid, text and condition are
        // not checked and may be null or empty.
        super();
        // Zulässige Prüfebenen und Problemklassen
        Contract.verify(level >= INFO && level <= FATAL, "Prüfebene muss zwischen 1 und 4 sein.");
        Contract.verify(problemClass >= INFO && problemClass <= FATAL, "Problemklasse muss zwischen 1 und 4 sein.");
        // verify ob problemKey 5-stellig und nur aus Ziffern besteht
        Contract.verify(key != null && key.length() == 5, "Problemschl\u00fcssel muss 5-stellig sein.");
        // Runs only over the five positions the length check allows. Character.isDigit accepts any
        // Unicode decimal digit, not only 0 to 9.
        for (int i = 0; i < 5; i++) {
            Contract.verify(Character.isDigit(key.charAt(i)),
                    "Problemschl\u00fcssel darf nur aus Ziffern bestehen.");
        }
        // A position is required because InspectionReport.getProblemList(int, int, int, int) reads
        // getPosition() of every problem without a null check.
        Contract.verify(pos != null, "Position muss ungleich null sein.");

        this.level = level;
        this.resid = resid;
        this.problemClass = problemClass;
        this.key = key;
        this.text = text;
        this.condition = condition;
        this.pos = pos;
    }


    /**
     * Liefert die Prüfebene zurück.
     * 
     * @return Prüfebene
     */
    public int getTestLevel() {
        return level;
    }


    /**
     * Liefert den zu einem Problem gehörenden Ressourceschlüssel zurück.
     * 
     * @return Ressourceschlüssel
     */
    public String getResourceID() {
        return resid;
    }


    /**
     * Liefert die Problemklasse zurück.
     * 
     * @return Problemklasse
     */
    public int getProblemClass() {
        return problemClass;
    }


    /**
     * Liefert den Problemschlüssel zurück.
     * 
     * @return Problemschlüssel
     */
    public String getKey() {
        return key;
    }


    /**
     * Liefert den Erläuterungstext zurück.
     * 
     * @return Erläuterungstext
     */
    public String getComment() {
        return text;
    }

    
    /**
     * Liefert die Bedingung zurück, die erfüllt sein muss.
     * 
     * @return Bedingung
     */
    public String getCondition() {
        return condition;
    }


    /**
     * Liefert ein Objekt, welches die Position der Instanz beschreibt.
     * 
     * @return Position des Problems
     * @see de.quasavik.core.inspector.ProblemPosition 
     */
    public ProblemPosition getPosition() {
        return pos;
    }


    /**
     * Liefert eine menschen lesbare Beschreibung des Problems zurück.
     *
     * @return String-Beschreibung des Problems
     */
    public String toString() {

        String lineSeparator = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer();
        buffer.append("Prüfebene:          ").append(this.level).append(lineSeparator);

        // The resource key line is left out when resid is null or empty.
        if (this.resid != null && this.resid.length() > 0) {
            buffer.append("Ressourceschlüssel: ")
                    .append(this.resid)
                    .append(lineSeparator);
        }

        buffer.append("Klasse:             ");
        // An unknown class would print an empty label, but the constructor limits problemClass to
        // the four cases listed.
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
            default: // Do nothing
                break;
        }
        // text is not checked, so a null text prints as "null".
        buffer.append(lineSeparator)
              .append("Schlüssel:          ")
              .append(this.key)
              .append(lineSeparator)
              .append("Erläuterungstext:   ")
              .append(text)
              .append(lineSeparator);
        // Like the resource key, the condition line appears only when it is non-empty.
        if (condition != null && condition.length() > 0) {
            buffer.append("Bedingung:          ")
                    .append(this.condition)
                    .append(lineSeparator);
        }
        // The position block follows after a blank line. ProblemPosition.toString supplies its own
        // line breaks and ends without one.
        buffer.append(lineSeparator)
              .append("Position:")
              .append(lineSeparator)
              .append(pos);

        return buffer.toString();
    }
}
