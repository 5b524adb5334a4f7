package de.quasavik.core.map;

import de.quasavik.core.connect.util.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bindungen einer Ausgabegruppe.
 */
public class FieldSetBinding implements Binding
{
	private final String name;
	private final List bindings;


	/**
	 * Erzeugt die Bindungen einer Ausgabegruppe.
	 * 
	 * @param name
	 *            Name der Ausgabegruppe
	 * @param bindings
	 *            {@link FieldBinding}s und {@link FieldGroupBinding}s der Merkmale, die nicht
	 *            schon über die Satzart-Merkmale gelesen werden
	 */
	public FieldSetBinding(String name, List bindings)
	{
		Contract.verify(name != null, "Der Name der Ausgabegruppe muss angegeben werden.");
		Contract.verify(bindings != null, "Die Bindungen müssen angegeben werden.");
		this.name = name;
		this.bindings = new ArrayList(bindings);
	}


	/**
	 * @return Name der Ausgabegruppe
	 */
	public String getName()
	{
		return this.name;
	}


	/**
	 * @return die Bindungen
	 */
	public Iterator getBindings()
	{
		return this.bindings.iterator();
	}
}
