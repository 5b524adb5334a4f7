/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.util;

public final class SDFUtil
{
	/**
	 * Name des Hilfsmerkmals, das die Berichtseinheit kennzeichnet.
	 */
	public static final String UNITID_VARIABLE_NAME = "UNITID";


	private SDFUtil()
	{
	}


	public static int getMinOccurs(String value)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public static int getMaxOccurs(String value)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public static String getReferenceField(String bezugsfeld)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
