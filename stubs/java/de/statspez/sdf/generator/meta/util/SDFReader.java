/*
 * Stand-in for the reader of survey descriptions (SDF) of the outside SDF generator library
 * (de.statspez.sdf.generator), which no registry serves. It reads the plain stand-in format
 * described below (JDK DOM and SAX) into the meta model of the stand-in.
 */
package de.statspez.sdf.generator.meta.util;

import de.statspez.pleditor.generator.interpreter.ProgramNode;
import de.statspez.sdf.generator.meta.MetaCustomSDFBedingung;
import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.MetaCustomSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabesatz;
import de.statspez.sdf.generator.meta.generated.MetaSDFKlasse;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest eine Erhebungsbeschreibung (SDF) im Ersatzformat. Aufbau (ohne Namensraum; Attribute in
 * eckigen Klammern sind optional, andere Attribute und Elemente sind unzulässig):
 *
 * <pre>
 * &lt;erhebungsbeschreibung prozedurcode="0042M1" erhebung="0042" berichtszeitraumtyp="4"
 *     erster-berichtszeitraum="244001" letzter-berichtszeitraum="254012" [berichtsempfaenger="03 05"]&gt;
 *   &lt;klassifikation name="ARTEN"&gt;&lt;wert&gt;U&lt;/wert&gt;&lt;wert&gt;V&lt;/wert&gt;&lt;/klassifikation&gt;
 *   &lt;ausgabegruppe name="HMM"&gt;                      Hilfsmerkmale: nur merkmal und bedingung
 *     &lt;merkmal name="UNITID" [typ="1"] [optional="ja"] [wertebereich="size(wert) == 9"]/&gt;
 *   &lt;/ausgabegruppe&gt;
 *   &lt;ausgabegruppe name="UMSATZSATZ" daten="ja" [min="1"] [max="1"] [selektor="ART" selektorwert="U"]&gt;
 *     &lt;merkmal .../&gt;
 *     &lt;merkmalsgruppe name="POS" [index="numerisch" | index="merkmal" indexmerkmal="NR"] [min="0"]
 *         [max="3"] [optional="ja"]&gt; merkmal, merkmalsgruppe, bedingung &lt;/merkmalsgruppe&gt;
 *     &lt;bedingung name="B1" bezugsfeld="POS.X" [typ="1"] [text="B1:C"] [ausdruck="ART == 'U'"]/&gt;
 *   &lt;/ausgabegruppe&gt;
 * &lt;/erhebungsbeschreibung&gt;
 * </pre>
 *
 * <ul>
 * <li>Kopf: Prozedurcode (nicht leer), Erhebung (4 Ziffern), Art des Berichtszeitraums (0 Jahr,
 * 1 Halbjahr, 2 Semester, 3 Quartal, 4 Monat, 5 Woche), erster und letzter gültiger
 * Berichtszeitraum (6 Ziffern, an Stelle 3 die Art), Berichtsempfänger (2 Ziffern, durch
 * Leerzeichen getrennt; fehlt die Angabe, gilt die Beschreibung für alle).</li>
 * <li>Ausgabegruppe: <code>daten="ja"</code> ist eine Satzart (Attribut Daten 1) mit Mindest- und
 * Höchstzahl der Sätze je Meldung; sonst eine Gruppe von Hilfsmerkmalen. Der Selektor nennt das
 * Merkmal und den Wert, der die Satzart bestimmt; ohne Selektor passt jeder Satz.</li>
 * <li>Merkmal: Typ 1 bis 7 (1 Text, 2/3 Text mit Leerraumregeln, 4 bis 7 Zahlen), Wertebereich als
 * JEXL-Ausdruck über <code>wert</code>, andere Felder und Klassifikationen (ohne Wertebereich ist
 * jeder Wert gültig). <code>optional="ja"</code> ergibt das Pflichtattribut 3, sonst 1.</li>
 * <li>Merkmalsgruppe: Index 2 (numerisch), 3 (über das Indexmerkmal) oder keiner; min/max sind die
 * Zahl der Instanzen (ohne Angabe unbegrenzt).</li>
 * <li>Bedingung: Bezugsfeld als Punktpfad relativ zur Gruppe der Bedingung, Typ 1 (Pflicht, wenn
 * erfüllt), 2 (Pflicht, wenn erfüllt, sonst verboten) oder 3 (nicht ausgewertet), Text für den
 * Prüfbericht, JEXL-Ausdruck; ohne Ausdruck gilt das Format der Bedingung als nicht unterstützt.</li>
 * </ul>
 * Der Name einer Merkmalsreferenz ist der Name ihres Merkmals bzw. ihrer Merkmalsgruppe.
 */
public final class SDFReader
{
	private static final String ROOT = "erhebungsbeschreibung";

	private static final List ROOT_ATTRIBUTES = Arrays.asList(new String[] {"prozedurcode", "erhebung",
			"berichtszeitraumtyp", "erster-berichtszeitraum", "letzter-berichtszeitraum", "berichtsempfaenger"});


	private SDFReader()
	{
	}


	/**
	 * Liest die vollständige Erhebungsbeschreibung.
	 *
	 * @param in
	 *            Inhalt der SDF-Datei
	 * @return die Erhebungsbeschreibung
	 * @throws IOException
	 *             wenn nicht gelesen werden kann
	 * @throws SAXException
	 *             wenn die Datei nicht wohlgeformt ist oder das Format verletzt
	 */
	public static MetaErhebungsbeschreibung read(InputStream in) throws IOException, SAXException
	{
		Element root;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler()
			{
				public void warning(SAXParseException e)
				{
				}


				public void error(SAXParseException e) throws SAXException
				{
					throw e;
				}


				public void fatalError(SAXParseException e) throws SAXException
				{
					throw e;
				}
			});
			root = builder.parse(new InputSource(in)).getDocumentElement();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		if (!ROOT.equals(root.getTagName())) throw new SAXException("Kein Wurzelelement " + ROOT);
		MetaErhebungsbeschreibung sdf = readRoot(attributes(root, ROOT_ATTRIBUTES));
		MetaSDFAusgabesatz ausgabesatz = new MetaSDFAusgabesatz();
		sdf.setAusgabesatz(ausgabesatz);
		for (Element child : children(root))
		{
			if ("klassifikation".equals(child.getTagName()))
			{
				Map attrs = attributes(child, Arrays.asList(new String[] {"name"}));
				List values = new ArrayList();
				for (Element wert : children(child))
				{
					if (!"wert".equals(wert.getTagName())) throw new SAXException("Unzulässiges Element " + wert.getTagName());
					values.add(wert.getTextContent().trim());
				}
				sdf.getKlassifikationen().put(required(attrs, "name"), values);
			}
			else if ("ausgabegruppe".equals(child.getTagName()))
			{
				ausgabesatz.addAusgabegruppe(readAusgabegruppe(child));
			}
			else throw new SAXException("Unzulässiges Element " + child.getTagName());
		}
		return sdf;
	}


	/**
	 * Liest nur die Attribute des Wurzelelements (Prozedurcode, Erhebung, Berichtszeiträume,
	 * Berichtsempfänger); der Rest der Datei wird nicht gelesen.
	 *
	 * @param in
	 *            Inhalt der SDF-Datei
	 * @return Erhebungsbeschreibung ohne Ausgabesatz
	 * @throws IOException
	 *             wenn nicht gelesen werden kann
	 * @throws SAXException
	 *             wenn der Anfang der Datei nicht wohlgeformt ist oder der Kopf das Format verletzt
	 */
	public static MetaErhebungsbeschreibung readKopf(InputStream in) throws IOException, SAXException
	{
		final Map attrs = new HashMap();
		final SAXException stop = new SAXException("Kopf gelesen");
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), new DefaultHandler()
			{
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
				{
					if (!ROOT.equals(qName)) throw new SAXException("Kein Wurzelelement " + ROOT);
					for (int i = 0; i < attributes.getLength(); i++)
					{
						attrs.put(attributes.getQName(i), attributes.getValue(i));
					}
					throw stop;
				}


				public void fatalError(SAXParseException e) throws SAXException
				{
					throw e;
				}
			});
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		catch (SAXException e)
		{
			if (e != stop) throw e;
		}
		checkAllowed(attrs, ROOT_ATTRIBUTES);
		return readRoot(attrs);
	}


	private static MetaErhebungsbeschreibung readRoot(Map attrs) throws SAXException
	{
		MetaErhebungsbeschreibung sdf = new MetaErhebungsbeschreibung();
		String prozedurCode = required(attrs, "prozedurcode");
		if (prozedurCode.trim().length() == 0) throw new SAXException("Leerer Prozedurcode");
		sdf.setProzedurCode(prozedurCode);
		sdf.setErhebung(digits(attrs, "erhebung", 4));
		String typ = digits(attrs, "berichtszeitraumtyp", 1);
		if (typ.charAt(0) > '5') throw new SAXException("Unbekannte Art des Berichtszeitraums " + typ);
		sdf.setBerichtszeitraumTyp(typ);
		sdf.setErsterBerichtszeitraum(period(attrs, "erster-berichtszeitraum", typ));
		sdf.setLetzterBerichtszeitraum(period(attrs, "letzter-berichtszeitraum", typ));
		String collectors = (String) attrs.get("berichtsempfaenger");
		if (collectors != null)
		{
			for (String collector : collectors.trim().split("\\s+"))
			{
				if (!collector.matches("[0-9]{2}")) throw new SAXException("Ungültiger Berichtsempfänger " + collector);
				sdf.getBerichtsempfaenger().add(collector);
			}
		}
		return sdf;
	}


	private static MetaSDFAusgabegruppe readAusgabegruppe(Element element) throws SAXException
	{
		Map attrs = attributes(element,
				Arrays.asList(new String[] {"name", "daten", "min", "max", "selektor", "selektorwert"}));
		MetaSDFAusgabegruppe group = new MetaSDFAusgabegruppe();
		group.setName(required(attrs, "name"));
		boolean daten = yes(attrs, "daten");
		group.setAttributDaten(daten ? 1 : 0);
		group.setMinimaleAnzahl(count(attrs, "min"));
		group.setMaximaleAnzahl(count(attrs, "max"));
		if (attrs.containsKey("selektor") != attrs.containsKey("selektorwert"))
		{
			throw new SAXException("Selektor und Selektorwert gehören zusammen: " + group.getName());
		}
		group.setSelectorName((String) attrs.get("selektor"));
		group.setSelectorValue((String) attrs.get("selektorwert"));
		for (Element child : children(element))
		{
			if ("merkmal".equals(child.getTagName())) group.addSDFFeldReferenz(readMerkmal(child));
			else if ("bedingung".equals(child.getTagName())) group.addSDFBedingung(readBedingung(child));
			// Hilfsmerkmalsgruppen enthalten nur Merkmale
			else if (daten && "merkmalsgruppe".equals(child.getTagName())) group.addSDFFeldReferenz(readMerkmalsgruppe(child));
			else throw new SAXException("Unzulässiges Element " + child.getTagName() + " in " + group.getName());
		}
		return group;
	}


	private static MetaCustomSDFFeldReferenz readMerkmal(Element element) throws SAXException
	{
		Map attrs = attributes(element, Arrays.asList(new String[] {"name", "typ", "optional", "wertebereich"}));
		MetaCustomSDFMerkmal merkmal = new MetaCustomSDFMerkmal();
		merkmal.setName(required(attrs, "name"));
		if (attrs.containsKey("typ"))
		{
			String typ = digits(attrs, "typ", 1);
			if (typ.charAt(0) < '1' || typ.charAt(0) > '7') throw new SAXException("Unbekannter Merkmalstyp " + typ);
			merkmal.setTyp(Integer.parseInt(typ));
		}
		if (attrs.containsKey("wertebereich")) merkmal.setSpecification(program((String) attrs.get("wertebereich")));
		if (children(element).size() > 0) throw new SAXException("Merkmal " + merkmal.getName() + " hat Inhalt");
		return reference(merkmal, attrs);
	}


	private static MetaCustomSDFFeldReferenz readMerkmalsgruppe(Element element) throws SAXException
	{
		Map attrs = attributes(element,
				Arrays.asList(new String[] {"name", "index", "indexmerkmal", "min", "max", "optional"}));
		MetaSDFMerkmalsgruppe gruppe = new MetaSDFMerkmalsgruppe();
		gruppe.setName(required(attrs, "name"));
		String index = (String) attrs.get("index");
		if (index == null) gruppe.setIndex(0);
		else if ("numerisch".equals(index)) gruppe.setIndex(2);
		else if ("merkmal".equals(index))
		{
			gruppe.setIndex(3);
			gruppe.setIndexVariable(required(attrs, "indexmerkmal"));
		}
		else throw new SAXException("Unbekannter Index " + index);
		for (Element child : children(element))
		{
			if ("merkmal".equals(child.getTagName())) gruppe.addSDFFeldReferenz(readMerkmal(child));
			else if ("merkmalsgruppe".equals(child.getTagName())) gruppe.addSDFFeldReferenz(readMerkmalsgruppe(child));
			else if ("bedingung".equals(child.getTagName())) gruppe.addSDFBedingung(readBedingung(child));
			else throw new SAXException("Unzulässiges Element " + child.getTagName() + " in " + gruppe.getName());
		}
		MetaCustomSDFFeldReferenz reference = reference(gruppe, attrs);
		reference.setMinimaleAnzahl(count(attrs, "min"));
		reference.setMaximaleAnzahl(count(attrs, "max"));
		return reference;
	}


	private static MetaCustomSDFFeldReferenz reference(MetaSDFKlasse klasse, Map attrs)
			throws SAXException
	{
		MetaCustomSDFFeldReferenz reference = new MetaCustomSDFFeldReferenz();
		reference.setKlasse(klasse);
		reference.setAttributRequired(yes(attrs, "optional") ? 3 : 1);
		return reference;
	}


	private static MetaCustomSDFBedingung readBedingung(Element element) throws SAXException
	{
		Map attrs = attributes(element, Arrays.asList(new String[] {"name", "bezugsfeld", "typ", "text", "ausdruck"}));
		MetaCustomSDFBedingung bedingung = new MetaCustomSDFBedingung();
		bedingung.setName(required(attrs, "name"));
		bedingung.setBezugsfeld(required(attrs, "bezugsfeld"));
		if (attrs.containsKey("typ"))
		{
			String typ = digits(attrs, "typ", 1);
			if (typ.charAt(0) < '1' || typ.charAt(0) > '3') throw new SAXException("Unbekannter Bedingungstyp " + typ);
			bedingung.setBedingungsTyp(Integer.parseInt(typ));
		}
		bedingung.setBedingung((String) attrs.get("text"));
		if (attrs.containsKey("ausdruck")) bedingung.setSpecification(program((String) attrs.get("ausdruck")));
		if (children(element).size() > 0) throw new SAXException("Bedingung " + bedingung.getName() + " hat Inhalt");
		return bedingung;
	}


	private static ProgramNode program(String expression) throws SAXException
	{
		try
		{
			return new ProgramNode(expression);
		}
		catch (RuntimeException e)
		{
			throw new SAXException("Ungültiger Ausdruck: " + expression, e);
		}
	}


	private static List<Element> children(Element element) throws SAXException
	{
		List<Element> result = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeType() == Node.ELEMENT_NODE) result.add((Element) node);
			else if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() > 0)
			{
				throw new SAXException("Unzulässiger Text in " + element.getTagName());
			}
		}
		return result;
	}


	private static Map attributes(Element element, List allowed) throws SAXException
	{
		Map result = new HashMap();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
		{
			result.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
		checkAllowed(result, allowed);
		return result;
	}


	private static void checkAllowed(Map attrs, List allowed) throws SAXException
	{
		for (Object name : attrs.keySet())
		{
			if (!allowed.contains(name)) throw new SAXException("Unzulässiges Attribut " + name);
		}
	}


	private static String required(Map attrs, String name) throws SAXException
	{
		String value = (String) attrs.get(name);
		if (value == null || value.length() == 0) throw new SAXException("Attribut " + name + " fehlt");
		return value;
	}


	private static String digits(Map attrs, String name, int length) throws SAXException
	{
		String value = required(attrs, name);
		if (!value.matches("[0-9]{" + length + "}")) throw new SAXException("Ungültiger Wert " + name + "=" + value);
		return value;
	}


	private static String period(Map attrs, String name, String typ) throws SAXException
	{
		String value = digits(attrs, name, 6);
		if (value.charAt(2) != typ.charAt(0)) throw new SAXException("Berichtszeitraum " + value + " passt nicht zur Art " + typ);
		return value;
	}


	/**
	 * @return die Anzahl als Text, <code>null</code> ohne Angabe (unbegrenzt)
	 */
	private static String count(Map attrs, String name) throws SAXException
	{
		String value = (String) attrs.get(name);
		if (value != null && !value.matches("[0-9]{1,9}")) throw new SAXException("Ungültiger Wert " + name + "=" + value);
		return value == null ? null : String.valueOf(Integer.parseInt(value));
	}


	private static boolean yes(Map attrs, String name) throws SAXException
	{
		String value = (String) attrs.get(name);
		if (value != null && !"ja".equals(value) && !"nein".equals(value)) throw new SAXException("Ungültiger Wert " + name + "=" + value);
		return "ja".equals(value);
	}
}
