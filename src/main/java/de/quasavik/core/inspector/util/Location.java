package de.quasavik.core.inspector.util;

/**
 * Ortsangabe innerhalb eines Berichts, wo ein Problem aufgetreten ist.
 */
public class Location
{

	/**
	 * All values are set once in the constructor and never changed. Line and column are not
	 * validated.
	 */
	private String xpath;
	private int lineNumber;
	private int columnNumber;


	/**
	 * Standardkonstruktor.
	 * 
	 * @param xpath
	 *            XPath, an dem das Problem auftrat.
	 * @param lineNumber
	 *            Zeilennummer, in der das Problem auftrat.
	 * @param columnNumber
	 *            Spaltennummer, in der das Problem auftrat.
	 */
	public Location(String xpath, int lineNumber, int columnNumber)
	{
		this.xpath = xpath;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}


	/**
	 * Liefert den XPath, an dem das Problem auftrat.
	 * 
	 * @return XPath, an dem das Problem auftrat.
	 */
	public String getXpath()
	{
		return xpath;
	}


	/**
	 * Liefert die Zeilennummer, in der das Problem auftrat.
	 * 
	 * @return Zeilennummer, in der das Problem auftrat.
	 */
	public int getLineNumber()
	{
		return lineNumber;
	}


	/**
	 * Liefert die Spaltennummer, in der das Problem auftrat.
	 * 
	 * @return Spaltennummer, in der das Problem auftrat.
	 */
	public int getColumnNumber()
	{
		return columnNumber;
	}

}
