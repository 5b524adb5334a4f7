package de.quasavik.core.map;

import de.quasavik.core.connect.util.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bindung einer Merkmalsgruppe an Spalten der CSV-Datei.
 * 
 * Die Positionen der enthaltenen Bindungen gelten für die erste Instanz; jede weitere Instanz
 * folgt direkt auf die vorige.
 */
public class FieldGroupBinding implements Binding
{
	private final String id;
	private final Integer size;
	private final List bindings;


	/**
	 * Erzeugt eine Bindung.
	 * 
	 * @param id
	 *            Name der Merkmalsgruppe
	 * @param size
	 *            Anzahl der Instanzen in einer Zeile
	 * @param bindings
	 *            enthaltene {@link FieldBinding}s und {@link FieldGroupBinding}s
	 */
	public FieldGroupBinding(String id, Integer size, List bindings)
	{
		Contract.verify(id != null, "Die ID der Bindung muss angegeben werden.");
		Contract.verify(bindings != null, "Die Bindungen müssen angegeben werden.");
		this.id = id;
		this.size = size;
		this.bindings = new ArrayList(bindings);
	}


	/**
	 * @return Anzahl der Instanzen in einer Zeile
	 */
	public Integer getSize()
	{
		return this.size;
	}


	/**
	 * @return Name der Merkmalsgruppe
	 */
	public String getId()
	{
		return this.id;
	}


	/**
	 * @return die enthaltenen Bindungen
	 */
	public Iterator getBindings()
	{
		return this.bindings.iterator();
	}
}
