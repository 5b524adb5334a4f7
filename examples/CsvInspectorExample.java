import de.quasavik.core.csvinspector.CsvInspectionReport;
import de.quasavik.core.csvinspector.CsvInspector;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.SurveyResource;
import de.quasavik.core.resource.util.ResourceManager;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Beispiel: prüft eine CSV-Lieferung gegen die Erhebungsbeschreibung aus einem Verzeichnis, mit
 * der generischen Abbildung (Hilfsmerkmale, Satzart-Merkmale, übrige Merkmale in der Reihenfolge
 * der Erhebungsbeschreibung), Trennzeichen ';', Anführungszeichen '"', Dezimalzeichen ',' und
 * Tausendertrennzeichen '.'; die Datei ist UTF-8.
 * 
 * <pre>
 * java -cp target/inspector.jar examples/CsvInspectorExample.java &lt;Verzeichnis&gt; &lt;Erhebung&gt; &lt;Berichtszeitraum&gt; &lt;Berichtsempfänger&gt; &lt;CSV-Datei&gt;
 * </pre>
 */
public class CsvInspectorExample
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 5)
		{
			System.err.println("Aufruf: CsvInspectorExample <Verzeichnis> <Erhebung> <Berichtszeitraum> <Berichtsempfänger> <CSV-Datei>");
			System.exit(2);
		}
		ResourceConfig config = new ResourceConfig();
		config.setSurveyDir(args[0]);
		SurveyResource resource = new ResourceManager(config).getSdfResource(args[1], args[2], args[3]);
		MetaErhebungsbeschreibung sdf = resource.getErhebungsbeschreibung();

		CsvInspector inspector = new CsvInspector(';', '"', ',', '.', sdf);
		CsvInspectionReport report;
		try (Reader reader = Files.newBufferedReader(Paths.get(args[4]), StandardCharsets.UTF_8))
		{
			report = inspector.inspect(reader);
		}

		System.out.println("Erhebungsbeschreibung: " + resource.getResourceId());
		System.out.println(report);
	}
}
