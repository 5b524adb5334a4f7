package de.quasavik.core.map;

import java.util.Iterator;

/**
 * Bindungen einer Ausgabegruppe.
 */
public class FieldSetBinding implements Binding
{
	public Iterator getBindings()
	{
		throw new UnsupportedOperationException("FieldSetBinding: noch nicht umgesetzt");
	}
}
