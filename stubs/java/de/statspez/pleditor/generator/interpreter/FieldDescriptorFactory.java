/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

/**
 * Löst die Namen in Programmen zu Feldern auf.
 */
public interface FieldDescriptorFactory
{
	/**
	 * @param name
	 *            Name eines Feldes, einfach (<code>F</code>) oder mit Gruppenpfad (<code>A.F</code>)
	 * @return das Feld, <code>null</code> wenn der Name kein Feld bezeichnet
	 */
	FieldDescriptor getFieldDescriptor(String name);
}
