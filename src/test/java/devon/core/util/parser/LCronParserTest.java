/*
 * Tests LCronParser.parse on one cron field with its minimum and maximum. It returns an LToken
 * whose values come as an Integer array from get() and as a list from getTokens(). Lists, ranges
 * and steps are expanded in ascending order. Out-of-range values give FRM_SCH_009, and malformed
 * fields give FRM_SCH_006.
 */
package devon.core.util.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.exception.DevonException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LCronParserTest {

	@Test
	void expandsListsRangesAndSteps() {
		LToken token = LCronParser.parse("5,10-12", 0, 59);
		assertArrayEquals(new Integer[] { 5, 10, 11, 12 }, token.get());
		assertEquals(Arrays.asList(5, 10, 11, 12), token.getTokens());
		assertFalse(token.isAsterisk());

		// Step 3 from 1 within 1-10 gives 1, 4, 7, 10; the next value, 13, passes the range end.
		assertArrayEquals(new Integer[] { 1, 4, 7, 10 }, LCronParser.parse("1-10/3", 0, 59).get());
	}

	@Test
	void asteriskMeansEveryValueOnlyWithoutStep() {
		LToken all = LCronParser.parse("*", 1, 7);
		assertTrue(all.isAsterisk());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), all.getTokens());

		// "*/15" must not be taken as "every minute" by callers that short-cut on isAsterisk().
		LToken stepped = LCronParser.parse("*/15", 0, 59);
		assertFalse(stepped.isAsterisk());
		assertEquals(Arrays.asList(0, 15, 30, 45), stepped.getTokens());
	}

	@Test
	void rejectsValuesOutsideTheRange() {
		// 0 lies below this field's minimum of 1, so the range fails the bounds check.
		DevonException e = assertThrows(DevonException.class, () -> LCronParser.parse("0-12", 1, 12));
		assertEquals("FRM_SCH_009", e.getCode());
	}

	@Test
	void rejectsMalformedFields() {
		// Empty text, letters, two steps, two dashes, a zero step and a non-numeric step all count
		// as malformed.
		String[] bad = { "", "a", "1/2/3", "1-2-3", "*/0", "5/x" };
		for (String field : bad) {
			// The field is passed as the failure message, so a failing case names itself.
			DevonException e = assertThrows(DevonException.class, () -> LCronParser.parse(field, 0, 59), field);
			assertEquals("FRM_SCH_006", e.getCode(), field);
		}
	}
}
