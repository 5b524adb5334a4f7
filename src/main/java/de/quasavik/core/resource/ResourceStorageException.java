package de.quasavik.core.resource;

/**
 * Wird geworfen, wenn auf den Ressourcenspeicher nicht zugegriffen werden kann.
 */
public class ResourceStorageException extends Exception
{
	private static final long serialVersionUID = 1L;


	public ResourceStorageException(String message)
	{
		super(message);
	}


	public ResourceStorageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
