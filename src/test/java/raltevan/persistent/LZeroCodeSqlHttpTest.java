/*
 * Runs the shipped web app in Jetty under /app against freshly reset sample tables and checks the
 * pages that three sample actions render. start resets the tables, loads the shipped home and
 * attaches the dynamic query factory before the server starts, so the first request already finds
 * its statements. stop undoes all three and also removes the navigation observer. Every request
 * goes through get, which fails the test on any status but 200.
 */
package raltevan.persistent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;

import raltevan.front.channel.LNavigation;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * front J15 / J21: the shipped web app (src/main/webapp) in Jetty; the actions of
 * navigation/sample.xml run their statements of query/dynamic/sample.xml through LSimpleCommand
 * and LSimpleBusiness against MariaDB.
 */
class LZeroCodeSqlHttpTest {

	private static Server server;

	private static int port;

	@BeforeAll
	static void start() throws Exception {
		LPersistentTestDb.resetSampleTables();
		LConfigTestHome.useShipped();
		LPersistentTestDb.attachQueryFactory();
		server = new Server();
		ServerConnector http = new ServerConnector(server);
		// No port is set, so the port the connector actually bound is read back only after
		// server.start.
		http.setHost("127.0.0.1");
		server.addConnector(http);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/app");
		// Taking classes from the test's class path first lets the app and the test share one
		// LConfiguration, the one the factory was attached to.
		webapp.setParentLoaderPriority(true);
		// A web app that fails to start makes server.start throw instead of leaving an unavailable
		// app behind.
		webapp.setThrowUnavailableOnStartupException(true);
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new ServletContextHandler.Initializer(webapp, new JettyJasperInitializer()), true);
		server.setHandler(webapp);
		server.start();
		port = http.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		// server stays null when start failed before creating it.
		if (server != null)
			server.stop();
		// other tests load configurations without the front and persistent settings
		LConfiguration.getInstance().deleteObserver(LNavigation.getInstance());
		LPersistentTestDb.detachQueryFactory();
		LConfigTestHome.useShipped();
	}

	private static String get(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app" + path).openConnection();
		int status = connection.getResponseCode();
		// An error status carries its body in the error stream, which can be null; the body
		// becomes the assertion message, so a failure shows what the server answered.
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(200, status, body);
			return body;
		}
	}

	@Test
	void listActionRendersTheRowsOfItsQuery() throws Exception {
		String body = get("/sample/list.do?minQty=9&sort=qty");

		// minQty=9 keeps banana and apple and filters out cherry; sort=qty puts banana, qty 25,
		// ahead of apple.
		assertTrue(body.contains("<tr><td>2</td><td>banana</td><td>25</td><td>0.50</td></tr>"), body);
		assertTrue(body.indexOf("banana") < body.indexOf("apple"), body);
		assertTrue(!body.contains("cherry"), body);
	}

	@Test
	void pageActionRendersOnePage() throws Exception {
		// With two rows a page, target row 3 starts the second page, which holds only cherry.
		String body = get("/sample/page.do?devonRowSize=2&devonTargetRow=3");

		assertTrue(body.contains("<td>cherry</td>"), body);
		assertTrue(!body.contains("apple") && !body.contains("banana"), body);
	}

	@Test
	void updateActionRunsItsStatement() throws Exception {
		String body = get("/sample/update.do?id=3&qty=8");

		assertTrue(body.contains("successfully saved"), body);
		assertEquals(1, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_sample_item WHERE id = 3 AND qty = 8"));
	}
}
