/*
 * Tests the LMessage singleton against the shipped "default" message spec. It covers locale choice
 * through LLocale, fallback to the base file and to the code itself, filling of @ places, an
 * unknown spec, and reloading after a file changes. The JVM default locale is pinned to US for the
 * class and restored afterwards, because a locale with no file of its own falls back to the JVM
 * locale's file. After each test the thread data is cleared and the shipped home is reloaded with
 * refresh(), so a locale or copied home set by one test does not reach the next.
 * LMessageSourceTest reuses useCopiedHome and useShippedHome.
 */
package raltevan.service.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.config.LConfigTestHome;
import devon.core.exception.LRuntimeException;
import devon.core.util.locale.LLocale;
import devon.core.util.trace.LDataGlobalThreadLocal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raltevan.persistent.LPersistentTestDb;

/**
 * Messages of the file spec "default" (the shipped message/message[_ko].properties, UTF-8).
 */
class LMessageTest {

	/**
	 * Holds the default locale saved in englishJvm so that restoreJvm can put it back.
	 */
	private static Locale jvmLocale;

	@BeforeAll
	static void englishJvm() {
		// the locale files are looked up for the JVM locale when the asked one has none
		jvmLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@AfterAll
	static void restoreJvm() {
		Locale.setDefault(jvmLocale);
	}

	@AfterEach
	void shippedHome() throws Exception {
		// Tests on this thread set a locale with LLocale.setLocale; clearing the thread's global
		// data keeps that locale from reaching the next test.
		LDataGlobalThreadLocal.clear();
		useShippedHome();
	}

	/**
	 * Copies the shipped devon.home into dir, replaces from with to in its devon.xml, loads it and
	 * drops the message sources made so far.
	 */
	static void useCopiedHome(Path dir, String from, String to) throws Exception {
		LPersistentTestDb.useChangedHome(dir, from, to);
		// The home is loaded first, so the sources rebuilt after refresh read the new
		// configuration.
		LMessage.getInstance().refresh();
	}

	static void useShippedHome() throws Exception {
		LConfigTestHome.useShipped();
		LMessage.getInstance().refresh();
	}

	@Test
	void fileMessageByLocaleWithArguments() {
		assertEquals("Hello, devon!", LMessage.getInstance().getMessage("MSG_HELLO", new String[] { "devon" }));
		LLocale.setLocale("ko_KR");
		// Naming the spec "default" in the three-argument form gives the same lookup as the
		// two-argument form, here with the Korean file.
		assertEquals("안녕하세요, 홍길동님!", LMessage.getInstance().getMessage("default", "MSG_HELLO", new String[] { "홍길동" }));
	}

	@Test
	void missingCodeOrLocaleFallsBack() {
		LLocale.setLocale("ko_KR");
		assertEquals("NO_SUCH_CODE", LMessage.getInstance().getMessage("NO_SUCH_CODE"));
		// only in message.properties; "\\@" there is a literal @
		assertEquals("Write to devon@example.com", LMessage.getInstance().getMessage("MSG_CONTACT"));
		LLocale.setLocale("fr_FR");
		// fr_FR has no file of its own, so the US JVM locale set in englishJvm leads to the base
		// English text.
		assertEquals("Hello, devon!", LMessage.getInstance().getMessage("MSG_HELLO", new String[] { "devon" }));
	}

	@Test
	void argumentsFillThePlacesInOrder() {
		LMessage message = LMessage.getInstance();
		assertEquals("3 rows saved in orders", message.getMessage("MSG_SAVED", new String[] { "3", "orders" }));
		// With one argument for two places, the second @ is left as it stands.
		assertEquals("3 rows saved in @", message.getMessage("MSG_SAVED", new String[] { "3" }));
		// A null argument fills its place with nothing, and the surplus third argument is ignored.
		assertEquals(" rows saved in x", message.getMessage("MSG_SAVED", new String[] { null, "x", "surplus" }));
		// With no arguments at all, the place keeps its @.
		assertEquals("Hello, @!", message.getMessage("MSG_HELLO"));
	}

	@Test
	void unknownSpecGivesTheCodeAndFilesHaveNoAttributes() throws Exception {
		// An unknown spec yields the code itself rather than an error.
		assertEquals("MSG_HELLO", LMessage.getInstance().getMessage("nospec", "MSG_HELLO"));
		// Messages read from files have no attributes, so asking for one throws instead of
		// returning null.
		assertThrows(LRuntimeException.class, () -> LMessage.getInstance().getAttribute("MSG_HELLO", "severity"));
	}

	@Test
	void refreshReadsTheChangedFile(@TempDir Path dir) throws Exception {
		// Replacing the charset element with itself copies the home unchanged, which gives this
		// test a message folder it may overwrite.
		useCopiedHome(dir, "<charset>UTF-8</charset>", "<charset>UTF-8</charset>");
		assertEquals("Hello, devon!", LMessage.getInstance().getMessage("MSG_HELLO", new String[] { "devon" }));
		// This overwrites the base file; the old text stays in use until the refresh on the next
		// line.
		Files.write(dir.resolve("message/message.properties"), "MSG_HELLO=Hi, @.\n".getBytes(StandardCharsets.UTF_8));
		// Only the spec "default" is reloaded, and the next assertion shows that it picks up the
		// new text.
		LMessage.getInstance().refresh("default");
		assertEquals("Hi, devon.", LMessage.getInstance().getMessage("MSG_HELLO", new String[] { "devon" }));
	}
}
