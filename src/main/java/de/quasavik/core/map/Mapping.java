package de.quasavik.core.map;

import de.quasavik.core.connect.util.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abbildung der Erhebungsbeschreibung auf die Spalten einer CSV-Datei.
 * 
 * Die Bindungen oberster Ebene sind die Hilfsmerkmale (HelpFeatureBinding) und die Merkmale, die
 * die Satzart bestimmen (SelectorBinding). Die übrigen Merkmale stehen je Ausgabegruppe in einem
 * {@link FieldSetBinding}.
 */
public class Mapping
{
	private final HelpFeatureConfig helpFeatureConfig;
	private final List bindings;
	private final List fieldSetBindings;


	/**
	 * Erzeugt eine Abbildung.
	 * 
	 * @param helpFeatureConfig
	 *            wo die Hilfsmerkmale stehen
	 * @param bindings
	 *            Bindungen oberster Ebene (Hilfsmerkmale und Satzart-Merkmale)
	 * @param fieldSetBindings
	 *            ein {@link FieldSetBinding} je Ausgabegruppe mit Daten
	 */
	public Mapping(HelpFeatureConfig helpFeatureConfig, List bindings, List fieldSetBindings)
	{
		Contract.verify(helpFeatureConfig != null, "Die Hilfsmerkmalkonfiguration muss angegeben werden.");
		Contract.verify(bindings != null, "Die Bindungen müssen angegeben werden.");
		Contract.verify(fieldSetBindings != null, "Die Bindungen der Ausgabegruppen müssen angegeben werden.");
		this.helpFeatureConfig = helpFeatureConfig;
		this.bindings = new ArrayList(bindings);
		this.fieldSetBindings = new ArrayList(fieldSetBindings);
	}


	/**
	 * @return wo die Hilfsmerkmale stehen
	 */
	public HelpFeatureConfig getHelpFeatureConfig()
	{
		return this.helpFeatureConfig;
	}


	/**
	 * @return die Bindungen oberster Ebene
	 */
	public Iterator getBindings()
	{
		return this.bindings.iterator();
	}


	/**
	 * Liefert die Bindungen einer Ausgabegruppe. Fehlen sie, gilt eine leere Menge: dann werden
	 * nur die Satzart-Merkmale gelesen.
	 * 
	 * @param name
	 *            Name der Ausgabegruppe
	 * @return die Bindungen, nie <code>null</code>
	 */
	public FieldSetBinding getFieldSetBindingWithName(String name)
	{
		for (Iterator it = this.fieldSetBindings.iterator(); it.hasNext();)
		{
			FieldSetBinding fsb = (FieldSetBinding) it.next();
			if (fsb.getName().equals(name))
			{
				return fsb;
			}
		}
		return new FieldSetBinding(name == null ? "" : name, new ArrayList());
	}
}
