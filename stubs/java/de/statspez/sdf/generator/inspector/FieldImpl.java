/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls; it checks in-memory records against the SDF meta model with the interpreter
 * stand-in.
 */
package de.statspez.sdf.generator.inspector;

/**
 * Ein Feld mit Namen, Wert (<code>null</code> für keinen) und dem Kontext des Aufrufers.
 */
public class FieldImpl implements Field
{
	private final String name;
	private final String value;
	private final Object context;


	public FieldImpl(String name, String value, Object context)
	{
		this.name = name;
		this.value = value;
		this.context = context;
	}


	public String getName()
	{
		return this.name;
	}


	public String getValue()
	{
		return this.value;
	}


	public Object getContext()
	{
		return this.context;
	}
}
