/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

/**
 * Beschreibt ein Feld des Datensatzes.
 */
public class FieldDescriptor
{
}
