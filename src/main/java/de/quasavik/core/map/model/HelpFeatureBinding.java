package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;

/**
 * Bindung eines Hilfsmerkmals.
 */
public class HelpFeatureBinding extends FieldBinding
{
}
