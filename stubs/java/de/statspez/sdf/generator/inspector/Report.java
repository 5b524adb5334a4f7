/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls; it checks in-memory records against the SDF meta model with the interpreter
 * stand-in.
 */
package de.statspez.sdf.generator.inspector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Zustand einer Meldung: die Werte, die die Programme sehen (Hilfsmerkmale und der aktuelle Satz),
 * und die Zahl der Sätze je Ausgabegruppe.
 */
public class Report
{
	final char decimalMark;
	final char thousandsSeparator;
	/** Schlüssel wie bei DatML/RAW: "F", "A#0.F", "A#anzahl" */
	final HashMap values = new HashMap();
	/** Schlüssel des aktuellen Satzes auf den Kontext seines Feldes oder seiner Gruppe */
	final Map contexts = new HashMap();
	final List recordKeys = new ArrayList();
	final Map recordCounts = new HashMap();
	int records;


	public Report(char decimalMark, char thousandsSeparator)
	{
		this.decimalMark = decimalMark;
		this.thousandsSeparator = thousandsSeparator;
	}
}
