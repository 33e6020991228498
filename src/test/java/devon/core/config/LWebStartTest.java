package devon.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.DevOnHome;
import devon.core.collection.LData;

import raltevan.front.channel.LNavigation;
import raltevan.persistent.connection.LDataSourcePool;
import raltevan.service.jms.connection.LJMSCommonUtil;
import raltevan.service.jms.connection.LJMSConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.Session;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J16: the web app's start sets devon.home from web.xml and loads the configuration; the hosts
 * that WEB-INF/jetty-env.xml starts with it (as in mvn jetty:run) are up at once.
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
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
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
		// the JTA manager's XA datasource is bound with the start, outside any transaction
		LDataSourcePool.getInstance().getConnection("xa").close();

		// the broker outlives the connection of each send
		String id = LJMSCommonUtil.sendToQueueMessage("default", "default", new LData());
		QueueConnection connection = LJMSConnectionManager.getConnection("default");
		try {
			connection.start();
			Message message = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)
					.createReceiver(LJMSConnectionManager.getQueue("default")).receive(5000);
			assertEquals(id, message.getJMSMessageID());
		} finally {
			connection.close();
		}
	}
}
