/*
 * Drives business calls through LServiceProxy against a local MySQL table. Under the default spec,
 * a service method runs in a JDBC transaction that rolls back when it throws; spec notx leaves the
 * work in place. Each proxy's timeout is kept apart from the others, and a transaction manager
 * class that cannot be instantiated surfaces as a coded DevonException. The table is created once
 * and emptied before the tests, and exists reads it on a separate connection.
 */
package raltevan.business.sd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.business.transaction.LTMStatus;
import raltevan.persistent.LPersistentTestDb;
import raltevan.business.transaction.LTimeoutStatus;
import raltevan.persistent.autodao.LCommonDao;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Business calls through LServiceProxy (cglib) -> LServiceDelegator -> LPlainMediator, in the jdbc
 * transaction of spec "default" and without one in spec "notx" (devon.xml).
 */
public class LServiceProxyTest {

	static final String URL = "jdbc:mysql://localhost:3306/devon?permitMysqlScheme";

	/** the service: DAO work on devon_sd_item */
	public static class Orders {
		/**
		 * Inserts through LCommonDao, so the row goes into whatever transaction the proxy began
		 * for this call.
		 */
		public int add(int id) throws DevonException {
			LData data = new LData();
			data.set("id", id);
			new LCommonDao("INSERT INTO devon_sd_item (id) VALUES (${id:INTEGER})", data).executeUpdate();
			return id;
		}

		/**
		 * The insert succeeds before the throw, so only a rollback can take it out again.
		 */
		public void addThenFail(int id) throws DevonException {
			add(id);
			throw new IllegalStateException("fails after its insert");
		}

		/**
		 * Returns true only when a JDBC transaction and a timeout are both active, so it reports
		 * whether the call ran under its proxy's timeout.
		 */
		public synchronized boolean inTransaction() {
			return LTMStatus.isTransactionStarted(LTMStatus.JDBC) && LTimeoutStatus.isTimeoutExists();
		}
	}

	public static class Other {
	}

	@BeforeAll
	static void table() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE IF NOT EXISTS devon_sd_item (id INT PRIMARY KEY) ENGINE=InnoDB");
			// id is the primary key, so emptying the table keeps the fixed ids below free on every
			// run.
			stmt.execute("DELETE FROM devon_sd_item");
		}
	}

	/**
	 * Runs on its own connection, outside any proxy call, so it sees only committed rows.
	 */
	static boolean exists(int id) throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM devon_sd_item WHERE id = " + id)) {
			rs.next();
			return rs.getInt(1) == 1;
		}
	}

	@Test
	void aFailingServiceMethodRollsItsDaoWorkBack() throws Exception {
		Orders orders = LServiceProxy.getProxy(Orders.class);
		assertEquals(1, orders.add(1));
		assertThrows(IllegalStateException.class, () -> orders.addThenFail(2));
		assertTrue(exists(1));
		assertFalse(exists(2));
		// After the failed call, the proxy has released its transaction and none is left marked on
		// this thread.
		assertFalse(LTMStatus.isTransactionStarted());

		Orders noTx = LServiceProxy.getProxy("notx", Orders.class);
		assertThrows(IllegalStateException.class, () -> noTx.addThenFail(3));
		// Without a transaction, the insert stays in the table even though the method then failed.
		assertTrue(exists(3));
	}

	@Test
	void aCallKeepsTheTimeoutsOfOtherProxies() throws Exception {
		// This proxy is only created, never called, yet its timeout of 20 stays recorded under
		// "default-" plus its class name.
		LServiceProxy.getProxy(Other.class, 20);
		// synchronized: still a mediated call, in the transaction with the proxy's timeout
		assertTrue(LServiceProxy.getProxy(Orders.class, 10).inTransaction());
		assertEquals(20, LTimeoutStatus.getServiceProxyTimeout("default-" + Other.class.getName()));
		// After its own call, the Orders entry reads 0, while the other proxy's entry is left
		// untouched.
		assertEquals(0, LTimeoutStatus.getServiceProxyTimeout("default-" + Orders.class.getName()));
	}

	@Test
	void aManagerThatCannotBeMadeIsReportedAsItself(@TempDir Path home) throws Exception {
		// Copies the configuration into the temp home with the JDBC manager class renamed to one
		// that does not exist.
		LPersistentTestDb.useChangedHome(home, "transaction.jdbc.LJDBCTransactionManager<", "transaction.jdbc.NoSuchManager<");
		try {
			DevonException e = assertThrows(DevonException.class, () -> LServiceProxy.getProxy(Orders.class).add(4));
			// Walks the whole cause chain, so a NullPointerException at any depth fails the test.
			for (Throwable t = e; t != null; t = t.getCause())
				assertFalse(t instanceof NullPointerException, t.toString());
			assertNotNull(e.getCode());
		} finally {
			// Restoring the shipped home keeps the renamed manager out of later tests.
			LConfigTestHome.useShipped();
		}
	}
}
