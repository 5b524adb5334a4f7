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
 * Ausgabegruppe: Hilfsmerkmale oder eine Satzart mit ihren Merkmalen und Merkmalsgruppen.
 */
public class MetaSDFAusgabegruppe
{
	private String name;
	private int attributDaten;
	private String minimaleAnzahl;
	private String maximaleAnzahl;
	private String selectorName;
	private String selectorValue;
	private final List feldReferenzen = new ArrayList();
	private final List bedingungen = new ArrayList();


	public void accept(MetaSDFVisitor visitor)
	{
		visitor.visitSDFAusgabegruppe(this);
	}


	public String getName()
	{
		return this.name;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	/**
	 * @return 1 für eine Datengruppe, sonst Hilfsmerkmale
	 */
	public int getAttributDaten()
	{
		return this.attributDaten;
	}


	public void setAttributDaten(int attributDaten)
	{
		this.attributDaten = attributDaten;
	}


	public String getMinimaleAnzahl()
	{
		return this.minimaleAnzahl;
	}


	public void setMinimaleAnzahl(String minimaleAnzahl)
	{
		this.minimaleAnzahl = minimaleAnzahl;
	}


	public String getMaximaleAnzahl()
	{
		return this.maximaleAnzahl;
	}


	public void setMaximaleAnzahl(String maximaleAnzahl)
	{
		this.maximaleAnzahl = maximaleAnzahl;
	}


	/**
	 * @return Name des Merkmals, das die Satzart bestimmt, <code>null</code> wenn jeder Satz passt
	 */
	public String getSelectorName()
	{
		return this.selectorName;
	}


	public void setSelectorName(String selectorName)
	{
		this.selectorName = selectorName;
	}


	public String getSelectorValue()
	{
		return this.selectorValue;
	}


	public void setSelectorValue(String selectorValue)
	{
		this.selectorValue = selectorValue;
	}


	public Iterator getSDFFeldReferenzen()
	{
		return this.feldReferenzen.iterator();
	}


	public void addSDFFeldReferenz(MetaSDFFeldReferenz reference)
	{
		this.feldReferenzen.add(reference);
	}


	public Iterator getSDFBedingungen()
	{
		return this.bedingungen.iterator();
	}


	public void addSDFBedingung(MetaSDFBedingung condition)
	{
		this.bedingungen.add(condition);
	}
}
