package de.quasavik.core.inspector;

/**
 * <p>
 * Diese Klasse haelt die Ergebnisinformationen zur Verifizierung einer UnitID
 * bereit.
 * </p>
 * 
 */
public class UnitIDVerifierResult {

	/**
	 * Diese Konstante signalisiert, dass die UnitID nachweislich fehlerhaft
	 * ist.
	 */
	public static final int BAD_UNIT_ID = new Integer(-1);

	/**
	 * Diese Konstante signalisiert, dass die UnitID vorhanden ist und
	 * nachweislich ueber den zutreffenden Laendercode des Berichtsempfaengers
	 * enthaelt.
	 */
	public static final int UNIT_ID_AVAILABLE_AND_COLLECTOR_OK = new Integer(0);

	/**
	 * Diese Konstante signalisiert, dass die UnitID vorhanden ist und
	 * aufgrund des fehlerhaften Laendercodes des Berichtsempfaengers als
	 * fehlerhaft beurteilt wird. Die UnitID-Verifizierungskomponente der
	 * betreffenden Erhebung klassifiziert jedoch das UnitID-Format als korrekt.
	 * Innerhalb von <code>collectorCorrection</code> wird daher im Fehlerfall
	 * stets ein korrigierter (d.h. durch die UnitID bestimmter) Laendercode des
	 * Berichtsempfaengers gefuehrt.
	 */
	public static final int UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR = new Integer(1);

	/**
	 * Diese Konstante signalisiert, dass die UnitID nicht geprueft wurde, da
	 * die verarbeitete Nachricht einem Berichtsweg angehoert, welcher nachweis
	 * laut Auskunftspflichtiger keine UnitIDs enthalten kann.
	 */
	public static final int UNIT_ID_UNCHECKED = new Integer(2);

	/**
	 * Hier wird der Ergebnisstatus gefuehrt.
	 * 
	 */
	private int resultStatus = 0;

	/**
	 * Hier wird eine gegebenenfalls noetige Korrektur des Laendercodes des
	 * Berichtsempfaengers gefuehrt.
	 * 
	 */
	private String collectorCorrection = null;

	/**
	 * Hier wird eine weitere Zusatzinformation gefuehrt.
	 * 
	 */
	private String additionalInfo = null;

	/**
	 * Set data.
	 * 
	 * @param resultStatus
	 *            Der Ergebnisstatus der zu verarbeitenden UnitID.
	 * @param collectorCorrection
	 *            Gegebenenfalls ein korrigierter (d.h. durch die UnitID
	 *            bestimmter) Laendercode des Berichtsempfaengers.
	 * @throws IllegalArgumentException
	 *             Bei ungueltigem Ergebnistatus oder fehlender erforderlicher
	 *             Laenderkennzeichenkorrektur.
	 */
	public UnitIDVerifierResult(int resultStatus, String collectorCorrection) {
		super();
		// Only the four status constants pass this check. Any other int, such as 3 or -2, is
		// rejected before a field is assigned, so every instance that gets built answers true to
		// exactly one of the is* methods.
		if (resultStatus != BAD_UNIT_ID
				&& resultStatus != UNIT_ID_AVAILABLE_AND_COLLECTOR_OK
				&& resultStatus != UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR
				&& resultStatus != UNIT_ID_UNCHECKED) {
			throw new IllegalArgumentException("Ungueltiger Ergebnisstatus: "
					+ resultStatus + ".");
		} else if (resultStatus == UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR
				&& collectorCorrection == null) {
			// UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR is the one status that must carry a correction.
			// The other statuses accept a null or non-null correction alike, and the value is
			// stored as given.
			throw new IllegalArgumentException(
					"Laenderkennzeichenkorrektur ist erforderlich.");
		}
		this.resultStatus = resultStatus;
		this.collectorCorrection = collectorCorrection;
	}

	/**
	 * Erfragen des Ergebnisstatus.
	 * 
	 * @return <code>resultStatus</code>.
	 */
	public int getResultStatus() {
		// The value is always one of the four constants. They are set through auto-unboxing of
		// Integer objects rather than from literals, so they are not compile-time constants and
		// cannot be used as switch case labels.
		return resultStatus;
	}

	/**
	 * Wenn die UnitID nachweislich fehlerhaft ist, wird <code>true</code>
	 * zurueckgegeben.
	 * 
	 * @return <code>true</code>, wenn die UnitID fehlerhaft ist, ansonsten
	 *         <code>false</code>.
	 */
	public boolean isBadUnitId() {
		return resultStatus == BAD_UNIT_ID;
	}

	/**
	 * Wenn die UnitID vorhanden ist und nachweislich ueber den zutreffenden
	 * Laendercode des Berichtsempfaengers enthaelt, wird <code>true</code>
	 * zurueckgegeben.
	 * 
	 * @return <code>true</code>, wenn die UnitID vorhanden ist und
	 *         nachweislich die Daten des Berichtsempfaengers enthaelt,
	 *         ansonsten <code>false</code>
	 */
	public boolean isUnitIdAvailableAndCollectorOk() {
		return resultStatus == UNIT_ID_AVAILABLE_AND_COLLECTOR_OK;
	}

	/**
	 * Wenn die UnitID vorhanden ist und aufgrund des fehlerhaften Laendercodes
	 * des Berichtsempfaengers als fehlerhaft beurteilt wird, wird
	 * <code>true</code> zurueckgegeben.
	 * 
	 * @return <code>true</code>, wenn die UnitID vorhanden ist aber
	 *         fehlerhaft ist, ansonsten <code>false</code>.
	 */
	public boolean isUnitIdAvailableAndBadCollector() {
		return resultStatus == UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR;
	}

	/**
	 * Wenn die verarbeitete Nachricht einem Berichtsweg angehoert, welcher nachweis
	 * laut Auskunftspflichtiger keine UnitIDs enthalten kann, wird <code>true</code> 
	 * zurueckgegeben.
	 * 
	 * @return <code>true</code>, wenn die Nachricht einem Berichtsweg angehoert, welcher nachweis
	 * 	laut Auskunftspflichtiger keine UnitIDs enthaelt, wird ansonsten <code>false</code>.
	 */
	public boolean isUnitIdUnchecked() {
		return resultStatus == UNIT_ID_UNCHECKED;
	}

	
	/**
	 * Erfragen von <code>collectorCorrection</code>.
	 * 
	 * @return <code>collectorCorrection</code>.
	 */
	public String getCollectorCorrection() {
		// Non-null whenever the status is UNIT_ID_AVAILABLE_AND_BAD_COLLECTOR. For other statuses
		// it holds whatever the caller passed, which may be null.
		return collectorCorrection;
	}

	/**
	 * Set additionalInfo.
	 * 
	 * @param additionalInfo
	 *            Are there additionalInfo?
	 */
	public void setAdditionalInfo(String additionalInfo) {
		// This is the only field that can change after construction. It is not checked, may be
		// null, and can be overwritten any number of times.
		this.additionalInfo = additionalInfo;
	}

	/**
	 * Returns additionalInfo, if necessary.
	 * 
	 * @return additionalInfo, if necessary.
	 */
	public String getAdditionalInfo() {
		return additionalInfo;
	}
}
