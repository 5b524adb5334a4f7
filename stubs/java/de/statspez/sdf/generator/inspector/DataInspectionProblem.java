/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls; it checks in-memory records against the SDF meta model with the interpreter
 * stand-in.
 */
package de.statspez.sdf.generator.inspector;

/**
 * Ein Problem, das die Prüfung gefunden hat.
 */
public class DataInspectionProblem
{
	public enum Type
	{
		SDF_FORMAT_ERROR, UNSUPPORTED_CONDITION_FORMAT,
		ILLEGAL_HELP_FEATURE, INVALID_REQUIRED_HELP_FEATURE_VALUE, INVALID_OPTIONAL_HELP_FEATURE_VALUE,
		MISSING_HELP_FEATURE, MISSING_CONDITIONAL_HELP_FEATURE, ILLEGAL_CONDITIONAL_HELP_FEATURE,
		ILLEGAL_FEATURE, ILLEGAL_FEATURE_GROUP, INVALID_REQUIRED_FEATURE_VALUE, INVALID_OPTIONAL_FEATURE_VALUE,
		MISSING_FEATURE, MISSING_CONDITIONAL_FEATURE, ILLEGAL_CONDITIONAL_FEATURE,
		INVALID_RECORD, INVALID_NUMBER_OF_RECORDS, NO_RECORDS, INVALID_NUMBER_OF_FEATURE_GROUPS,
		MISSING_FEATURE_GROUP, MISSING_CONDITIONAL_FEATURE_GROUP, ILLEGAL_CONDITIONAL_FEATURE_GROUP
	}

	private final Type type;
	private final String message;
	private final String condition;
	private final String variable;
	private final Object context;


	public DataInspectionProblem(Type type, String message, String condition, String variable, Object context)
	{
		this.type = type;
		this.message = message;
		this.condition = condition;
		this.variable = variable;
		this.context = context;
	}


	public Type getType()
	{
		return this.type;
	}


	public String getMessage()
	{
		return this.message;
	}


	public String getCondition()
	{
		return this.condition;
	}


	public String getVariable()
	{
		return this.variable;
	}


	/**
	 * @return der Kontext des Feldes oder der Gruppe, die das Problem betrifft, oder <code>null</code>
	 */
	public Object getContext()
	{
		return this.context;
	}
}
