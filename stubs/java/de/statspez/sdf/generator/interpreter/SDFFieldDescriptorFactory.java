/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.interpreter;

import de.statspez.pleditor.generator.interpreter.FieldDescriptor;
import de.statspez.pleditor.generator.interpreter.FieldDescriptorFactory;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFKlasse;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Löst Namen in Programmen zu Feldern einer Erhebungsbeschreibung auf. Die Schlüssel der Werte
 * sind die des Datensatzes der Prüfung: Hilfsmerkmale und Merkmale der Satzart beim Namen
 * (<code>F</code>), Merkmale in Gruppen mit dem Pfad der Gruppeninstanzen (<code>A#0.B#2.F</code>,
 * Instanzen ab 0).
 * <p>
 * Ein Name wird in der aktuellen Ebene der Struktur gesucht, dann in den umgebenden Ebenen, der
 * aktuellen Ausgabegruppe und zuletzt unter den Hilfsmerkmalen. Gruppen des Namens, die auf dem
 * Weg der aktuellen Struktur liegen, erhalten deren Index, andere den Index 0.
 */
public class SDFFieldDescriptorFactory implements FieldDescriptorFactory
{
	private final MetaErhebungsbeschreibung sdf;
	private MetaSDFAusgabegruppe outputGroup;
	private List groups = new ArrayList();
	private List indices = new ArrayList();
	private int level = -1;


	public SDFFieldDescriptorFactory(MetaErhebungsbeschreibung sdf)
	{
		this.sdf = sdf;
	}


	/**
	 * @return die Klassifikationen der Erhebungsbeschreibung ({@link ClassificationGroup})
	 */
	public Iterator getClassificationGroups()
	{
		List result = new ArrayList();
		for (Iterator iter = this.sdf.getKlassifikationen().entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			result.add(new ClassificationGroup((String) entry.getKey(), (List) entry.getValue()));
		}
		return result.iterator();
	}


	/**
	 * @param group
	 *            die Satzart, in der Namen aufgelöst werden; <code>null</code> für nur Hilfsmerkmale
	 */
	public void setCurrentOutputGroup(MetaSDFAusgabegruppe group)
	{
		this.outputGroup = group;
	}


	/**
	 * Setzt die Gruppenstruktur und die Ebene auf die innerste Gruppe.
	 *
	 * @param groups
	 *            die Merkmalsgruppen ({@link MetaSDFMerkmalsgruppe}), die äußerste zuerst;
	 *            <code>null</code> für keine
	 * @param indices
	 *            die Instanz jeder Gruppe (<code>Integer</code> ab 0)
	 */
	public void setCurrentStructure(Stack groups, Stack indices)
	{
		this.groups = groups == null ? new ArrayList() : new ArrayList(groups);
		this.indices = indices == null ? new ArrayList() : new ArrayList(indices);
		this.level = this.groups.size() - 1;
	}


	/**
	 * @param level
	 *            Ebene der Struktur (0 die äußerste Gruppe), relativ zu der Namen aufgelöst werden
	 */
	public void setCurrentStructureLevel(int level)
	{
		this.level = level;
	}


	public FieldDescriptor getFieldDescriptor(String name)
	{
		String[] parts = name.split("\\.", -1);
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() == 0) return null;
		}
		for (int l = Math.min(this.level, this.groups.size() - 1); l >= -1; l--)
		{
			Iterator refs;
			StringBuffer key = new StringBuffer();
			if (l >= 0)
			{
				refs = ((MetaSDFMerkmalsgruppe) this.groups.get(l)).getSDFFeldReferenzen();
				for (int i = 0; i <= l; i++)
				{
					key.append(((MetaSDFMerkmalsgruppe) this.groups.get(i)).getName()).append('#').append(this.indices.get(i)).append('.');
				}
			}
			else if (this.outputGroup != null)
			{
				refs = this.outputGroup.getSDFFeldReferenzen();
			}
			else
			{
				break;
			}
			boolean onPath = true;
			for (int k = 0; k < parts.length - 1 && refs != null; k++)
			{
				MetaSDFMerkmalsgruppe group = (MetaSDFMerkmalsgruppe) find(refs, parts[k], MetaSDFMerkmalsgruppe.class);
				if (group == null)
				{
					refs = null;
					break;
				}
				int path = l + 1 + k;
				onPath = onPath && path < this.groups.size() && this.groups.get(path) == group;
				key.append(group.getName()).append('#').append(onPath ? this.indices.get(path) : Integer.valueOf(0)).append('.');
				refs = group.getSDFFeldReferenzen();
			}
			if (refs != null)
			{
				MetaSDFMerkmal feature = (MetaSDFMerkmal) find(refs, parts[parts.length - 1], MetaSDFMerkmal.class);
				if (feature != null)
				{
					return descriptor(key + feature.getName(), feature);
				}
			}
		}
		if (parts.length == 1 && this.sdf.getAusgabesatz() != null)
		{
			for (Iterator iter = this.sdf.getAusgabesatz().getAusgabegruppen(); iter.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) iter.next();
				if (group.getAttributDaten() != 1)
				{
					MetaSDFMerkmal feature = (MetaSDFMerkmal) find(group.getSDFFeldReferenzen(), name, MetaSDFMerkmal.class);
					if (feature != null)
					{
						return descriptor(feature.getName(), feature);
					}
				}
			}
		}
		return null;
	}


	private static FieldDescriptor descriptor(String key, MetaSDFMerkmal feature)
	{
		return new FieldDescriptor(key, feature.getTyp() >= 4 && feature.getTyp() <= 7);
	}


	/**
	 * @return die Klasse (Merkmal oder Merkmalsgruppe) der gesuchten Art mit dem Namen,
	 *         <code>null</code> wenn keine
	 */
	private static Object find(Iterator refs, String name, Class type)
	{
		while (refs.hasNext())
		{
			Object klasse = ((MetaSDFFeldReferenz) refs.next()).getKlasse();
			if (type.isInstance(klasse) && name.equals(((MetaSDFKlasse) klasse).getName()))
			{
				return klasse;
			}
		}
		return null;
	}
}
