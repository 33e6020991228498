/*
 * Checks the multi-row DAOs on a four-row table that is recreated before each test, with ids 1 to
 * 4 and qty equal to id. A stored procedure that adds 100 to a row's qty is created once per
 * class. Each execute returns one result per entry, and the tests read the table directly
 * afterwards to see what was committed or rolled back. Duplicates of id 1 or 2 force a failure
 * part way through.
 */
package raltevan.persistent.autodao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.persistent.LPersistentTestDb;
import raltevan.persistent.autodao.lob.LLobFactory;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J8 LMultiDao, J9 LCompoundDao, J10 LAddBatchDao (many rows in one JDBC transaction) and J11 the
 * LOB entries, on MariaDB through the "default" (DBCP) and "jdbc" (simple pool) datasources.
 */
class LMultiRowDaoTest {

	private static final String INSERT = "INSERT INTO devon_p25_row (id, name, qty) VALUES (${id:INTEGER}, ${name}, ${qty:INTEGER})";

	private static final String UPDATE = "UPDATE devon_p25_row SET qty = ${qty:INTEGER} WHERE id = ${id:INTEGER}";

	@BeforeAll
	static void home() throws Exception {
		// The shipped home provides the default and jdbc datasources the DAOs run on.
		LConfigTestHome.useShipped();
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP PROCEDURE IF EXISTS devon_p25_bump");
			stmt.execute("CREATE PROCEDURE devon_p25_bump(IN p_id INT) UPDATE devon_p25_row SET qty = qty + 100 WHERE id = p_id");
		}
	}

	@BeforeEach
	void table() throws Exception {
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS devon_p25_row");
			// memo is the LOB column that the addForLob entries select.
			stmt.execute("CREATE TABLE devon_p25_row (id INT PRIMARY KEY, name VARCHAR(20), qty INT, memo LONGTEXT)");
			stmt.execute("INSERT INTO devon_p25_row (id, name, qty) VALUES (1, 'a', 1), (2, 'b', 2), (3, 'c', 3), (4, 'd', 4)");
		}
	}

	private static LData data(Object... pairs) {
		LData data = new LData();
		for (int i = 0; i < pairs.length; i += 2)
			data.set((String) pairs[i], pairs[i + 1]);
		return data;
	}

	/**
	 * Adds one row per value under key. Callers then add the other keys in the same order, so row
	 * i takes the i-th value of each key: ids 10, 11 and 12 get names x, y and z.
	 */
	private static LMultiData rows(String key, String... values) {
		LMultiData rows = new LMultiData();
		for (String value : values)
			rows.add(key, value);
		return rows;
	}

	/**
	 * count returns column 1 of the first row, which here is the qty; an id with no row makes it
	 * fail.
	 */
	private static int qty(int id) throws Exception {
		return LPersistentTestDb.count("SELECT qty FROM devon_p25_row WHERE id = " + id);
	}

	/** rows of an LMultiData, then the same object used again after its execute */
	@Test
	void multiDaoRunsEveryRowAndCanBeReused() throws Exception {
		LMultiDao dao = new LMultiDao(INSERT);
		LMultiData rows = rows("id", "10", "11", "12");
		rows.add("name", "x");
		rows.add("name", "y");
		rows.add("name", "z");
		rows.add("qty", "5");
		rows.add("qty", "6");
		rows.add("qty", "7");
		dao.add(rows);
		assertArrayEquals(new int[] { 1, 1, 1 }, dao.executeUpdate());

		dao.add(data("id", "13", "name", "w", "qty", "8"));
		// The reused DAO runs only the row added since its last execute: 4 initial rows plus 3
		// plus 1 gives 8.
		assertArrayEquals(new int[] { 1 }, dao.executeUpdate());
		assertEquals(8, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_p25_row"));
	}

	@Test
	void multiDaoRollsBackEveryRowWhenOneFails() throws Exception {
		LMultiDao dao = new LMultiDao(INSERT);
		dao.add(data("id", "20", "name", "x", "qty", "1"));
		dao.add(data("id", "1", "name", "dup", "qty", "1"));

		// The duplicate id 1 fails the second row, and the already inserted id 20 is rolled back
		// with it.
		assertThrows(DevonException.class, dao::executeUpdate);
		assertEquals(0, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_p25_row WHERE id = 20"));
	}

	/**
	 * A LOB entry after entries of two datasources is the one run as a LOB select, and a reused
	 * object no longer treats that position as a LOB entry.
	 */
	@Test
	void compoundDaoKeepsLobEntriesAcrossDatasourcesAndRuns() throws Exception {
		LCompoundDao dao = new LCompoundDao();
		dao.add(UPDATE, data("id", "1", "qty", "11"), "jdbc");
		dao.add(UPDATE, data("id", "2", "qty", "12"));
		dao.addForLob("SELECT memo FROM devon_p25_row WHERE id = ${id:INTEGER} FOR UPDATE", data("id", "3", "memo", "text"));
		// The LOB entry reports 0; the first update runs on jdbc and the second on default.
		assertArrayEquals(new int[] { 1, 1, 0 }, dao.executeUpdate());
		assertEquals(11, qty(1));
		assertEquals(12, qty(2));

		dao.add(UPDATE, data("id", "1", "qty", "21"));
		dao.add(UPDATE, data("id", "2", "qty", "22"));
		dao.add(UPDATE, data("id", "3", "qty", "23"));
		// The third position is now a plain update and reports 1.
		assertArrayEquals(new int[] { 1, 1, 1 }, dao.executeUpdate());
		assertEquals(23, qty(3));
	}

	/** executeAll: a batch, then a LOB entry, a procedure and an update, in one transaction */
	@Test
	void compoundDaoExecutesMixedEntries() throws Exception {
		LCompoundDao dao = new LCompoundDao();
		LMultiData batch = rows("id", "30", "31");
		batch.add("name", "n");
		batch.add("qty", "0");
		// "id" drives the batch: ids 30 and 31 each get name n and qty 0.
		dao.addBatch(INSERT, "id", batch);
		dao.addForLob("SELECT memo FROM devon_p25_row WHERE id = ${id:INTEGER} FOR UPDATE", data("id", "1", "memo", "m"));
		dao.addForProcedure("CALL devon_p25_bump(${id:INTEGER})", data("id", "30"));
		dao.add(UPDATE, data("id", "31", "qty", "9"));

		List<?> results = dao.executeAll();
		assertEquals(4, results.size());
		// Index 1 holds the LOB entry's "0" and index 3 the update's "1"; the procedure raises row
		// 30 from 0 to 100.
		assertEquals("0", results.get(1));
		assertEquals("1", results.get(3));
		assertEquals(100, qty(30));
		assertEquals(9, qty(31));
	}

	@Test
	void compoundDaoRollsBackEarlierEntriesOnFailure() throws Exception {
		LCompoundDao dao = new LCompoundDao();
		dao.add(UPDATE, data("id", "1", "qty", "50"));
		dao.add(INSERT, data("id", "2", "name", "dup", "qty", "0"));

		assertThrows(DevonException.class, dao::executeUpdate);
		// The failing duplicate insert of id 2 undoes the earlier update of id 1.
		assertEquals(1, qty(1));
	}

	/** flushes every executeCount rows, and takes new rows after an execute */
	@Test
	void addBatchDaoFlushesInChunksAndCanBeReused() throws Exception {
		LAddBatchDao dao = new LAddBatchDao(INSERT);
		LMultiData batch = rows("id", "40", "41", "42");
		batch.add("name", "b");
		batch.add("qty", "3");
		dao.addBatch("id", batch);
		// An executeCount of 2 flushes the three rows as 2 and then 1, and still returns three
		// results.
		assertEquals(3, dao.executeBatch(2).length);
		assertEquals(3, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_p25_row WHERE id >= 40 AND qty = 3"));

		dao.addBatch(data("id", "43", "name", "c", "qty", "4"));
		assertEquals(1, dao.executeBatch().length);
		assertEquals(4, qty(43));
	}

	@Test
	void addBatchDaoRollsBackWhenARowFails() throws Exception {
		LAddBatchDao dao = new LAddBatchDao(INSERT);
		dao.addBatch(data("id", "50", "name", "x", "qty", "0"));
		dao.addBatch(data("id", "1", "name", "dup", "qty", "0"));

		// A failing batch is rolled back too, so id 50 is not left behind.
		assertThrows(DevonException.class, dao::executeBatch);
		assertEquals(0, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_p25_row WHERE id = 50"));
	}

	/**
	 * J11: no lob-type is configured for "default", and its URL is no Oracle one: the CLOB writer
	 * cannot be chosen (ORACLE9 and WEBLOGIC writers need Oracle).
	 */
	@Test
	void lobWriterNeedsOracle() throws Exception {
		new LCommonDao().executeQuery("SELECT id FROM devon_p25_row WHERE id = ${id:INTEGER}", data("id", "1"));

		DevonException e = assertThrows(DevonException.class, () -> LLobFactory.createLob("default"));
		assertEquals("FRM_DAO_019", e.getCode());
	}
}
