/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls; it checks in-memory records against the SDF meta model with the interpreter
 * stand-in.
 */
package de.statspez.sdf.generator.inspector;

/**
 * Ein Feld eines Satzes.
 */
public interface Field
{
	String getName();

	String getValue();

	Object getContext();
}
