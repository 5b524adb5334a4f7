/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import java.util.Map;

/**
 * Ein Datensatz über einer Map von Werten.
 */
public class SimpleDataset
{
	public SimpleDataset(Map values)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
