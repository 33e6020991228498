/*
 * Loads a home that records every statement of the default datasource, and fills a 25-row table
 * whose names n01 to n25 sort in id order. The page tests ask for ten rows from a 1-based target
 * row. They check both the rows returned and the page and count SQL the recorder saw. The rest
 * call LPagingHelper directly for its order-by checks, hierarchical sort and SQL Server page SQL.
 */
package raltevan.persistent.autodao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LPagingData;
import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

import raltevan.persistent.LPersistentTestDb;
import raltevan.persistent.autodao.interceptor.LRecordingDaoInterceptor;
import raltevan.service.paging.LPagingHelper;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J22 LCommonDao.executeQueryForPage on MariaDB: the LIMIT/OFFSET page SQL and count of the URL's
 * dialect (seen through a recording auto-DAO interceptor), and the paging SQL checks (P1).
 */
class LPageQueryTest {

	private static final String LIST = "SELECT id, name FROM devon_p25_page ORDER BY id";

	@TempDir
	static Path dir;

	@BeforeAll
	static void home() throws Exception {
		String dbcp = "<dbcp-property-path>#home/config/dbcp-default.properties</dbcp-property-path>";
		LPersistentTestDb.useChangedHome(dir, dbcp,
				dbcp + "<interceptors><interceptor>" + LRecordingDaoInterceptor.class.getName() + "</interceptor></interceptors>");
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS devon_p25_page");
			stmt.execute("CREATE TABLE devon_p25_page (id INT PRIMARY KEY, name VARCHAR(20))");
			// Zero padding below 10 makes name order match id order, so n09 sorts before n10.
			for (int id = 1; id <= 25; id++)
				stmt.execute("INSERT INTO devon_p25_page VALUES (" + id + ", 'n" + (id < 10 ? "0" : "") + id + "')");
		}
	}

	@AfterAll
	static void shipped() {
		LConfigTestHome.useShipped();
	}

	@BeforeEach
	void clear() {
		// EVENTS is static and filled by every statement, so each test starts from an empty list.
		LRecordingDaoInterceptor.EVENTS.clear();
	}

	private static LData request(String targetRow, String orderBy) {
		LData data = new LData();
		data.set("devonTargetRow", targetRow);
		data.set("devonRowSize", "10");
		data.set("devonOrderBy", orderBy);
		return data;
	}

	/** the first page call after the configuration (re)loaded already knows the dialect */
	@Test
	void pageAndCountByTheUrlDialect() throws Exception {
		// Reloads the configuration, so the page call below is the first one after a load.
		LConfiguration.getInstance().refresh();
		// Target row 11 with names descending: n25 to n16 fill rows 1 to 10, so the page starts at
		// n15.
		LPagingData page = (LPagingData) new LCommonDao(LIST, request("11", "ORDER BY name DESC")).executeQueryForPage();

		assertEquals(25, page.getRows());
		assertEquals(10, page.getDataCount());
		assertEquals("n15", page.getLData(0).getString("name"));
		assertTrue(LRecordingDaoInterceptor.EVENTS.stream().anyMatch(e -> e.startsWith("pre:select count(1) from (")));
		// Ten rows a page starting at row 11 become limit 10 offset 10.
		assertTrue(LRecordingDaoInterceptor.EVENTS.stream().anyMatch(e -> e.startsWith("pre:") && e.endsWith(" limit 10 offset 10")));
	}

	/** a statement's own -count- part, its ${ORIGINAL_QUERY} standing for SQL holding a '$' */
	@Test
	void ownCountPartTakesTheQueryAsItIs() throws Exception {
		// The part after -count- replaces the generated count, and the '$1' in the pattern must
		// survive being put in place of ${ORIGINAL_QUERY}.
		LPagingData page = (LPagingData) new LCommonDao(
				"SELECT id, name FROM devon_p25_page WHERE name NOT LIKE '%$1' ORDER BY id -count- SELECT COUNT(*) FROM (${ORIGINAL_QUERY}) c",
				request("21", "")).executeQueryForPage();

		// No name ends in $1, so the count stays 25, and target row 21 leaves rows 21 to 25.
		assertEquals(25, page.getRows());
		assertEquals(5, page.getDataCount());
		assertEquals(21, page.getLData(0).getInt("id"));
	}

	@Test
	void orderByOfTheRequestIsChecked() {
		// Rejected are an order-by not starting with order by, one carrying a second statement
		// after a semicolon, and SQL that is only a comment.
		assertThrows(DevonException.class, () -> new LCommonDao(LIST, request("1", "name desc")).executeQueryForPage());
		assertThrows(DevonException.class, () -> new LCommonDao(LIST, request("1", "order by id; drop table x")).executeQueryForPage());
		assertThrows(DevonException.class, () -> LPagingHelper.checkValidSQL("-- x", LPageQueryTest.class));
	}

	/** a sorted hierarchical query keeps one 'order siblings by', the requested column first */
	@Test
	void sortsAHierarchicalQuery() {
		// The requested order goes first in the single order siblings by, and the query's own
		// column follows it.
		assertEquals("SELECT id FROM t CONNECT BY PRIOR id = pid\norder siblings by id desc, name", LPagingHelper
				.modifyQueryWithOrderBy("SELECT id FROM t CONNECT BY PRIOR id = pid ORDER SIBLINGS BY name", "order by id desc"));
	}

	/** without a count the SQL Server page keeps its row size */
	@Test
	void sqlServerPageWithoutCount() throws Exception {
		LData parameter = new LData();
		parameter.setString("ORIGINAL_QUERY", LIST);
		parameter.setInt("FIRST_ROW", 1);
		parameter.setInt("LAST_ROW", 10);
		parameter.setInt("ROW_SIZE", 10);

		// A sqlserver URL picks the top-based page SQL, and its top of 10 matches the 10-row page.
		String sql = LPagingHelper.getIndexQueryStatement("default", "jdbc:sqlserver://db", parameter);
		assertTrue(sql.contains("select top 10 * from("), sql);
	}
}
