package de.quasavik.core.map;

import java.util.Iterator;

/**
 * Abbildung der Erhebungsbeschreibung auf die Spalten einer CSV-Datei.
 */
public class Mapping
{
	public HelpFeatureConfig getHelpFeatureConfig()
	{
		throw new UnsupportedOperationException("Mapping: noch nicht umgesetzt");
	}


	public Iterator getBindings()
	{
		throw new UnsupportedOperationException("Mapping: noch nicht umgesetzt");
	}


	public FieldSetBinding getFieldSetBindingWithName(String name)
	{
		throw new UnsupportedOperationException("Mapping: noch nicht umgesetzt");
	}
}
