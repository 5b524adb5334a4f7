package de.quasavik.core.map;

/**
 * Bindung eines Merkmals an eine Spalte der CSV-Datei.
 */
public class FieldBinding implements Binding
{
	public Integer getPosition()
	{
		throw new UnsupportedOperationException("FieldBinding: noch nicht umgesetzt");
	}


	public String getId()
	{
		throw new UnsupportedOperationException("FieldBinding: noch nicht umgesetzt");
	}


	public String getDefaultValue()
	{
		throw new UnsupportedOperationException("FieldBinding: noch nicht umgesetzt");
	}
}
