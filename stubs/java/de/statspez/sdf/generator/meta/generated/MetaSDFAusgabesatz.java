/*
 * Stand-in for the meta model of the outside SDF generator library (de.statspez.sdf.generator),
 * which no registry serves. Only the members that the inspector calls, plus what the stand-in
 * reader needs to fill them.
 */
package de.statspez.sdf.generator.meta.generated;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ausgabesatz: die Ausgabegruppen einer Erhebungsbeschreibung.
 */
public class MetaSDFAusgabesatz
{
	private final List ausgabegruppen = new ArrayList();


	public Iterator getAusgabegruppen()
	{
		return this.ausgabegruppen.iterator();
	}


	public void addAusgabegruppe(MetaSDFAusgabegruppe group)
	{
		this.ausgabegruppen.add(group);
	}
}
