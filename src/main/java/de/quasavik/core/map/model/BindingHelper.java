package de.quasavik.core.map.model;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.Mapping;

/**
 * Hilfsmethoden für Bindungen.
 */
public final class BindingHelper
{
	private BindingHelper()
	{
	}


	public static Binding getBindingById(Mapping mapping, String id)
	{
		throw new UnsupportedOperationException("BindingHelper: noch nicht umgesetzt");
	}


	public static MinMax getFirstAndLastCalculatedCsvPosition(FieldGroupBinding binding)
	{
		throw new UnsupportedOperationException("BindingHelper: noch nicht umgesetzt");
	}
}
