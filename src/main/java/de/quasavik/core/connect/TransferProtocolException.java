package de.quasavik.core.connect;

/**
 * Wird geworfen, wenn eine Übertragung vom oder zum Server fehlschlägt.
 */
public class TransferProtocolException extends Exception
{
	private static final long serialVersionUID = 1L;


	public TransferProtocolException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
