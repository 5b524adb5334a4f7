/*
 * Checks a document against the DatML-RAW rules by running a validating Xerces SAX parser, with
 * this object acting as its content, error and entity handler. Parse events come back into the
 * methods here. The first element must be the expected root and have valid attributes. Parser
 * warnings, errors and fatal errors become problems at the syntax level, each with its line and
 * column. Schema references are resolved from the configured schema directory. Readers opened
 * while resolving are kept until endDocument closes them, and startDocument resets the root check
 * for each new document.
 */
package de.quasavik.core.inspector.util;

import de.quasavik.core.inspector.Inspector;

import java.io.IOException;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Diese Klasse prueft, ob die uebergebenen Daten der kompletten DatML-RAW-Syntax
 * entsprechen.
 */
public class SyntaxInspection
        extends
        Inspection
{
    /**
     * One problem number is shared by every report this inspection makes.
     */
    private static final String SYNTAX_PROBLEM_NUM = "001";

    /**
     * These readers are handed to the parser through resolveEntity and must stay open while it
     * reads them, so they are only closed in endDocument.
     */
    private Vector openedReaders = new Vector();
    /**
     * Only the first element of a document is checked against the root rules; this flag records
     * that it has been seen.
     */
    private boolean firstElementReaded = false;

    public SyntaxInspection()
    {
        super();
        inspectionLevel = Inspector.SYNTAX_INSPECTION_LEVEL;
    }


    public void startDocument()
            throws SAXException
    {
        super.startDocument();
        // Resetting the flag here means a reused instance checks the root of each new document
        // again.
        firstElementReaded = false;
    }

    public void startElement(String namespaceURI, String localname,
                             String qname, Attributes atts)
            throws SAXException
    {
        super.startElement(namespaceURI, localname, qname, atts);

        if (!firstElementReaded)
        {
            if (DatmlRawResources.isRootElement(qname))
            {
                try
                {
                    DatmlRawResources.validateRootElement(atts, getReporter());
                }
                catch (Exception exc)
                {
                    // If the root attributes fail validation, this is reported as an error rather
                    // than fatal, and the exception message becomes the problem text.
                    errorProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, exc.getMessage());
                }
            }
            else
            {
                fatalProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, "Das Root-Element 'DatML-RAW-D' konnte nicht gefunden werden!");
            }
            // The flag is set on both branches, so later elements never repeat the root check.
            firstElementReaded = true;
        }
    }

    public void endDocument()
            throws SAXException
    {
        for (int i = 0; i < openedReaders.size(); i++)
        {
            try
            {
                ((Reader) openedReaders.get(i)).close();
            }
            catch (IOException exc)
            {
                // A failed close is only logged, so the loop still closes the remaining readers.
                LOG.error("Fehler beim Schliessen eines Streams:", exc);
            }
        }
        // Clearing the list keeps closed readers from being closed again after the next document.
        openedReaders.removeAllElements();
        super.endDocument();
    }

    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException
    {
        InputSource ret = null;
        try
        {
            // A null reader means no local schema matches this systemId, and the parser's default
            // resolution is used.
            Reader reader = DatmlRawResources.getSchema(systemId, getConfig().getSchemaDir());
            if (reader != null)
            {
                // The reader is registered so that endDocument closes it.
                openedReaders.add(reader);
                ret = new InputSource(reader);
            }
            else //Parser soll default verhalten zur Anwendung bringen
            {
                ret = super.resolveEntity(publicId, systemId);
            }
        }
        catch (Exception exc)
        {
            // Any failure, including I/O, is wrapped so it fits the SAXException signature of the
            // resolver.
            throw new SAXException(exc);
        }

        return ret;
    }

    public void warning(SAXParseException exc)
            throws SAXException
    {
        warningProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, getSAXParseMessage(exc));
    }

    public void error(SAXParseException exc)
            throws SAXException
    {
        errorProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, getSAXParseMessage(exc));
    }

    public void fatalError(SAXParseException exc)
            throws SAXException
    {
        fatalProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, getSAXParseMessage(exc));
    }

    protected void parse(InputSource document)
            throws IOException
    {
        try
        {
            XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.setEntityResolver(this);
            // These two features turn on validation and XML Schema validation, so schema
            // violations reach error() and warning().
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://apache.org/xml/features/validation/schema", true);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            // External general and parameter entities and external DTDs are not loaded.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Schema locations are supplied from outside, so the document does not need to declare
            // them. The grammar pool lets compiled grammars be cached across parses.
            parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", DatmlRawResources.getSchemaLocation());
            parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", DatmlRawResources.getNoNamespaceSchemaLocation());
            parser.setProperty("http://apache.org/xml/properties/internal/grammar-pool", DatmlRawResources.getGrammarPool());
            parser.parse(document);
        }
        catch (SAXException e)
        {
            // Parser exceptions that escape, and bad UTF data, become fatal problems instead of
            // propagating. Other IOExceptions still go to the caller.
            fatalProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, e.getMessage());
        }
        catch (UTFDataFormatException e)
        {
            fatalProblem(Inspector.SYNTAX_INSPECTION_LEVEL, SYNTAX_PROBLEM_NUM, e.getMessage());
        }
    }

    private String getSAXParseMessage(SAXParseException exc)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(Zeile ");
        buffer.append(exc.getLineNumber());
        buffer.append(", Spalte ");
        buffer.append(exc.getColumnNumber());
        buffer.append(") ");
        buffer.append(exc.getMessage());
        return buffer.toString();
    }
}
