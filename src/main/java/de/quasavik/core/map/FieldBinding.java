package de.quasavik.core.map;

import de.quasavik.core.connect.util.Contract;

/**
 * Bindung eines Merkmals an eine Spalte der CSV-Datei.
 */
public class FieldBinding implements Binding
{
	private final String id;
	private final Integer position;
	private final String defaultValue;


	/**
	 * Erzeugt eine Bindung.
	 * 
	 * @param id
	 *            Name des Merkmals
	 * @param position
	 *            Spalte der CSV-Datei, die bei 1 beginnt (in einer Merkmalsgruppe die Spalte ihrer
	 *            ersten Instanz); <code>null</code>, wenn das Merkmal nicht in der Datei steht
	 * @param defaultValue
	 *            Wert für ein leeres oder nicht gebundenes Feld, darf <code>null</code> sein
	 */
	public FieldBinding(String id, Integer position, String defaultValue)
	{
		Contract.verify(id != null, "Die ID der Bindung muss angegeben werden.");
		Contract.verify(position == null || position.intValue() > 0, "Die Position muss größer 0 sein.");
		this.id = id;
		this.position = position;
		this.defaultValue = defaultValue;
	}


	/**
	 * @return Spalte der CSV-Datei, die bei 1 beginnt, oder <code>null</code>
	 */
	public Integer getPosition()
	{
		return this.position;
	}


	/**
	 * @return Name des Merkmals
	 */
	public String getId()
	{
		return this.id;
	}


	/**
	 * @return Wert für ein leeres oder nicht gebundenes Feld
	 */
	public String getDefaultValue()
	{
		return this.defaultValue;
	}
}
