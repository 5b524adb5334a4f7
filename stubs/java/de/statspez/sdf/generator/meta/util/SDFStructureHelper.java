/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.meta.util;

import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;

import java.util.Map;

public final class SDFStructureHelper
{
	private SDFStructureHelper()
	{
	}


	public static MetaCustomSDFFeldReferenz findHelpFeature(MetaErhebungsbeschreibung sdf, String name)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public static MetaSDFAusgabegruppe findDataGroup(MetaErhebungsbeschreibung sdf, Map values)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public static MetaCustomSDFFeldReferenz findFeature(MetaSDFAusgabegruppe group, String dottedName)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public static MetaSDFMerkmalsgruppe findFeatureGroup(MetaSDFAusgabegruppe group, String dottedPath)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
