package de.quasavik.core.map;

import de.quasavik.core.connect.util.Contract;

/**
 * Wo die Hilfsmerkmale in der CSV-Datei stehen.
 */
public class HelpFeatureConfig
{
	/**
	 * Art der Hilfsmerkmalangabe.
	 * 
	 * EACH_RECORD    Die Hilfsmerkmale stehen in jeder Zeile.
	 * SEPARATE_ROW   Die Hilfsmerkmale stehen allein in der ersten Zeile; sie ist kein Datensatz.
	 * DEFAULT_VALUE  Die Hilfsmerkmale stehen nicht in der Datei; es gelten die Default-Werte der
	 *                Bindungen.
	 */
	public enum Mode { EACH_RECORD, SEPARATE_ROW, DEFAULT_VALUE };

	private final Mode mode;


	/**
	 * Erzeugt eine Konfiguration.
	 * 
	 * @param mode
	 *            Art der Hilfsmerkmalangabe
	 */
	public HelpFeatureConfig(Mode mode)
	{
		Contract.verify(mode != null, "Die Art der Hilfsmerkmalangabe muss angegeben werden.");
		this.mode = mode;
	}


	/**
	 * @return <code>true</code>, wenn die Hilfsmerkmale in jeder Zeile stehen
	 */
	public boolean isEachRecord()
	{
		return this.mode == Mode.EACH_RECORD;
	}


	/**
	 * @return <code>true</code>, wenn die Hilfsmerkmale aus den Default-Werten kommen
	 */
	public boolean isDefaultValue()
	{
		return this.mode == Mode.DEFAULT_VALUE;
	}


	/**
	 * @return <code>true</code>, wenn die erste Zeile nur die Hilfsmerkmale enthält
	 */
	public boolean isSeparateRow()
	{
		return this.mode == Mode.SEPARATE_ROW;
	}
}
