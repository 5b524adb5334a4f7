/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls.
 */
package de.statspez.sdf.generator.inspector;

public class FieldGroupImpl
{
	public FieldGroupImpl(String name, Object context)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void addField(FieldImpl field)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void addFieldGroup(FieldGroupImpl group)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public Field getField(String name)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public Object getContext()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
