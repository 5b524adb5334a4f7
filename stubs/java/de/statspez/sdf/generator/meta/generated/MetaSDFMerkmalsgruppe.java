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
 * Merkmalsgruppe mit ihren Merkmalen, Untergruppen und Bedingungen.
 */
public class MetaSDFMerkmalsgruppe extends MetaSDFKlasse
{
	private final List feldReferenzen = new ArrayList();
	private final List bedingungen = new ArrayList();
	private int index;
	private String indexVariable;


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


	/**
	 * @return 2 numerischer Index, 3 Index über ein Merkmal, sonst kein Index
	 */
	public int getIndex()
	{
		return this.index;
	}


	public void setIndex(int index)
	{
		this.index = index;
	}


	public String getIndexVariable()
	{
		return this.indexVariable;
	}


	public void setIndexVariable(String indexVariable)
	{
		this.indexVariable = indexVariable;
	}
}
