package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;

/**
 * Bindung eines Hilfsmerkmals.
 */
public class HelpFeatureBinding extends FieldBinding
{
	/**
	 * Erzeugt eine Bindung.
	 * 
	 * @param id
	 *            Name des Hilfsmerkmals
	 * @param position
	 *            Spalte der CSV-Datei, die bei 1 beginnt, oder <code>null</code>
	 * @param defaultValue
	 *            Wert für ein leeres oder nicht gebundenes Feld
	 */
	public HelpFeatureBinding(String id, Integer position, String defaultValue)
	{
		super(id, position, defaultValue);
	}
}
