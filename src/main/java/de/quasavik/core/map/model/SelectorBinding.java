package de.quasavik.core.map.model;

import de.quasavik.core.map.FieldBinding;

/**
 * Bindung eines Merkmals, das die Satzart bestimmt.
 */
public class SelectorBinding extends FieldBinding
{
}
