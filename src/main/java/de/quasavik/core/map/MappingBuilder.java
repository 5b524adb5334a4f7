package de.quasavik.core.map;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.SelectorBinding;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Erzeugt die generische Abbildung einer Erhebungsbeschreibung.
 * 
 * Jede Zeile beginnt mit den Hilfsmerkmalen, danach folgen die Merkmale, die die Satzart
 * bestimmen, und dann die übrigen Merkmale und Merkmalsgruppen der Ausgabegruppe in der
 * Reihenfolge der Erhebungsbeschreibung. Eine Merkmalsgruppe steht so oft hintereinander, wie sie
 * höchstens vorkommen darf (ohne Obergrenze: so oft wie mindestens, wenigstens einmal). Alle
 * Ausgabegruppen beginnen hinter den Satzart-Merkmalen in derselben Spalte.
 */
public class MappingBuilder
{
	/**
	 * Erzeugt die generische Abbildung.
	 * 
	 * @param sdf
	 *            die Erhebungsbeschreibung
	 * @return die Abbildung mit Hilfsmerkmalen in jeder Zeile
	 */
	public Mapping build(MetaErhebungsbeschreibung sdf)
	{
		Contract.verify(sdf != null, "Die Erhebungsbeschreibung muss angegeben werden.");
		List groups = new ArrayList();
		if (sdf.getAusgabesatz() != null)
		{
			for (Iterator it = sdf.getAusgabesatz().getAusgabegruppen(); it.hasNext();)
			{
				groups.add(it.next());
			}
		}

		List bindings = new ArrayList();
		int position = 1;
		// Hilfsmerkmale
		for (Iterator it = groups.iterator(); it.hasNext();)
		{
			MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) it.next();
			if (group.getAttributDaten() != 1)
			{
				for (Iterator refs = group.getSDFFeldReferenzen(); refs.hasNext();)
				{
					MetaSDFFeldReferenz ref = (MetaSDFFeldReferenz) refs.next();
					bindings.add(new HelpFeatureBinding(ref.getKlasse().getName(), Integer.valueOf(position++), null));
				}
			}
		}
		// Satzart-Merkmale, jedes nur einmal
		Set selectors = new LinkedHashSet();
		for (Iterator it = groups.iterator(); it.hasNext();)
		{
			MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) it.next();
			if (group.getAttributDaten() == 1 && group.getSelectorName() != null)
			{
				selectors.add(group.getSelectorName());
			}
		}
		for (Iterator it = selectors.iterator(); it.hasNext();)
		{
			bindings.add(new SelectorBinding((String) it.next(), Integer.valueOf(position++), null));
		}
		// übrige Merkmale je Ausgabegruppe
		List fieldSets = new ArrayList();
		for (Iterator it = groups.iterator(); it.hasNext();)
		{
			MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) it.next();
			if (group.getAttributDaten() == 1)
			{
				List groupBindings = new ArrayList();
				addBindings(group.getSDFFeldReferenzen(), selectors, position, groupBindings);
				fieldSets.add(new FieldSetBinding(group.getName(), groupBindings));
			}
		}
		return new Mapping(new HelpFeatureConfig(HelpFeatureConfig.Mode.EACH_RECORD), bindings, fieldSets);
	}


	/**
	 * Bindet die Merkmale und Merkmalsgruppen ab der gegebenen Spalte.
	 * 
	 * @return die erste freie Spalte dahinter
	 */
	private int addBindings(Iterator refs, Set skipped, int position, List result)
	{
		while (refs.hasNext())
		{
			MetaSDFFeldReferenz ref = (MetaSDFFeldReferenz) refs.next();
			String name = ref.getKlasse().getName();
			if (ref.getKlasse() instanceof MetaSDFMerkmalsgruppe)
			{
				List children = new ArrayList();
				int end = addBindings(((MetaSDFMerkmalsgruppe) ref.getKlasse()).getSDFFeldReferenzen(),
						new LinkedHashSet(), position, children);
				int size = SDFUtil.getMaxOccurs(ref.getMaximaleAnzahl());
				if (size < 0)
				{
					size = Math.max(SDFUtil.getMinOccurs(ref.getMinimaleAnzahl()), 1);
				}
				// Die Instanzen folgen lückenlos aufeinander.
				position += size * (end - position);
				result.add(new FieldGroupBinding(name, Integer.valueOf(size), children));
			}
			else if (!skipped.contains(name))
			{
				result.add(new FieldBinding(name, Integer.valueOf(position++), null));
			}
		}
		return position;
	}
}
