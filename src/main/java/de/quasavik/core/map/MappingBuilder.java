package de.quasavik.core.map;

import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

/**
 * Erzeugt die generische Abbildung einer Erhebungsbeschreibung.
 */
public class MappingBuilder
{
	public Mapping build(MetaErhebungsbeschreibung sdf)
	{
		throw new UnsupportedOperationException("MappingBuilder: noch nicht umgesetzt");
	}
}
