package de.quasavik.core.resource.util;

import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.ResourceStorageException;
import de.quasavik.core.resource.SurveyResource;

/**
 * Sucht Erhebungsbeschreibungen im Ressourcenspeicher oder im Erhebungsbeschreibungsverzeichnis.
 */
public class ResourceManager
{
	private final ResourceConfig config;


	public ResourceManager(ResourceConfig config)
	{
		this.config = config;
	}


	public SurveyResource getSdfResource(String statId, String reportingPeriod, String collector)
			throws NoResourceFoundException, TransferProtocolException, ExtResourceDirNotExistsException,
			ResourceStorageException, ResponseStatusException
	{
		throw new UnsupportedOperationException("ResourceManager: noch nicht umgesetzt");
	}
}
