/*
 * Stand-in for the CSV reader of the outside com.mindprod.csv library, which no registry serves.
 * Only the members that the inspector calls.
 */
package com.mindprod.csv;

import java.io.IOException;
import java.io.Reader;

public class CSVReader
{
	public CSVReader(Reader reader, char separator, char quote, boolean hideComments, boolean trim,
			boolean allowMultiLineFields) throws IOException
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}


	public String[] getAllFieldsInLine() throws IOException
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
