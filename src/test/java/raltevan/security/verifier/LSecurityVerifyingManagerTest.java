/*
 * Loads the shipped security settings once and shares one verifying manager across the tests.
 * verify methods throw LSecurityException naming the offending token, replace methods escape or
 * substitute, and clear removes denied tags.
 */
package raltevan.security.verifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LData;
import devon.core.config.LConfigTestHome;

import raltevan.security.LSecurityException;
import raltevan.security.LSecurityFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J22 XSS and SQL verification with the shipped /devon/security settings (xss: script, iframe, ...
 * denied, every other tag allowed; sql-injection: sieve ' " ; # and the substitutions).
 */
class LSecurityVerifyingManagerTest {

	private static LSecurityVerifyingManager manager;

	@BeforeAll
	static void load() throws Exception {
		LConfigTestHome.useShipped();
		manager = LSecurityFactory.getInstance().getVerifyingManager();
	}

	@Test
	void deniedTagIsRefusedEscapedOrRemovedAndAllowedTagsPass() throws Exception {
		// The opening tag is upper case and the closing tag lower case; both are caught, and the
		// violation is reported as "script".
		String input = "<b>hi</b><SCRIPT>go()</script>";

		LSecurityException e = assertThrows(LSecurityException.class, () -> manager.verifyXSS(input));
		assertEquals("script", e.getViolatedBy());
		// Only the denied tag's angle brackets are escaped; clear drops both tags and keeps their
		// text.
		assertEquals("<b>hi</b>&lt;SCRIPT&gt;go()&lt;/script&gt;", manager.replaceXSS(input));
		assertEquals("<b>hi</b>go()", manager.clearXSS(input));
		manager.verifyXSS("<b>hi</b> <i>there</i>");
	}

	@Test
	void dataValuesAreVerifiedAndSubstitutedOneByOne() throws Exception {
		LData clean = new LData();
		clean.setString("name", "Kim");
		LData dirty = new LData();
		dirty.setString("name", "O'Brien -- x");

		manager.verifySQL(clean);
		manager.verifyXSS(clean);
		assertThrows(LSecurityException.class, () -> manager.verifySQL(dirty));
		// The quote is doubled and "--" is removed, leaving the two spaces around it.
		assertEquals("O''Brien  x", manager.replaceSQL(dirty).getString("name"));
	}

	@Test
	void sieveCharacterIsRefusedAndACleanValuePasses() throws Exception {
		LSecurityException e = assertThrows(LSecurityException.class, () -> manager.verifySQL("1; drop table x"));

		assertEquals(";", e.getViolatedBy());
		// A lone '-' is not in the sieve, so this value passes.
		manager.verifySQL("Kim 1-2");
	}

	@Test
	void unknownVerifierNameFailsToLoad() {
		// no xss<other>: both tag lists default to *
		assertThrows(LSecurityException.class, () -> manager.verifyXSS("<b>x</b>", "other"));
	}
}
