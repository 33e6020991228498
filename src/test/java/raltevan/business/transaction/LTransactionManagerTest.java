/*
 * Exercises each transaction manager in the configuration (jdbc, jta, external, nested) by
 * inserting rows into devon_tx_item through LCommonDao, then checking on a separate connection
 * which rows were committed. A manager is made by LTransactionManagerFactory, then begun, used,
 * committed or rolled back, and released, in that order. The AfterEach hook releases any manager
 * still bound to the thread, so a test that stops early leaves none for the next. Also covered: a
 * renamed JTA entry, the timeout cutting slow statements, and the error codes for misuse.
 */
package raltevan.business.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.business.transaction.jta.LJTATransactionManagerFactory;
import raltevan.business.transaction.nested.LNestedTransactionManager;
import raltevan.persistent.autodao.LCommonDao;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import bitronix.tm.BitronixTransaction;
import bitronix.tm.TransactionManagerServices;

/**
 * The transaction managers of devon.xml (jdbc, jta on Bitronix with the MariaDB XA datasource "xa",
 * external, nested) around LCommonDao work on the table devon_tx_item.
 */
public class LTransactionManagerTest {

	static final String URL = "jdbc:mysql://localhost:3306/devon?permitMysqlScheme";

	@BeforeAll
	public static void table() throws Exception {
		// Creates the table if needed and deletes every row, so each fixed id can be inserted once
		// per run without a primary key clash.
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE IF NOT EXISTS devon_tx_item (id INT PRIMARY KEY, name VARCHAR(40)) ENGINE=InnoDB");
			stmt.execute("DELETE FROM devon_tx_item");
		}
	}

	@AfterEach
	void unbind() {
		// Tests that end between begin and release, by design or by failure, leave their manager
		// on the thread; releasing it here keeps the next test's begin from being refused as a
		// second begin.
		LAbstractTransactionManager tm = LTMStatus.getTransactionManager();
		if (tm != null)
			tm.release();
	}

	/**
	 * dbSpec picks the datasource: "default" for the plain JDBC one, and "xa" for the XA one that
	 * the JTA manager enlists.
	 */
	static void insert(int id, String dbSpec) throws DevonException {
		LData data = new LData();
		data.set("id", id);
		data.set("name", "n" + id);
		new LCommonDao("INSERT INTO devon_tx_item (id, name) VALUES (${id:INTEGER}, ${name})", data, dbSpec).executeUpdate();
	}

	public static boolean exists(int id) throws Exception {
		// Opens its own connection outside any manager, so rows not yet committed are not counted.
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM devon_tx_item WHERE id = " + id)) {
			rs.next();
			return rs.getInt(1) == 1;
		}
	}

	@Test
	void jdbcCommitsAndRollsBackTheThreadsConnection() throws Exception {
		LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("jdbc");
		tm.begin();
		insert(1, "default");
		insert(2, "default");
		// Before the commit, the row is not visible to another connection, so the inserts are
		// still uncommitted.
		assertFalse(exists(1));
		tm.commit();
		// release follows commit to unbind the manager from the thread; the next manager needs
		// that.
		tm.release();
		assertTrue(exists(1) && exists(2));

		tm = LTransactionManagerFactory.createTransactionManager("jdbc");
		tm.begin();
		insert(3, "default");
		tm.rollback();
		tm.release();
		assertFalse(exists(3));
		// After rollback and release, no transaction is marked as started on this thread.
		assertFalse(LTMStatus.isTransactionStarted());
	}

	@Test
	void jtaEnlistsTheXaDatasourceInTheBitronixTransaction() throws Exception {
		LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("jta");
		tm.begin();
		insert(10, "xa");
		// Bitronix's transaction for this thread must list the XA resource by its unique name,
		// which shows that the insert was enlisted.
		BitronixTransaction tx = (BitronixTransaction) TransactionManagerServices.getTransactionManager().getTransaction();
		assertTrue(tx.getEnlistedResourcesUniqueNames().contains("jdbc/devonXA"));
		assertFalse(exists(10));
		tm.commit();
		tm.release();
		assertTrue(exists(10));

		tm = LTransactionManagerFactory.createTransactionManager("jta");
		tm.begin();
		insert(11, "xa");
		tm.rollback();
		tm.release();
		assertFalse(exists(11));
	}

	@Test
	void aJtaManagerOfAnotherNameReadsItsOwnEntry(@TempDir Path home) throws Exception {
		try {
			// The override adds a manager entry jta2 whose transaction factory is Bitronix's
			// TransactionManagerServices.
			LConfigTestHome.use(home, Files.readString(LConfigTestHome.SHIPPED.resolve("config/devon-default.xml")),
					"<devon><framework><business><transaction><manager name=\"jta2\"><was-type>weblogic</was-type>"
							+ "<transaction-factory>bitronix.tm.TransactionManagerServices</transaction-factory></manager>"
							+ "</transaction></business></framework></devon>");
			// The factory built for jta2 hands out the very Bitronix manager instance, so it read
			// jta2's own entry and not the shipped jta one.
			assertSame(TransactionManagerServices.getTransactionManager(), new LJTATransactionManagerFactory("jta2").getTransactionManager());
		} finally {
			LConfigTestHome.useShipped();
		}
	}

	@Test
	void externalLeavesCommitAndRollbackToTheContainer() throws Exception {
		LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("external");
		tm.begin();
		assertTrue(LTMStatus.isTransactionStarted(LTMStatus.EXTERNAL));
		insert(20, "default");
		// The external manager only marks the transaction as started; this rollback leaves row 20
		// in place because commit and rollback belong to a container.
		tm.rollback();
		tm.release();
		assertTrue(exists(20));
	}

	@Test
	void nestedJdbcCommitsItsOwnWorkWhileTheOuterRollsBack() throws Exception {
		LAbstractTransactionManager outer = LTransactionManagerFactory.createTransactionManager("jdbc");
		outer.begin();
		insert(30, "default");
		LNestedTransactionManager nested = new LNestedTransactionManager();
		// Opens a second transaction inside the outer jdbc one, on the same thread.
		nested.nestedBegin();
		insert(31, "default");
		// one level only
		assertEquals("FRM_TXM_011", assertThrows(DevonException.class, () -> new LNestedTransactionManager().nestedBegin()).getCode());
		// The nested commit makes row 31 durable on its own, so the outer rollback below removes
		// only row 30.
		nested.nestedCommit();
		nested.nestedRelease();
		outer.rollback();
		outer.release();
		assertFalse(exists(30));
		assertTrue(exists(31));
	}

	@Test
	void nestedJtaGivesTheThreadBackToTheOuterManager() throws Exception {
		LAbstractTransactionManager outer = LTransactionManagerFactory.createTransactionManager("jta");
		outer.begin();
		LNestedTransactionManager nested = new LNestedTransactionManager();
		nested.nestedBegin();
		// While the nested transaction is open, the thread's current manager reports itself as
		// nested.
		assertTrue(LTMStatus.getTransactionManager().isNestedTransaction());
		insert(40, "xa");
		nested.nestedCommit();
		nested.nestedRelease();
		// After nestedRelease, the thread is bound to the outer manager again, with no nested
		// flag.
		assertSame(outer, LTMStatus.getTransactionManager());
		assertFalse(outer.isNestedTransaction());
		outer.rollback();
		outer.release();
		// Row 40 survives the outer rollback because the nested commit already made it durable.
		assertTrue(exists(40));
	}

	@Test
	void theTransactionTimeoutCutsASlowStatement() throws Exception {
		// 2 s leave 1 s (whole seconds) as the statement's query timeout
		LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("jdbc", 2);
		tm.begin();
		long start = System.currentTimeMillis();
		assertThrows(DevonException.class, () -> new LCommonDao("SELECT SLEEP(5)", new LData()).executeQuery());
		// Finishing under 4000 ms shows that the timeout, not the full five-second sleep, ended
		// the statement.
		assertTrue(System.currentTimeMillis() - start < 4000);
		tm.rollback();
		tm.release();

		// 1 s leave less than a whole second: the statement is not sent
		tm = LTransactionManagerFactory.createTransactionManager("jdbc", 1);
		tm.begin();
		// This manager is left unreleased; the AfterEach hook releases it.
		assertThrows(LTransactionTimeoutException.class, () -> new LCommonDao("SELECT SLEEP(5)", new LData()).executeQuery());
	}

	@Test
	void misuseIsRefused() throws Exception {
		LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("jdbc");
		// Commit before begin fails with FRM_TXM_001.
		assertEquals("FRM_TXM_001", assertThrows(DevonException.class, tm::commit).getCode());
		tm.begin();
		LAbstractTransactionManager second = LTransactionManagerFactory.createTransactionManager("jdbc");
		// A second manager cannot begin while the first is still active on this thread; that gives
		// FRM_TXM_009, and the AfterEach hook releases the first manager.
		assertEquals("FRM_TXM_009", assertThrows(DevonException.class, second::begin).getCode());
		// A manager name that is not in the configuration fails already at creation.
		assertThrows(Exception.class, () -> LTransactionManagerFactory.createTransactionManager("none"));
	}
}
