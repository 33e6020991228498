/*
 * Runs ID generation against the local MariaDB behind data source "default". The test home uses
 * the shipped configuration with one extra formatter and three extra policies spliced into its
 * id-generator element. setUp creates the sequence, the IDGENERATOR table and its 'module' row
 * before LIDGeneratorManager first loads. tearDown switches back to the shipped home. The
 * table-policy checks compare generated ids with the table's own SEQUENCE column, read through
 * tableSequence.
 */
package raltevan.service.idgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ID generation on the MariaDB of the shipped data source "default" (localhost:3306, db devon):
 * the shipped policies plus a few more added to a copy of the shipped configuration.
 */
class LIDGeneratorManagerTest {

	/**
	 * The permitMysqlScheme option lets the MariaDB driver accept a jdbc:mysql URL.
	 */
	static final String URL = "jdbc:mysql://localhost:3306/devon?permitMysqlScheme";

	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		// IF NOT EXISTS and INSERT IGNORE let setup run again on a database kept from earlier
		// runs. The 'module' row is seeded with 0 only the first time, so the tests read its
		// current value instead of assuming 0.
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement()) {
			st.execute("CREATE SEQUENCE IF NOT EXISTS devon_id_seq");
			st.execute("CREATE TABLE IF NOT EXISTS IDGENERATOR (ID_KEY VARCHAR(50) PRIMARY KEY, SEQUENCE BIGINT NOT NULL)");
			st.execute("INSERT IGNORE INTO IDGENERATOR VALUES ('module', 0)");
		}
		Path config = LConfigTestHome.SHIPPED.resolve("config");
		String home = LConfigTestHome.SHIPPED.toString();
		// Fills the #home placeholder in the user configuration with the shipped home's path.
		String user = new String(Files.readAllBytes(config.resolve("devon.xml")), "UTF-8").replace("#home", home);
		// This text replaces the closing tag, so it lands inside the shipped id-generator block.
		// The "order" formatter writes ORD, then '-', then an 8-digit sequence, so an id such as
		// ORD-00000042 is 4 + 8 = 12 characters long.
		String extra = "<formatter name=\"order\"><class>raltevan.service.idgenerator.formatter.LDefaultIDGeneratorFormatter</class>"
				+ "<prefix>ORD</prefix><seperator>-</seperator><sequence-size>8</sequence-size></formatter>"
				// a policy that fails to load (no query) must not keep the next ones from loading
				+ "<policy name=\"broken\"><class>raltevan.service.idgenerator.policy.LDBSequencePolicy</class></policy>"
				+ "<policy name=\"order\"><class>raltevan.service.idgenerator.policy.LDBSequencePolicy</class>"
				+ "<query>SELECT NEXTVAL(devon_id_seq)</query><formatter-ref>order</formatter-ref></policy>"
				+ "<policy name=\"noretry\"><class>raltevan.service.idgenerator.policy.LTableIDPolicy</class>"
				+ "<key-column>ID_KEY</key-column><retry-count>0</retry-count></policy>"
				+ "</id-generator>";
		// Makes the temporary directory the config home. It holds the shipped default
		// configuration and the edited user configuration.
		LConfigTestHome.use(dir, new String(Files.readAllBytes(config.resolve("devon-default.xml")), "UTF-8"),
				user.replace("</id-generator>", extra));
	}

	@AfterAll
	static void tearDown() {
		LConfigTestHome.useShipped();
	}

	/**
	 * Opens a fresh connection for each read, so the value is whatever the policy committed.
	 * rs.next is not checked because setUp guarantees the row exists.
	 */
	static long tableSequence() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT SEQUENCE FROM IDGENERATOR WHERE ID_KEY = 'module'")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** J14: the sequence policy and the table policy, each through its formatter */
	@Test
	void generatesFormattedIdsFromSequenceAndTable() throws Exception {
		LIDGeneratorManager manager = LIDGeneratorManager.getInstance();
		// Ids from the default policy are 5 characters long and consecutive. For example, 00041 is
		// followed by 00042.
		String first = manager.generateNextId();
		assertEquals(5, first.length());
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(manager.generateNextId()));

		String order = manager.generateNextId("order");
		assertEquals("ORD-", order.substring(0, 4));
		assertEquals(12, order.length());

		long before = tableSequence();
		// The table policy adds one to SEQUENCE and zero-pads the result to five digits. If before
		// is 7, the id is "00008" and the column then holds 8.
		assertEquals(String.format("%05d", before + 1), manager.generateNextId("table"));
		assertEquals(before + 1, tableSequence());
	}

	@Test
	void unreservedIdAndUnknownPolicyAreErrors() throws Exception {
		LIDGeneratorManager manager = LIDGeneratorManager.getInstance();
		long before = tableSequence();
		// The noretry policy is set to zero retries. It fails with FRM_IDG_002 and leaves SEQUENCE
		// where it was.
		DevonException noRetry = assertThrows(DevonException.class, () -> manager.generateNextId("noretry"));
		assertEquals("FRM_IDG_002", noRetry.getCode());
		assertEquals(before, tableSequence());

		assertEquals("FRM_IDG_009", assertThrows(DevonException.class, () -> manager.generateNextId("none")).getCode());
		// The broken policy, which has no query, never loaded, so asking for it fails like an
		// unknown name, with FRM_IDG_009. The order test shows that the policies after it still
		// loaded.
		assertEquals("FRM_IDG_009", assertThrows(DevonException.class, () -> manager.generateNextId("broken")).getCode());
	}
}
