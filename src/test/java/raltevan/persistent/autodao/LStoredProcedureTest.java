/*
 * Creates one MariaDB table of three rows and three procedures once, then calls each procedure
 * through LCommonDao using ${name:TYPE} placeholders. OUTPARAM and INOUTPARAM placeholders come
 * back in the result LData under their own names. A single result set is stored under
 * STORED_PROCEDURE_SINGLE_RESULTSET, and several result sets under
 * STORED_PROCEDURE_MULTIPLE_RESULTSETS. Every test shares the table, and only the raise test
 * changes it, so that test measures the sum before the call instead of assuming fixed quantities.
 */
package raltevan.persistent.autodao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.persistent.LPersistentTestDb;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J7 stored procedures on MariaDB (STANDARD procedure type, chosen by the URL): IN, OUT and INOUT
 * parameters with a result set, an update count, and several results.
 */
class LStoredProcedureTest {

	/**
	 * Drops and recreates the table and procedures on every run, so each run starts from the same
	 * rows, with qty 5, 25 and 40.
	 */
	@BeforeAll
	static void procedures() throws Exception {
		LConfigTestHome.useShipped();
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS devon_p25_proc_item");
			stmt.execute("CREATE TABLE devon_p25_proc_item (id INT PRIMARY KEY, name VARCHAR(20), qty INT)");
			stmt.execute("INSERT INTO devon_p25_proc_item VALUES (1, 'apple', 5), (2, 'banana', 25), (3, 'cherry', 40)");
			stmt.execute("DROP PROCEDURE IF EXISTS devon_p25_find");
			// Counts the rows with qty >= p_min into p_cnt, appends '!' to p_tag, and then returns
			// those same rows, ordered by id, as one result set.
			stmt.execute("CREATE PROCEDURE devon_p25_find(IN p_min INT, OUT p_cnt INT, INOUT p_tag VARCHAR(20))\n"
					+ "BEGIN\n"
					+ " SELECT COUNT(*) INTO p_cnt FROM devon_p25_proc_item WHERE qty >= p_min;\n"
					+ " SET p_tag = CONCAT(p_tag, '!');\n"
					+ " SELECT id, name FROM devon_p25_proc_item WHERE qty >= p_min ORDER BY id;\n"
					+ "END");
			stmt.execute("DROP PROCEDURE IF EXISTS devon_p25_raise");
			// Adds p_by to the two rows with id > 1 and writes the sum over all three rows to
			// p_total, so the total grows by 2 * p_by.
			stmt.execute("CREATE PROCEDURE devon_p25_raise(IN p_by INT, OUT p_total INT)\n"
					+ "BEGIN\n"
					+ " UPDATE devon_p25_proc_item SET qty = qty + p_by WHERE id > 1;\n"
					+ " SELECT SUM(qty) INTO p_total FROM devon_p25_proc_item;\n"
					+ "END");
			stmt.execute("DROP PROCEDURE IF EXISTS devon_p25_two");
			// Returns two result sets: the one row with id 1, then rows 2 and 3.
			stmt.execute("CREATE PROCEDURE devon_p25_two()\n"
					+ "BEGIN\n"
					+ " SELECT name FROM devon_p25_proc_item WHERE id = 1;\n"
					+ " SELECT name FROM devon_p25_proc_item WHERE id > 1 ORDER BY id;\n"
					+ "END");
		}
	}

	/**
	 * Takes alternating key and value arguments. The count must be even and every key a String,
	 * otherwise the index or the cast fails.
	 */
	private static LData data(Object... pairs) {
		LData data = new LData();
		for (int i = 0; i < pairs.length; i += 2)
			data.set((String) pairs[i], pairs[i + 1]);
		return data;
	}

	@Test
	void inOutAndInoutParametersWithResultSet() throws Exception {
		// min arrives as the text "20" and is bound as INTEGER. Only banana (25) and cherry (40)
		// reach 20.
		LData result = new LCommonDao().executeQueryProcedure(
				"CALL devon_p25_find(${min:INTEGER}, ${cnt:INTEGER:OUTPARAM}, ${tag:VARCHAR:INOUTPARAM})",
				data("min", "20", "tag", "hi"));

		// The OUT value is the count of those two rows, and the INOUT value "hi" comes back with
		// the '!' the procedure appended.
		assertEquals(2, result.getInt("cnt"));
		assertEquals("hi!", result.getString("tag"));
		LMultiData rows = (LMultiData) result.get("STORED_PROCEDURE_SINGLE_RESULTSET");
		assertEquals(2, rows.getDataCount());
		// Index 1 is the second row in id order, which is cherry (id 3).
		assertEquals("cherry", rows.getLData(1).getString("name"));
	}

	/** executeUpdateProcedure commits the procedure's update and gives its OUT value */
	@Test
	void updateProcedureCommitsAndGivesOutValue() throws Exception {
		// Reads the current sum so the check holds whatever earlier runs or test order did to qty.
		int before = LPersistentTestDb.count("SELECT SUM(qty) FROM devon_p25_proc_item");
		LData result = new LCommonDao().executeUpdateProcedure("CALL devon_p25_raise(${by:INTEGER}, ${total:INTEGER:OUTPARAM})",
				data("by", "1"));

		// by = 1 raises two rows, so a fresh table goes from 70 to 72. The second check reads
		// through a separate connection, which shows that the update was committed.
		assertEquals(before + 2, result.getInt("total"));
		assertEquals(before + 2, LPersistentTestDb.count("SELECT SUM(qty) FROM devon_p25_proc_item"));
	}

	@Test
	void executeProcedureCollectsEveryResultSet() throws Exception {
		LData result = new LCommonDao().executeProcedure("CALL devon_p25_two()", new LData());

		// One list entry per SELECT, in execution order. The first holds apple, the second holds
		// banana and cherry.
		List<?> sets = (List<?>) result.get("STORED_PROCEDURE_MULTIPLE_RESULTSETS");
		assertEquals(2, sets.size());
		assertEquals("apple", ((LMultiData) sets.get(0)).getLData(0).getString("name"));
		assertEquals(2, ((LMultiData) sets.get(1)).getDataCount());
	}

	/** a failing call is translated into a DevonException (and rolled back) */
	@Test
	void unknownProcedureFails() {
		assertThrows(DevonException.class,
				() -> new LCommonDao().executeUpdateProcedure("CALL devon_p25_missing(${a:INTEGER})", data("a", "1")));
	}
}
