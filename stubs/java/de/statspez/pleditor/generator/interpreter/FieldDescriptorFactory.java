/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

/**
 * Löst die Namen in Programmen zu Feldern auf.
 */
public interface FieldDescriptorFactory
{
	FieldDescriptor getFieldDescriptor(String name);
}
