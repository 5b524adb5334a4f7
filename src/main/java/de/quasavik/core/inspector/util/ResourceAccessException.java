package de.quasavik.core.inspector.util;

/**
 * Ausnahme beim Zugriff auf Ressourcen.
 */
public class ResourceAccessException extends RuntimeException
{
	/**
	 * Initialisiert die Exception mit der direkten Ursache.
	 * @param cause Ursache
	 */
	public ResourceAccessException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * Initialisiert die Exception mit einer Nachricht.
	 * @param message Nachricht.
	 */
	public ResourceAccessException(String message)
	{
		super(message);
	}
}
