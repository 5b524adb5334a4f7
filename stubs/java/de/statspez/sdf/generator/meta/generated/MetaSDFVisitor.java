/*
 * Stand-in for the meta model of the outside SDF generator library (de.statspez.sdf.generator),
 * which no registry serves. Only the members that the inspector calls, plus what the stand-in
 * reader needs to fill them.
 */
package de.statspez.sdf.generator.meta.generated;

/**
 * Besucher des SDF-Metamodells.
 */
public interface MetaSDFVisitor
{
	void visitSDFErhebungsbeschreibung(MetaErhebungsbeschreibung sdf);

	void visitSDFAusgabegruppe(MetaSDFAusgabegruppe group);

	void visitSDFFeldReferenz(MetaSDFFeldReferenz reference);
}
