/*
 * Stand-in for the meta model of the outside SDF generator library (de.statspez.sdf.generator),
 * which no registry serves. Only the members that the inspector calls, plus what the stand-in
 * reader needs to fill them.
 */
package de.statspez.sdf.generator.meta.generated;

import de.statspez.pleditor.generator.interpreter.ProgramNode;

/**
 * Merkmal: Name, Typ und Wertebereich.
 */
public class MetaSDFMerkmal extends MetaSDFKlasse
{
	private int typ = 1;
	private ProgramNode specification;


	public int getTyp()
	{
		return this.typ;
	}


	public void setTyp(int typ)
	{
		this.typ = typ;
	}


	/**
	 * @return das Programm des Wertebereichs, <code>null</code> wenn jeder Wert gültig ist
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
