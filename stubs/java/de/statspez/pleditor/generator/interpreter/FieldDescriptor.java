/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import java.math.BigDecimal;

/**
 * Beschreibt ein Feld des Datensatzes: den Schlüssel seines Wertes und ob es eine Zahl ist.
 */
public class FieldDescriptor
{
	private final String key;
	private final boolean numeric;


	/**
	 * @param key
	 *            Schlüssel des Wertes im Datensatz
	 * @param numeric
	 *            <code>true</code> für ein Zahlenfeld
	 */
	public FieldDescriptor(String key, boolean numeric)
	{
		this.key = key;
		this.numeric = numeric;
	}


	public String getKey()
	{
		return this.key;
	}


	public boolean isNumeric()
	{
		return this.numeric;
	}


	/**
	 * Liefert den Wert des Feldes. Der Wert eines Zahlenfeldes ist normalisiert (Dezimalzeichen
	 * ',', Tausendertrennzeichen '.') und wird in eine Zahl umgewandelt (<code>Long</code> für ganze
	 * Zahlen, sonst <code>BigDecimal</code>); lässt er sich nicht umwandeln, bleibt er Text.
	 *
	 * @return der Wert, <code>null</code> wenn keiner angegeben ist
	 */
	public Object getValue(SimpleDataset dataset)
	{
		Object value = dataset == null ? null : dataset.get(this.key);
		if (this.numeric && value instanceof String)
		{
			Object number = toNumber((String) value);
			if (number != null)
			{
				value = number;
			}
		}
		return value;
	}


	private static Object toNumber(String value)
	{
		try
		{
			BigDecimal number = new BigDecimal(value.trim().replace(".", "").replace(',', '.'));
			if (number.signum() == 0 || number.stripTrailingZeros().scale() <= 0)
			{
				try
				{
					return Long.valueOf(number.longValueExact());
				}
				catch (ArithmeticException e)
				{
					// zu groß für long
				}
			}
			return number;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
