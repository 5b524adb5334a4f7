/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls.
 */
package de.statspez.sdf.generator.inspector;

public class DataInspectionProblem
{
	public enum Type
	{
		SDF_FORMAT_ERROR, UNSUPPORTED_CONDITION_FORMAT, NO_RECORDS, INVALID_RECORD,
		INVALID_OPTIONAL_HELP_FEATURE_VALUE, INVALID_OPTIONAL_FEATURE_VALUE
	}


	public Type getType()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public String getMessage()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public String getCondition()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public String getVariable()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public Object getContext()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
