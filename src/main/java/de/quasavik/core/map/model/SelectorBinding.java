package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;

/**
 * Bindung eines Merkmals, das die Satzart bestimmt.
 */
public class SelectorBinding extends FieldBinding
{
	/**
	 * Erzeugt eine Bindung.
	 * 
	 * @param id
	 *            Name des Merkmals
	 * @param position
	 *            Spalte der CSV-Datei, die bei 1 beginnt, oder <code>null</code>
	 * @param defaultValue
	 *            Wert für ein leeres oder nicht gebundenes Feld
	 */
	public SelectorBinding(String id, Integer position, String defaultValue)
	{
		super(id, position, defaultValue);
	}
}
