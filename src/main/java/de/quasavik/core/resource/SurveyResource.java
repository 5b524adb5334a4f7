package de.quasavik.core.resource;

import de.quasavik.core.connect.util.Contract;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.util.SDFReader;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Eine Erhebungsbeschreibung (SDF) als Ressource eines Ressourcenspeichers. Die
 * Erhebungsbeschreibung wird erst beim ersten Zugriff eingelesen.
 */
public class SurveyResource
{
	private final String resourceId;
	private final ResourceStorage storage;
	private MetaErhebungsbeschreibung erhebungsbeschreibung;


	/**
	 * @param resourceId
	 *            Ressourcen-ID (Dateiname ohne ".xml")
	 * @param storage
	 *            Speicher, der den Inhalt der Ressource liefert
	 */
	public SurveyResource(String resourceId, ResourceStorage storage)
	{
		Contract.verify(resourceId != null, "Keine Ressourcen-ID angegeben");
		Contract.verify(storage != null, "Kein Ressourcenspeicher angegeben");
		this.resourceId = resourceId;
		this.storage = storage;
	}


	/**
	 * Liefert die Ressourcen-ID ("1" + Prozedurcode).
	 * 
	 * @return Ressourcen-ID
	 */
	public String getResourceId()
	{
		return this.resourceId;
	}


	/**
	 * Liefert die eingelesene Erhebungsbeschreibung.
	 * 
	 * @return Erhebungsbeschreibung
	 * @throws ResourceException
	 *             wenn die Erhebungsbeschreibung nicht gelesen werden kann oder kein gültiges SDF
	 *             ist
	 */
	public MetaErhebungsbeschreibung getErhebungsbeschreibung() throws ResourceException
	{
		if (this.erhebungsbeschreibung == null)
		{
			try (InputStream in = this.storage.getResource(this.resourceId))
			{
				this.erhebungsbeschreibung = SDFReader.read(in);
			}
			catch (ResourceStorageException | IOException | SAXException e)
			{
				throw new ResourceException("Die Erhebungsbeschreibung " + this.resourceId + " kann nicht gelesen werden: "
						+ e.getMessage(), e);
			}
		}
		return this.erhebungsbeschreibung;
	}
}
