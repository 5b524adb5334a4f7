package de.quasavik.core.resource;

/**
 * Wird geworfen, wenn eine Ressource nicht gelesen oder ausgewertet werden kann.
 */
public class ResourceException extends Exception
{
	private static final long serialVersionUID = 1L;


	public ResourceException(String message)
	{
		super(message);
	}


	public ResourceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
