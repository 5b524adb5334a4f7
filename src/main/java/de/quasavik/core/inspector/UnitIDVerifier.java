package de.quasavik.core.inspector;

/**
 * Das Interface UnitIDVerifier dient zur Definition der Klassen, welche die UnitIDVerification durchführen.
 * Über das Interface erfolgt der Aufruf, die Methode, um die Verifikation einer UnitID gegen
 * ein XML-Dokument durchzuführen. Nach dem Prüfungsstart wird ein Objekt
 * zurückgeliefert, welches im Falle einer gefundenen Verletzung einen String mit der
 * Verletzungsbeschreibung enthält.
 */
public interface UnitIDVerifier {

    /**
     * Führt UnitIdVerification durch. Es wird ein <code>UnitIDVerifierResult</code>-Objekt zurückgeliefert,
     * das unter anderem eine Beschreibung der Verletzung enthält, falls die Prüfung fehlschlug.
     * @param surveyName Abkürzung der Erhebung bzw. Name des Erhebungsbeschreibungsverzeichnisses
     * @param surveyVersion Version der Erhebung bzw. Name des Erhebungsbeschreibungsverzeichnisses
     * @param unitId zu prüfende UnitID
     * @param unitIdType (optionaler) Typ der zu prüfenden UnitID
     * @return das UnitIDVerifierResult-Objekt.
     */
    public UnitIDVerifierResult verifyUnitId(final String surveyName,
                                             final String surveyVersion,
		                                     final String unitId,
		                                     final String unitIdType);
}
