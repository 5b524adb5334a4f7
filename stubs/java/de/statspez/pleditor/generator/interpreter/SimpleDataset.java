/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import java.util.Map;

/**
 * Ein Datensatz über einer Map von Werten. Die Map wird nicht kopiert: jede Auswertung sieht ihren
 * aktuellen Inhalt.
 */
public class SimpleDataset
{
	private final Map values;


	public SimpleDataset(Map values)
	{
		this.values = values;
	}


	/**
	 * @return der Wert unter dem Schlüssel, <code>null</code> wenn er fehlt
	 */
	public Object get(String key)
	{
		return this.values == null ? null : this.values.get(key);
	}
}
