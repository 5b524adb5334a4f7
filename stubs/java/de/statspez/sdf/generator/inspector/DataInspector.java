/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls.
 */
package de.statspez.sdf.generator.inspector;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;

public class DataInspector
{
	public DataInspector(MetaErhebungsbeschreibung sdf)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public DataInspectionProblem[] checkReport(Report report)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public DataInspectionProblem[] checkHelpFeatures(Report report, FieldGroupImpl helpFeatures)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public MetaSDFAusgabegruppe findDataGroup(Report report, FieldGroupImpl record)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public DataInspectionProblem[] checkRecord(Report report, FieldGroupImpl record, FieldGroupImpl helpFeatures)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
