/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.meta.util;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFVisitor;

import java.util.Stack;

public class FeaturesVisitor implements MetaSDFVisitor
{
	public FeaturesVisitor()
	{
	}


	public void visitSDFErhebungsbeschreibung(MetaErhebungsbeschreibung sdf)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe group)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public void visitSDFFeldReferenz(MetaSDFFeldReferenz reference)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	protected Stack getHierachyStack()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	protected String getHierarchy()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	protected String getHierarchyFrom(MetaSDFMerkmalsgruppe ancestor)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	protected MetaSDFAusgabegruppe getDataGroup()
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
