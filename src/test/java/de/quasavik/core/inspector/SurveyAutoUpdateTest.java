/*
 * Level 4 tests for downloading survey descriptions over HTTP. The stub server source is compiled
 * once with the system Java compiler and loaded by reflection. Each test starts the server on a
 * free port serving its own temporary folder, points the Inspector at an empty local folder with
 * auto update enabled, and stops the server afterwards. A missing or changed description must be
 * fetched and used, and a failed fetch must abort the inspection with an exception and leave the
 * local folder empty.
 */
package de.quasavik.core.inspector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.inspector.util.ResourceAccessException;
import de.quasavik.core.resource.util.ResponseStatusException;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * Automatische Aktualisierung der Erhebungsbeschreibungen (Stufe 4) vom Ersatzserver
 * stubs/server/SdfServer.java, der dazu übersetzt und auf einem freien Port gestartet wird.
 */
@Timeout(60)
class SurveyAutoUpdateTest
{
	/**
	 * Description file served by the stub and expected in the local folder.
	 */
	private static final String SDF = "10042M1.xml";

	/**
	 * Loaded through its own class loader, so the test reaches it only by reflection.
	 */
	private static Class<?> sdfServer;

	@TempDir
	Path tmp;

	private Path served;
	private Path surveyDir;
	private HttpServer server;


	@BeforeAll
	static void compileServer(@TempDir Path classes) throws Exception
	{
		// Exit code 0 means the compilation succeeded; messages go to the default streams.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
				"stubs/server/SdfServer.java"));
		sdfServer = new URLClassLoader(new URL[] { classes.toUri().toURL() }).loadClass("SdfServer");
	}


	@BeforeEach
	void startServer() throws Exception
	{
		// Separate, fresh folders for the server's files and the Inspector's local copies.
		this.served = Files.createDirectories(this.tmp.resolve("server"));
		this.surveyDir = Files.createDirectories(this.tmp.resolve("sdf"));
		// start(port, folder, user, password) returns the running HttpServer; port 0 lets the
		// system choose a free port.
		this.server = (HttpServer) sdfServer.getMethod("start", int.class, Path.class, String.class, String.class)
				.invoke(null, 0, this.served, "u", "geheim");
	}


	@AfterEach
	void stopServer()
	{
		// Delay 0 stops at once, without waiting for open exchanges.
		this.server.stop(0);
	}


	/** Lädt in ein leeres Verzeichnis, prüft damit und holt eine geänderte Beschreibung neu. */
	@Test
	void downloadsMissingAndChangedDescriptions() throws Exception
	{
		String sample = Files.readString(Path.of("samples/sdf", SDF));
		// Stricter value rule; the escaped &gt; is matched as it is written in the XML file.
		String strict = sample.replace("wert &gt;= 0", "wert &gt;= 1000");
		Files.writeString(this.served.resolve(SDF), strict);

		// UMSATZ 567 im zweiten Satz liegt unter 1000
		assertEquals(List.of("43010"), RawTestDocs.keys(inspect(url(), "geheim")));
		// The local copy is exactly the served text.
		assertEquals(strict, Files.readString(this.surveyDir.resolve(SDF)));

		// The server now offers the original, so the next inspection must notice the change and
		// fetch it again; otherwise 43010 would remain.
		Files.writeString(this.served.resolve(SDF), sample);
		assertEquals(List.of(), RawTestDocs.keys(inspect(url(), "geheim")));
		assertArrayEquals(Files.readAllBytes(Path.of("samples/sdf", SDF)), Files.readAllBytes(this.surveyDir.resolve(SDF)));
	}


	@Test
	void failedUpdateEndsTheInspection() throws Exception
	{
		Files.copy(Path.of("samples/sdf", SDF), this.served.resolve(SDF));

		// Wrong password: the server answers 401, which arrives as the cause of the exception.
		ResourceAccessException e = assertThrows(ResourceAccessException.class, () -> inspect(url(), "falsch"));
		assertEquals(401, assertInstanceOf(ResponseStatusException.class, e.getCause()).getStatus());

		int port;
		// Opens and closes a socket to learn a port with no listener, so the connection fails at
		// transport level.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		e = assertThrows(ResourceAccessException.class, () -> inspect("http://localhost:" + port, "geheim"));
		assertInstanceOf(TransferProtocolException.class, e.getCause());
		// Neither failed attempt stored anything locally.
		assertEquals(0, this.surveyDir.toFile().list().length);
	}


	private String url()
	{
		// Base URL of the running stub server, ending in a slash.
		return "http://localhost:" + this.server.getAddress().getPort() + "/";
	}


	/** Wie Inspector.main: Konfiguration und Anmeldedaten in einem Properties-Objekt. */
	private InspectionReport inspect(String url, String password) throws Exception
	{
		// Auto update, local folder, server URL and credentials all go into the one Properties
		// object the Inspector reads.
		Properties props = new Properties();
		props.setProperty("inspector.survey.autoupdate", "yes");
		props.setProperty("inspector.survey.dir", this.surveyDir.toString());
		props.setProperty("client.url", url);
		props.setProperty("client.username", "u");
		props.setProperty("client.password", password);
		// The stream stays open during inspect and is closed afterwards.
		try (FileInputStream in = new FileInputStream("samples/sample.xml"))
		{
			return new Inspector(props).inspect(new InputSource(in), 4);
		}
	}
}
