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
	public boolean asBoolean()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public String asString()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
