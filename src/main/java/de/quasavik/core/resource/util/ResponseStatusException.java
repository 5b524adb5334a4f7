package de.quasavik.core.resource.util;

/**
 * Wird geworfen, wenn der Server mit einem anderen Status als OK antwortet.
 */
public class ResponseStatusException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int status;


	public ResponseStatusException(int status, String message)
	{
		super(message);
		this.status = status;
	}


	/**
	 * @return der Status der Antwort
	 */
	public int getStatus()
	{
		return this.status;
	}
}
