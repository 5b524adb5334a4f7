package de.quasavik.core.map.model;

/**
 * Kleinste und größte Position.
 */
public class MinMax
{
	private final int min;
	private final int max;


	/**
	 * @param min
	 *            kleinste Position
	 * @param max
	 *            größte Position
	 */
	public MinMax(int min, int max)
	{
		this.min = min;
		this.max = max;
	}


	public int getMin()
	{
		return this.min;
	}


	public int getMax()
	{
		return this.max;
	}
}
