/*
 * Stand-in for the CSV reader of the outside com.mindprod.csv library, which no registry serves.
 * Only the members that the inspector calls; the parsing is handed on to Apache Commons CSV.
 */
package com.mindprod.csv;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Iterator;

/**
 * Liest eine CSV-Datei Zeile für Zeile.
 */
public class CSVReader
{
	private final Iterator<CSVRecord> records;


	/**
	 * @param reader
	 *            Quelle der Daten
	 * @param separator
	 *            Trennzeichen der Felder
	 * @param quote
	 *            Zeichen, das Felder einschließt
	 * @param hideComments
	 *            ohne Wirkung: es gibt kein Kommentarzeichen, ein Feld darf mit '#' beginnen
	 * @param trim
	 *            <code>true</code>: Leerraum um die Felder entfernen
	 * @param allowMultiLineFields
	 *            ohne Wirkung: eingeschlossene Felder dürfen Zeilenumbrüche enthalten
	 */
	public CSVReader(Reader reader, char separator, char quote, boolean hideComments, boolean trim,
			boolean allowMultiLineFields) throws IOException
	{
		CSVFormat format = CSVFormat.DEFAULT.builder()
				.setDelimiter(separator)
				.setQuote(quote)
				.setCommentMarker(null)
				.setIgnoreEmptyLines(false)
				.setIgnoreSurroundingSpaces(trim)
				.setTrim(trim)
				.get();
		this.records = format.parse(reader).iterator();
	}


	/**
	 * Liest die Felder der nächsten Zeile.
	 * 
	 * @return die Felder; eine leere Zeile liefert ein leeres Feld
	 * @throws EOFException
	 *             am Ende der Daten
	 */
	public String[] getAllFieldsInLine() throws IOException
	{
		try
		{
			if (!this.records.hasNext())
			{
				throw new EOFException();
			}
			CSVRecord record = this.records.next();
			if (record.size() == 1 && record.get(0).isEmpty())
			{
				return new String[0];
			}
			return record.values();
		}
		catch (UncheckedIOException e)
		{
			throw e.getCause();
		}
	}
}
