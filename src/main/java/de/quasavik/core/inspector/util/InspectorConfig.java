package de.quasavik.core.inspector.util;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.inspector.InspectionController;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.ResourceStorageException;
import de.quasavik.core.resource.SurveyResource;
import de.quasavik.core.resource.SurveyResourceProvider;
import de.quasavik.core.resource.util.ExtResourceDirNotExistsException;
import de.quasavik.core.resource.util.ResourceManager;
import de.quasavik.core.resource.util.ResponseStatusException;

import java.util.Properties;

/**
 * Konfiguration des Inspektors.
 */
public class InspectorConfig
{
	/**
	 * Holds the four keys named below and the client.* keys for the Client, taken over by
	 * setProperties or set by the setters.
	 */
	private Properties properties = new Properties();
	private Client client;

	private ResourceStorage surveyResourceStorage;

	private SurveyResourceProvider surveyResourceProvider;
	private InspectionController inspectionController;

	/**
	 * Lazily built provider. Every setter whose value it reads (auto update, survey dir, storage,
	 * client) sets it back to null, so the next getSurveyResourceProvider builds it again.
	 * Inspection level and schema dir do not clear it.
	 */
	private SurveyResourceProvider autoSurveyResourceProvider;

	/**
	 * Properties-Schluessel fuer das Inspector-Level.
	 */
	public static final String INSPECTION_LEVEL = "inspector.inspectionLevel";

	/**
	 * Properties-Schluessel fuer automatische Updates der SDF.
	 */
	public static final String SURVEY_AUTOUPDATE = "inspector.survey.autoupdate";

	/**
	 * Properties-Schluessel fuer ein SDF Verzeichnis.
	 */
	public static final String SURVEY_DIR = "inspector.survey.dir";

	/**
	 * Properties-Schluessel fuer das Speicherverzeichnis der Schemadateien.
	 */
	public static final String SCHEMA_DIR = "inspector.schema.dir";

	/**
	 * Standard Pruefstufe.
	 */
	private static final int DEFAULT_INSPECTOR_INSPECTION_LEVEL = Inspector.SEMANTICS_INSPECTION_LEVEL;


	/**
	 * Initialisiert eine Standard-Konfig.
	 */
	public InspectorConfig()
	{
	}


	/**
	 * Initialisiert eine Konfiguration fuer den Inspektor.
	 * 
	 * @param properties
	 *            Standard Java Properties, welche das zu verwendende
	 *            Inspection-Level, Schema Verzeichnis enthaelt.
	 */
	public InspectorConfig(Properties properties)
	{
		setProperties(properties);
	}


	/**
	 * Uebernimmt die bekannten Schluessel aus den uebergebenen Properties.
	 * Bisherige Werte dieser Schluessel werden &uuml;berschrieben.
	 * 
	 * @param properties
	 *            neue Properties fuer den Inspektor.
	 */
	public void setProperties(Properties properties)
	{
		// Keys absent from the argument keep their earlier values, and unknown keys other than
		// client.* are ignored.
		// containsKey does not look at the defaults of the passed Properties.
		if (properties.containsKey(INSPECTION_LEVEL)) this.properties.put(INSPECTION_LEVEL, properties.get(INSPECTION_LEVEL));
		if (properties.containsKey(SURVEY_AUTOUPDATE))
		{
			this.properties.put(SURVEY_AUTOUPDATE, properties.get(SURVEY_AUTOUPDATE));
			this.autoSurveyResourceProvider = null;
		}

		if (properties.containsKey(SURVEY_DIR))
		{
			this.properties.put(SURVEY_DIR, properties.get(SURVEY_DIR));
			this.autoSurveyResourceProvider = null;
		}

		if (properties.containsKey(SCHEMA_DIR))
		{
			this.properties.put(SCHEMA_DIR, properties.get(SCHEMA_DIR));
		}

		for (Object key : properties.keySet())
		{
			if (key instanceof String && ((String) key).startsWith("client."))
			{
				this.properties.put(key, properties.get(key));
				this.autoSurveyResourceProvider = null;
			}
		}
	}


	/**
	 * Liefert das Properties-Objekt.
	 * 
	 * @return Properties-Objekt.
	 */
	public Properties getProperties()
	{
		return this.properties;
	}


	/**
	 * Liefert das Inspection-Level von 1 (niedrigstes) bis 4 (h&ouml;chstes) anhand der
	 * Konfigurationswerte in den Properties.
	 * 
	 * @return das in den Properties definierte Inspection-Level, bzw. 2
	 *         wenn nicht oder ungueltig definiert.
	 */
	public int getInspectionLevel()
	{
		int inspectionLevel = DEFAULT_INSPECTOR_INSPECTION_LEVEL;

		String value = this.properties.getProperty(INSPECTION_LEVEL);
		if (value != null)
		{
			try
			{
				// A non-numeric value prints a stack trace and falls back to 2. A number outside
				// 1..4 also gives 2, for example "5" gives 2.
				inspectionLevel = Integer.parseInt(value);
			}
			catch (NumberFormatException exc)
			{
				exc.printStackTrace();
				inspectionLevel = DEFAULT_INSPECTOR_INSPECTION_LEVEL;
			}

			if (inspectionLevel < Inspector.LOWEST_INSPECTION_LEVEL || inspectionLevel > Inspector.HIGHEST_INSPECTION_LEVEL) inspectionLevel = DEFAULT_INSPECTOR_INSPECTION_LEVEL;
		}

		return inspectionLevel;
	}


	/**
	 * Liefert das Speicherverzeichnis fuer die Schema-Dateien.
	 * 
	 * @return Speicherverzeichnis fuer die Schema-Dateien.
	 */
	public String getSchemaDir()
	{
		return this.properties.getProperty(SCHEMA_DIR);
	}


	/**
	 * Liefert das Verzeichnis der Survey Definition Files (SDF).
	 * 
	 * @return Verzeichnis der Survey Definition Files (SDF).
	 */
	public String getSurveyDir()
	{
		return this.properties.getProperty(SURVEY_DIR);
	}


	/**
	 * Setzt das Verzeichnis der Survey Definition Files (SDF). Das Verzeichnis
	 * wird nur verwendet, wenn kein Resource Storage gesetzt ist.
	 * 
	 * @param dir
	 *            Pfad zum Ordner der Survey Definition Files (SDF).
	 * @see #setSurveyResourceStorage(ResourceStorage)
	 */
	public void setSurveyDir(String dir)
	{
		this.properties.put(SURVEY_DIR, dir);
		this.autoSurveyResourceProvider = null;
	}


	/**
	 * Setzt den Resource Storage fuer die Survey Definition Files (SDF). Ist
	 * er gesetzt, wird er anstelle des Verzeichnisses verwendet.
	 * 
	 * @param surveyResourceStorage 
	 * 			Das Ressourcensystem.
	 */
	public void setSurveyResourceStorage(ResourceStorage surveyResourceStorage)
	{
		this.surveyResourceStorage = surveyResourceStorage;
		this.autoSurveyResourceProvider = null;
	}


	/**
	 * Liefert true, wenn Updates f&uuml;r die Survey Definition Files
	 * automatisch durchgef&uuml;hrt werden sollen.
	 * 
	 * @return true, wenn Updates f&uuml;r die Survey Definition Files
	 *         automatisch durchgef&uuml;hrt werden sollen.
	 */
	public boolean isSurveyAutoUpdate()
	{
		String value = this.properties.getProperty(SURVEY_AUTOUPDATE);
		// Only the exact value "yes" turns auto update on; "YES" or "true" count as off.
		return value != null && "yes".equals(value);
	}


	/**
	 * Automatisches Updaten der Survey Definition Files ein- oder ausschalten.
	 * 
	 * @param value true, wenn Updates für die Survey Definition Files
	 *         automatisch durchgefuehrt werden sollen.
	 */
	public void autoUpdateSurvey(boolean value)
	{
		this.properties.put(SURVEY_AUTOUPDATE, value ? "yes" : "no");
		this.autoSurveyResourceProvider = null;
	}


	/**
	 * Liefert den Provider der Survey Definition Files (SDF).
	 * 
	 * @return Provider der Survey Definition Files (SDF).
	 */
	public SurveyResourceProvider getSurveyResourceProvider()
	{
		SurveyResourceProvider result;

		// A provider set explicitly always wins. The automatic one is built only when none is set,
		// and setting null falls back to it.
		if (this.surveyResourceProvider != null) result = this.surveyResourceProvider; else
		{
			if (this.autoSurveyResourceProvider == null) this.autoSurveyResourceProvider = new ConnectSurveyResourceProvider();
			result = this.autoSurveyResourceProvider;
		}

		return result;
	}


	/**
	 * Setzt den Provider f&uuml;r die Survey Definition Files (SDF).
	 * 
	 * @param surveyResourceProvider
	 *            Provider f&uuml;r die Survey Definition Files (SDF).
	 */
	public void setSurveyResourceProvider(SurveyResourceProvider surveyResourceProvider)
	{
		this.surveyResourceProvider = surveyResourceProvider;
	}


	/**
	 * Setzt den Client f&uuml;r den Verbindungsaufbau.
	 * 
	 * @param client Client.
	 */
	public void setClient(Client client)
	{
		this.client = client;
		this.autoSurveyResourceProvider = null;
	}


	/**
	 * Setzt den Pruefkontroller.
	 * 
	 * @param inspectionController
	 *            Pruefkontroller.
	 */
	public void setInspectionController(InspectionController inspectionController)
	{
		this.inspectionController = inspectionController;
	}


	/**
	 * Liefert den Pruefkontroller.
	 * 
	 * @return Pruefkontroller.
	 */
	public InspectionController getInspectionController()
	{
		return this.inspectionController;
	}


	/**
	 * Reads the outer configuration once, when it is built. Later changes reach it only because
	 * the setters clear the cached instance.
	 */
	private class ConnectSurveyResourceProvider implements SurveyResourceProvider
	{
		private ResourceManager resourceManager;

		public ConnectSurveyResourceProvider()
		{
			ResourceConfig resourceConfig = new ResourceConfig();

			// A resource storage takes precedence; the survey directory is used only when no
			// storage is set.
			if( surveyResourceStorage != null )
				resourceConfig.setSurveyResourceStorage(surveyResourceStorage);
			else
			{
				resourceConfig.setSurveyDir(getSurveyDir());
			}
			
			resourceConfig.setSurveyAutoUpdate(isSurveyAutoUpdate());
			
			// A client is needed only for auto update. A client that was set is used; otherwise
			// one is built from this configuration's properties.
			if( isSurveyAutoUpdate() )
			{
				// Gesetzten Client verwenden, sonst einen aus den Properties erzeugen
				Client client;
				if (InspectorConfig.this.client != null) client = InspectorConfig.this.client; 
				else
				{
					client = new Client(properties);
				}
				resourceConfig.setClient(client);
			}
			
			
			this.resourceManager = new ResourceManager(resourceConfig);
		}


		/**
		 * The interface declares only NoResourceFoundException, so the other checked failures are
		 * wrapped in unchecked exceptions. A missing external directory gets its own exception
		 * type.
		 */
		@Override
		public SurveyResource getSurveyResource(String statId, String reportingPeriod, String collector) throws NoResourceFoundException
		{
			try
			{
				return this.resourceManager.getSdfResource(statId, reportingPeriod, collector);
			}
			catch (TransferProtocolException e)
			{
				throw new ResourceAccessException(e);
			}
			catch (ExtResourceDirNotExistsException e)
			{
				throw new ExtResourceDirNotExistsResourceAccessException(e);
			}
			catch (ResourceStorageException e)
			{
				throw new ResourceAccessException(e);
			}
			catch (ResponseStatusException e)
			{
				throw new ResourceAccessException(e);
			}
		}
	}
}
