/*
 * Stand-in for the meta model of the outside SDF generator library (de.statspez.sdf.generator),
 * which no registry serves. Only the members that the inspector calls, plus what the stand-in
 * reader needs to fill them.
 */
package de.statspez.sdf.generator.meta.generated;

import de.statspez.pleditor.generator.interpreter.ProgramNode;

/**
 * Bedingung einer Ausgabegruppe oder Merkmalsgruppe.
 */
public class MetaSDFBedingung
{
	private String name;
	private String bezugsfeld;
	private int bedingungsTyp = 1;
	private String bedingung;
	private ProgramNode specification;


	public String getName()
	{
		return this.name;
	}


	public void setName(String name)
	{
		this.name = name;
	}


	public String getBezugsfeld()
	{
		return this.bezugsfeld;
	}


	public void setBezugsfeld(String bezugsfeld)
	{
		this.bezugsfeld = bezugsfeld;
	}


	public int getBedingungsTyp()
	{
		return this.bedingungsTyp;
	}


	public void setBedingungsTyp(int bedingungsTyp)
	{
		this.bedingungsTyp = bedingungsTyp;
	}


	public String getBedingung()
	{
		return this.bedingung;
	}


	public void setBedingung(String bedingung)
	{
		this.bedingung = bedingung;
	}


	/**
	 * @return das Programm der Bedingung, <code>null</code> wenn ihr Format nicht unterstützt wird
	 */
	public ProgramNode getSpecification()
	{
		return this.specification;
	}


	public void setSpecification(ProgramNode specification)
	{
		this.specification = specification;
	}
}
