/*
 * Tests the database message spec "db" on the tests' MariaDB. Before each test, the shipped
 * message.sql is run again and LMessage is refreshed, so every test starts from the shipped rows.
 * Lookups fall back from the full locale to the language and then to the row without a locale.
 * Refreshing one spec rereads edited rows and attributes. After each test, thread-local data is
 * cleared and the shipped home restored.
 */
package raltevan.service.message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import devon.core.config.LConfigTestHome;
import devon.core.util.locale.LLocale;
import devon.core.util.trace.LDataGlobalThreadLocal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raltevan.persistent.LPersistentTestDb;

/**
 * Messages of the DB spec "db": the table of the shipped sql/message.sql on the tests' MariaDB.
 */
class LMessageDBTest {

	@BeforeEach
	void messageTable() throws Exception {
		// The script is split on newlines. Lines starting with "--" are dropped, and the others
		// collect until one ends with ';'.
		String script = Files.readString(LConfigTestHome.SHIPPED.resolve("sql/message.sql"), StandardCharsets.UTF_8);
		StringBuilder sql = new StringBuilder();
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			for (String line : script.split("\n")) {
				if (line.startsWith("--"))
					continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					// The text up to the last ';' is executed as one statement, so a statement
					// spread over several lines runs whole. For example, "INSERT ...\nVALUES
					// (...);" runs without its terminator.
					stmt.execute(sql.substring(0, sql.lastIndexOf(";")));
					sql.setLength(0);
				}
			}
		}
		// Refreshing after the reset keeps LMessage from serving rows an earlier test changed.
		LMessage.getInstance().refresh();
	}

	@AfterEach
	void shippedHome() throws Exception {
		// Clears the data this thread gathered, so nothing set here carries into the next test on
		// the same thread.
		LDataGlobalThreadLocal.clear();
		LMessageTest.useShippedHome();
	}

	/** full locale, then language, then the row without locale */
	@Test
	void dbMessageByLocaleWithFallback() throws Exception {
		LMessage message = LMessage.getInstance();
		String[] args = { "devon" };
		LLocale.setLocale("ko_KR");
		// Each '@' is filled from args in order. An unknown code comes back as the code itself.
		assertEquals("반갑습니다, devon님!", message.getMessage("db", "MSG_HELLO", args));
		assertEquals("devon 저장에 실패했습니다", message.getMessage("db", "MSG_FAILED", args));
		assertEquals("ERROR", message.getAttribute("db", "MSG_FAILED", "severity"));
		assertEquals("NO_SUCH_CODE", message.getMessage("db", "NO_SUCH_CODE"));
		LLocale.setLocale("ko");
		assertEquals("안녕하세요, devon님!", message.getMessage("db", "MSG_HELLO", args));
		// There is no fr_FR or fr row, so the lookup falls through to the row without a locale.
		LLocale.setLocale("fr_FR");
		assertEquals("Hello, devon!", message.getMessage("db", "MSG_HELLO", args));
	}

	@Test
	void refreshReadsChangedMessagesAndAttributes(@TempDir Path dir) throws Exception {
		// Uses a copied home in which preload is switched from true to false.
		LMessageTest.useCopiedHome(dir, "<preload>true</preload>", "<preload>false</preload>");
		LLocale.setLocale("fr_FR");
		LMessage message = LMessage.getInstance();
		assertEquals("Hello, devon!", message.getMessage("db", "MSG_HELLO", new String[] { "devon" }));
		assertEquals("INFO", message.getAttribute("db", "MSG_HELLO", "severity"));
		try (Connection conn = LPersistentTestDb.connect(); Statement stmt = conn.createStatement()) {
			// Edits the row without a locale directly in the database. Only the spec refresh below
			// makes LMessage see it.
			stmt.execute("UPDATE devon_message SET message = 'Hi, @.', severity = 'WARN' WHERE code = 'MSG_HELLO' AND locale IS NULL");
		}
		// Refreshes only "db". The new text and the new severity attribute are both read.
		message.refresh("db");
		assertEquals("Hi, devon.", message.getMessage("db", "MSG_HELLO", new String[] { "devon" }));
		assertEquals("WARN", message.getAttribute("db", "MSG_HELLO", "severity"));
	}
}
