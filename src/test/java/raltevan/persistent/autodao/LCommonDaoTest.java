/*
 * Runs LCommonDao against the three sample rows, using raw SQL and the repository ids of the
 * shipped query/dynamic/sample.xml. The dynamic query factory stays attached for the whole class.
 * Each test starts from the shipped home and freshly recreated tables. After each test the result
 * box is cleared and the shipped home reloaded, so neither a cached result nor the PLAIN home
 * leaks into the next test.
 */
package raltevan.persistent.autodao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.persistent.LPersistentTestDb;
import raltevan.persistent.autodao.resultbox.LResultBox;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J3 LCommonDao against MariaDB (shipped devon.xml, query/dynamic/sample.xml), J14 the result
 * conversion, J13 the per-request result cache, J15 preview, J4 a PLAIN id.
 */
class LCommonDaoTest {

	/**
	 * A fresh directory per test, used only where a changed home is written.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void attach() {
		LConfigTestHome.useShipped();
		LPersistentTestDb.attachQueryFactory();
	}

	@AfterAll
	static void detach() {
		LPersistentTestDb.detachQueryFactory();
	}

	@BeforeEach
	void tables() throws Exception {
		LConfigTestHome.useShipped();
		LPersistentTestDb.resetSampleTables();
	}

	@AfterEach
	void restore() {
		LResultBox.remove();
		LConfigTestHome.useShipped();
	}

	/**
	 * Reads alternating key and value arguments; each key must be a String, and an odd count fails
	 * on the missing value.
	 */
	private static LData data(Object... pairs) {
		LData data = new LData();
		for (int i = 0; i < pairs.length; i += 2)
			data.set((String) pairs[i], pairs[i + 1]);
		return data;
	}

	/** raw SQL and a repository id, with ${key}, ${key:TYPE} and ${key:TYPE:IN} binds */
	@Test
	void selectsByRawSqlAndByRepositoryId() throws Exception {
		// name = apple OR qty > 20 matches apple and banana (qty 25); ORDER BY id puts banana
		// second, at index 1.
		LMultiData rows = new LCommonDao("SELECT id, name FROM devon_sample_item WHERE name = ${name} OR qty > ${qty:INTEGER} ORDER BY id",
				data("name", "apple", "qty", "20")).executeQuery();
		assertEquals(2, rows.getDataCount());
		assertEquals("banana", rows.getLData(1).getString("name"));

		// The two rows kept for minQty 6 come back with banana, qty 25, first when sorting by qty.
		rows = new LCommonDao("sample/list", data("minQty", "6", "sort", "qty")).executeQuery();
		assertEquals(2, rows.getDataCount());
		assertEquals("banana", rows.getLData(0).getString("name"));
		assertEquals(25, rows.getLData(0).getInt("qty"));

		// A list bound to an IN marker expands to one value per element: ids 1 and 3 give apple,
		// then cherry.
		rows = new LCommonDao("sample/findByIds", data("ids", new ArrayList<>(Arrays.asList("1", "3")))).executeQuery();
		assertEquals("cherry", rows.getLData(1).getString("name"));

		rows = new LCommonDao("sample/findByNames", data("names", new ArrayList<>(Arrays.asList("banana", "cherry")))).executeQuery();
		assertEquals(2, rows.getDataCount());
		// An empty IN list yields no rows instead of an SQL error, both for a repository id and
		// for raw ${names:IN}.
		assertEquals(0, new LCommonDao("sample/findByIds", data("ids", new ArrayList<>())).executeQuery().getDataCount());
		assertEquals(0, new LCommonDao("SELECT id FROM devon_sample_item WHERE name IN (${names:IN})", data("names", new ArrayList<>())).executeQuery().getDataCount());

		assertEquals("apple", new LCommonDao("sample/get", data("id", "1")).executeQueryForSingle().getString("name"));
	}

	@Test
	void onlySingleNeedsExactlyOneRow() throws Exception {
		assertEquals("banana", new LCommonDao("sample/get", data("id", "2")).executeQueryOnlySingle().getString("name"));
		// Zero rows raise LNotFoundException, and more than one raise LTooManyRowException.
		assertThrows(LNotFoundException.class, () -> new LCommonDao("sample/get", data("id", "9")).executeQueryOnlySingle());
		assertThrows(LTooManyRowException.class, () -> new LCommonDao("sample/list", data()).executeQueryOnlySingle());
	}

	@Test
	void updatesCommitAndJobTypePicksTheStatement() throws Exception {
		assertEquals(1, new LCommonDao("sample/insert", data("id", "4", "name", "date", "qty", "7", "price", "2.50")).executeUpdate());
		assertEquals(1, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_sample_item WHERE id = 4 AND price = 2.50"));

		LCommonDao dao = new LCommonDao();
		dao.setInsertQuery("sample/insert");
		dao.setUpdateQuery("sample/update");
		dao.setDeleteQuery("sample/delete");
		// The CUD filter key chooses among the insert, update and delete statements set above:
		// first the update, then the delete of the inserted id 4.
		dao.executeUpdateWithJobType(data(LDaoConstants.DEVON_CUD_FILTER_KEY, LDaoConstants.DEVON_UPDATE_KEY, "id", "4", "qty", "70"));
		assertEquals(1, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_sample_item WHERE id = 4 AND qty = 70"));
		dao.executeUpdateWithJobType(data(LDaoConstants.DEVON_CUD_FILTER_KEY, LDaoConstants.DEVON_DELETE_KEY, "id", "4"));
		assertEquals(0, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_sample_item WHERE id = 4"));
	}

	/** J14: rows through a converter, and the names of the default naming */
	@Test
	void queryForObjectHandsTheResultSetToTheConverter() throws Exception {
		// The converter is handed the raw ResultSet and builds the result itself; here it joins
		// the names in id order.
		String names = new LCommonDao().executeQueryForObject("SELECT name FROM devon_sample_item ORDER BY id", data(),
				(rs, metadata, statement, limitCount, isDataCut) -> {
					StringBuilder text = new StringBuilder();
					try {
						while (rs.next())
							text.append(rs.getString(1)).append(' ');
					} catch (java.sql.SQLException e) {
						throw new DevonException(e.toString());
					}
					return text.toString().trim();
				});
		assertEquals("apple banana cherry", names);

		// Aliases become the row keys as written (itemId), and the price reads back exactly as
		// 3.75.
		LData row = new LCommonDao("SELECT id AS itemId, price FROM devon_sample_item WHERE id = 3", null).executeQueryForSingle();
		assertEquals(3, row.getInt("itemId"));
		assertEquals(new java.math.BigDecimal("3.75"), row.getBigDecimal("price"));
	}

	/** limit-count 2, data-cut false: two rows pass, a third fails */
	@Test
	void rowLimitFailsOnlyWhenMoreRowsExist() throws Exception {
		// maxQty 10 returns two rows, within the limit of two; maxQty 100 matches more, which
		// fails with FRM_DAO_027 instead of cutting the result.
		assertEquals(2, new LCommonDao("sample/upToQty", data("maxQty", "10")).executeQuery().getDataCount());
		DevonException e = assertThrows(DevonException.class, () -> new LCommonDao("sample/upToQty", data("maxQty", "100")).executeQuery());
		assertEquals("FRM_DAO_027", e.getCode());
	}

	/** J13: the same statement with equal parameters is read once per request */
	@Test
	void resultBoxReusesTheResultWithinTheRequest() throws Exception {
		LResultBox.setStatementId("sample/get");
		assertEquals(10, new LCommonDao("sample/get", data("id", "1")).executeQueryForSingle().getInt("qty"));
		try (java.sql.Connection conn = LPersistentTestDb.connect()) {
			// This update goes around the DAO, so the next read of id 1 still gets the cached 10,
			// while id 2, with different parameters, is read from the database.
			conn.createStatement().executeUpdate("UPDATE devon_sample_item SET qty = 11 WHERE id = 1");
		}
		assertEquals(10, new LCommonDao("sample/get", data("id", "1")).executeQueryForSingle().getInt("qty"));
		assertEquals(25, new LCommonDao("sample/get", data("id", "2")).executeQueryForSingle().getInt("qty"));

		LResultBox.remove();
		// Once the box is removed, the read reaches the database and sees 11.
		assertEquals(11, new LCommonDao("sample/get", data("id", "1")).executeQueryForSingle().getInt("qty"));
	}

	@Test
	void previewShowsTheStatementWithItsValues() throws Exception {
		// The preview inlines the bound values as SQL literals, such as name = 'apple'.
		String preview = new LCommonDao("sample/list", data("name", "apple")).getPreviewQuery();

		assertTrue(preview.replaceAll("\\s+", " ").endsWith("FROM devon_sample_item WHERE name = 'apple' ORDER BY id"), preview);
	}

	@Test
	void plainRepositoryIdRuns() throws Exception {
		// Switches the home to PLAIN, so the repository id is resolved as a plain query.
		LPersistentTestDb.useChangedHome(dir, "<query-type>DYNAMIC</query-type>", "<query-type>PLAIN</query-type>");

		LMultiData rows = new LCommonDao("sample/findAll", data("minQty", "10")).executeQuery();
		assertEquals(2, rows.getDataCount());
	}

	/** unknown id, bind type mismatch, unknown type, SQL error */
	@Test
	void errorsAreReported() throws Exception {
		// An unknown id gives FRM_QRY_015 and an unknown bind type FRM_DAO_005; "one" fails the
		// integer bind, and inserting the existing id 1 fails in the database.
		DevonException e = assertThrows(DevonException.class, () -> new LCommonDao("sample/nothing", data()).executeQuery());
		assertEquals("FRM_QRY_015", e.getCode());
		assertThrows(DevonException.class, () -> new LCommonDao("sample/get", data("id", "one")).executeQuery());
		e = assertThrows(DevonException.class, () -> new LCommonDao("SELECT * FROM devon_sample_item WHERE id = ${id:NOSUCH}", data("id", "1")).executeQuery());
		assertEquals("FRM_DAO_005", e.getCode());
		assertThrows(DevonException.class, () -> new LCommonDao("sample/insert", data("id", "1", "name", "dup", "qty", "1", "price", "1")).executeUpdate());
	}
}
