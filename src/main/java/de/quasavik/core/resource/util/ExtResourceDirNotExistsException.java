package de.quasavik.core.resource.util;

import de.quasavik.core.resource.ResourceStorageException;

/**
 * Wird geworfen, wenn das konfigurierte Verzeichnis der Erhebungsbeschreibungen nicht existiert.
 */
public class ExtResourceDirNotExistsException extends ResourceStorageException
{
	private static final long serialVersionUID = 1L;


	public ExtResourceDirNotExistsException(String message)
	{
		super(message);
	}
}
