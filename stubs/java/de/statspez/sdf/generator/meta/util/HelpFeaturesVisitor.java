/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.meta.util;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFVisitor;

import java.util.Iterator;

/**
 * Besucht die Hilfsmerkmale einer Erhebungsbeschreibung: jede Ausgabegruppe, die keine
 * Datengruppe ist, und darin jede Feldreferenz. Unterklassen überschreiben die Besuche.
 */
public class HelpFeaturesVisitor implements MetaSDFVisitor
{
	public HelpFeaturesVisitor()
	{
	}


	public void visitSDFErhebungsbeschreibung(MetaErhebungsbeschreibung sdf)
	{
		if (sdf.getAusgabesatz() != null)
		{
			for (Iterator iter = sdf.getAusgabesatz().getAusgabegruppen(); iter.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) iter.next();
				if (group.getAttributDaten() != 1)
				{
					group.accept(this);
				}
			}
		}
	}


	public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe group)
	{
		for (Iterator iter = group.getSDFFeldReferenzen(); iter.hasNext();)
		{
			visitSDFFeldReferenz((MetaSDFFeldReferenz) iter.next());
		}
	}


	public void visitSDFFeldReferenz(MetaSDFFeldReferenz reference)
	{
	}
}
