/*
 * Writes a temporary configuration home from the shipped devon.xml with five concurrency rules
 * inserted before the closing framework tag, then drives the LConcurrencyControl singleton.
 * checkService returns a result whose slot stays taken until it is passed to release. After the
 * tests, the control is removed as a configuration observer before the shipped configuration
 * returns, and the temporary home is deleted.
 */
package raltevan.service.control.concurrency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The older concurrency control (/devon/framework/concurrency) through its API.
 */
class LConcurrencyControlTest {

	/**
	 * limit allows one call at a time. disabled has no enabled element, past has only an ended
	 * range, and the test expects the cycle of never not to match now. now has a range still open
	 * and a cycle matching every minute.
	 */
	private static final String RULES = "\t\t<concurrency>\n"
			+ "\t\t\t<rule name=\"limit\"><service>/old/*</service><enabled>true</enabled><size>1</size></rule>\n"
			+ "\t\t\t<rule name=\"never\"><service>/closed/*</service><enabled>true</enabled><size>0</size>"
			+ "<cycle>0 0 31 2 *</cycle></rule>\n"
			+ "\t\t\t<rule name=\"disabled\"><service>/disabled/*</service><size>0</size></rule>\n"
			+ "\t\t\t<rule name=\"past\"><service>/past/*</service><enabled>true</enabled><size>0</size>"
			+ "<duration>2000/01/01 00:00:00-2000/12/31 00:00:00</duration></rule>\n"
			+ "\t\t\t<rule name=\"now\"><service>/now/*</service><enabled>true</enabled><size>0</size>"
			+ "<duration>2000/01/01 00:00:00-2000/12/31 00:00:00;2001/01/01 00:00:00-2099/12/31 00:00:00</duration>"
			+ "<cycle>* * * * *</cycle></rule>\n"
			+ "\t\t</concurrency>\n";

	private static Path home;

	@BeforeAll
	static void load() throws Exception {
		home = Files.createTempDirectory("svc-old-test");
		// Matches the tab-indented closing tag so the rules land inside the framework element.
		String user = Files.readString(LConfigTestHome.SHIPPED.resolve("config/devon.xml"))
				.replace("\t</framework>", RULES + "\t</framework>");
		LConfigTestHome.use(home, Files.readString(LConfigTestHome.SHIPPED.resolve("config/devon-default.xml")), user);
	}

	@AfterAll
	static void restore() throws Exception {
		// Without this, loading the shipped configuration would notify this control with rules
		// that lack the test entries.
		LConfiguration.getInstance().deleteObserver(LConcurrencyControl.getInstance());
		LConfigTestHome.useShipped();
		try (Stream<Path> files = Files.walk(home)) {
			// Reverse order visits children before their folder, so each folder is already empty
			// when it is deleted.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	void aRuleLetsSizeCallsRunAtOnce() {
		LConcurrencyControl control = LConcurrencyControl.getInstance();
		// The first call takes the single slot, and the second is denied and names the rule. After
		// release the slot is free again, and the third result is released so no slot stays held
		// for the other test.
		LConcurrencyResult first = control.checkService("/old/a.do");
		assertTrue(first.isAllowed());
		LConcurrencyResult second = control.checkService("/old/b.do");
		assertFalse(second.isAllowed());
		assertEquals("limit", second.getAppliedRuleName());
		control.release(first);
		LConcurrencyResult third = control.checkService("/old/b.do");
		assertTrue(third.isAllowed());
		control.release(third);
	}

	@Test
	void aRuleAppliesOnlyWhenEnabledAndInsideItsTimes() {
		LConcurrencyControl control = LConcurrencyControl.getInstance();
		// size 0 denies every call the rule applies to
		assertTrue(control.checkService("/closed/x.do").isAllowed());
		assertTrue(control.checkService("/disabled/x.do").isAllowed());
		assertTrue(control.checkService("/past/x.do").isAllowed());
		// Only now applies, and its size 0 denies the call.
		assertFalse(control.checkService("/now/x.do").isAllowed());
	}
}
