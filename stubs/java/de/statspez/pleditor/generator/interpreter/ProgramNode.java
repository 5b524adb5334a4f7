/*
 * Stand-in for the outside PL editor runtime (de.statspez.pleditor.generator), which no registry
 * serves. Only the members that the inspector calls; expressions are handed on to Commons JEXL.
 */
package de.statspez.pleditor.generator.interpreter;

import org.apache.commons.jexl3.JexlExpression;

/**
 * Ein Programm (Bedingung oder Wertebereich): ein Ausdruck in der Sprache von Commons JEXL 3, der
 * einen Wahrheitswert liefert. Er wird erst bei der ersten Auswertung übersetzt; Syntaxfehler
 * wirft {@link ProgramInterpreter#execute(ProgramNode, InterpreterContext)}.
 * <p>
 * Namen im Ausdruck:
 * <ul>
 * <li><code>wert</code>: der Wert des Feldes, dessen Wertebereich geprüft wird.</li>
 * <li>Felder beim Namen, einfach (<code>ART</code>) oder mit Gruppenpfad (<code>A.X</code>). Ein Name
 * wird zuerst in der Gruppe gesucht, in der ausgewertet wird, dann in den umgebenden Gruppen, der
 * Satzart und zuletzt unter den Hilfsmerkmalen. Gruppen auf dem Weg zum geprüften Feld stehen für
 * ihre aktuelle Instanz, andere für ihre erste. Ein Name, der kein Feld und keine Klassifikation
 * ist, ist ein Fehler.</li>
 * <li>Klassifikationen beim Namen: die Liste ihrer Werte.</li>
 * </ul>
 * Werte von Zahlenmerkmalen (Typ 4 bis 7) sind Zahlen, andere Texte; ein fehlender Wert (auch
 * <code>na</code>) ist <code>null</code>. Ein Zahlenwert, der keine Zahl ist, liegt nie im
 * Wertebereich.
 * <p>
 * Operatoren: <code>== != &lt; &lt;= &gt; &gt;=</code>, <code>&amp;&amp; || !</code> (auch
 * <code>and or not</code>), <code>+ - * / %</code>, Klammern, Texte in <code>'...'</code>.
 * Vergleiche wandeln Texte aus Ziffern in Zahlen (<code>ART == 1</code> gilt auch für den Text "1");
 * <code>null</code> ist kleiner als nichts und größer als nichts (<code>X &gt; 0</code> und
 * <code>X &lt;= 0</code> sind beide falsch), gleich nur <code>null</code>. <code>x =~ K</code> prüft,
 * ob x in der Klassifikation oder Liste K (<code>[1, 2, 3]</code>) vorkommt, Zahlen nach ihrem Wert;
 * mit einem Text rechts ist <code>=~</code> ein regulärer Ausdruck (<code>wert =~ '[0-9]{5}'</code>).
 * <code>!~</code> verneint. <code>size(x)</code> ist die Länge eines Textes oder einer Liste,
 * <code>empty(x)</code> wahr für <code>null</code> und leeren Text. Beispiele:
 * <code>wert &gt;= 1 &amp;&amp; wert &lt;= 9</code>, <code>wert =~ ARTEN</code>,
 * <code>ART == 1 &amp;&amp; A.X &gt; 0</code>.
 */
public class ProgramNode
{
	private final String expression;

	/**
	 * Der übersetzte Ausdruck, <code>null</code> bis zur ersten Auswertung.
	 */
	JexlExpression compiled;


	public ProgramNode(String expression)
	{
		this.expression = expression;
	}


	/**
	 * @return der Ausdruck als Text
	 */
	public String getExpression()
	{
		return this.expression;
	}


	public String toString()
	{
		return this.expression;
	}
}
