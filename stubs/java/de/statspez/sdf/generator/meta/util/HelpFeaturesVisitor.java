/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.meta.util;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFVisitor;

public class HelpFeaturesVisitor implements MetaSDFVisitor
{
	public HelpFeaturesVisitor()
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
}
