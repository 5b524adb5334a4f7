package de.quasavik.core.inspector;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.inspector.util.Inspection;
import de.quasavik.core.inspector.util.InspectionFactory;
import de.quasavik.core.inspector.util.InspectorConfig;
import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.SurveyResourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.xml.sax.InputSource;

/**
 * Die <code>Inspector</code>-Klasse dient dem Überprüfen eines DatML/RAW-Dokuments und anderer XML-Dokumente
 * auf verschiedenen Ebenen:
 * <p>
 * <b> - Syntaxprüfung: </b>Sind alle Tags richtig ineinander geschachtelt h&ouml;rt die
 * Pr&uuml;fung auf, wenn eines der Tags
 * fehlt beziehungsweise nicht richtig geschachtelt ist. Sind in bestimmten Tagsyntaxbedingte Attributwerte
 * notwendig, so wird eine m&ouml;gliche Fehlerausgabe geliefert. Diese Pr&uuml;fung entspricht
 * einer DTD-Pr&uuml;fung.
 * <p>
 * <b> - Semantische Prüfung: </b>Sind neben der Syntaxpr&uuml;fung bereits erfolgreich durchgef&uuml;hrt
 * worden,
 * so kann der Pr&uuml;fungsfokus auf feste Bedingungen innerhalb des Dokuments gelegt werden.
 * Hier werden alle bzw. die n&ouml;tigen Referenzierungen zwischen den Nachrichten, Meldungen
 * und Records gepr&uuml;ft. Ebenso wird hier gepr&uuml;ft, ob gewisse Informationen in den
 * Metadaten des Dokuments vorliegen, die für die Erledigung der Identifikationsaufgabe
 * als notwendig erachtet werden.
 * <p>
 * <b> - Autorisierende Prüfung: </b>Hier liegt der Pr&uuml;fungsfokus darauf, ob die Benutzerdaten,
 * die beim Upload des Dokuments eingegeben wurden, gepr&uuml;ft werden. These-Antithese hat diese
 * Prüfung ClientSpezifisch implementiert und benutzt das ServiceInterface der Clientanwendung.
 * <p>
 * <b> - Datenprüfung: </b>In diesem Fall werden die einzelnen Merkmals-, Sub- und Determinantenwerte
 * der einzelnen Erhebungen/Meldungen gegen die Erhebungsbeschreibungen geprüft.
 * Dabei sollen Fehler in den gemeldeten Daten gefunden werden.
 * Die Prüfungsebene wird über die Eigenschaft <code>Inspector.PROPERTY_INSPECTION_LEVEL</code>
 * konfiguriert.
 * <p>
 * Zu beachten ist hierbei, dass diese verschiedenen Prüfungsebenen nach dem @extends-Prinzip
 * miteinander verknüpft sind. D.h. die anspruchvolleren Prüfebenen implementieren alle
 * unterliegenden Ebenen die entsprechenden Prüfungen. Das hat zur Folge, dass, wenn der Auftrag des
 * Inspectors lautet, auf der dritten Ebene ("Autorisieren") zu prüfen, so wird von der
 * Prüfkomponente
 * zwischen "Syntax" und "Semantik", als der zwei unterliegenden Ebenen solange alterniert,
 * bis diese beiden Ebenen bestätigen, dass das DatML/RAW-Dokument tatsächlich "wohlgeformt"
 * ist.
 * <p>
 * Entsprechend der Prüfebene liegt die Verantwortung für die Wohlgeformtheit des DatML/RAW-Dokuments
 * bei der Software Zulieferanwendung, bei der tatsächlich nachgewiesen werden kann, dass sie
 * bis zu der Pr&uuml;fungsebene gepr&uuml;ft hat.
 * <br>
 * Die Verantwortung für die entsprechenden Prüfungsebenen liegt dabei in diversen Fällen
 * jedoch trotzdem noch bei der These-Antithese-Applikation.
 *
 */
public class Inspector {

    /**
     * Prüfstufe Syntax (siehe {@link Inspector#setInspectionLevel(int)})
     */
    public static final int SYNTAX_INSPECTION_LEVEL = 1;

    /**
     * Prüfstufe Semantik  (siehe {@link Inspector#setInspectionLevel(int)})
     */
    public static final int SEMANTICS_INSPECTION_LEVEL = 2;

    /**
     * Prüfstufe Autorisierend (siehe {@link Inspector#setInspectionLevel(int)})
     */
    public static final int AUTHORIZING_INSPECTION_LEVEL = 3;

    /**
     * Prüfstufe Datenprüfung (siehe {@link Inspector#setInspectionLevel(int)})
     */
    public static final int DATA_INSPECTION_LEVEL = 4;

    /**
     * Niedrigste unterstützte Prüfstufe.
     * @see Inspector#setInspectionLevel(int)
     */
    public static final int LOWEST_INSPECTION_LEVEL = Inspector.SYNTAX_INSPECTION_LEVEL;

    /**
     * Höchste unterstützte Prüfstufe.
     * @see Inspector#setInspectionLevel(int)
     */
    public static final int HIGHEST_INSPECTION_LEVEL =
        Inspector.DATA_INSPECTION_LEVEL;

    /**
     * Konfigurationsschlüssel für die eigestellte Prüfstufe.
     */
    public static final String PROPERTY_INSPECTION_LEVEL =
        "inspector.inspectionLevel";

    /**
     * Konfigurationsschlüssel für die Einstellung, ob die aktuellen Erhebungsbeschreibungen heruntergeladen werden sollen.
     */
    public static final String PROPERTY_SURVEY_AUTOUPDATE =
        "inspector.survey.autoupdate";

    /**
     * Konfigurationsschlüssel für das Erhebungsbeschreibungsverzeichnis.
     */
    public static final String PROPERTY_SURVEY_DIR =
        "inspector.survey.dir";

    /**
     * Konfigurationsschlüssel für das Schemaverzeichnis.
     */    
    public static final String PROPERTY_SCHEMA_DIR =
        "inspector.schema.dir";

    /**
     * The version is the specification version of this package, as read from the jar manifest. "?"
     * is used when the package or its version is not available.
     */
    private final static String INSPECTOR_VERSION;
    static {
        // Lesen der Version aus dem aktuellen Package
        String version = null;
        Package pkg = Package.getPackage("de.quasavik.core.inspector");

        if (pkg != null) {
            version = pkg.getSpecificationVersion();
        }

        if (version == null) {
            version = "?";
        }

        INSPECTOR_VERSION = version;
    }
    
    /**
     * Hält die Properties für den Inspector.
     */
    private InspectorConfig config = null;

    /**
     * Standard Konstruktor.
     */
    public Inspector() {
        // Default configuration. Inspector(Properties) and setConfiguration supply values instead.
        config = new InspectorConfig();
    }


    /**
     * Konstruktor mit Übergabe von Java Properties als Konfiguration
     *
     * @param conf Properties
     */
    public Inspector(final Properties conf) {
        // Properties are required, but an empty Properties object is accepted.
        Contract.verify(conf != null, "Keine Properties angegeben");
        config = new InspectorConfig(conf);
    }


    /**
     * gibt die Software-Version des Inspectors heraus
     *
     * @return Version des Inspectors
     */
    public String getVersion() {
        return INSPECTOR_VERSION;
    }


    /**
     * Konfiguriert den Inspector.
     *
     * @param conf Properties
     */
    public void setConfiguration(final Properties conf) {
        Contract.verify(conf != null, "Keine Properties angegeben");
        config.setProperties(conf);
    }


    /**
     * Liefert die Prüfstufe zurück.
     *
     * @return Prüfstufe
     */
    public int getInspectionLevel() {
        return config.getInspectionLevel();
    }


    /**
     * Setzt die Prüfstufe.
     *
     * @param level Prüfstufe (1,..,4)
     */
    public void setInspectionLevel(final int level) {
        // Only levels 1 to 4 are accepted. The value is stored as text under
        // PROPERTY_INSPECTION_LEVEL in the properties returned by config, which is where
        // getInspectionLevel reads it.
        Contract.verify(level >= Inspector.LOWEST_INSPECTION_LEVEL &&
                         level <= Inspector.HIGHEST_INSPECTION_LEVEL,
                         "Die Prüfstufe muss zwischen 1 und 4 sein.");
        config.getProperties()
              .put(Inspector.PROPERTY_INSPECTION_LEVEL, level + "");
    }
    

    /**
     * Erfragt, ob die Erhebungsbeschreibungen aktualisiert werden.
     *
     * @return Aktualisierung der Erhebungsbeschreibungen? (<code>true</code>/<code>false</code>)
     */
    public boolean isSurveyAutoUpdate() {
        return config.isSurveyAutoUpdate();
    }
    
    /**
     * Setzt, ob die Erhebungsbeschreibungen aktualisiert werden.
     *
     * @param value <code>true</code>: Erhebungsbeschreibungsupdate wird durchgef&uuml;hrt
     */
    public void autoUpdateSurvey(boolean value) {
        config.autoUpdateSurvey(value);
    }
  
    
    /**
     * Liefert das Erhebungsbeschreibungsverzeichnis zurück, das der Inspector
     * verwendet.
     *
     * @return Erhebungsbeschreibungsverzeichnis
     */
    public String getSurveyDir() {
        return config.getSurveyDir();
    }

    
    /**
     * Setzt das Erhebungsbeschreibungsverzeichnis.
     *
     * @param dir Erhebungsbeschreibungsverzeichnis als String
     */
    public void setSurveyDir(final String dir) {
        // The directory must exist when set. It is checked only at this point.
        Contract.verify(dir != null && new File(dir).isDirectory(),
                         "Das Erhebungsbeschreibungsverzeichnis muss ein gültiges Verzeichnis sein.");
        config.setSurveyDir(dir);
    }

    /**
     * Manche Clientanwendungen speichern Erhebungsbeschreibungen und andere Ressourcen ggf. im RAM oder
     * in einer Cache-Datenbank. Hier wird der Zugriff auf die Ressourcen direkt ermöglicht.
     * @param surveyResourceStorage der Speicher, aus dem Ressourcen gesucht werden
     */
	public void setSurveyResourceStorage(ResourceStorage surveyResourceStorage) {
		config.setSurveyResourceStorage(surveyResourceStorage);
	}

    /**
     * Manche Clientanwendungen speichern Erhebungsbeschreibungen und andere Ressourcen ggf. im RAM oder
     * in einer Cache-Datenbank. Bei Verwendung dieses Inspektor mit Anwendungen, die solche Methoden
     * nutzen, kann hiermit ein RessourceProvider registriert werden. Der Provider ist
     * im Endeffekt ein Callback in die Clientanwendung.
     * @param surveyResourceProvider Ein Provider, an den eine Ressourcenanfrage weitergereicht wird.
     */
	public void setSurveyResourceProvider(
			SurveyResourceProvider surveyResourceProvider) {
		config.setSurveyResourceProvider(surveyResourceProvider);
	}
	   
	/**
	 * Zum Herunterladen von Erhebungsbeschreibungen vom These-Antithese-Server und zum Prüfen von
     * Meldungen gegen das These-Antithese-Validierungsvokabular ist ein Client mit einem entsprechenden
     * Service-Interface notwendig. Stellen Sie hier diesen Client zur Verfügung.
	 * @param client Client für den Zugriff auf den These-Antithese-Service
	 */
	public void setClient(Client client) {
		config.setClient(client);
	}

    /**
     * Liefert das Schemaverzeichnis zurück, das der Inspector verwendet.
     *
     * @return Schemaverzeichnis
     */
    public String getSchemaDir() {
        return config.getSchemaDir();
    }


    /**
     * Setzt das Schemaverzeichnis.
     *
     * @param dir Schemaverzeichnis als String
     */
    public void setSchemaDir(final String dir) {
        Contract.verify(dir != null && new File(dir).isDirectory(),
                         "Das Schemaverzeichnis muss ein gültiges Verzeichnis sein.");
        // Unlike setSurveyDir, this writes the property directly instead of going through a setter
        // of config.
        config.getProperties().put(Inspector.PROPERTY_SCHEMA_DIR, dir);
    }


    /**
     * Übergibt einen InspectionController an den Inspector, welcher Einfluss
     * auf die automatische Verifizierung der UnitIDs und Prüfung von Erhebungsbeschreibungen
     * nimmt.
     * @param inspectionController anzuwendender InspectionController
     */
    public void setInspectionController(
            final InspectionController inspectionController) {
        config.setInspectionController(inspectionController);
    }
    
    /**
     * Liefert den InspectionController
     * @return der aktuelle InspectionController
     */
    public InspectionController getInspectionController() {
        return config.getInspectionController();
    }


    /**
     * Führt die Prüfung auf der konfigurierten Prüfstufe im Document durch.
     * Die Meldungen auf Datenprüfungsebene
     * werden dabei mit der jeweiligen übertragenen Version der Erhebungsbeschreibung abgeglichen.
     * Als Ergebnis wird ein
     * <code>InspectionReport</code> zurückgeliefert, welcher die Fehler
     * auf allen Hierarchieebenen detailliert
     * auflistet (Fehlermeldung, XPath-Angabe, Schwere des Fehlers bezogen auf die Prüfebene, Satznummer, Meldungsnummer,
     * Nachrichtennummer).
     *
     * @param doc Das zu pr&uuml;fende DatML/RAW-Dokument
     * @return ein Objekt vom Typ <code>InspectionReport</code>, das das Prüfergebnis inklusive detaillierter
     * Fehlerbeschreibung enthält.
     * @throws IOException, wenn die Prüfung wegen eines E/A-Fehlers nicht durchgeführt werden kann.
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public InspectionReport inspect(final InputSource doc) throws IOException {
        // Uses the level currently held in the configuration, as set by setInspectionLevel or
        // PROPERTY_INSPECTION_LEVEL.
        return inspect(doc, getInspectionLevel());
    }


    /**
     * Führt die Prüfung auf der angegebenen Prüfstufe im Document durch.
     * Die Meldungen auf Datenprüfungsebene
     * werden dabei mit der jeweiligen übertragenen Version der Erhebungsbeschreibung abgeglichen.
     * Als Ergebnis wird ein
     * <code>InspectionReport</code> zurückgeliefert, welcher die Fehler
     * auf allen Hierarchieebenen detailliert
     * auflistet (Fehlermeldung, XPath-Angabe, Schwere des Fehlers bezogen auf die Prüfebene, Satznummer, Meldungsnummer,
     * Nachrichtennummer).
     *
     * @param doc Das zu pr&uuml;fende DatML/RAW-Dokument
     * @param level Prüfebene (1 bis 4)
     *
     * @return ein Objekt vom Typ <code>InspectionReport</code>, das das Pr&uuml;fergebnis inklusive detaillierter
     * Fehlerbeschreibung enthält.
     * @throws IOException, wenn die Prüfung wegen eines E/A-Fehlers nicht durchgeführt werden kann.
     * @see de.quasavik.core.inspector.InspectionProblem
     */
    public InspectionReport inspect(final InputSource doc, final int level)
        throws IOException {
        // Only the document is checked here. The level goes unchecked to InspectionFactory
        // together with the current controller.
        Contract.verify(doc != null,
                         "Das zu pr&uuml;fende DatML/RAW-Dokument muss angegeben werden.");

        Inspection inspection =
            InspectionFactory.createInspection(level, 
                                               getInspectionController());
        // A new Inspection is created for every call and receives the shared config.
        InspectionReport report = inspection.process(config, doc);

        return report;
    }


    /**
     * Startroutine des Inspectors
     * @param args Parameter
     */
    public static void main(final String[] args) {
        try {

            // Argumente überprüfen
            if (args == null || args.length < 2 || args.length > 10
                 || args.length % 2 == 1) {
                throw new IllegalArgumentException("Falsche Anzahl der Parameter.");
            }

            // Parameter analysieren
            String inputfile = null;
            // Stays null unless -level is given. A non-numeric value raises NumberFormatException,
            // a subclass of IllegalArgumentException, and so ends in the usage message.
            Integer level = null;
            String conffile = null;
            String username = null;
            String password = null;

            // Steps by two over the pairs, so an option given twice keeps its last value.
            for (int i = 0; i < args.length - 1; i += 2) {

                if ("-inputfile".equals(args[i])) {
                    //Dateiname
                    inputfile = args[i + 1];

                } else if ("-level".equals(args[i])) {
                    // Prüfebene
                    level = new Integer(args[i + 1]);

                } else if ("-conffile".equals(args[i])) {
                    // Konfigurationsdatei
                    conffile = args[i + 1];

                } else if ("-username".equals(args[i])) {
                    // Benutzername
                    username = args[i + 1];

                } else if ("-password".equals(args[i])) {
                    // Password
                    password = args[i + 1];

                } else {
                    // unsupported parameter
                    throw new IllegalArgumentException("Falscher Parameter: " +
                            args[i]);
                }
            }

            // -inputfile is the only mandatory option.
            if (inputfile == null) {
                throw new IllegalArgumentException("Der Name der zu pr&uuml;fenden DatML/RAW-Datei wurde nicht angegeben.");
            }

            Inspector inspector;
            Properties properties = new Properties();

            // Konfigurationsdatei einlesen
            if (conffile != null) {
                // The file is read before the command-line values are set, so -level, -username
                // and -password override the same keys from the file.
                try (FileInputStream in = new FileInputStream(conffile)) {
                    properties.load(in); // throws IOException
                }
                inspector = new Inspector(properties);
            }

            // Parameter in die Konfiguration übernehmen
            if (level != null) {
                // The level is not range-checked here.
                properties.setProperty(Inspector.PROPERTY_INSPECTION_LEVEL,
                                       String.valueOf(level));
            }

            if (username != null) {
                // The credentials are stored under the keys client.username and client.password.
                properties.setProperty("client.username", username);
            }

            if (password != null) {
                properties.setProperty("client.password", password);
            }

            // Built only after all properties are set, so the instance sees file and command-line
            // values together.
            inspector = new Inspector(properties);

            // Datei prüfen
            InspectionReport report;
            try (FileInputStream in = new FileInputStream(inputfile)) {
                report = inspector.inspect(new InputSource(in));
            }
            System.out.println(report);

        } catch (IllegalArgumentException e) {

            // Argument errors print the usage text. All other failures print the stack trace and
            // the message.
            System.err.println(e.getMessage());
            System.err.println("Usage:");
            System.err.println("Inspector -inputfile <DatML/RAW-Datei>" +
                                " [-level 1|2|3|4]" +
                                " [-conffile <Konfigurationsdatei>]" +
                                " [-username <userid>]" +
                                " [-password <passwd>]");

        } catch (Throwable t) {

            t.printStackTrace();
            System.err.println(t.getMessage());
        }
    }
}
