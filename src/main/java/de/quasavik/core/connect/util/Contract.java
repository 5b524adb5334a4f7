package de.quasavik.core.connect.util;

/**
 * Prüft Vorbedingungen (Verträge) von Methoden.
 */
public final class Contract
{
	private Contract()
	{
	}


	/**
	 * Prüft eine Vorbedingung.
	 * 
	 * @param condition
	 *            die Bedingung, die erfüllt sein muss
	 * @param message
	 *            Meldung, falls die Bedingung nicht erfüllt ist
	 * @throws ContractException
	 *             wenn die Bedingung nicht erfüllt ist
	 */
	public static void verify(boolean condition, String message)
	{
		if (!condition) throw new ContractException(message);
	}
}
