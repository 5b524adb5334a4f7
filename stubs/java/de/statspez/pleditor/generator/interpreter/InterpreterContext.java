/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Umgebung, in der Programme ausgewertet werden: der Datensatz, die Fabrik, die Namen zu Feldern
 * auflöst, die Klassifikationen und das Feld, dessen Wertebereich gerade geprüft wird.
 */
public class InterpreterContext
{
	private SimpleDataset satz;
	private FieldDescriptorFactory factory;
	private final Map classifications = new HashMap();
	private FieldDescriptor currentField;


	public void setSatz(SimpleDataset satz)
	{
		this.satz = satz;
	}


	public SimpleDataset getSatz()
	{
		return this.satz;
	}


	public void setFieldDescriptorFactory(FieldDescriptorFactory factory)
	{
		this.factory = factory;
	}


	public FieldDescriptorFactory getFieldDescriptorFactory()
	{
		return this.factory;
	}


	public void registerClassificationGroup(String name, ClassificationGroup group)
	{
		this.classifications.put(name, group);
	}


	/**
	 * @return die unter dem Namen registrierte Klassifikation, <code>null</code> wenn keine
	 */
	public ClassificationGroup getClassificationGroup(String name)
	{
		return (ClassificationGroup) this.classifications.get(name);
	}


	/**
	 * @param field
	 *            das Feld, dessen Wert als <code>wert</code> erscheint; <code>null</code> für keines
	 */
	public void setCurrentField(FieldDescriptor field)
	{
		this.currentField = field;
	}


	public FieldDescriptor getCurrentField()
	{
		return this.currentField;
	}
}
