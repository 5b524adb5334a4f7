/*
 * Represents one step of an XPath-like location built from a SAX element. The step is the element
 * name, plus a predicate on the identity attribute for element kinds that have one, plus an
 * occurrence index that is set later. Two static tables control the output: element names whose
 * step always carries an index, and element names mapped to the attribute that tells siblings
 * apart. setOccurrence must be called before toString or getOccurrence, or these throw.
 */
package de.quasavik.core.inspector.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Entspricht einem Eintrag im Xpath eines Elements
 */
public class XPathEntry
{
    /**
     * Element names whose step always shows an index, even when it is 1.
     */
    private static HashSet multiElements = new HashSet();
    /**
     * Maps an element name to the attribute whose value is copied into its predicate.
     */
    private static HashMap identityAttributes = new HashMap();

    private String name;
    private String occurenceName;
    private Vector attributes = new Vector();
    private HashMap attributeNameValueMap = new HashMap();
    /**
     * Zero means not set yet; valid values start at 1.
     */
    private int occurrence;

    static
    {
        multiElements.add("nachricht");
        multiElements.add("segment");
        multiElements.add("zeile");
        multiElements.add("satz");
        multiElements.add("mmgr");
        multiElements.add("dokumentinstanz");
        multiElements.add("ressourceID");

        identityAttributes.put("mm", "name");
        identityAttributes.put("hmm", "name");
        identityAttributes.put("mmgr", "name");
    }

    public XPathEntry(String name, Attributes attributes)
    {
        this.name = name;
        this.occurrence = 0;

        // Only the first attribute whose qualified name matches is taken; other attributes of the
        // element are ignored.
        String nameAttribute = (String) identityAttributes.get(this.name);
        if (nameAttribute != null)
        {
            for (int i = 0; i < attributes.getLength(); i++)
            {
                if (attributes.getQName(i).equals(nameAttribute))
                {
                    addAttribute(nameAttribute, attributes.getValue(i));
                    break;
                }
            }
        }

        // Builds the name with its predicate. For example, an mm element with name="x" gives
        // mm[@name="x"], and several attributes would be joined with " and ".
        StringBuffer nameWithAttributes = new StringBuffer();
        nameWithAttributes.append(this.name);
        if (this.attributes.size() > 0)
        {
            boolean first = true;
            nameWithAttributes.append("[");
            for (int i = 0; i < this.attributes.size(); i++)
            {
                if (! first)
                {
                    nameWithAttributes.append(" and ");
                }
                else
                {
                    first = false;
                }
                nameWithAttributes.append((String) this.attributes.get(i));
            }
            nameWithAttributes.append("]");
        }
        // This name is fixed here, so attributes added later through addAttribute show up in
        // getAttribute but not in this name.
        occurenceName = nameWithAttributes.toString();
    }

    public String getName()
    {
        return name;
    }

    public boolean hasAttributes()
    {
        return attributes.size() > 0;
    }

    public String getAttribute(String name)
    {
        return (String) this.attributeNameValueMap.get(name);
    }

    public void addAttribute(String name, String value)
    {
        attributes.add("@" + name + "=\"" + value + "\"");
        attributeNameValueMap.put(name, value);
    }

    public void setOccurrence(int occurrence)
    {
        // Rejects 0 and negative values, because occurrences count from 1.
        if (occurrence < 1)
        {
            throw new IllegalArgumentException("occurrence muss >= 1 sein.");
        }
        this.occurrence = occurrence;
    }

    public int getOccurrence()
    {
        if (this.occurrence == 0)
        {
            throw new IllegalStateException("Vorkommen wurde noch nicht gesetzt.");
        }
        return this.occurrence;
    }

    public String getOccurenceName()
    {
        return occurenceName;
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        ret.append(occurenceName);
        // Throws IllegalStateException if setOccurrence was never called.
        int occurrence = getOccurrence();
        // For example, zeile at occurrence 1 gives zeile[1]. mm[@name="x"] at occurrence 1 stays
        // unchanged, and at occurrence 3 it gives mm[@name="x"][3].
        if (occurrence > 1 || multiElements.contains(name))
        {
            ret.append("[" + occurrence+"]");
        }
        return ret.toString();
    }
}
