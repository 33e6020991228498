package raltevan.persistent.paging.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfigTestHome;

import raltevan.front.paging.LPageConstants;
import raltevan.persistent.LPersistentTestDb;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J23 the old page DAOs on MariaDB: LMySqlPageDao (LIMIT) and the DB-neutral LCommonPageDao,
 * giving the PAGE_RESULT / PAGE_INDEX result of the page tags.
 */
class LPageDaoTest {

	private static final String SQL = "SELECT id, name FROM devon_p25_opage WHERE id >= ${minId} ORDER BY id";

	@BeforeAll
	static void table() throws Exception {
		LConfigTestHome.useShipped();
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS devon_p25_opage");
			stmt.execute("CREATE TABLE devon_p25_opage (id INT PRIMARY KEY, name VARCHAR(20))");
			for (int id = 1; id <= 25; id++)
				stmt.execute("INSERT INTO devon_p25_opage VALUES (" + id + ", 'n" + (id < 10 ? "0" : "") + id + "')");
		}
	}

	private static LData request(String targetRow, String orderBy) {
		LData data = new LData();
		data.set(LPageConstants.TARGET_ROW, targetRow);
		data.set(LPageConstants.NUMBER_OF_ROWS_OF_PAGE, "10");
		data.set(LPageConstants.DEVON_ORDER_BY, orderBy);
		data.set("minId", "3");
		return data;
	}

	@Test
	void mySqlPageDaoGivesOnePageAndItsIndex() throws Exception {
		LMySqlPageDao dao = new LMySqlPageDao(request("11", "ORDER BY name DESC"));
		dao.setBindEnabled(true);
		LMultiData result;
		try (Connection conn = LPersistentTestDb.connect()) {
			result = dao.execute(conn, SQL);
		}

		LMultiData rows = (LMultiData) result.get(LPageConstants.PAGE_RESULT, 0);
		LData index = (LData) result.get(LPageConstants.PAGE_INDEX, 0);
		assertEquals(23, index.getInt(LPageConstants.ROWS));
		assertEquals(10, rows.getDataCount());
		assertEquals("n15", rows.getString("name", 0));
	}

	/** a target row past the end gives the last page */
	@Test
	void targetRowPastTheEndGivesTheLastPage() throws Exception {
		LCommonPageDao dao = new LCommonPageDao(request("31", ""));
		dao.setBindEnabled(true);
		LMultiData result;
		try (Connection conn = LPersistentTestDb.connect()) {
			result = dao.execute(conn, SQL);
		}

		assertEquals(21, ((LData) result.get(LPageConstants.PAGE_INDEX, 0)).getInt(LPageConstants.TARGET_ROW));
		assertEquals(3, ((LMultiData) result.get(LPageConstants.PAGE_RESULT, 0)).getDataCount());
	}

	@Test
	void orderByOfTheRequestIsChecked() throws Exception {
		LMySqlPageDao dao = new LMySqlPageDao(request("1", "order by id; delete from devon_p25_opage"));
		dao.setBindEnabled(true);
		try (Connection conn = LPersistentTestDb.connect()) {
			assertThrows(LPageException.class, () -> dao.execute(conn, SQL));
		}
		assertEquals(25, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_p25_opage"));
	}
}
