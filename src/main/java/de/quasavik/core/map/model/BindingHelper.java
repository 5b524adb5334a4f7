package de.quasavik.core.map.model;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.Mapping;

import java.util.Iterator;

/**
 * Hilfsmethoden für Bindungen.
 */
public final class BindingHelper
{
	private BindingHelper()
	{
	}


	/**
	 * Sucht unter den Bindungen oberster Ebene die mit der gegebenen ID.
	 * 
	 * @return die Bindung oder <code>null</code>
	 */
	public static Binding getBindingById(Mapping mapping, String id)
	{
		for (Iterator it = mapping.getBindings(); it.hasNext();)
		{
			Binding b = (Binding) it.next();
			if (b instanceof FieldBinding && ((FieldBinding) b).getId().equals(id)
					|| b instanceof FieldGroupBinding && ((FieldGroupBinding) b).getId().equals(id))
			{
				return b;
			}
		}
		return null;
	}


	/**
	 * Liefert die kleinste und die größte CSV-Position einer Instanz der Merkmalsgruppe.
	 * Untergruppen zählen mit allen ihren Instanzen. Ohne Positionen ist min größer als max.
	 */
	public static MinMax getFirstAndLastCalculatedCsvPosition(FieldGroupBinding binding)
	{
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (Iterator it = binding.getBindings(); it.hasNext();)
		{
			Object b = it.next();
			if (b instanceof FieldBinding)
			{
				Integer position = ((FieldBinding) b).getPosition();
				if (position != null)
				{
					min = Math.min(min, position.intValue());
					max = Math.max(max, position.intValue());
				}
			}
			else if (b instanceof FieldGroupBinding)
			{
				FieldGroupBinding sub = (FieldGroupBinding) b;
				MinMax subMinMax = getFirstAndLastCalculatedCsvPosition(sub);
				int size = sub.getSize() == null ? 0 : sub.getSize().intValue();
				if (subMinMax.getMin() <= subMinMax.getMax() && size > 0)
				{
					// Die Instanzen folgen lückenlos aufeinander.
					int width = subMinMax.getMax() - subMinMax.getMin() + 1;
					min = Math.min(min, subMinMax.getMin());
					max = Math.max(max, subMinMax.getMax() + (size - 1) * width);
				}
			}
		}
		return new MinMax(min, max);
	}
}
