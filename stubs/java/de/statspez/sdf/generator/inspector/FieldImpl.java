/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls.
 */
package de.statspez.sdf.generator.inspector;

public class FieldImpl implements Field
{
	public FieldImpl(String name, String value, Object context)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public String getValue()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public Object getContext()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
