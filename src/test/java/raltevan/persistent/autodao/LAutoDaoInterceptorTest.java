/*
 * Loads a home whose first datasource gets two recording interceptors and whose jdbc-pool
 * datasource gets one that fails. It then checks the events they leave in the static
 * LRecordingDaoInterceptor.EVENTS list. That list is shared by every test, so clear empties it
 * before each one, and the shipped home is loaded again after the class.
 */
package raltevan.persistent.autodao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.persistent.LPersistentTestDb;
import raltevan.persistent.autodao.interceptor.LRecordingDaoInterceptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J12 per-datasource auto-DAO interceptors of devon.xml (datasource/interceptors/interceptor),
 * called around each statement on the statement's connection.
 */
class LAutoDaoInterceptorTest {

	/**
	 * Nested interceptor classes are written by their binary names, RECORDER followed by "$Second"
	 * or "$Failing".
	 */
	private static final String RECORDER = LRecordingDaoInterceptor.class.getName();

	@TempDir
	static Path dir;

	@BeforeAll
	static void home() throws Exception {
		String dbcp = "<dbcp-property-path>#home/config/dbcp-default.properties</dbcp-property-path>";
		// The interceptors are inserted right after the dbcp-property-path element, so they belong
		// to the datasource that element sits in.
		LPersistentTestDb.useChangedHome(dir, dbcp, dbcp + "<interceptors><interceptor>" + RECORDER
				+ "</interceptor><interceptor>" + RECORDER + "$Second</interceptor></interceptors>");
		Path devonXml = dir.resolve("config/devon.xml");
		String pool = "<jdbc-pool>devon</jdbc-pool>";
		// useChangedHome has already written devon.xml into dir, so this second edit reads it back
		// and loads the home again with both interceptor lists.
		String xml = Files.readString(devonXml).replace(pool,
				pool + "<interceptors><interceptor>" + RECORDER + "$Failing</interceptor></interceptors>");
		LConfigTestHome.use(dir, Files.readString(dir.resolve("config/devon-default.xml")), xml);

		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS devon_p25_icpt");
			stmt.execute("CREATE TABLE devon_p25_icpt (id INT PRIMARY KEY, qty INT)");
			stmt.execute("INSERT INTO devon_p25_icpt VALUES (1, 1)");
		}
	}

	@AfterAll
	static void shipped() {
		LConfigTestHome.useShipped();
	}

	@BeforeEach
	void clear() {
		LRecordingDaoInterceptor.EVENTS.clear();
	}

	/** pre in the configured order before the statement, post in reverse order after it */
	@Test
	void interceptorsRunAroundEachStatementOnItsConnection() throws Exception {
		// The SQL the interceptors are handed, with ${id} turned into a placeholder.
		String sql = "SELECT @devon_p25_user AS who FROM devon_p25_icpt WHERE id = ?";
		LData id = new LData();
		id.set("id", "1");
		LData row = new LCommonDao().executeQueryForSingle("SELECT @devon_p25_user AS who FROM devon_p25_icpt WHERE id = ${id}", id);

		// The session variable is read by the statement itself, so "kim" shows that an
		// interceptor's pre step ran on this statement's own connection.
		assertEquals("kim", row.getString("who"));
		// The events nest: the first interceptor's pre and post wrap the second's.
		assertEquals(Arrays.asList("pre:" + sql, "second-pre", "second-post", "post:" + sql), LRecordingDaoInterceptor.EVENTS);
	}

	@Test
	void interceptorsCanBeSwitchedOffPerDao() throws Exception {
		LCommonDao dao = new LCommonDao("UPDATE devon_p25_icpt SET qty = 2 WHERE id = 1", null);
		dao.setAutoDaoInterceptorEnabled(false);
		dao.executeUpdate();

		assertEquals(0, LRecordingDaoInterceptor.EVENTS.size());
	}

	/** a failing preProcess stops the statement, and no postProcess runs */
	@Test
	void failingPreProcessStopsTheStatement() throws Exception {
		DevonException e = assertThrows(DevonException.class,
				() -> new LCommonDao().executeUpdate("UPDATE devon_p25_icpt SET qty = 9 WHERE id = 1", null, "jdbc"));

		assertEquals("refused", e.getMessage());
		assertEquals(0, LRecordingDaoInterceptor.EVENTS.size());
		// The row still has qty 1, so the update never reached the database.
		assertEquals(0, LPersistentTestDb.count("SELECT COUNT(*) FROM devon_p25_icpt WHERE qty = 9"));
	}
}
