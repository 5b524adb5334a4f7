/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls; it checks in-memory records against the SDF meta model with the interpreter
 * stand-in.
 */
package de.statspez.sdf.generator.inspector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ein Satz, die Hilfsmerkmale oder eine Instanz einer Merkmalsgruppe: Felder und Instanzen von
 * Untergruppen in der Reihenfolge des Hinzufügens.
 */
public class FieldGroupImpl
{
	private final String name;
	private final Object context;
	private final List fields = new ArrayList();
	private final List groups = new ArrayList();


	public FieldGroupImpl(String name, Object context)
	{
		this.name = name;
		this.context = context;
	}


	public void addField(FieldImpl field)
	{
		this.fields.add(field);
	}


	public void addFieldGroup(FieldGroupImpl group)
	{
		this.groups.add(group);
	}


	/**
	 * @return das erste Feld mit dem Namen, <code>null</code> wenn keines
	 */
	public Field getField(String name)
	{
		for (Iterator it = this.fields.iterator(); it.hasNext();)
		{
			Field field = (Field) it.next();
			if (field.getName().equals(name))
			{
				return field;
			}
		}
		return null;
	}


	public String getName()
	{
		return this.name;
	}


	public Object getContext()
	{
		return this.context;
	}


	List getFields()
	{
		return this.fields;
	}


	List getFieldGroups()
	{
		return this.groups;
	}
}
