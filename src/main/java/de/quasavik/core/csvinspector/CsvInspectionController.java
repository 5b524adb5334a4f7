package de.quasavik.core.csvinspector;

import de.quasavik.core.inspector.UnitIDVerifierResult;

/**
 * Schnittstelle zur Steuerung der Auftragsverarbeitung.
 */
public interface CsvInspectionController {

  /**
   * Liefert den aktuellen Status der Einheitennummern-Verifikation.
   * 
   * @return Einheitennummern-Verifikation aktiv-Flag
   */
  public boolean unitIdVerificationIsActive();

  /**
   * Verifiziert die Unit-ID.
   * 
   * @param unitId
   *          Einheitennummer
   * @return Verifikationsergebnis
   */
  public UnitIDVerifierResult verifyUnitId(String unitId);

  /**
   * Liefert den aktuellen Status der Online-Prüfung.
   * 
   * @return <code>true</code> - Online-Prüfung läuft, <code>false</code> - Prüfung läuft
   *         offline.
   */
  public boolean dataInspectionIsActive();

  /**
   * Liefert den aktuellen Status der abweisenden Online-Prüfung.
   * 
   * In dem Fall, daß dataInspectionIsActive true liefert, wird ermittelt, ob auch bei Fehlern
   * in der Online-Prüfung eine Übermittlung möglich sein darf oder nicht.
   * 
   * @return <code>true</code> - Fehlerhafte Online-Daten auch übermittelbar.
   */
  public boolean dataInspectionWithoutReportRejection();
}
