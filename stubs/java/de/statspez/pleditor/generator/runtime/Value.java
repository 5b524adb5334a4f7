/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.runtime;

/**
 * Ergebnis einer Auswertung.
 */
public class Value
{
	private final Object object;


	public Value(Object object)
	{
		this.object = object;
	}


	/**
	 * @return der Wahrheitswert
	 * @throws IllegalStateException
	 *             wenn das Ergebnis kein Wahrheitswert ist
	 */
	public boolean asBoolean()
	{
		if (!(this.object instanceof Boolean))
		{
			throw new IllegalStateException("Das Ergebnis ist kein Wahrheitswert: " + this.object);
		}
		return ((Boolean) this.object).booleanValue();
	}


	public String asString()
	{
		return String.valueOf(this.object);
	}
}
