/*
 * Tests LWildcardAnalyzer.compileWildcardPattern, which turns a wildcard list into a regex Pattern
 * that must match the whole text with matches(). In the asserts, * spans any characters including
 * "/", ? stands for one character, "." and "+" are literal, and ";" separates alternatives. The
 * two-argument form with true trims whitespace around each alternative.
 */
package devon.core.util.file;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class LWildcardAnalyzerTest {

	@Test
	void matchesStarAndQuestionMarkOverTheWholeText() {
		Pattern p = LWildcardAnalyzer.compileWildcardPattern("/login/*.d?");
		// * crossed "a/b" here, so it is not limited to one path segment.
		assertTrue(p.matcher("/login/a/b.do").matches());
		// ? takes exactly one character, so ".dox", with two characters after the d, fails.
		assertFalse(p.matcher("/login/a.dox").matches());
		// Matching is anchored at the start, so a prefix before /login fails.
		assertFalse(p.matcher("/x/login/a.do").matches());
	}

	@Test
	void takesOtherCharactersLiterally() {
		Pattern p = LWildcardAnalyzer.compileWildcardPattern("application/*+xml");
		assertTrue(p.matcher("application/atom+xml").matches());
		assertFalse(p.matcher("application/atomxml").matches());
		assertFalse(LWildcardAnalyzer.compileWildcardPattern("a.do").matcher("abdo").matches());
	}

	@Test
	void semicolonSeparatesAlternatives() {
		Pattern p = LWildcardAnalyzer.compileWildcardPattern("result*;input");
		assertTrue(p.matcher("resultList").matches());
		assertTrue(p.matcher("input").matches());
		// Each alternative must match the whole text, so "input" does not accept "inputs".
		assertFalse(p.matcher("inputs").matches());
		// Without the trim flag a space stays part of the alternative.
		assertFalse(LWildcardAnalyzer.compileWildcardPattern("/a/*; /b.do").matcher("/b.do").matches());
	}

	@Test
	void trimFlagIgnoresSpaceAroundAlternatives() {
		Pattern p = LWildcardAnalyzer.compileWildcardPattern(" /heavy/* ;\n\t/login.do ", true);
		assertTrue(p.matcher("/heavy/report.do").matches());
		assertTrue(p.matcher("/login.do").matches());
	}
}
