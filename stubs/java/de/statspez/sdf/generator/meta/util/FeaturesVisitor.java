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

import java.util.Iterator;
import java.util.Stack;

/**
 * Besucht die Merkmale und Merkmalsgruppen einer Datengruppe. Beim Besuch einer Merkmalsgruppe
 * liegt sie auf dem Hierarchiestapel, solange ihre Feldreferenzen besucht werden; der Stapel hält
 * also die Vorfahren der gerade besuchten Referenz (die äußerste zuerst). Unterklassen
 * überschreiben die Besuche.
 */
public class FeaturesVisitor implements MetaSDFVisitor
{
	// Die Namen der Mitglieder dürfen keine verdecken, die Unterklassen aus ihrer Umgebung
	// unqualifiziert benutzen.
	private final Stack stack = new Stack();
	private MetaSDFAusgabegruppe ausgabegruppe;


	public FeaturesVisitor()
	{
	}


	/**
	 * Besucht jede Datengruppe der Erhebungsbeschreibung.
	 */
	public void visitSDFErhebungsbeschreibung(MetaErhebungsbeschreibung sdf)
	{
		if (sdf.getAusgabesatz() != null)
		{
			for (Iterator iter = sdf.getAusgabesatz().getAusgabegruppen(); iter.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) iter.next();
				if (group.getAttributDaten() == 1)
				{
					group.accept(this);
				}
			}
		}
	}


	public void visitSDFAusgabegruppe(MetaSDFAusgabegruppe group)
	{
		this.ausgabegruppe = group;
		this.stack.clear();
		for (Iterator iter = group.getSDFFeldReferenzen(); iter.hasNext();)
		{
			visitSDFFeldReferenz((MetaSDFFeldReferenz) iter.next());
		}
	}


	/**
	 * Besucht bei einer Merkmalsgruppe deren Feldreferenzen, mit der Gruppe auf dem
	 * Hierarchiestapel; bei einem Merkmal nichts.
	 */
	public void visitSDFFeldReferenz(MetaSDFFeldReferenz reference)
	{
		if (reference.getKlasse() instanceof MetaSDFMerkmalsgruppe)
		{
			MetaSDFMerkmalsgruppe group = (MetaSDFMerkmalsgruppe) reference.getKlasse();
			this.stack.push(group);
			try
			{
				for (Iterator iter = group.getSDFFeldReferenzen(); iter.hasNext();)
				{
					visitSDFFeldReferenz((MetaSDFFeldReferenz) iter.next());
				}
			}
			finally
			{
				this.stack.pop();
			}
		}
	}


	/**
	 * @return die Merkmalsgruppen ({@link MetaSDFMerkmalsgruppe}) über der besuchten Referenz, die
	 *         äußerste zuerst
	 */
	protected Stack getHierachyStack()
	{
		return this.stack;
	}


	/**
	 * @return die Namen der Gruppen über der besuchten Referenz, je mit Punkt ("A.B."), oben ""
	 */
	protected String getHierarchy()
	{
		return path(0);
	}


	/**
	 * @return der Pfad von der Gruppe <code>ancestor</code> (ausschließlich) bis zur besuchten
	 *         Ebene, z.B. "B." von A bei A.B; der ganze Pfad, wenn sie nicht auf dem Stapel liegt
	 */
	protected String getHierarchyFrom(MetaSDFMerkmalsgruppe ancestor)
	{
		for (int i = this.stack.size() - 1; i >= 0; i--)
		{
			if (this.stack.get(i) == ancestor)
			{
				return path(i + 1);
			}
		}
		return path(0);
	}


	/**
	 * @return die besuchte Datengruppe
	 */
	protected MetaSDFAusgabegruppe getDataGroup()
	{
		return this.ausgabegruppe;
	}


	private String path(int from)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = from; i < this.stack.size(); i++)
		{
			buffer.append(((MetaSDFMerkmalsgruppe) this.stack.get(i)).getName()).append('.');
		}
		return buffer.toString();
	}
}
