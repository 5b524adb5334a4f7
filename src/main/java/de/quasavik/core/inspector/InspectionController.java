package de.quasavik.core.inspector;

/**
 * Dieses Interface erlaubt Anwendungen, Einfluss auf einzelne Aspekte der
 * Prüfung zu nehmen. Die Methoden der Schnittstelle werden vom Inspector
 * aufgerufen, wenn der Inspector dies für notwendig hält.
 */
public interface InspectionController {

    /**
     * Liefert zurück, ob für eine vom Inspector festgestellte Erhebung bzw.
     * Berichtsperiode eine UnitIdVerifierConfig existiert und damit die
     * UnitIdVerification durchgeführt werden soll.
     *
     * @param surveyName Feststellung der Erhebung durch den Inspector
     * @param reportingPeriod fachlicher Berichtszeitraum - moeglicher Weise
     * spezialisierter als Jahr
     * @return UnitIdVerification durchführen?
     */
    public boolean unitIdVerificationIsActive(final String surveyName, final String reportingPeriod);


    /**
     * Gibt an, ob für die Meldungen einer Erhebung bzw. Berichtsperiode eine
     * Prüfung definiert ist.
     * 
     * @param surveyName Abkürzung der Erhebung
     * @param reportingPeriod Berichtsperiode für die Meldungen
     * @return Existiert eine Datenprüfung?
     */
    public boolean dataInspectionIsActive(final String surveyName, final String reportingPeriod);


    /**
     * Gibt an, ob für die Meldungen einer Erhebung bzw. Berichtsperiode eine
     * Prüfung ohne automatische Meldungsabweisung definiert ist.
     * 
     * @param surveyName Abkürzung der Erhebung
     * @param reportingPeriod Berichtsperiode für die Meldungen
     * @return Existiert eine Datenprüfung ohne Meldungsabweisung?
     */
    public boolean dataInspectionWithoutReportRejection(final String surveyName, final String reportingPeriod);


    /**
     * Liefert den UnitIdVerifier zurueck, mit dem die UnitIdVerification
     * durchgeführt werden soll.
     * 
     * @return UnitIdVerifier-Implementierung, mit der die UnitIdVerification
     * durchgeführt werden soll
     */
    public UnitIDVerifier getUnitIdVerifier();
}
