/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls.
 */
package de.statspez.sdf.generator.inspector;

/**
 * Ein Feld eines Satzes.
 */
public interface Field
{
	String getValue();

	Object getContext();
}
