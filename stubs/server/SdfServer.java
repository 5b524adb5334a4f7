/*
 * Stand-in for the statistics office's server of survey descriptions (SDF): serves the *.xml files
 * of one folder to one user and password, on 127.0.0.1, speaking the protocol that
 * de.quasavik.core.connect.Client documents. Not part of the jar.
 *
 * Start: java stubs/server/SdfServer.java <port> <ordner> <benutzer> <passwort>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Server der Erhebungsbeschreibungen (Ersatz). Liest den Ordner bei jeder Anfrage neu, so dass
 * geänderte Dateien sofort ausgeliefert werden.
 * <ul>
 * <li><code>GET /list</code> - je Datei <code>&lt;name ohne .xml&gt; &lt;SHA-256 hex&gt;</code> in einer Zeile</li>
 * <li><code>GET /resource/&lt;id&gt;</code> - der Inhalt von <code>&lt;id&gt;.xml</code></li>
 * </ul>
 * Ohne passende Basic-Authentifizierung: 401; unbekannte ID oder Pfad: 404; andere Methode als
 * GET: 405.
 */
public class SdfServer
{
	private static final Pattern ID = Pattern.compile("[A-Za-z0-9_\\-][A-Za-z0-9_.\\-]*");


	public static void main(String[] args) throws IOException
	{
		if (args.length != 4)
		{
			System.err.println("Usage: java stubs/server/SdfServer.java <port> <ordner> <benutzer> <passwort>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
		System.out.println("SDF-Server auf http://localhost:" + server.getAddress().getPort() + " liefert "
				+ Paths.get(args[1]).toAbsolutePath());
	}


	/**
	 * Startet den Server auf 127.0.0.1.
	 * 
	 * @param port
	 *            Port, 0 für einen freien
	 * @param folder
	 *            Ordner der SDF-Dateien
	 * @param user
	 *            Benutzer
	 * @param password
	 *            Passwort
	 * @return der laufende Server (Port über getAddress())
	 */
	public static HttpServer start(int port, Path folder, String user, String password) throws IOException
	{
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try
			{
				handle(exchange, folder, expected);
			}
			catch (Exception e)
			{
				send(exchange, 500, ("Fehler: " + e).getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				exchange.close();
			}
		});
		server.start();
		return server;
	}


	private static void handle(HttpExchange exchange, Path folder, String expected) throws Exception
	{
		String path = exchange.getRequestURI().getPath();
		if (!"GET".equals(exchange.getRequestMethod()))
		{
			send(exchange, 405, new byte[0]);
		}
		else if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SDF\"");
			send(exchange, 401, new byte[0]);
		}
		else if ("/list".equals(path))
		{
			StringBuilder list = new StringBuilder();
			List<Path> files;
			try (Stream<Path> stream = Files.list(folder))
			{
				files = stream.filter(p -> p.getFileName().toString().endsWith(".xml")).sorted().collect(Collectors.toList());
			}
			for (Path file : files)
			{
				String name = file.getFileName().toString();
				String id = name.substring(0, name.length() - 4);
				if (ID.matcher(id).matches() && Files.isRegularFile(file))
				{
					list.append(id).append(' ').append(sha256(Files.readAllBytes(file))).append('\n');
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
		}
		else if (path.startsWith("/resource/") && ID.matcher(path.substring(10)).matches()
				&& Files.isRegularFile(folder.resolve(path.substring(10) + ".xml")))
		{
			exchange.getResponseHeaders().set("Content-Type", "application/xml");
			send(exchange, 200, Files.readAllBytes(folder.resolve(path.substring(10) + ".xml")));
		}
		else
		{
			send(exchange, 404, new byte[0]);
		}
	}


	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
	}


	private static String sha256(byte[] content) throws Exception
	{
		StringBuilder result = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(content))
			result.append(String.format("%02x", b & 0xff));
		return result.toString();
	}
}
