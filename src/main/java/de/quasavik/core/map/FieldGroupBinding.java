package de.quasavik.core.map;

import java.util.Iterator;

/**
 * Bindung einer Merkmalsgruppe an Spalten der CSV-Datei.
 */
public class FieldGroupBinding implements Binding
{
	public Integer getSize()
	{
		throw new UnsupportedOperationException("FieldGroupBinding: noch nicht umgesetzt");
	}


	public String getId()
	{
		throw new UnsupportedOperationException("FieldGroupBinding: noch nicht umgesetzt");
	}


	public Iterator getBindings()
	{
		throw new UnsupportedOperationException("FieldGroupBinding: noch nicht umgesetzt");
	}
}
