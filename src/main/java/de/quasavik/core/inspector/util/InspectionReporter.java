package de.quasavik.core.inspector.util;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.inspector.InspectionProblem;
import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.inspector.ProblemPosition;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reporter fuer die Inspektionsergebnisse.
 */
public class InspectionReporter
{
	/**
	 * Maximale Anzahl der Probleme auf Dokumentebene, die je Pr&uuml;fstufe
	 * und Problemklasse dokumentiert werden.
	 */
	protected static final int MAX_PROBLEMS_DOCUMENT_PER_LEVEL_PER_PROBLEM_CLASS = 100;

	/**
	 * Maximale Anzahl der Probleme auf Nachrichtenebene, die je Pr&uuml;fstufe
	 * und Problemklasse dokumentiert werden.
	 */
	protected static final int MAX_PROBLEMS_MESSAGE_PER_LEVEL_PER_PROBLEM_CLASS = 100;

	/**
	 * Maximale Anzahl der Probleme auf Erkl&auml;rungsebene, die je
	 * Pr&uuml;fstufe und Problemklasse dokumentiert werden.
	 */
	protected static final int MAX_PROBLEMS_DECLARATION_PER_LEVEL_PER_PROBLEM_CLASS = 100;

	/**
	 * Maximale Anzahl der Probleme die insgesamt dokumentiert werden.
	 */
	protected static final int MAX_PROBLEMS_TOTAL = 10000;


	// Inspektionsstufe
	private int level = 0;

	// Datum
	private Date date = null;

	// Anzahl der geprueften Nachrichten
	private int msgnum = 0;

	// Anzahl der geprueften Erklaerungen
	private int declnum = 0;

	// Id der aktuellen Erklaerung
	private int declid = 0;

	// Nummer des aktuellen Records innerhalb der Erklaerung
	private int recno = 0;

	// DatML-RAW-Version
	private String datMlRawVersion;

	/**
	 * Flag ob eine Erhebungsspezifische und Berichtspezifische Inspektion
	 * (&Uuml;berpr&uuml;fung) stattgefunden hat.
	 */
	private boolean statisticAndReportingPeriodSpecificInspection = false;

	/**
	 * Flag ob eine &Uuml;berpr&uuml;fung der Unit-Ids durchgef&uuml;hrt wurde.
	 */
	private boolean unitIdVerificationUsed = false;

	// Liste der Probleme
	private InspectionProblemList problemList = new InspectionProblemList();

	// Anzahl der Probleme
	private ProblemCounter problemCounter = new ProblemCounter();

	// Infos zu den Erklaerungen
	private DeclarationInfos declarationInfos = new DeclarationInfos();

	/**
	 * Passed unchanged into every report built by getReport. It stays null until setCharset is
	 * called.
	 */
	private String charset;


	/**
	 * Setzt die Inspektionsstufe.
	 * 
	 * @param level
	 *            Inspektionsstufe
	 */
	public void setLevel(int level)
	{
		this.level = level;
	}


	/**
	 * Setzt das aktuelle Datum.
	 * 
	 * @param date
	 *            Datum
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}


	/**
	 * Setzt die DatML-RAW-Version.
	 *
	 * @param datMlRawVersion die DatML-RAW-Version.
	 */
	public void setDatMlRawVersion(String datMlRawVersion)
	{
		this.datMlRawVersion = datMlRawVersion;
	}


	/**
	 * Setzt den Zeichensatz des inspizierten Dokuments.
	 *
	 * @param charset darin verwendeter Zeichensatz.
	 */
	public void setCharset(String charset)
	{
		this.charset = charset;
	}


	/**
	 * Setzt das Flag ob eine Erhebungsspezifische und Berichtspezifische
	 * Inspektion (&Uuml;berpr&uuml;fung) stattgefunden hat.
	 *
	 * @param statisticAndReportingPeriodSpecificInspection
	 *            true wenn Erhebungsspezifische und Berichtspezifische
	 *            Inspektion stattgefunden hat und false falls nicht.
	 */
	public void setStatisticAndReportingPeriodSpecificInspection(boolean statisticAndReportingPeriodSpecificInspection)
	{
		this.statisticAndReportingPeriodSpecificInspection = statisticAndReportingPeriodSpecificInspection;
	}


	/**
	 * Verwendung der Unit-IDs wurde gepr&uuml;ft.
	 */
	public void setUnitIdVerificationUsed()
	{
		unitIdVerificationUsed = true;
	}


	/**
	 * Setzt das Flag f&uuml;r die Ressource zur Unterst&uuml;tzung der
	 * Erkl&auml;rungen.
	 * 
	 * @param msgId
	 *            Nummer der Nachricht.
	 * @param declId
	 *            Nummer der Erkl&auml;rung.
	 */
	protected void setTestLevelDataInspection(int msgId, int declId)
	{
		declarationInfos.setTestLevelDataInspection(msgId, declId);
	}


	/**
	 * Setzt das Flag f&uuml;r die Ressource zur Unterst&uuml;tzung der
	 * Erkl&auml;rungen ohne Berichtsablehnung.
	 * 
	 * @param msgId
	 *            Nummer der Nachricht.
	 * @param declId
	 *            Nummer der Erkl&auml;rung.
	 */
	protected void setTestLevelDataInspectionWithoutReportRejection(int msgId, int declId)
	{
		declarationInfos.setTestLevelDataInspectionWithoutReportRejection(msgId, declId);
	}


	/**
	 * Setzt die ID der Datenpr&uuml;fung.
	 * 
	 * @param msgId
	 *            Nummer der Nachricht.
	 * @param declId
	 *            Nummer der Erkl&auml;rung.
	 * @param sdfResourceId
	 *            Ressource ID der Datenpr&uuml;fung.
	 */
	protected void setDataInspectionSDFResourceId(int msgId, int declId, String sdfResourceId)
	{
		declarationInfos.setDataInspectionSDFResourceId(msgId, declId, sdfResourceId);
	}


	/**
	 * Setzt die Collector-Korrektur.
	 * 
	 * @param msgId
	 *            Nummer der Nachricht.
	 * @param declId
	 *            Nummer der Erkl&auml;rung.
	 * @param collectorCorrection
	 *            Collector-Korrektur.
	 */
	protected void setCollectorCorrection(int msgId, int declId, String collectorCorrection)
	{
		declarationInfos.setCollectorCorrection(msgId, declId, collectorCorrection);
	}


	/**
	 * Erhoeht den Nachrichtenzaehler um 1.
	 */
	public void nextMessage()
	{
		// Declaration ids restart at 0 in each new message. Problems raised before the first
		// nextDeclaration therefore get declaration id 0, which ProblemCounter treats as message
		// level.
		msgnum++;
		declid = 0;
	}


	/**
	 * Liefert die Anzahl der Nachrichten.
	 * 
	 * @return Anzahl der Nachrichten.
	 */
	public int getNumOfMessages()
	{
		return msgnum;
	}


	/**
	 * Erhoeht den Erklaerungszaehler und die Erklaerungs-Id um 1.
	 */
	public void nextDeclaration()
	{
		// declnum counts declarations across all messages, while declid counts only within the
		// current message. The record number starts again for each declaration.
		declnum++;
		declid++;
		recno = 0;
	}


	/**
	 * Liefert die Anzahl der Erklaerungen.
	 * 
	 * @return Anzahl der Erklaerungen.
	 */
	public int getNumOfDeclarations()
	{
		return declnum;
	}


	/**
	 * Liefert die ID der aktuellen Erklaerung.
	 * 
	 * @return ID der aktuellen Erklaerung
	 */
	public int getDeclarationID()
	{
		return declid;
	}


	/**
	 * Erhoeht den Record-Zaehler um 1.
	 */
	public void nextRecord()
	{
		recno++;
	}


	/**
	 * Liefert den Record-Zaehler.
	 * 
	 * @return Record-Zaehler.
	 */
	public int getRecordNo()
	{
		return recno;
	}


	/**
	 * Registriert ein Problem. Bei einem fatalen Problem wird eine
	 * {@link FatalException} geworfen.
	 * 
	 * @param problem
	 *            Das Problem.
	 */
	public void addProblem(InspectionProblem problem)
	{
		// The list is filled before the counter on purpose. InspectionProblemList compares the
		// count without this problem against the cap, so each position, level and class keeps
		// exactly 100 entries. Swapped, only 99 would be kept.
		problemList.addProblem(problem);
		problemCounter.addProblem(problem);

		// Class 4 is the fatal class (PROBLEM_CLASS_FATAL). The problem is already recorded and
		// counted when the exception is thrown, so it still appears in the report.
		if (problem.getProblemClass() == InspectionProblem.FATAL) throw new FatalException();
	}


	/**
	 * Liefert den Report.
	 * 
	 * @return Report.
	 */
	public InspectionReport getReport()
	{
		// The report receives the list object held by InspectionProblemList itself.
		return new InspectionReport(level, date, msgnum, declnum, problemList.getProblemList(), problemCounter, datMlRawVersion, statisticAndReportingPeriodSpecificInspection, unitIdVerificationUsed,
				declarationInfos, charset);
	}


	/**
	 * Liefert den Problem-Zaehler.
	 * 
	 * @return Problem-Zaehler.
	 */
	protected ProblemCounter getProblemCounter()
	{
		return problemCounter;
	}


	/**
	 * Liefert die Liste der Probleme.
	 * 
	 * @return Liste der Probleme.
	 */
	protected InspectionProblemList getProblemList()
	{
		return problemList;
	}


	/**
	 * Verwaltung der Probleme, die die Identifizierung der maximalen
	 * Fehleranzahl je Typ erm&ouml;glicht.
	 * 
	 */
	protected class InspectionProblemList
	{
		// Liste der Probleme
		private List problems = new LinkedList();


		/**
		 * Initiiert die Liste der Probleme.
		 */
		public InspectionProblemList()
		{}


		/**
		 * Hinzuf&uuml;gen eines Problems.
		 * 
		 * @param problem
		 *            das zu hinzuzuf&uuml;gende Problem.
		 */
		public void addProblem(InspectionProblem problem)
		{
			ProblemPosition pos = problem.getPosition();
			int msgId = pos.getMessageID();
			int declId = pos.getDeclarationID();

			int levelProblemClassMax;
			// A message id of 0 marks a document-level problem, and then the declaration id is not
			// used. Otherwise a declaration id of 0 marks a message-level problem.
			if (msgId == 0) // Problem auf Dokumentebene
			{
				levelProblemClassMax = MAX_PROBLEMS_DOCUMENT_PER_LEVEL_PER_PROBLEM_CLASS;
			}
			else
			{
				if (declId == 0) // Problem auf Nachrichtenebene
				{
					levelProblemClassMax = MAX_PROBLEMS_MESSAGE_PER_LEVEL_PER_PROBLEM_CLASS;
				}
				else
				{
					levelProblemClassMax = MAX_PROBLEMS_DECLARATION_PER_LEVEL_PER_PROBLEM_CLASS;
				}
			}

			int problemTestLevel = problem.getTestLevel();
			int problemClass = problem.getProblemClass();
			// declId is never -1 here, so the count covers only this exact position. For example,
			// the cap applies to one declaration, not to all declarations of the message. Invalid
			// levels or classes are checked by Contract.verify inside getProblemCount.
			int levelCount = problemCounter.getProblemCount(msgId, declId, problemTestLevel, problemClass);
			// Example: the 101st error of level 2 in message 3, declaration 5 is not stored, but
			// it still raises the counter to 101.
			if (levelCount >= levelProblemClassMax) return;
			boolean isSpaceInList = problems.size() < MAX_PROBLEMS_TOTAL;
			if (!isSpaceInList) return;

			problems.add(problem);
		}


		/**
		 * Liefert die Problem Liste.
		 * 
		 * @return Problem Liste.
		 */
		public List getProblemList()
		{
			return problems;
		}
	}


	/**
	 * Zaehler fuer Probleme.
	 */
	private static class Counter
	{
		private int counter = 0;


		@Override
		public String toString()
		{
			return String.valueOf(counter);
		}
	}


	/**
	 * Stellt den Problem Zaehler dar.
	 */
	public static class ProblemCounter
	{
		// Inspektionsstufe
		private static final Integer INSPECTION_LEVEL_SYNTAX = new Integer(1);
		private static final Integer INSPECTION_LEVEL_SEMANTICS = new Integer(2);
		private static final Integer INSPECTION_LEVEL_AUTHORIZING = new Integer(3);
		private static final Integer INSPECTION_LEVEL_DATA = new Integer(4);

		// Problemklasse
		private static final Integer PROBLEM_CLASS_INFO = new Integer(1);
		private static final Integer PROBLEM_CLASS_WARN = new Integer(2);
		private static final Integer PROBLEM_CLASS_ERROR = new Integer(3);
		private static final Integer PROBLEM_CLASS_FATAL = new Integer(4);

		// Enthaelt (pro MsgID) die Anzahl der Probleme pro Level und Klasse
		private Map msgErrorList = new HashMap();


		/**
		 * Only the enclosing reporter creates instances.
		 */
		private ProblemCounter()
		{}


		/**
		 * F&uuml;gt einen Problem hinzu.
		 * 
		 * @param problem
		 *            das zuhinzuf&uuml;gende Problem.
		 */
		public void addProblem(InspectionProblem problem)
		{
			// The keys are looked up before any map is created, so a level or class outside 1..4
			// throws without leaving empty branches behind.
			Object problemTestLevel = getInspectionLevelKey(problem);
			Object problemClass = getProblemClassKey(problem);
			ProblemPosition problemPosition = problem.getPosition();
			int msgId = problemPosition.getMessageID();
			Integer msgIdObj = new Integer(msgId);
			int declId = problemPosition.getDeclarationID();
			Integer declIdObj = new Integer(declId);

			// The declaration id of document-level problems is ignored; they all share one level
			// map.
			Map levelMap;
			if (msgId == 0) // Problem auf Dokumentebene
			{
				// Nachrichten Id 0 (Dokument)
				levelMap = (Map) msgErrorList.get(msgIdObj);
				if (levelMap == null)
				{
					levelMap = new HashMap();
					msgErrorList.put(msgIdObj, levelMap);
				}

			}
			else
			{
				Map declarationMap = (Map) msgErrorList.get(msgIdObj);
				if (declarationMap == null)
				{
					declarationMap = new HashMap();
					msgErrorList.put(msgIdObj, declarationMap);
				}
				levelMap = (Map) declarationMap.get(declIdObj);
				if (levelMap == null)
				{
					levelMap = new HashMap();
					declarationMap.put(declIdObj, levelMap);
				}
			}

			Map problemMap = (Map) levelMap.get(problemTestLevel);
			if (problemMap == null)
			{
				problemMap = new HashMap();
				levelMap.put(problemTestLevel, problemMap);
			}

			Counter counter = (Counter) problemMap.get(problemClass);
			if (counter == null)
			{
				counter = new Counter();
				problemMap.put(problemClass, counter);
			}

			counter.counter++;
		}


		/**
		 * Liefert die Problemanzahl eines Types (Klasse, Testlevel Test,
		 * Declaration Nummer, Message Nummer).
		 * 
		 * @param msgId
		 *            Nachrichten Nummer (-1, falls egal).
		 * @param declId
		 *            Declaration Nummer (-1, falls egal).
		 * @param testLevel
		 *            Test Level Nummer (-1, falls egal).
		 * @param problemClass
		 *            Problem Class (-1, falls egal).
		 * @return Problem Anzahl des jeweiligen Types/ der jeweiligen Typen.
		 */
		public int getProblemCount(int msgId, int declId, int testLevel, int problemClass)
		{
			// -1 means "all" for each argument. The declaration id is checked only for messages >
			// 0 and is ignored for the document.
			Contract.verify(msgId >= 0 || msgId == -1, "msgId muss >= 0 oder -1 sein.");

			if (msgId > 0)
			{
				Contract.verify(declId >= 0 || declId == -1, "declId muss >= 0 oder -1 sein.");
			}

			Contract.verify(testLevel == -1 || (testLevel >= Inspector.LOWEST_INSPECTION_LEVEL && testLevel <= Inspector.HIGHEST_INSPECTION_LEVEL), "Ungueltige Pruefstufe " + testLevel + ".");
			Contract.verify(problemClass == -1 || (problemClass >= InspectionProblem.INFO && problemClass <= InspectionProblem.FATAL), "Ungueltige Problemklasse " + problemClass + ".");

			// Integer compares by value, so these new objects find entries stored under the shared
			// constants. -1 is never used as a key; the helpers check it through intValue.
			Integer problemTestLevelObj = new Integer(testLevel);
			Integer problemClassObj = new Integer(problemClass);

			Map levelMap;
			int count;

			count = 0;

			// Example: two level-2 errors in message 1, declaration 2, and one warning on the
			// document give (-1,-1,-1,-1) = 3, (1,-1,2,3) = 2 and (0,-1,-1,-1) = 1.
			if (msgId == -1) // alle Nachrichten und das Dokument
			{
				Map noMsgLevelMap = (Map) msgErrorList.get(new Integer(0));
				count += getCountForLevelMap(noMsgLevelMap, problemTestLevelObj, problemClassObj);

				Iterator it = msgErrorList.values().iterator();
				while (it.hasNext())
				{
					Map msgMap = (Map) it.next();

					// Nachrichten Level ID Map
					if (msgMap != noMsgLevelMap)
					{
						Iterator msgMapIt = msgMap.values().iterator();
						while (msgMapIt.hasNext())
						{
							levelMap = (Map) msgMapIt.next();
							count += getCountForLevelMap(levelMap, problemTestLevelObj, problemClassObj);
						}
					}
				}
			}
			else if (msgId == 0) // Dokument
			{
				// Nachrichten ID 0 (Dokument)
				levelMap = (Map) msgErrorList.get(new Integer(0));
				count += getCountForLevelMap(levelMap, problemTestLevelObj, problemClassObj);
			}
			else
			// msgId > 0
			{
				Integer msgIdObj = new Integer(msgId);
				Map msgMap = (Map) msgErrorList.get(msgIdObj);
				// A message with no recorded problems counts as 0.
				if (msgMap != null)
				{
					if (declId == -1) // alle Erklaerungen
					{
						// Nachricht ohne Deklaration (0)
						Map noDeclLevelMap = (Map) msgMap.get(new Integer(0));
						// The entry for declaration 0 is counted here and skipped by identity in
						// the loop, so it is counted exactly once.
						count += getCountForLevelMap(noDeclLevelMap, problemTestLevelObj, problemClassObj);

						Iterator it = msgMap.values().iterator();
						while (it.hasNext())
						{
							Map check = (Map) it.next();
							if (check != noDeclLevelMap)
							{
								levelMap = check;
								count += getCountForLevelMap(levelMap, problemTestLevelObj, problemClassObj);
							}
						}
					}
					else if (declId == 0) // Nachricht ohne Deklaration
					{
						levelMap = (Map) msgMap.get(new Integer(0));
						count += getCountForLevelMap(levelMap, problemTestLevelObj, problemClassObj);
					}
					else
					// declId > 0
					{
						Integer declIdObj = new Integer(declId);
						levelMap = (Map) msgMap.get(declIdObj);
						count += getCountForLevelMap(levelMap, problemTestLevelObj, problemClassObj);
					}
				}
			}

			return count;
		}


		/**
		 * A null map means nothing has been recorded for that part yet, and counts as 0.
		 */
		private int getCountForLevelMap(Map levelMap, Integer problemTestLevel, Integer problemClass)
		{
			int count = 0;

			if (levelMap != null)
			{
				Map problemMap;

				if (problemTestLevel.intValue() == -1)
				{
					Iterator it = levelMap.values().iterator();
					while (it.hasNext())
					{
						problemMap = (Map) it.next();
						count += getCountForProblemMap(problemMap, problemClass);
					}
				}
				else
				{
					problemMap = (Map) levelMap.get(problemTestLevel);
					count += getCountForProblemMap(problemMap, problemClass);
				}
			}

			return count;
		}


		/**
		 * With class -1, the counters of all classes under this level are added up.
		 */
		private int getCountForProblemMap(Map problemMap, Integer problemClass)
		{
			int count = 0;

			if (problemMap != null)
			{
				if (problemClass.intValue() == -1)
				{
					Iterator it = problemMap.values().iterator();
					while (it.hasNext())
					{
						Counter counter = (Counter) it.next();
						count += counter.counter;
					}
				}
				else
				{
					Counter counter = (Counter) problemMap.get(problemClass);
					if (counter != null) count += counter.counter;
				}
			}

			return count;
		}


		private Object getInspectionLevelKey(InspectionProblem problem)
		{
			Object result;

			int inspectionLevel = problem.getTestLevel();
			if (inspectionLevel == Inspector.SYNTAX_INSPECTION_LEVEL)
				result = INSPECTION_LEVEL_SYNTAX;
			else if (inspectionLevel == Inspector.SEMANTICS_INSPECTION_LEVEL)
				result = INSPECTION_LEVEL_SEMANTICS;
			else if (inspectionLevel == Inspector.AUTHORIZING_INSPECTION_LEVEL)
				result = INSPECTION_LEVEL_AUTHORIZING;
			else if (inspectionLevel == Inspector.DATA_INSPECTION_LEVEL)
				result = INSPECTION_LEVEL_DATA;
			else
				throw new IllegalArgumentException("Ungültiges Inspectionlevel: " + inspectionLevel + ".");

			return result;
		}


		private Object getProblemClassKey(InspectionProblem problem)
		{
			Object result;

			int problemClass = problem.getProblemClass();
			if (problemClass == InspectionProblem.INFO)
				result = PROBLEM_CLASS_INFO;
			else if (problemClass == InspectionProblem.WARN)
				result = PROBLEM_CLASS_WARN;
			else if (problemClass == InspectionProblem.ERROR)
				result = PROBLEM_CLASS_ERROR;
			else if (problemClass == InspectionProblem.FATAL)
				result = PROBLEM_CLASS_FATAL;
			else
				throw new IllegalArgumentException("Ungültige Problemklasse: " + problemClass + ".");

			return result;
		}
	}

	/**
	 * Stellt die Information von Erkl&auml;rungen innerhalb einer Nachricht
	 * dar.
	 */
	public static class DeclarationInfos
	{
		// DeclarationInfo pro Nachricht und Erklaerung
		// Vector<Vector<DeclarationInfo>>
		private Vector msgList = new Vector(100, 100);


		private DeclarationInfos()
		{}


		/**
		 * Liefert die Informationen zu einer bestimmten Erklaerung.
		 * 
		 * @param msgId
		 *            Nummer der Nachricht.
		 * @param declId
		 *            Nummer der Erklaerung der Nachricht.
		 * @return Information zu einer bestimmten Erklaerung.
		 */
		public DeclarationInfo getDeclarationInfo(int msgId, int declId)
		{
			// Returns null if nothing was set for this message and declaration, including ids
			// beyond the current size.
			DeclarationInfo result = null;

			Contract.verify(msgId > 0, "msgId muss > 0 sein.");
			Contract.verify(declId > 0, "declId muss > 0 sein.");

			int msgIdx = msgId - 1;
			int declIdx = declId - 1;

			Vector declarationList = null;
			if (msgIdx < msgList.size())
			{
				declarationList = (Vector) msgList.get(msgIdx);

				if (declarationList != null && declIdx < declarationList.size()) result = (DeclarationInfo) declarationList.elementAt(declIdx);
			}

			return result;
		}


		/**
		 * Setzt das Flag f&uuml;r die Ressource zur Unterst&uuml;tzung der
		 * Erkl&auml;rungen.
		 * 
		 * @param msgId
		 *            Nummer der Nachricht.
		 * @param declId
		 *            Nummer der Erkl&auml;rung.
		 */
		private void setTestLevelDataInspection(int msgId, int declId)
		{
			DeclarationInfo declInfo = getAndCreateDeclarationInfo(msgId, declId);

			declInfo.setTestLevelDataInspection();
		}


		/**
		 * Setzt das Flag f&uuml;r die Ressource zur Unterst&uuml;tzung der
		 * Erkl&auml;rungen ohne Berichtsablehnung.
		 * 
		 * @param msgId
		 *            Nummer der Nachricht.
		 * @param declId
		 *            Nummer der Erkl&auml;rung.
		 */
		private void setTestLevelDataInspectionWithoutReportRejection(int msgId, int declId)
		{
			DeclarationInfo declInfo = getAndCreateDeclarationInfo(msgId, declId);

			declInfo.setTestLevelDataInspectionWithoutReportRejection();
		}


		/**
		 * Setzt die ID der Datenpruefung.
		 * 
		 * @param msgId
		 *            Nummer der Nachricht.
		 * @param declId
		 *            Nummer der Erklaerung.
		 * @param sdfResourceId
		 *            Ressource Id der Datenpruefung.
		 */
		private void setDataInspectionSDFResourceId(int msgId, int declId, String sdfResourceId)
		{
			DeclarationInfo declInfo = getAndCreateDeclarationInfo(msgId, declId);

			declInfo.setDataInspectionSDFResourceId(sdfResourceId);
		}


		/**
		 * Setzt die Collector-Korrektur.
		 * 
		 * @param msgId
		 *            Nummer der Nachricht.
		 * @param declId
		 *            Nummer der Erklaerung.
		 * @param collectorCorrection
		 *            Collector-Korrektur.
		 */
		private void setCollectorCorrection(int msgId, int declId, String collectorCorrection)
		{
			DeclarationInfo declInfo = getAndCreateDeclarationInfo(msgId, declId);

			declInfo.setCollectorCorrection(collectorCorrection);
		}


		/**
		 * Creates the entry and any missing nested list on demand, and returns the existing entry
		 * if there is one.
		 */
		private DeclarationInfo getAndCreateDeclarationInfo(int msgId, int declId)
		{
			Contract.verify(msgId > 0, "msgId muss > 0 sein.");
			Contract.verify(declId > 0, "declId muss > 0 sein.");

			int msgIdx = msgId - 1;
			int declIdx = declId - 1;

			Vector declarationList = null;
			// The slot may hold null when a higher message id was set first.
			if (msgIdx < msgList.size()) declarationList = (Vector) msgList.get(msgIdx);

			if (declarationList == null)
			{
				declarationList = new Vector(100, 100);
				// Pads with nulls so the index exists. Example: msgId 5 on an empty list gives
				// size 5, with indexes 0..3 null. The size is raised only when the index lies
				// beyond it, so it never shrinks here.
				if (msgIdx >= msgList.size()) msgList.setSize(msgId);
				msgList.setElementAt(declarationList, msgIdx);
			}

			DeclarationInfo declInfo = null;
			if (declIdx < declarationList.size()) declInfo = (DeclarationInfo) declarationList.elementAt(declIdx);

			if (declInfo == null)
			{
				declInfo = new DeclarationInfo();
				// Same padding for the declaration list, for example declId 3 on an empty list
				// gives size 3.
				if (declIdx >= declarationList.size()) declarationList.setSize(declId);
				declarationList.setElementAt(declInfo, declIdx);
			}

			return declInfo;
		}
	}


	/**
	 * Stellt Informationen zu einer Erklaerung dar.
	 */
	public static class DeclarationInfo
	{
		// Flag,ob eine TestLeveLDataInspection Ressource unterstuetzend
		// hinzugefuegt wurde
		private boolean testLevelDataInspection = false;

		// Flag,ob eine TestLeveLDataInspectionWithoutReportRejection Ressource
		// unterstuetzend hinzugefuegt wurde
		private boolean testLevelDataInspectionWithoutReportRejection = false;

		// Datenpruefung Id
		private String dataInspectionSDFResourceId = null;

		// Collector-Korrektur
		private String collectorCorrection = null;


		/**
		 * Liefert das Flag, das angibt, dass eine TestLevelDataInspection
		 * Ressource unterstuetzend hinzugefuegt wurde.
		 * 
		 * @return Flag, das angibt, dass eine TestLevelDataInspection Ressource
		 *         unterstuetzend hinzugefuegt wurde.
		 */
		public boolean isTestLevelDataInspection()
		{
			return testLevelDataInspection;
		}


		/**
		 * Setzt das Flag, dass eine TestLevelDataInspection Ressource
		 * unterstuetzend hinzugefuegt wurde.
		 */
		public void setTestLevelDataInspection()
		{
			testLevelDataInspection = true;
		}


		/**
		 * Liefert das Flag, das angibt, dass eine
		 * TestLevelDataInspectionWithoutReportRejection Ressource unterstuetzend
		 * hinzugefuegt wurde.
		 * 
		 * @return Flag, das angibt, dass eine
		 *         TestLevelDataInspectionWithoutReportRejection Ressource
		 *         unterstuetzend hinzugefuegt wurde.
		 */
		public boolean isTestLevelDataInspectionWithoutReportRejection()
		{
			return testLevelDataInspectionWithoutReportRejection;
		}


		/**
		 * Setzt das Flag, dass eine TestLevelDataInspectionWithoutReportRejection
		 * Ressource unterstuetzend hinzugefuegt wurde.
		 */
		public void setTestLevelDataInspectionWithoutReportRejection()
		{
			testLevelDataInspectionWithoutReportRejection = true;
		}


		/**
		 * Liefert die ID der Datenpruefung.
		 * 
		 * @return ID der Datenpruefung
		 */
		public String getDataInspectionSDFResourceId()
		{
			return dataInspectionSDFResourceId;
		}


		/**
		 * Setzt die ID der Datenpruefung.
		 * 
		 * @param sdfResourceId
		 *            ID der Datenpruefung
		 */
		public void setDataInspectionSDFResourceId(String sdfResourceId)
		{
			dataInspectionSDFResourceId = sdfResourceId;
		}


		/**
		 * Liefert die Collector-Korrektur.
		 * 
		 * @return Collector-Korrektur
		 */
		public String getCollectorCorrection()
		{
			return collectorCorrection;
		}


		/**
		 * Setzt die Collector-Korrektur.
		 * 
		 * @param collectorCorrection
		 *            Collector-Korrektur
		 */
		public void setCollectorCorrection(String collectorCorrection)
		{
			this.collectorCorrection = collectorCorrection;
		}


		/**
		 * Short form of all four values, used only for text output.
		 */
		@Override
		public String toString()
		{
			StringBuffer result = new StringBuffer();

			result.append("DataInsp: ").append(testLevelDataInspection);
			result.append(", DataInspw/oRepRej: ").append(testLevelDataInspectionWithoutReportRejection);
			result.append(", SDFResId: ").append(dataInspectionSDFResourceId);
			result.append(", CollCorr: ").append(collectorCorrection);

			return result.toString();
		}
	}
}
