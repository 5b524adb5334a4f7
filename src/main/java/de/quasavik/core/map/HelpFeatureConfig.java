package de.quasavik.core.map;

/**
 * Wo die Hilfsmerkmale in der CSV-Datei stehen.
 */
public class HelpFeatureConfig
{
	public boolean isEachRecord()
	{
		throw new UnsupportedOperationException("HelpFeatureConfig: noch nicht umgesetzt");
	}


	public boolean isDefaultValue()
	{
		throw new UnsupportedOperationException("HelpFeatureConfig: noch nicht umgesetzt");
	}


	public boolean isSeparateRow()
	{
		throw new UnsupportedOperationException("HelpFeatureConfig: noch nicht umgesetzt");
	}
}
