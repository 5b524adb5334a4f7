/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.pleditor.generator.runtime.Value;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;

/**
 * Wertet Programme (JEXL-Ausdrücke, siehe {@link ProgramNode}) gegen einen
 * {@link InterpreterContext} aus.
 */
public class ProgramInterpreter
{
	/**
	 * Strikt bei unbekannten Namen, nachsichtig bei <code>null</code> in Vergleichen; Punktnamen
	 * wie <code>A.X</code> werden als ein Name aufgelöst (antish).
	 */
	private static final JexlEngine ENGINE = new JexlBuilder()
			.arithmetic(new Arithmetic())
			.strict(true)
			.safe(false)
			.silent(false)
			.antish(true)
			.create();


	/**
	 * @return das Ergebnis; ohne Programm (kein Wertebereich) wahr
	 * @throws RuntimeException
	 *             bei Syntaxfehlern, unbekannten Namen oder einem Ergebnis, das kein Wahrheitswert
	 *             ist (beim Aufruf von {@link Value#asBoolean()})
	 */
	public Value execute(ProgramNode program, InterpreterContext context)
	{
		if (program == null)
		{
			return new Value(Boolean.TRUE);
		}
		if (program.compiled == null)
		{
			program.compiled = ENGINE.createExpression(program.getExpression());
		}
		FieldDescriptor field = context.getCurrentField();
		if (field != null && field.isNumeric() && field.getValue(context.getSatz()) instanceof String)
		{
			// Ein Zahlenwert, der keine Zahl ist, liegt nie im Wertebereich.
			return new Value(Boolean.FALSE);
		}
		return new Value(program.compiled.evaluate(new Names(context)));
	}


	/**
	 * Die Namen eines Ausdrucks: <code>wert</code>, Felder, Klassifikationen.
	 */
	private static class Names implements JexlContext
	{
		private final InterpreterContext context;


		Names(InterpreterContext context)
		{
			this.context = context;
		}


		public Object get(String name)
		{
			if ("wert".equals(name) && this.context.getCurrentField() != null)
			{
				return this.context.getCurrentField().getValue(this.context.getSatz());
			}
			FieldDescriptor field = getField(name);
			if (field != null)
			{
				return field.getValue(this.context.getSatz());
			}
			ClassificationGroup group = this.context.getClassificationGroup(name);
			return group == null ? null : group.getValues();
		}


		public boolean has(String name)
		{
			return ("wert".equals(name) && this.context.getCurrentField() != null)
					|| getField(name) != null
					|| this.context.getClassificationGroup(name) != null;
		}


		public void set(String name, Object value)
		{
			throw new UnsupportedOperationException("Ausdrücke dürfen nichts zuweisen: " + name);
		}


		private FieldDescriptor getField(String name)
		{
			FieldDescriptorFactory factory = this.context.getFieldDescriptorFactory();
			return factory == null ? null : factory.getFieldDescriptor(name);
		}
	}


	/**
	 * JEXL-Arithmetik, bei der <code>=~</code> mit einer Liste die Elemente wie <code>==</code>
	 * vergleicht, so dass die Zahl 3 den Klassifikationswert "3" trifft.
	 */
	private static class Arithmetic extends JexlArithmetic
	{
		Arithmetic()
		{
			super(false);
		}


		public Boolean contains(Object container, Object value)
		{
			if (container instanceof Collection)
			{
				for (Iterator iter = ((Collection) container).iterator(); iter.hasNext();)
				{
					if (equals(iter.next(), value))
					{
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
			if (container != null && container.getClass().isArray())
			{
				for (int i = 0; i < Array.getLength(container); i++)
				{
					if (equals(Array.get(container, i), value))
					{
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
			return super.contains(container, value);
		}
	}
}
