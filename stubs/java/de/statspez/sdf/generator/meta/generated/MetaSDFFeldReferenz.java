/*
 * Stand-in for the meta model of the outside SDF generator library (de.statspez.sdf.generator),
 * which no registry serves. Only the members that the inspector calls, plus what the stand-in
 * reader needs to fill them.
 */
package de.statspez.sdf.generator.meta.generated;

/**
 * Verweis einer Gruppe auf ein Merkmal oder eine Merkmalsgruppe.
 */
public class MetaSDFFeldReferenz
{
	private MetaSDFKlasse klasse;
	private int attributRequired;
	private String minimaleAnzahl;
	private String maximaleAnzahl;


	public MetaSDFKlasse getKlasse()
	{
		return this.klasse;
	}


	public void setKlasse(MetaSDFKlasse klasse)
	{
		this.klasse = klasse;
	}


	/**
	 * @return 3 für optional, sonst Pflicht
	 */
	public int getAttributRequired()
	{
		return this.attributRequired;
	}


	public void setAttributRequired(int attributRequired)
	{
		this.attributRequired = attributRequired;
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
}
