package de.quasavik.core.resource;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

/**
 * Eine Erhebungsbeschreibung (SDF) als Ressource.
 */
public class SurveyResource
{
	/**
	 * Liefert die Ressourcen-ID ("1" + Prozedurcode).
	 * 
	 * @return Ressourcen-ID
	 */
	public String getResourceId()
	{
		throw new UnsupportedOperationException("SurveyResource: noch nicht umgesetzt");
	}


	/**
	 * Liefert die eingelesene Erhebungsbeschreibung.
	 * 
	 * @return Erhebungsbeschreibung
	 * @throws ResourceException
	 *             wenn die Erhebungsbeschreibung nicht gelesen werden kann
	 */
	public MetaErhebungsbeschreibung getErhebungsbeschreibung() throws ResourceException
	{
		throw new UnsupportedOperationException("SurveyResource: noch nicht umgesetzt");
	}
}
