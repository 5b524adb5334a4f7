/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.interpreter;

import de.statspez.pleditor.generator.interpreter.FieldDescriptor;
import de.statspez.pleditor.generator.interpreter.FieldDescriptorFactory;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;

import java.util.Iterator;
import java.util.Stack;

public class SDFFieldDescriptorFactory implements FieldDescriptorFactory
{
	public SDFFieldDescriptorFactory(MetaErhebungsbeschreibung sdf)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public Iterator getClassificationGroups()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void setCurrentOutputGroup(MetaSDFAusgabegruppe group)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void setCurrentStructure(Stack groups, Stack indices)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void setCurrentStructureLevel(int level)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public FieldDescriptor getFieldDescriptor(String name)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
