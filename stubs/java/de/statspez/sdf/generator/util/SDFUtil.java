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


	/**
	 * @param value
	 *            Mindestanzahl als Text
	 * @return die Mindestanzahl, -1 ohne Grenze (<code>null</code>, leer oder "unbounded")
	 */
	public static int getMinOccurs(String value)
	{
		return occurs(value);
	}


	/**
	 * @param value
	 *            Höchstanzahl als Text
	 * @return die Höchstanzahl, -1 ohne Grenze (<code>null</code>, leer oder "unbounded")
	 */
	public static int getMaxOccurs(String value)
	{
		return occurs(value);
	}


	/**
	 * @param bezugsfeld
	 *            Bezugsfeld einer Bedingung
	 * @return der Punktpfad des Bezugsfeldes relativ zur Gruppe der Bedingung, ohne Indizes und
	 *         Leerraum; nie <code>null</code>
	 */
	public static String getReferenceField(String bezugsfeld)
	{
		return bezugsfeld == null ? "" : bezugsfeld.trim().replaceAll("#[0-9]*", "");
	}


	private static int occurs(String value)
	{
		if (value == null || value.trim().length() == 0 || "unbounded".equals(value.trim()))
		{
			return -1;
		}
		return Integer.parseInt(value.trim());
	}
}
