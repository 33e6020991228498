/*
 * Loads the shipped configuration and resets the sample tables, then asks the singleton
 * LDataSourcePool for a connection by datasource name and reads a known row through it. For the
 * JNDI name, a MariaDbDataSource is bound under jdbc/devon only while the lookup runs. captureOut
 * swaps System.out so the trace that db-trace writes can be checked. The tests share one pool
 * instance, and the failure test calls useShipped again to get a pool without the JNDI source.
 */
package raltevan.persistent.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfigTestHome;

import raltevan.persistent.LPersistentTestDb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * J1 a connection for each datasource type of the shipped devon.xml, J2 the SQL trace (db-trace
 * on).
 */
class LDataSourcePoolTest {

	@BeforeAll
	static void shipped() throws Exception {
		LConfigTestHome.useShipped();
		LPersistentTestDb.resetSampleTables();
	}

	/**
	 * Returns the name of the row with the given id, or null when there is none. Ids 1 to 3 hold
	 * apple, banana and cherry.
	 */
	private static String nameOf(Connection conn, int id) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement("SELECT name FROM devon_sample_item WHERE id = ?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** DBCP with a plain and with a crypto-ref password, the JDBC pool, JNDI */
	@Test
	void eachDatasourceTypeGivesAWorkingConnection() throws Exception {
		LDataSourcePool pool = LDataSourcePool.getInstance();
		// Four names map to three types; "crypto" is also DBCP and differs from "default" only in
		// how its password is given.
		assertEquals(LDataSourcePool.DBCPTYPE, pool.getDataSourceType("default"));
		assertEquals(LDataSourcePool.DBCPTYPE, pool.getDataSourceType("crypto"));
		assertEquals(LDataSourcePool.JDBCTYPE, pool.getDataSourceType("jdbc"));
		assertEquals(LDataSourcePool.JNDITYPE, pool.getDataSourceType("jndi"));

		try (Connection conn = pool.getConnection()) {
			assertEquals("apple", nameOf(conn, 1));
		}
		try (Connection conn = pool.getConnection("crypto")) {
			assertEquals("banana", nameOf(conn, 2));
		}
		try (Connection conn = pool.getConnection("jdbc")) {
			assertEquals("cherry", nameOf(conn, 3));
		}

		// The binding must exist before the pool resolves "jndi". The finally block removes both
		// the name and the subcontext so later lookups see it unbound.
		Context ctx = new InitialContext();
		MariaDbDataSource ds = new MariaDbDataSource(LPersistentTestDb.URL);
		ds.setUser("devon");
		ds.setPassword("devon");
		ctx.createSubcontext("jdbc").bind("devon", ds);
		try (Connection conn = pool.getConnection("jndi")) {
			assertEquals("apple", nameOf(conn, 1));
		} finally {
			ctx.unbind("jdbc/devon");
			ctx.destroySubcontext("jdbc");
		}
	}

	/** close() gives the connection back to the pool, which hands it out again */
	@Test
	void jdbcPoolReusesClosedConnections() throws Exception {
		LDataSourcePool pool = LDataSourcePool.getInstance();
		Connection first = pool.getConnection("jdbc");
		// unwrap reaches the physical connection under the pool's wrapper. The identity check
		// further on proves that the same physical connection was handed out again.
		Connection physical = first.unwrap(Connection.class);
		first.close();
		assertTrue(first.isClosed());
		// After close, none is active and one is idle. The status string is passed as the failure
		// message so it shows up when the check fails.
		assertTrue(pool.printJDBCConnStatus("jdbc").contains("active=0, idle=1"), pool.printJDBCConnStatus("jdbc"));

		try (Connection second = pool.getConnection("jdbc")) {
			assertTrue(second.unwrap(Connection.class) == physical);
			assertTrue(pool.printJDBCConnStatus("jdbc").contains("active=1, idle=0"));
		}
	}

	@Test
	void unknownOrUnboundDatasourceFails() throws Exception {
		// a new pool, without the JNDI datasource another test may have looked up
		LConfigTestHome.useShipped();
		// no jndi-name, no dbcp-property-path, no jdbc-pool<nosuch>
		assertThrows(RuntimeException.class, () -> LDataSourcePool.getInstance().getConnection("nosuch"));
		// JNDI name not bound
		assertThrows(RuntimeException.class, () -> LDataSourcePool.getInstance().getConnection("jndi"));
	}

	/** J2: db-trace wraps the connection; statements are logged with their bound values */
	@Test
	void traceLogsStatementsWithTheirBoundValues() throws Exception {
		String log = captureOut(() -> {
			try (Connection conn = LDataSourcePool.getInstance().getConnection()) {
				// With db-trace on, the pool hands out its LConnection wrapper, which is what
				// writes the trace.
				assertTrue(conn instanceof LConnection);
				nameOf(conn, 2);
				try (PreparedStatement ps = conn.prepareStatement("UPDATE devon_sample_item SET qty = ? WHERE name = ?")) {
					ps.setInt(1, 26);
					ps.setString(2, "banana");
					assertEquals(1, ps.executeUpdate());
				}
			}
		});
		assertTrue(log.contains("SELECT name FROM devon_sample_item WHERE id = 2"), log);
		// The trace inlines bound values: the int 26 without quotes, the string 'banana' quoted.
		assertTrue(log.contains("UPDATE devon_sample_item SET qty = 26 WHERE name = 'banana'"), log);
		assertTrue(log.contains("Result : 1 row(s) updated."), log);

		String off = captureOut(() -> {
			try (Connection conn = LDataSourcePool.getInstance().getConnection()) {
				PreparedStatement ps = conn.prepareStatement("SELECT name FROM devon_sample_item WHERE id = ?");
				((LPreparedStatement) ps).setDbwrap(false);
				ps.setInt(1, 3);
				ps.executeQuery().close();
				ps.close();
			}
		});
		assertFalse(off.contains("devon_sample_item"), off);
	}

	interface Work {
		void run() throws Exception;
	}

	/**
	 * Restores the saved System.out in finally even when the work throws. The buffer is decoded as
	 * UTF-8, the same encoding its PrintStream was given.
	 */
	static String captureOut(Work work) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			work.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}
}
