package de.quasavik.core.resource;

/**
 * Liefert die Erhebungsbeschreibung zu einer Erhebung, einem Berichtszeitraum und einem
 * Berichtsempfänger.
 */
public interface SurveyResourceProvider
{
	/**
	 * @param statId
	 *            Kennung der Erhebung (4 Ziffern)
	 * @param reportingPeriod
	 *            Berichtszeitraum (6 Zeichen, z.B. "094003")
	 * @param collector
	 *            Berichtsempfänger (2 Ziffern)
	 * @return die passende Erhebungsbeschreibung, nie <code>null</code>
	 * @throws NoResourceFoundException
	 *             wenn keine passende Erhebungsbeschreibung vorhanden ist
	 */
	SurveyResource getSurveyResource(String statId, String reportingPeriod, String collector) throws NoResourceFoundException;
}
