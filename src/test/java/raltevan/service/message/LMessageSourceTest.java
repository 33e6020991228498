/*
 * Checks LMessageSource, which formats messages taken from the LMessageIF implementation named by
 * the resource-type element of the loaded configuration. The first test loads a copied home that
 * names the nested MapMessages, so parameter counting and the escaped @ are tested against two
 * fixed texts. The second uses the shipped message files for the Korean and English locales and
 * for the "requisite" module. The @AfterEach hook reloads the shipped home so that later tests get
 * the shipped resource type back.
 */
package raltevan.service.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older message API on the LMessageIF named by /devon/framework/message/resource-type
 * (shipped: LMessageFileSource; MapMessages stands in for the parameter checks).
 */
class LMessageSourceTest {

	/** two messages; an unknown key is answered with the key itself, as LMessageSource expects */
	public static class MapMessages implements LMessageIF {
		/**
		 * The "@" in the first text is its one parameter place. The Java literal "\\@" stores a
		 * backslash before the @, and the "mail" assertion expects it to come out as a plain @.
		 */
		private final Map<String, String> messages = Map.of("idCheckID", "@: enter your ID", "mail", "devon\\@example.com");

		public String getMessage(String id) {
			// An unknown id comes back as the id itself, and the "unknown" assertion expects that
			// answer unchanged even though a parameter is given.
			return messages.getOrDefault(id, id);
		}

		public void changeLocale(Locale locale) {
		}

		public void changeLocale(Locale locale, String charset) {
		}

		public void changeModule(String module) {
		}

		public void initialize(String moduleName, Locale locale, String charset) {
		}

		public void loadMessage() {
		}

		public void refresh() {
		}
	}

	@AfterEach
	void shippedHome() throws Exception {
		LMessageTest.useShippedHome();
	}

	@Test
	void messageWithParameters(@TempDir Path dir) throws Exception {
		LMessageTest.useCopiedHome(dir, "<message>",
				"<message><resource-type>raltevan.service.message.LMessageSourceTest$MapMessages</resource-type>");
		// The source is built only after useCopiedHome has loaded the changed resource-type, so it
		// reads MapMessages.
		LMessageSource source = new LMessageSource(new Locale("ko"));
		assertEquals("John: enter your ID", source.getMessage("idCheckID", "John"));
		assertEquals("devon@example.com", source.getMessage("mail"));
		assertEquals("unknown", source.getMessage("unknown", "x"));
		// fewer or more parameters than places
		assertThrows(LMessageException.class, () -> source.getMessage("idCheckID", new Vector()));
		assertThrows(LMessageException.class, () -> source.getMessage("idCheckID", "John", "Jane"));
	}

	@Test
	void shippedMessageFilesByLocaleAndModule() throws Exception {
		LMessageSource source = new LMessageSource(new Locale("ko"));
		assertEquals("안녕하세요, 홍길동님!", source.getMessage("MSG_HELLO", "홍길동"));
		assertEquals("Write to devon@example.com", source.getMessage("MSG_CONTACT"));
		assertEquals("NO_SUCH_CODE", source.getMessage("NO_SUCH_CODE", "x"));
		// This switches the same source to the English files for the calls that follow.
		source.changeLocale(Locale.ENGLISH);
		assertEquals("3 rows saved in orders", source.getMessage("MSG_SAVED", "3", "orders"));
		// The two-argument constructor selects the module "requisite"; its English text has one
		// place, which "10" fills.
		assertEquals("[t] must be at most 10 characters long",
				new LMessageSource("requisite", Locale.ENGLISH).getMessage("requisite.length", "10"));
	}
}
