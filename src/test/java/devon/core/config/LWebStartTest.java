package devon.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.DevOnHome;

import raltevan.front.channel.LNavigation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J16: the web app's start sets devon.home from web.xml and loads the configuration.
 */
class LWebStartTest {

	private Server server;

	@AfterEach
	void stop() throws Exception {
		if (server != null)
			server.stop();
		// the start (LEZListener) loaded the navigation, which the other tests' configurations lack
		LConfiguration.getInstance().deleteObserver(LNavigation.getInstance());
		LConfigTestHome.useShipped();
	}

	@Test
	void startSetsDevOnHomeAndLoadsTheConfiguration() throws Exception {
		DevOnHome.setHome("/no/such/devon/home");
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/app");
		webapp.setParentLoaderPriority(true);
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			server.start();
		} finally {
			System.setOut(out);
		}

		assertEquals(LConfigTestHome.SHIPPED.toFile().getCanonicalPath(), new File(DevOnHome.getHome()).getCanonicalPath());
		assertEquals("UTF-8", LConfiguration.getInstance().get("/devon/core/encoding"));
		String log = printed.toString("UTF-8");
		assertTrue(log.contains("The configuration has been loaded successfully"), log);
		assertTrue(log.contains("Starting DevOn Framework"), log);
	}
}
