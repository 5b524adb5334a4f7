package de.quasavik.core.connect;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.resource.util.ResponseStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Client für den Zugriff auf den Server der Erhebungsbeschreibungen.
 * <p>
 * Konfiguration (Properties):
 * <ul>
 * <li><code>client.url</code> - Basisadresse des Servers, z.B. <code>http://localhost:8089</code></li>
 * <li><code>client.username</code> - Benutzername</li>
 * <li><code>client.password</code> - Passwort</li>
 * </ul>
 * <p>
 * Protokoll (HTTP, jede Anfrage mit Basic-Authentifizierung, Benutzer und Passwort in UTF-8):
 * <ul>
 * <li><code>GET &lt;client.url&gt;/list</code> - Liste der aktuellen Ressourcen als Text (UTF-8),
 * eine Zeile je Ressource: <code>&lt;id&gt; &lt;pruefsumme&gt;</code>. Die ID ist der Dateiname
 * ohne <code>.xml</code> (Buchstaben, Ziffern, '_', '-', '.', nicht mit '.' beginnend), die
 * Prüfsumme der SHA-256-Wert des Dateiinhalts in 64 kleinen Hexadezimalziffern (siehe
 * {@link #checksum(byte[])}). Leere Zeilen werden übergangen.</li>
 * <li><code>GET &lt;client.url&gt;/resource/&lt;id&gt;</code> - der Inhalt der Ressource (die
 * SDF-Datei, unverändert).</li>
 * </ul>
 * Der Server antwortet mit Status 200 (OK); falsche oder fehlende Anmeldedaten beantwortet er mit
 * 401, eine unbekannte ID mit 404. Jeder andere Status als 200 führt zur
 * {@link ResponseStatusException}; scheitert die Übertragung selbst (Server nicht erreichbar,
 * Zeitüberschreitung, unlesbare Antwort), wird eine {@link TransferProtocolException} geworfen.
 */
public class Client
{
	/** Properties-Schlüssel für die Basisadresse des Servers. */
	public static final String PROPERTY_URL = "client.url";

	/** Properties-Schlüssel für den Benutzernamen. */
	public static final String PROPERTY_USERNAME = "client.username";

	/** Properties-Schlüssel für das Passwort. */
	public static final String PROPERTY_PASSWORD = "client.password";

	/** Zeitgrenze für den Verbindungsaufbau in Millisekunden. */
	private static final int CONNECT_TIMEOUT = 10000;

	/** Zeitgrenze für das Lesen der Antwort in Millisekunden. */
	private static final int READ_TIMEOUT = 30000;

	private static final Pattern ID = Pattern.compile("[A-Za-z0-9_\\-][A-Za-z0-9_.\\-]*");
	private static final Pattern CHECKSUM = Pattern.compile("[0-9a-f]{64}");

	private final String url;
	private final String username;
	private final String password;


	/**
	 * Initialisiert den Client aus den Schlüsseln <code>client.url</code>,
	 * <code>client.username</code> und <code>client.password</code>. Fehlende Werte fallen erst
	 * bei der ersten Anfrage auf.
	 * 
	 * @param properties
	 *            Konfiguration
	 */
	public Client(Properties properties)
	{
		Contract.verify(properties != null, "Keine Properties angegeben");
		String value = properties.getProperty(PROPERTY_URL);
		// Schrägstriche am Ende entfernen, die Pfade werden angehängt
		while (value != null && value.endsWith("/"))
			value = value.substring(0, value.length() - 1);
		this.url = value;
		this.username = properties.getProperty(PROPERTY_USERNAME);
		this.password = properties.getProperty(PROPERTY_PASSWORD);
	}


	/**
	 * Liefert die aktuellen Ressourcen des Servers.
	 * 
	 * @return ID der Ressource auf ihre Prüfsumme, in der Reihenfolge des Servers
	 * @throws TransferProtocolException
	 *             wenn die Übertragung scheitert oder die Antwort nicht dem Protokoll entspricht
	 * @throws ResponseStatusException
	 *             wenn der Server nicht mit OK antwortet
	 */
	public Map<String, String> listResources() throws TransferProtocolException, ResponseStatusException
	{
		String text = new String(get("/list"), StandardCharsets.UTF_8);
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String line : text.split("\r?\n"))
		{
			line = line.trim();
			if (line.length() == 0) continue;
			String[] parts = line.split("\\s+");
			if (parts.length != 2 || !ID.matcher(parts[0]).matches() || !CHECKSUM.matcher(parts[1]).matches())
			{
				throw new TransferProtocolException("Ungültige Zeile in der Ressourcenliste von " + this.url + ": " + line, null);
			}
			result.put(parts[0], parts[1]);
		}
		return result;
	}


	/**
	 * Lädt den Inhalt einer Ressource vom Server.
	 * 
	 * @param id
	 *            ID der Ressource (wie von {@link #listResources()} geliefert)
	 * @return Inhalt der Ressource
	 * @throws TransferProtocolException
	 *             wenn die Übertragung scheitert
	 * @throws ResponseStatusException
	 *             wenn der Server nicht mit OK antwortet
	 */
	public byte[] getResource(String id) throws TransferProtocolException, ResponseStatusException
	{
		Contract.verify(id != null && ID.matcher(id).matches(), "Ungültige Ressourcen-ID: " + id);
		return get("/resource/" + URLEncoder.encode(id, StandardCharsets.UTF_8));
	}


	/**
	 * Berechnet die Prüfsumme eines Ressourceninhalts, wie sie die Ressourcenliste des Servers
	 * angibt: SHA-256 in kleinen Hexadezimalziffern.
	 * 
	 * @param content
	 *            Inhalt der Ressource
	 * @return Prüfsumme
	 */
	public static String checksum(byte[] content)
	{
		try
		{
			StringBuilder result = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(content))
				result.append(String.format("%02x", b & 0xff));
			return result.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// SHA-256 gehört zu jeder Java-Plattform
			throw new IllegalStateException(e);
		}
	}


	/**
	 * Führt eine GET-Anfrage mit Basic-Authentifizierung aus.
	 * 
	 * @param path
	 *            Pfad relativ zur Basisadresse
	 * @return Inhalt der Antwort
	 */
	private byte[] get(String path) throws TransferProtocolException, ResponseStatusException
	{
		if (this.url == null || this.url.length() == 0)
		{
			throw new TransferProtocolException("Keine Adresse des Servers angegeben (" + PROPERTY_URL + ")", null);
		}

		String address = this.url + path;
		HttpURLConnection connection = null;
		try
		{
			URLConnection urlConnection = new URL(address).openConnection();
			if (!(urlConnection instanceof HttpURLConnection))
			{
				throw new TransferProtocolException("Keine HTTP-Adresse: " + address, null);
			}
			connection = (HttpURLConnection) urlConnection;
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(false);
			if (this.username != null)
			{
				String credentials = this.username + ":" + (this.password == null ? "" : this.password);
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new ResponseStatusException(status, "Der Server antwortete auf " + address + " mit Status " + status
						+ (connection.getResponseMessage() != null ? " (" + connection.getResponseMessage() + ")" : ""));
			}

			try (InputStream in = connection.getInputStream())
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toByteArray();
			}
		}
		catch (IOException | IllegalArgumentException e)
		{
			// Verbindung abgelehnt, Zeitüberschreitung, ungültige Adresse u.a.
			throw new TransferProtocolException("Die Übertragung von " + address + " ist fehlgeschlagen: " + e, e);
		}
		finally
		{
			if (connection != null) connection.disconnect();
		}
	}
}
