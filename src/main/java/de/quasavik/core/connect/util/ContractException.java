package de.quasavik.core.connect.util;

/**
 * Wird geworfen, wenn eine mit {@link Contract#verify(boolean, String)} geprüfte Vorbedingung
 * nicht erfüllt ist.
 */
public class ContractException extends RuntimeException
{
	private static final long serialVersionUID = 1L;


	public ContractException(String message)
	{
		super(message);
	}
}
