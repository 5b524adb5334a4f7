/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.runtime;

import java.util.List;

/**
 * Eine Klassifikation: ihr Name und die Liste ihrer Werte.
 */
public class ClassificationGroup
{
	private final String name;
	private final List values;


	public ClassificationGroup(String name, List values)
	{
		this.name = name;
		this.values = values;
	}


	/**
	 * @return der Name der Klassifikation
	 */
	public Value value()
	{
		return new Value(this.name);
	}


	/**
	 * @return die Werte der Klassifikation (Texte)
	 */
	public List getValues()
	{
		return this.values;
	}
}
