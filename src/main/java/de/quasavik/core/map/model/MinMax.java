package de.quasavik.core.map.model;

/**
 * Kleinste und größte Position.
 */
public class MinMax
{
	public int getMin()
	{
		throw new UnsupportedOperationException("MinMax: noch nicht umgesetzt");
	}
}
