package raltevan.service.servicecontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyManager;
import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyResult;
import raltevan.service.servicecontrol.condition.concurrency.type.LDBType;
import raltevan.service.servicecontrol.condition.duration.LDurationCondition;
import raltevan.service.servicecontrol.filter.LServiceControlFilter;
import raltevan.service.servicecontrol.model.LGroupRuleModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service-control filter in Jetty on loopback (context /app, filter on every request, a test
 * servlet behind it) with the tests' service-control section (service-control-test.xml) and
 * group rules (group-rules-test.xml, ids test/...).
 */
class LServiceControlTest {

	/**
	 * Started once for the whole class, so all tests share one filter instance and its counters.
	 */
	private static Server server;

	/**
	 * The connector is given no port, so Jetty picks a free one, and get() builds its URLs from
	 * this value.
	 */
	private static int port;

	/**
	 * Holds the temp configuration home, which the reload test edits and stop() deletes.
	 */
	private static Path home;

	/** counted down by each request the servlet holds; the servlet waits for release */
	private static volatile CountDownLatch entered;

	/**
	 * A single count-down releases every request held in the servlet.
	 */
	private static volatile CountDownLatch release;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("svc-test");
		String shippedUser = Files.readString(LConfigTestHome.SHIPPED.resolve("config/devon.xml"));
		// (?s) lets . cross line ends, so the whole section is replaced; quoteReplacement keeps
		// any $ or \ in the resource text literal.
		String user = shippedUser.replaceFirst("(?s)<service-control>.*</service-control>",
				java.util.regex.Matcher.quoteReplacement(resource("service-control-test.xml")));
		Files.createDirectories(home.resolve("service-control"));
		// The rules file name "test" is where the ids test/... come from.
		Files.writeString(home.resolve("service-control/test.xml"), resource("group-rules-test.xml"));
		LConfigTestHome.use(home, Files.readString(LConfigTestHome.SHIPPED.resolve("config/devon-default.xml")), user);

		server = new Server();
		ServerConnector http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		server.addConnector(http);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		// The filter runs on every plain request before the servlet sees it.
		context.addFilter(LServiceControlFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(TestServlet.class, "/*");
		server.setHandler(context);
		server.start();
		// Read after start(), because only then is the port bound.
		port = http.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		if (server != null)
			server.stop();
		LConfigTestHome.useShipped();
		try (Stream<Path> files = Files.walk(home)) {
			// Reverse order deletes files before the directories that hold them.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** /limited/*: waits for release; /fail: throws; else answers ok */
	public static class TestServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			String uri = req.getRequestURI();
			// The exception reaches the container, which answers 500; that is the case of a call
			// that fails.
			if (uri.endsWith("/fail"))
				throw new ServletException("failed on purpose");
			if (uri.contains("/limited/")) {
				// Counting down before waiting tells the test that this call got past the filter
				// and holds a slot.
				entered.countDown();
				try {
					// The wait is bounded, so a held request still ends if the test never releases
					// it.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new ServletException(e);
				}
			}
			res.getWriter().write("ok");
		}
	}

	@Test
	void concurrentCallsOverTheLimitAreRefusedAndTheCountsReleased() throws Exception {
		// New latches are made for each run, because a latch cannot be reset.
		entered = new CountDownLatch(2);
		release = new CountDownLatch(1);
		// Two threads are enough to keep both allowed calls in flight at once.
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			Future<Reply> first = pool.submit(() -> get("/sc/limited/x"));
			Future<Reply> second = pool.submit(() -> get("/sc/limited/x"));
			// the limit is 2: both run at once
			assertTrue(entered.await(10, TimeUnit.SECONDS));
			// Sent from the test thread while both slots are held, this is the third concurrent
			// call.
			Reply third = get("/sc/limited/x");
			assertEquals(403, third.status);
			assertTrue(third.body.contains("[calls]too many calls"), third.body);
			// Letting the held calls finish makes both futures complete with 200.
			release.countDown();
			assertEquals(200, first.get().status);
			assertEquals(200, second.get().status);
		} finally {
			// A count-down repeated on a latch already at zero does nothing; after a failed
			// assertion it frees the held requests.
			release.countDown();
			pool.shutdown();
		}
		// the denied call gave its count back as well
		assertEquals(0, LConcurrencyManager.getInstance().getCurrentRequestCount("/sc/limited/x", "concurrency"));

		// a call that fails gives it back too
		assertEquals(500, get("/sc/limited/fail").status);
		// Counts are kept per service path and type, here "concurrency".
		assertEquals(0, LConcurrencyManager.getInstance().getCurrentRequestCount("/sc/limited/fail", "concurrency"));
	}

	@Test
	void aTimeCycleOutsideItsWindowIsRefused() throws Exception {
		// rule "never" (31 1 *: February 31st) does not hold, so the group rule's method deny answers
		Reply closed = get("/sc/cycle/x");
		// The status 403 and the body text come from the deny answer of the filter.
		assertEquals(403, closed.status);
		assertTrue(closed.body.contains("closed now"), closed.body);
		// rules "never;always": the first that holds gives allow
		assertEquals(200, get("/sc/cycle-open/x").status);
	}

	@Test
	void aDurationRuleAllowsOnlyInsideItsPeriods() throws Exception {
		// campaign is inside its configured period and expired is outside it.
		assertEquals(200, get("/sc/campaign/x").status);
		assertEquals(403, get("/sc/expired/x").status);
	}

	@Test
	void aDurationHoldsOnItsLastDay() {
		Map<String, String> param = new HashMap<String, String>();
		// The period runs from 2000/01/01 to today's date in yyyy/MM/dd, so today is its last day.
		param.put("value", "2000/01/01-" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		// The condition is checked directly, without the filter or HTTP.
		assertTrue(new LDurationCondition("/sc/x", "duration").check(param).isValid());
	}

	@Test
	void ruleBranches() throws Exception {
		// conditions of a rule are ANDed: "* * *" holds, the past duration does not
		assertEquals(403, get("/sc/both/x").status);
		// a disabled group rule and one outside its own duration are skipped: the global allow answers
		assertEquals(200, get("/sc/off/x").status);
		// outside the target nothing is checked, even a service of a closed group
		assertEquals(200, get("/other/cycle/x").status);
	}

	@Test
	void aFailingCheckLetsTheRequestThrough() throws Exception {
		// the time cycle "1 2" has 2 fields: the check throws, the filter logs it and passes the call
		assertEquals(200, get("/sc/broken/x").status);
	}

	@Test
	void theDbCounterCountsInTheTable() throws Exception {
		// The nanoTime suffix gives each run its own row, away from rows left by earlier runs.
		String id = "/sc/db/" + System.nanoTime();
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/devon?permitMysqlScheme", "devon", "devon");
				Statement stmt = conn.createStatement()) {
			// IF NOT EXISTS keeps the shared table between runs; only this run's row is deleted at
			// the end.
			stmt.execute("CREATE TABLE IF NOT EXISTS sc_service_info (SERVICE_ID VARCHAR(200) PRIMARY KEY, "
					+ "START_DATETIME TIMESTAMP NULL, CURRENT_VALUE INT, UPDATE_DATETIME TIMESTAMP NULL)");
			LDBType type = new LDBType();
			// With a limit of 2, the first two starts are within it and the third is over.
			LConcurrencyResult first = type.start(id, 2, "db");
			LConcurrencyResult second = type.start(id, 2, "db");
			LConcurrencyResult third = type.start(id, 2, "db");
			// valid = the deny rule applies: only above the limit
			assertFalse(first.isValid());
			assertFalse(second.isValid());
			assertTrue(third.isValid());
			// The third start, though over the limit, was counted as well, giving 3.
			assertEquals(3, type.getCurrentRequestCount(id, "db"));
			type.end(id, "db");
			type.end(id, "db");
			// Two ends from 3 leave 1.
			assertEquals(1, type.getCurrentRequestCount(id, "db"));
			// The test's row is removed so the table keeps nothing from this run.
			try (PreparedStatement delete = conn.prepareStatement("DELETE FROM sc_service_info WHERE SERVICE_ID = ?")) {
				delete.setString(1, id);
				delete.executeUpdate();
			}
		}
	}

	@Test
	void reloadByTheRefresherAndByAConfigurationChange() throws Exception {
		// Before extra.xml exists, the group extra has no deny rule of its own.
		assertEquals(200, get("/sc/extra/x").status);
		// The new group rule "shut" denies the group extra under rule never, which does not hold,
		// so its deny answers once the rule is loaded.
		Files.writeString(home.resolve("service-control/extra.xml"), "<group-rules><group-rule name=\"shut\">"
				+ "<enabled>true</enabled><method>deny</method><rule-ref>never</rule-ref><group-ref>extra</group-ref>"
				+ "</group-rule></group-rules>");
		LServiceControlRefresher refresher = LServiceControlRefresher.getInstance();
		// The id has the form file/rule-name. Prepare stages one group rule and confirm puts it in
		// force; both return the count of 1.
		assertEquals(1, refresher.prepare("default", new Object[] { "extra/shut" }));
		assertEquals(1, refresher.confirm("default"));
		assertEquals(403, get("/sc/extra/x").status);

		// Reloading every file keeps extra/shut, since its file is still in the home.
		refresher.prepareAll();
		refresher.confirmAll();
		assertTrue(refresher.displayAll().toString().contains("extra/shut"));
		assertTrue(refresher.display("default", new Object[] { "test/limit" }).toString().contains("test/limit"));
		DevonException missing = assertThrows(DevonException.class,
				() -> refresher.prepare("default", new Object[] { "nofile/x" }));
		// A file that does not exist gives FRM_CTR_013.
		assertEquals("FRM_CTR_013", missing.getCode());

		// a changed configuration file is read again: control switched off lets everything through
		Path devonXml = home.resolve("config/devon.xml");
		String text = Files.readString(devonXml);
		// Every <enabled>true</enabled> in devon.xml becomes false, switching control off once the
		// configuration refreshes.
		Files.writeString(devonXml, text.replace("<enabled>true</enabled>", "<enabled>false</enabled>"));
		LConfiguration.getInstance().refresh();
		try {
			assertEquals(200, get("/sc/extra/x").status);
		} finally {
			// The text is written back and refreshed in finally; the later 403 shows control is on
			// again with extra/shut still loaded.
			Files.writeString(devonXml, text);
			LConfiguration.getInstance().refresh();
		}
		assertEquals(403, get("/sc/extra/x").status);
	}

	@Test
	void infoQueries() {
		assertTrue(LServiceControlInfo.isEnabled("/sc/limited/x"));
		// /other lies outside the control target, as the ruleBranches test also relies on.
		assertFalse(LServiceControlInfo.isEnabled("/other/x"));
		assertEquals("allow", LServiceControlInfo.getGlobalMethod());
		assertEquals("[test/limit]", ids(LServiceControlInfo.getGroupRules("/sc/limited/x")));
		// Group rules can be found by the rule they reference, here busy, or by the group, as on
		// the next line.
		assertEquals("[test/limit]", ids(LServiceControlInfo.getGroupRulesWithRule("busy")));
		assertEquals("[test/cycle]", ids(LServiceControlInfo.getGroupRulesWithGroup("cycle")));
	}

	private static String ids(LGroupRuleModel[] models) {
		StringBuilder buf = new StringBuilder("[");
		// Ids are joined with ", " inside brackets, so an empty array gives "[]".
		for (int i = 0; i < models.length; i++)
			buf.append(i == 0 ? "" : ", ").append(models[i].getId());
		return buf.append(']').toString();
	}

	private static final class Reply {
		final int status;

		final String body;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private static Reply get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/app" + path)
				.openConnection();
		// getResponseCode sends the request. For a status of 400 or more, getInputStream throws,
		// so the error stream is read instead; that stream can be null when there is no body.
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (in != null)
			in.close();
		return new Reply(status, body);
	}

	private static String resource(String name) throws IOException {
		// The name is resolved against this class's package, so the XML resources sit beside the
		// test class.
		try (InputStream in = LServiceControlTest.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
