package devon.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.DevOnHome;
import devon.core.collection.LData;

import raltevan.business.sd.LServiceProxy;
import raltevan.business.transaction.LTransactionManagerTest;
import raltevan.front.channel.LNavigation;
import raltevan.persistent.autodao.LCommonDao;
import raltevan.persistent.connection.LDataSourcePool;
import raltevan.service.jms.connection.LJMSCommonUtil;
import raltevan.service.jms.connection.LJMSConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;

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
	private WebAppContext webapp;
	private final ClassLoader loader = Thread.currentThread().getContextClassLoader();

	@AfterEach
	void stop() throws Exception {
		Thread.currentThread().setContextClassLoader(loader);
		if (server != null)
			server.stop();
		// the start (LEZListener) loaded the navigation, which the other tests' configurations lack
		LConfiguration.getInstance().deleteObserver(LNavigation.getInstance());
		LConfigTestHome.useShipped();
	}

	/** starts src/main/webapp with the configurations of mvn jetty:run; gives what the start printed */
	private String startWebApp() throws Exception {
		server = new Server(0);
		webapp = new WebAppContext("src/main/webapp", "/app");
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
		return printed.toString("UTF-8");
	}

	@Test
	void startSetsDevOnHomeAndLoadsTheConfiguration() throws Exception {
		DevOnHome.setHome("/no/such/devon/home");
		String log = startWebApp();

		assertEquals(LConfigTestHome.SHIPPED.toFile().getCanonicalPath(), new File(DevOnHome.getHome()).getCanonicalPath());
		assertEquals("UTF-8", LConfiguration.getInstance().get("/devon/core/encoding"));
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

	/** the service of the EJB calls: a row of devon_tx_item on spec xa, then maybe a failure */
	public static class Orders implements Serializable {
		private static final long serialVersionUID = 1L;

		public void add(int id, boolean fail) throws Exception {
			LData data = new LData();
			data.set("id", id);
			new LCommonDao("INSERT INTO devon_tx_item (id, name) VALUES (${id:INTEGER}, 'ejb')", data, "xa").executeUpdate();
			if (fail)
				throw new IllegalStateException("no order " + id);
		}
	}

	/** J20: in the started web app an EJB-dispatched service commits or rolls back its work on spec xa */
	@Test
	void ejbDispatchedServicesCommitOrRollBackAndLeaveJndiWorking() throws Exception {
		startWebApp();
		LTransactionManagerTest.table();
		// as in a request of the web app
		Thread.currentThread().setContextClassLoader(webapp.getClassLoader());
		int id = 100;
		for (String spec : new String[] {"ejb-local", "ejb-remote", "ejb3"}) {
			Orders orders = LServiceProxy.getProxy(spec, Orders.class);
			int kept = id++, failed = id++;
			orders.add(kept, false);
			assertTrue(LTransactionManagerTest.exists(kept), spec);
			IllegalStateException e = assertThrows(IllegalStateException.class, () -> orders.add(failed, true), spec);
			assertEquals("no order " + failed, e.getMessage());
			assertFalse(LTransactionManagerTest.exists(failed), spec);
		}
		// the EJB container's start left the default InitialContext to Jetty
		LConfiguration.getInstance().refresh();
		LDataSourcePool.getInstance().getConnection("jndi").close();
	}
}
