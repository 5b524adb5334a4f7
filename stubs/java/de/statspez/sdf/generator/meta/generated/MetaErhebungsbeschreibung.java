/*
 * Stand-in for the meta model of the outside SDF generator library (de.statspez.sdf.generator),
 * which no registry serves. Only the members that the inspector calls, plus what the stand-in
 * reader needs to fill them.
 */
package de.statspez.sdf.generator.meta.generated;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Die Erhebungsbeschreibung (SDF).
 */
public class MetaErhebungsbeschreibung
{
	private String prozedurCode;
	private String erhebung;
	private String berichtszeitraumTyp;
	private String ersterBerichtszeitraum;
	private String letzterBerichtszeitraum;
	private final List berichtsempfaenger = new ArrayList();
	private final Map klassifikationen = new TreeMap();
	private MetaSDFAusgabesatz ausgabesatz;


	public void accept(MetaSDFVisitor visitor)
	{
		visitor.visitSDFErhebungsbeschreibung(this);
	}


	public String getProzedurCode()
	{
		return this.prozedurCode;
	}


	public void setProzedurCode(String prozedurCode)
	{
		this.prozedurCode = prozedurCode;
	}


	/**
	 * @return Kennung der Erhebung (4 Ziffern)
	 */
	public String getErhebung()
	{
		return this.erhebung;
	}


	public void setErhebung(String erhebung)
	{
		this.erhebung = erhebung;
	}


	/**
	 * @return Art des Berichtszeitraums (0 Jahr, 1 Halbjahr, 2 Semester, 3 Quartal, 4 Monat, 5 Woche)
	 */
	public String getBerichtszeitraumTyp()
	{
		return this.berichtszeitraumTyp;
	}


	public void setBerichtszeitraumTyp(String berichtszeitraumTyp)
	{
		this.berichtszeitraumTyp = berichtszeitraumTyp;
	}


	public String getErsterBerichtszeitraum()
	{
		return this.ersterBerichtszeitraum;
	}


	public void setErsterBerichtszeitraum(String ersterBerichtszeitraum)
	{
		this.ersterBerichtszeitraum = ersterBerichtszeitraum;
	}


	public String getLetzterBerichtszeitraum()
	{
		return this.letzterBerichtszeitraum;
	}


	public void setLetzterBerichtszeitraum(String letzterBerichtszeitraum)
	{
		this.letzterBerichtszeitraum = letzterBerichtszeitraum;
	}


	/**
	 * @return die Berichtsempfänger (2 Ziffern), leer wenn die Beschreibung für alle gilt
	 */
	public List getBerichtsempfaenger()
	{
		return this.berichtsempfaenger;
	}


	/**
	 * @return Klassifikationen: Name auf Liste der Werte
	 */
	public Map getKlassifikationen()
	{
		return this.klassifikationen;
	}


	public MetaSDFAusgabesatz getAusgabesatz()
	{
		return this.ausgabesatz;
	}


	public void setAusgabesatz(MetaSDFAusgabesatz ausgabesatz)
	{
		this.ausgabesatz = ausgabesatz;
	}
}
