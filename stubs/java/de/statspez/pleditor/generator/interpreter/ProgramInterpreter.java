/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.Value;

/**
 * Wertet Programme aus.
 */
public class ProgramInterpreter
{
	public Value execute(ProgramNode program, InterpreterContext context)
	{
		throw new UnsupportedOperationException("stand-in: not yet implemented");
	}
}
