/*
 * Stand-in for the outside SDF generator library (de.statspez.sdf.generator), which no registry
 * serves. Only the members that the inspector calls.
 */
package de.statspez.sdf.generator.meta.util;

import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFKlasse;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;

import java.util.Iterator;
import java.util.Map;

/**
 * Sucht in der Struktur einer Erhebungsbeschreibung.
 */
public final class SDFStructureHelper
{
	private SDFStructureHelper()
	{
	}


	/**
	 * @return die Referenz des Hilfsmerkmals mit dem Namen, <code>null</code> wenn keines
	 */
	public static MetaCustomSDFFeldReferenz findHelpFeature(MetaErhebungsbeschreibung sdf, String name)
	{
		if (sdf.getAusgabesatz() != null)
		{
			for (Iterator iter = sdf.getAusgabesatz().getAusgabegruppen(); iter.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) iter.next();
				if (group.getAttributDaten() != 1)
				{
					MetaSDFFeldReferenz reference = find(group.getSDFFeldReferenzen(), name, MetaSDFMerkmal.class);
					if (reference != null)
					{
						return (MetaCustomSDFFeldReferenz) reference;
					}
				}
			}
		}
		return null;
	}


	/**
	 * Ermittelt die Satzart eines Satzes: die erste Datengruppe, deren Selektormerkmal den
	 * Selektorwert hat (Text ohne umgebenden Leerraum); passt keine, die erste Datengruppe ohne
	 * Selektor.
	 *
	 * @param values
	 *            die Werte des Satzes; Merkmale der obersten Ebene und Hilfsmerkmale beim Namen
	 * @return die Datengruppe, <code>null</code> wenn keine passt
	 */
	public static MetaSDFAusgabegruppe findDataGroup(MetaErhebungsbeschreibung sdf, Map values)
	{
		MetaSDFAusgabegruppe withoutSelector = null;
		if (sdf.getAusgabesatz() != null)
		{
			for (Iterator iter = sdf.getAusgabesatz().getAusgabegruppen(); iter.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) iter.next();
				if (group.getAttributDaten() == 1)
				{
					String selector = group.getSelectorName();
					if (selector == null || selector.length() == 0)
					{
						if (withoutSelector == null)
						{
							withoutSelector = group;
						}
					}
					else
					{
						Object value = values.get(selector);
						if (value != null && group.getSelectorValue() != null
								&& value.toString().trim().equals(group.getSelectorValue().trim()))
						{
							return group;
						}
					}
				}
			}
		}
		return withoutSelector;
	}


	/**
	 * @param dottedName
	 *            Name des Merkmals mit dem Pfad seiner Gruppen, ohne Indizes ("A.B.F" oder "F")
	 * @return die Referenz des Merkmals, <code>null</code> wenn keines
	 */
	public static MetaCustomSDFFeldReferenz findFeature(MetaSDFAusgabegruppe group, String dottedName)
	{
		int dot = dottedName.lastIndexOf('.');
		Iterator refs = dot < 0 ? group.getSDFFeldReferenzen() : references(group, dottedName.substring(0, dot));
		return refs == null ? null : (MetaCustomSDFFeldReferenz) find(refs, dottedName.substring(dot + 1), MetaSDFMerkmal.class);
	}


	/**
	 * @param dottedPath
	 *            Pfad der Gruppe ohne Indizes ("A.B")
	 * @return die Merkmalsgruppe, <code>null</code> wenn keine
	 */
	public static MetaSDFMerkmalsgruppe findFeatureGroup(MetaSDFAusgabegruppe group, String dottedPath)
	{
		MetaSDFMerkmalsgruppe result = null;
		Iterator refs = group.getSDFFeldReferenzen();
		String[] names = dottedPath.split("\\.", -1);
		for (int i = 0; i < names.length; i++)
		{
			MetaSDFFeldReferenz reference = find(refs, names[i], MetaSDFMerkmalsgruppe.class);
			if (reference == null)
			{
				return null;
			}
			result = (MetaSDFMerkmalsgruppe) reference.getKlasse();
			refs = result.getSDFFeldReferenzen();
		}
		return result;
	}


	private static Iterator references(MetaSDFAusgabegruppe group, String dottedPath)
	{
		MetaSDFMerkmalsgruppe featureGroup = findFeatureGroup(group, dottedPath);
		return featureGroup == null ? null : featureGroup.getSDFFeldReferenzen();
	}


	/**
	 * @return die Referenz auf eine Klasse der Art mit dem Namen, <code>null</code> wenn keine
	 */
	private static MetaSDFFeldReferenz find(Iterator refs, String name, Class type)
	{
		while (refs.hasNext())
		{
			MetaSDFFeldReferenz reference = (MetaSDFFeldReferenz) refs.next();
			if (type.isInstance(reference.getKlasse()) && name.equals(((MetaSDFKlasse) reference.getKlasse()).getName()))
			{
				return reference;
			}
		}
		return null;
	}
}
