/*
 * Tracks where a SAX parse currently is in an XML document, so that subclasses can attach exact
 * positions to the problems they find. process stores the configuration, creates a fresh reporter
 * and calls the subclass's parse, which must drive this handler's callbacks. startElement and
 * endElement keep a stack of path entries, a parallel stack of per-level sibling counters, and
 * message, declaration and record numbers, while characters gathers element text. The problem
 * methods combine this state into a ProblemPosition and add the problem to the reporter, so they
 * only work once process has created it.
 */
package de.quasavik.core.inspector.util;

import de.quasavik.core.connect.util.ClientLogger;
import de.quasavik.core.inspector.InspectionProblem;
import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.inspector.ProblemPosition;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class Inspection extends DefaultHandler
{
	/**
	 * Logger instance
	 */
	
	protected static ClientLogger LOG = ClientLogger.getLogger(Inspection.class);

	// inspection Level
	protected int inspectionLevel;

	/**
	 * Set by process before parsing starts, so subclasses can read it through getConfig during the
	 * callbacks.
	 */
	private InspectorConfig config;

	/**
	 * Holds one XPathEntry for each open element, with the root at the bottom, so its size always
	 * equals elementDepth.
	 */
	private Stack elementPath = new Stack();

	/**
	 * Holds one map per open level plus a base map for the document level; each map counts, by
	 * occurrence name, the siblings seen so far, and the top map belongs to the children of the
	 * current element.
	 */
	private Stack layerElements = new Stack();

	private int elementDepth = 0;

	private InspectionReporter reporter;

	/**
	 * msgnum counts the messages started in the whole document; msgid is the number of the latest
	 * message and keeps that value after the message's end tag.
	 */
	private int msgnum = 0;
	private int msgid = 0;

	/**
	 * declnum counts the declarations inside the current message and is reset when the message
	 * ends; declid is the current declaration's number and drops to 0 when that declaration ends.
	 */
	private int declnum = 0;
	private int declid = 0;

	/**
	 * recnum counts the records inside the current declaration and is reset when the declaration
	 * ends; recno is the current record's number and is 0 outside any record.
	 */
	private int recnum = 0;
	private int recno = 0;

	/**
	 * A fixed buffer of maxChars; bufferIndex is both the next write slot and the count of valid
	 * characters, and any text beyond 4096 characters is dropped.
	 */
	private char[] textBuffer;
	private int bufferIndex = 0;
	private static final int maxChars = 4096;

	protected Locator locator;

	/**
	 * Ensures the charset lookup in startElement runs only once per document.
	 */
	private boolean firstElementRead = false;

	// ---------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------

	/**
	 * Constructor
	 */
	public Inspection()
	{
		// Allocated once and reused for every element and every parse; clearTextBuffer only resets
		// the index.
		textBuffer = new char[maxChars];
		Arrays.fill(textBuffer, ' ');
	}

	// ---------------------------------------------------------------------
	// Public methods
	// ---------------------------------------------------------------------

	/**
	 * Process xqda file
	 * @param config xqda configuration settings
	 * @param document xqda file
	 * @return problem report of checks
	 * @throws IOException parsing exception
	 */
	public InspectionReport process(InspectorConfig config, InputSource document) throws IOException				
	{
		this.config = config;
		// Allocate Reporter
		reporter = new InspectionReporter();
		// inspectionLevel is a protected field, so subclasses must set it before process runs;
		// otherwise the report gets 0.
		reporter.setLevel(inspectionLevel);
		reporter.setDate(new Date());
		reporter.setStatisticAndReportingPeriodSpecificInspection(this.config.getInspectionController() != null);

		try
		{
			// If the subclass's parse never triggers these callbacks, the report contains only its
			// header data.
			parse(document);
		}
		catch (FatalException e)
		{
			// The parse stops at this point, and the report below still holds every problem
			// recorded before the fatal one.
			LOG.error("Die Pr\u00fcfung konnte wegen eines nicht behebbaren Fehlers nicht fortgesetzt werden.");
		}

		return reporter.getReport();
	}

	// ---------------------------------------------------------------------
	// Methods directly or indirectly overriding superclass members
	// ---------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	@Override
	public void setDocumentLocator(Locator locator)
	{
		// Stays null if the parser supplies no locator; the line and column getters then return
		// -1.
		this.locator = locator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();

		// Resets all counters so the same handler can inspect another document.
		elementDepth = 0;
		msgnum = 0;
		msgid = 0;
		declnum = 0;
		declid = 0;
		recnum = 0;
		recno = 0;

		clearTextBuffer();
		// A parse ended by a fatal problem leaves its entries behind, so both stacks start empty.
		elementPath.clear();
		layerElements.clear();
		// This base map counts occurrences of the root element itself.
		layerElements.push(new HashMap());
		firstElementRead = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String raw, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, raw, attributes);

		// Read the document charset from the locator, if it offers one
		if (!firstElementRead)
		{
			if (locator != null)
			{
				String charset = null;
				Method getEncoding = null;
				try
				{
					// Looking the method up reflectively lets any locator class with a public
					// no-argument getEncoding supply the charset. If it is missing, or the call or
					// setCharset fails, the exception is swallowed and no charset is set.
					getEncoding = locator.getClass().getMethod("getEncoding");
					if (getEncoding != null)
					{
						charset = (String) getEncoding.invoke(locator, null);
						getReporter().setCharset(charset);
					}
				}
				catch (Exception e)
				{
					// Do not set charset
				}
			}

			// Set even when no locator exists, so the lookup is attempted only once.
			firstElementRead = true;
		}

		// Because the buffer is cleared only at start tags, at an end tag it holds the text read
		// since the latest start tag; for an element with children that includes the last child's
		// text.
		clearTextBuffer();
		elementDepth++;

		XPathEntry entry = new XPathEntry(raw, attributes);

		// Set path depth
		elementPath.push(entry);

		// Set count of elements
		Map occurenceMap = (Map) layerElements.peek();
		// Counts restart under each parent because each element pushes its own map. For example,
		// the third sibling under one parent that shares an occurrence name gets occurrence 3.
		Integer occurences = (Integer) occurenceMap.get(entry.getOccurenceName());
		if (occurences == null)
		{
			occurences = new Integer(1);
		}
		else
		{
			occurences = new Integer(occurences.intValue() + 1);
		}
		occurenceMap.put(entry.getOccurenceName(), occurences);

		entry.setOccurrence(occurences);

		// Add new layer
		layerElements.push(new HashMap());

		// Set ID's
		if (DatmlRawResources.isMessage(raw))
		{
			getReporter().nextMessage();
			msgid = ++msgnum;
		}
		else if (DatmlRawResources.isDeclaration(raw))
		{
			getReporter().nextDeclaration();
			declid = ++declnum;
		}
		else if (DatmlRawResources.isRecord(raw))
		{
			recnum++;
			recno = recnum;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String raw) throws SAXException
	{
		if (DatmlRawResources.isMessage(raw))
		{
			// Only the counter is reset, so the next message's declarations start again at 1 while
			// msgid keeps the finished message's number.
			declnum = 0;
		}
		else if (DatmlRawResources.isDeclaration(raw))
		{
			declid = 0;
			recnum = 0;
		}
		else if (DatmlRawResources.isRecord(raw))
		{
			recno = 0;
		}
		// Both stacks must be popped together to stay aligned; popping the layer map discards the
		// counts for this element's children.
		elementPath.pop();
		layerElements.pop();
		elementDepth--;
		super.endElement(uri, localName, raw);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException
	{
		// Do nothing
		super.endDocument();
	}

	/**
	 * Collects element text up to the buffer size; line feeds become blanks,
	 * carriage returns and tabs are dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		// The loop stops once the buffer is full, and later calls add nothing until the next start
		// tag clears it.
		for (int i = start; i < (start + length) && bufferIndex < maxChars; i++)
		{
			switch (ch[i])
			{
			case '\n':
				// For example, "a\r\nb" is stored as "a b".
				textBuffer[bufferIndex++] = ' ';
				break;
			case '\r':
				break;
			case '\t':
				break;
			default:
				textBuffer[bufferIndex++] = ch[i];
			}
		}
	}

	// ---------------------------------------------------------------------
	// Inherited methods
	// ---------------------------------------------------------------------

	/**
	 * Inherited parse method
	 * @param document reported document
	 * @throws IOException parsing exception
	 */
	protected abstract void parse(InputSource document) throws IOException;

	// ---------------------------------------------------------------------
	// Protected methods
	// ---------------------------------------------------------------------

	/**
	 * 
	 * @return xqda configuration settings
	 */
	protected InspectorConfig getConfig()
	{
		return config;
	}

	protected InspectionReporter getReporter()
	{
		return reporter;
	}

	/**
	 * 
	 * @return factual message ID
	 */
	protected int getMessageID()
	{
		return msgid;
	}

	/**
	 * 
	 * @return factual declaration ID
	 */
	protected int getDeclarationID()
	{
		return declid;
	}

	/**
	 * 
	 * @return factual record number
	 */
	protected int getRecordNo()
	{
		return recno;
	}

	/**
	 * 
	 * @return current depth of XML path
	 */
	protected int getCurrentXPathDepth()
	{
		// Gives 0 at the root element and -1 when no element is open.
		return elementPath.size() - 1;
	}

	/**
	 * 
	 * @return name of current datml variable
	 */
	protected String getVariableName()
	{
		String varname = null;
		// Each entry overwrites varname, so the result is whatever getAttribute returns for the
		// innermost element, even if an outer element had a name. An empty path gives null.
		for (int idx = 0; idx < elementPath.size(); idx++)
		{
			XPathEntry path = (XPathEntry) elementPath.get(idx);
			varname = path.getAttribute("name");
		}
		return varname;
	}

	/**
	 * 
	 * @return number of current element in XML path
	 */
	protected int getCurrentElementOccurences()
	{
		int xPathDepth = getCurrentXPathDepth();
		// Reads the top entry, so this needs an open element.
		XPathEntry path = (XPathEntry) elementPath.get(xPathDepth);
		return path.getOccurrence();
	}

	/**
	 * 
	 * @return current number of line position
	 */
	protected int getCurrentLineNumber()
	{
		if (locator != null)
		{
			return locator.getLineNumber();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * 
	 * @return current number of column position
	 */
	protected int getCurrentColumnNumber()
	{
		if (locator != null)
		{
			return locator.getColumnNumber();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * 
	 * @return current XML path
	 */
	protected String getCurrentXPath()
	{
		StringBuffer xpath = new StringBuffer();
		// Each entry is prefixed with a slash, so a root a with child b gives "/a/b".
		for (int xPathDepth = 0; xPathDepth < elementPath.size(); xPathDepth++)
		{
			XPathEntry path = (XPathEntry) elementPath.get(xPathDepth);
			String entry = path.toString();
			xpath.append("/");
			xpath.append(entry);
		}

		return xpath.toString();
	}

	/**
	 * 
	 * @return parent XML path to current XML path
	 */
	protected String getParentXPath()
	{
		String parentXPath = null;
		String xpath = getCurrentXPath();
		if (xpath != null && xpath.length() > 0)
		{
			int index = xpath.lastIndexOf('/');
			// Requiring index > 0 turns a root-only path "/a" into null, while "/a/b" gives "/a";
			// an empty path also yields null.
			if (index > 0)
			{
				parentXPath = xpath.substring(0, index);
			}
		}

		return parentXPath;
	}

	protected ProblemPosition getCurrentPosition()
	{
		// Takes a snapshot of the position at the moment of the call; callers can keep it to
		// report a problem later under the old position.
		return new ProblemPosition(getCurrentLineNumber(), getCurrentColumnNumber(), getCurrentXPath(),
				getMessageID(), getDeclarationID(), getRecordNo(), getVariableName());
	}

	// Problem codes are built from level, severity (1 info .. 4 fatal) and number

	protected void infoProblem(int level, String num, String text)
	{
		// Each shorter overload passes null for resid and condition and/or the current position,
		// and ends in the six-argument form.
		infoProblem(level, null, num, text, null, getCurrentPosition());
	}

	protected void infoProblem(int level, String resid, String num, String text, String condition)
	{
		infoProblem(level, resid, num, text, condition, getCurrentPosition());
	}
	
	protected void infoProblem(int level, String num, String text, ProblemPosition pos)
	{
		infoProblem(level, null, num, text, null, pos);
	}
	
	protected void infoProblem(int level, String resid, String num, String text, String condition, ProblemPosition pos)
	{
		// The code is built by string concatenation; for example, level 2 and num "05" give
		// "2105", and the warning, error and fatal forms insert "2", "3" and "4" instead.
		getReporter().addProblem(new InspectionProblem(level, resid, InspectionProblem.INFO, (level + "1" + num), text, condition, pos));
	}
	
	protected void warningProblem(int level, String num, String text)
	{
		warningProblem(level, null, num, text, null, getCurrentPosition());
	}
	
	protected void warningProblem(int level, String resid, String num, String text, String condition)
	{
		warningProblem(level, resid, num, text, condition, getCurrentPosition());
	}
	
	protected void warningProblem(int level, String num, String text, ProblemPosition pos)
	{
		warningProblem(level, null, num, text, null, pos);
	}	

	protected void warningProblem(int level, String resid, String num, String text, String condition, ProblemPosition pos)
	{
		getReporter().addProblem(new InspectionProblem(level, resid, InspectionProblem.WARN, (level + "2" + num), text, condition, pos));
	}
	
	protected void errorProblem(int level, String num, String text)
	{
		errorProblem(level, null, num, text, null, getCurrentPosition());
	}

	protected void errorProblem(int level, String resid, String num, String text, String condition)
	{
		errorProblem(level, resid, num, text, condition, getCurrentPosition());
	}
	
	protected void errorProblem(int level, String num, String text, ProblemPosition pos)
	{
		errorProblem(level, null, num, text, null, pos); 
	}
	
	protected void errorProblem(int level, String resid, String num, String text, String condition, ProblemPosition pos)
	{
		getReporter().addProblem(new InspectionProblem(level, resid, InspectionProblem.ERROR, (level + "3" + num), text, condition, pos)); 
	}

	protected void fatalProblem(int level, String num, String text)
	{
		fatalProblem(level, null, num, text, null, getCurrentPosition());
	}
	
	protected void fatalProblem(int level, String resid, String num, String text, String condition)
	{
		fatalProblem(level, resid, num, text, condition, getCurrentPosition());
	}
	
	protected void fatalProblem(int level, String num, String text, ProblemPosition pos)
	{
		fatalProblem(level, null, num, text, null, pos);
	}
	
	protected void fatalProblem(int level, String resid, String num, String text, String condition, ProblemPosition pos)
	{
		getReporter().addProblem(new InspectionProblem(level, resid, InspectionProblem.FATAL, (level + "4" + num), text, condition, pos)); 
	}

	/**
	 * 
	 * @return read XML text
	 */
	protected String getTextBuffer()
	{
		String value;
		// Returns the raw collected text, or "" when nothing was collected since the last start
		// tag.
		if (bufferIndex > 0)
			value = String.copyValueOf(textBuffer, 0, bufferIndex);
		else
			value = "";

		return value;
	}

	protected String getTextBufferTrimed()
	{
		String value;
		// Same as getTextBuffer, but with leading and trailing blanks removed.
		if (bufferIndex > 0)
			value = String.copyValueOf(textBuffer, 0, bufferIndex).trim();
		else
			value = "";

		return value;
	}

	// ---------------------------------------------------------------------
	// Private methods
	// ---------------------------------------------------------------------

	private void clearTextBuffer()
	{
		bufferIndex = 0;
	}

}
