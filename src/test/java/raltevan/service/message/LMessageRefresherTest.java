/*
 * Tests LMessageRefresher's two-phase reload of the file spec "default", in a copy of the shipped
 * home made fresh for each test. Tests rewrite the root message.properties. prepare loads the new
 * files without changing what LMessage serves, and confirm switches over to them. display looks up
 * one entry by a "locale:code" key. For the whole class the JVM default locale is US, which fixes
 * which file a lookup without an explicit locale reads from, and the previous default is restored
 * afterward.
 */
package raltevan.service.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two-phase reload of the file spec "default" in a copy of the shipped devon.home.
 */
class LMessageRefresherTest {

	/**
	 * The JVM default locale from before the class ran, put back by restoreJvm.
	 */
	private static Locale jvmLocale;

	@TempDir
	Path dir;

	@BeforeAll
	static void englishJvm() {
		jvmLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@AfterAll
	static void restoreJvm() {
		Locale.setDefault(jvmLocale);
	}

	@BeforeEach
	void copiedHome() throws Exception {
		LMessageTest.useCopiedHome(dir, "<charset>UTF-8</charset>", "<charset>UTF-8</charset>");
	}

	@AfterEach
	void shippedHome() throws Exception {
		LMessageTest.useShippedHome();
	}

	private void writeRootFile(String text) throws Exception {
		// Written as UTF-8 to match the charset the spec reads with.
		Files.write(dir.resolve("message/message.properties"), text.getBytes(StandardCharsets.UTF_8));
	}

	private String hello() {
		return LMessage.getInstance().getMessage("MSG_HELLO", new String[] { "devon" });
	}

	@Test
	void prepareConfirmDisplay() throws Exception {
		LMessageRefresher refresher = LMessageRefresher.getInstance();
		assertEquals("Hello, devon!", hello());
		writeRootFile("MSG_HELLO=Hi, @.\n");
		// message: MSG_HELLO; message_ko: MSG_HELLO, MSG_SAVED
		assertEquals(3, refresher.prepare("default", null));
		// After prepare alone, the old text is still served.
		assertEquals("Hello, devon!", hello());
		// confirm reports the same three entries that prepare loaded, and only now does the new
		// text show.
		assertEquals(3, refresher.confirm("default"));
		assertEquals("Hi, devon.", hello());
		// Keys are "locale:code". The value is the raw text, with its '@' placeholders unfilled.
		LMultiData shown = refresher.display("default", new Object[] { "ko:MSG_SAVED" });
		assertEquals("ko:MSG_SAVED", shown.getString("key", 0));
		assertEquals("@건을 @에 저장했습니다", shown.getString("value", 0));

		writeRootFile("MSG_HELLO=Hey, @.\n");
		// preload rereads the files directly, without the prepare and confirm steps.
		LMessage.getInstance().preload("default");
		assertEquals("Hey, devon.", hello());
	}

	/** a file with '_' in its name that is not a .properties file is passed over */
	@Test
	void otherFilesInTheMessageDirectoryAreSkipped() throws Exception {
		// The '_' in the name could look like a locale suffix. The file is skipped because it is
		// not a .properties file.
		Files.write(dir.resolve("message/read_me.txt"), "notes".getBytes(StandardCharsets.UTF_8));
		writeRootFile("MSG_HELLO=Hi, @.\n");
		LMessageRefresher.getInstance().prepare("default", null);
		LMessageRefresher.getInstance().confirm("default");
		assertEquals("Hi, devon.", hello());
	}

	/** a failed prepare, and a confirm or display out of turn, leave the messages as they were */
	@Test
	void stepsOutOfTurnFail() throws Exception {
		LMessageRefresher refresher = LMessageRefresher.getInstance();
		assertEquals("Hello, devon!", hello());
		writeRootFile("MSG_HELLO=Hi, @.\n");
		// the file source cannot load a single code
		assertThrows(DevonException.class, () -> refresher.prepare("default", new Object[] { "MSG_HELLO" }));
		// After the failed prepare nothing is staged, so confirm and display both fail too.
		assertThrows(DevonException.class, () -> refresher.confirm("default"));
		assertThrows(DevonException.class, () -> refresher.display("default", null));
		assertEquals("Hello, devon!", hello());
		// A later full prepare and confirm still work, so the failed steps left no state behind.
		refresher.prepare("default", null);
		refresher.confirm("default");
		assertEquals("Hi, devon.", hello());
	}
}
