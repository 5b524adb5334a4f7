/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;

/**
 * Umgebung, in der Programme ausgewertet werden.
 */
public class InterpreterContext
{
	public void setSatz(SimpleDataset satz)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void setFieldDescriptorFactory(FieldDescriptorFactory factory)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void registerClassificationGroup(String name, ClassificationGroup group)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void setCurrentField(FieldDescriptor field)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
