package de.quasavik.core.resource;

/**
 * Wird geworfen, wenn zu einer Anfrage keine passende Erhebungsbeschreibung gefunden wird. Der
 * Grund gibt an, an welchem Kriterium die Suche gescheitert ist.
 */
public class NoResourceFoundException extends ResourceException
{
	private static final long serialVersionUID = 1L;

	/** Es sind gar keine Erhebungsbeschreibungen vorhanden. */
	public static final int NO_RESOURCES = 0;

	/** Keine Erhebungsbeschreibung zur Erhebung. */
	public static final int NO_RESOURCE_FOR_SURVEY = 1;

	/** Keine Erhebungsbeschreibung zur Art des Berichtszeitraums. */
	public static final int NO_RESOURCE_FOR_REPORTING_PERIOD_TYPE = 2;

	/** Keine Erhebungsbeschreibung zum Berichtszeitraum. */
	public static final int NO_RESOURCE_FOR_REPORTING_PERIOD = 3;

	/** Keine Erhebungsbeschreibung zum Berichtsempfänger. */
	public static final int NO_RESOURCE_FOR_COLLECTOR = 4;

	private final int reason;


	public NoResourceFoundException(int reason, String message)
	{
		super(message);
		this.reason = reason;
	}


	/**
	 * Liefert den Grund (0 bis 4, siehe Konstanten).
	 * 
	 * @return Grund
	 */
	public int getReason()
	{
		return this.reason;
	}
}
