package de.quasavik.core.resource.util;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.ResourceStorageException;
import de.quasavik.core.resource.SurveyResource;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.util.SDFReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Sucht Erhebungsbeschreibungen im Ressourcenspeicher oder im Erhebungsbeschreibungsverzeichnis.
 * Ausgewählt wird allein nach dem Kopf (Wurzelelement) der Beschreibungen: Erhebung, Art des
 * Berichtszeitraums, erster und letzter gültiger Berichtszeitraum und Berichtsempfänger. Der Rest
 * der Beschreibung wird erst bei der Prüfung gelesen, so dass ein fehlerhafter Inhalt dort gemeldet
 * wird.
 */
public class ResourceManager
{
	private final ResourceConfig config;


	public ResourceManager(ResourceConfig config)
	{
		Contract.verify(config != null, "Keine Ressourcenkonfiguration angegeben");
		this.config = config;
	}


	/**
	 * Liefert die Erhebungsbeschreibung zu Erhebung, Berichtszeitraum und Berichtsempfänger. Passen
	 * mehrere, gilt die mit dem spätesten ersten Berichtszeitraum (bei Gleichstand die größte
	 * Ressourcen-ID).
	 * 
	 * @param statId
	 *            Kennung der Erhebung (4 Ziffern)
	 * @param reportingPeriod
	 *            Berichtszeitraum (6 Zeichen, an Stelle 3 die Art)
	 * @param collector
	 *            Berichtsempfänger (2 Ziffern)
	 * @return die Erhebungsbeschreibung, nie <code>null</code>
	 * @throws NoResourceFoundException
	 *             wenn keine passt; der Grund nennt das Kriterium, an dem die Suche scheitert
	 * @throws ExtResourceDirNotExistsException
	 *             wenn das angegebene Verzeichnis der Erhebungsbeschreibungen nicht existiert
	 * @throws ResourceStorageException
	 *             wenn der Speicher nicht gelesen werden kann
	 * @throws TransferProtocolException
	 *             wenn bei automatischer Aktualisierung die Übertragung vom Server scheitert
	 * @throws ResponseStatusException
	 *             wenn bei automatischer Aktualisierung der Server nicht mit OK antwortet
	 */
	public SurveyResource getSdfResource(String statId, String reportingPeriod, String collector)
			throws NoResourceFoundException, TransferProtocolException, ExtResourceDirNotExistsException,
			ResourceStorageException, ResponseStatusException
	{
		Contract.verify(statId != null, "Keine Erhebung angegeben");
		Contract.verify(reportingPeriod != null && reportingPeriod.length() == 6, "Ungültiger Berichtszeitraum " + reportingPeriod);
		Contract.verify(collector != null, "Kein Berichtsempfänger angegeben");

		ResourceStorage storage = getStorage();

		// Aktualisierung der Erhebungsbeschreibungen vom Server
		if (this.config.isSurveyAutoUpdate()) updateResources(storage);

		// Köpfe aller lesbaren Beschreibungen; Dateien, deren Kopf kein gültiges SDF ist, zählen nicht
		List<String> ids = new ArrayList<String>();
		List<MetaErhebungsbeschreibung> heads = new ArrayList<MetaErhebungsbeschreibung>();
		String[] resourceIds = (storage != null) ? storage.getResourceIds() : new String[0];
		for (String id : resourceIds)
		{
			try (InputStream in = storage.getResource(id))
			{
				heads.add(SDFReader.readKopf(in));
				ids.add(id);
			}
			catch (IOException | SAXException e)
			{
				// keine Erhebungsbeschreibung
			}
		}
		if (heads.isEmpty())
		{
			throw new NoResourceFoundException(NoResourceFoundException.NO_RESOURCES, "Es sind keine Erhebungsbeschreibungen vorhanden.");
		}

		// Die Kriterien werden nacheinander angewendet; das erste, an dem keine Beschreibung mehr
		// übrig bleibt, ist der Grund.
		for (int reason = NoResourceFoundException.NO_RESOURCE_FOR_SURVEY; reason <= NoResourceFoundException.NO_RESOURCE_FOR_COLLECTOR; reason++)
		{
			for (int i = heads.size() - 1; i >= 0; i--)
			{
				if (!matches(heads.get(i), reason, statId, reportingPeriod, collector))
				{
					heads.remove(i);
					ids.remove(i);
				}
			}
			if (heads.isEmpty())
			{
				throw new NoResourceFoundException(reason, "Keine Erhebungsbeschreibung für Erhebung " + statId
						+ ", Berichtszeitraum " + reportingPeriod + " und Berichtsempfänger " + collector + " (Grund " + reason + ").");
			}
		}

		int best = 0;
		for (int i = 1; i < heads.size(); i++)
		{
			int compare = heads.get(i).getErsterBerichtszeitraum().compareTo(heads.get(best).getErsterBerichtszeitraum());
			if (compare > 0 || (compare == 0 && ids.get(i).compareTo(ids.get(best)) > 0)) best = i;
		}
		return new SurveyResource(ids.get(best), storage);
	}


	/**
	 * Prüft den Kopf einer Beschreibung gegen ein Kriterium (Grund 1 bis 4).
	 */
	private static boolean matches(MetaErhebungsbeschreibung head, int reason, String statId, String reportingPeriod,
			String collector)
	{
		switch (reason)
		{
			case NoResourceFoundException.NO_RESOURCE_FOR_SURVEY:
				return statId.equals(head.getErhebung());
			case NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE:
				return head.getBerichtszeitraumTyp().charAt(0) == reportingPeriod.charAt(2);
			case NoResourceFoundException.NO_RESOURCE_FOR_REPORTING_PERIOD:
				// gleich lange Ziffernfolgen gleicher Art: der Textvergleich ordnet zeitlich
				return head.getErsterBerichtszeitraum().compareTo(reportingPeriod) <= 0
						&& reportingPeriod.compareTo(head.getLetzterBerichtszeitraum()) <= 0;
			default:
				return head.getBerichtsempfaenger().isEmpty() || head.getBerichtsempfaenger().contains(collector);
		}
	}


	/**
	 * Liefert den Speicher des Aufrufers, sonst das Verzeichnis der Erhebungsbeschreibungen als
	 * Speicher, <code>null</code> wenn keins angegeben ist.
	 */
	private ResourceStorage getStorage() throws ExtResourceDirNotExistsException
	{
		ResourceStorage storage = this.config.getSurveyResourceStorage();
		if (storage == null && this.config.getSurveyDir() != null)
		{
			File dir = new File(this.config.getSurveyDir());
			if (!dir.isDirectory())
			{
				throw new ExtResourceDirNotExistsException("Das Verzeichnis der Erhebungsbeschreibungen " + dir
						+ " existiert nicht.");
			}
			storage = new DirectoryResourceStorage(dir);
		}
		return storage;
	}


	/**
	 * Holt über den Client ({@link ResourceConfig#getClient()}) die Liste der aktuellen
	 * Erhebungsbeschreibungen vom Server und speichert fehlende oder geänderte (Prüfsumme des
	 * Inhalts weicht ab) in den Speicher. Beschreibungen, die der Server nicht mehr führt, bleiben
	 * erhalten.
	 * 
	 * @param storage
	 *            Speicher oder Verzeichnis der Erhebungsbeschreibungen, <code>null</code> wenn
	 *            keins angegeben ist
	 */
	private void updateResources(ResourceStorage storage) throws TransferProtocolException, ResponseStatusException,
			ResourceStorageException
	{
		Client client = this.config.getClient();
		Contract.verify(client != null, "Kein Client für die Aktualisierung der Erhebungsbeschreibungen angegeben");
		if (storage == null)
		{
			throw new ResourceStorageException("Für die Aktualisierung der Erhebungsbeschreibungen ist weder ein Speicher "
					+ "noch ein Verzeichnis angegeben.");
		}

		Set<String> present = new HashSet<String>(Arrays.asList(storage.getResourceIds()));
		for (Map.Entry<String, String> entry : client.listResources().entrySet())
		{
			String id = entry.getKey();
			if (present.contains(id))
			{
				// unveränderte Beschreibungen werden nicht erneut geladen
				try (InputStream in = storage.getResource(id))
				{
					if (Client.checksum(in.readAllBytes()).equals(entry.getValue())) continue;
				}
				catch (IOException e)
				{
					throw new ResourceStorageException("Die Ressource " + id + " kann nicht gelesen werden.", e);
				}
			}
			storage.storeResource(id, client.getResource(id));
		}
	}
}
