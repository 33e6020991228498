/*
 * Starts its own Jetty with JSP support on a loopback port for the message pages, then checks the
 * rendered messages. The server serves src/main/webapp and src/test/webapp as one context under
 * /app with an empty web.xml, so none of the app's listeners run. The JVM default locale is set to
 * US before start and restored after stop, so the messages render in one locale.
 */
package raltevan.front.taglib.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The message tags of WEB-INF/tld/devon.tld in the JSPs of src/test/webapp/message, served by
 * Jetty on loopback (a web.xml without the app's listeners; messages of the shipped devon.home).
 */
class LMessageTagTest {

	private static Server server;

	private static Locale jvmLocale;

	@BeforeAll
	static void startServer(@TempDir Path dir) throws Exception {
		jvmLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		Path webXml = dir.resolve("web.xml");
		Files.writeString(webXml, "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"/>");
		server = new Server();
		// No port is set, so the connector binds a free one, which get reads back through
		// getLocalPort.
		ServerConnector http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		server.addConnector(http);
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/app");
		webapp.setDescriptor(webXml.toString());
		webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
		// Parent-first loading lets the web app take classes from the test classpath, and the
		// instance manager and Jasper initializer give the context JSP compilation.
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new ServletContextHandler.Initializer(webapp, new JettyJasperInitializer()), true);
		server.setHandler(webapp);
		server.start();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
		Locale.setDefault(jvmLocale);
	}

	private static String get(String path, int status) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app" + path).openConnection();
		assertEquals(status, connection.getResponseCode());
		// HttpURLConnection gives error bodies only through the error stream, so it is read for
		// status 400 and up.
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void tagsRenderMessages() throws Exception {
		String page = get("/message/tags.jsp", 200);
		// The code message fills its two arguments into the text.
		assertTrue(page.contains("<p id=\"code\">3 rows saved in orders</p>"), page);
		assertTrue(page.contains("<p id=\"body\">Write to devon@example.com</p>"), page);
		assertTrue(page.contains("<span id=\"saymessage\" style=\"display:none;\">Hello, devon!</span>"), page);
	}

	/** an argument outside a message tag fails the page; no say-message code prints nothing */
	@Test
	void orphanArgumentFailsAndNoCodeSaysNothing() throws Exception {
		// An argument tag with no enclosing message tag fails with FRM_TLD_003, while a
		// say-message with no code prints an empty list.
		assertTrue(get("/message/orphan.jsp", 500).contains("FRM_TLD_003"));
		assertTrue(get("/message/nocode.jsp", 200).contains("<p>[]</p>"));
	}
}
