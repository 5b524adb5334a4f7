/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls.
 */
package de.statspez.sdf.generator.inspector;

public class Report
{
	public Report(char decimalMark, char thousandsSeparator)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
