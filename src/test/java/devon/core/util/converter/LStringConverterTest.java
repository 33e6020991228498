/*
 * Checks the splitting and literal replacement helpers of LStringConverter on inputs that its
 * callers pass.
 */
package devon.core.util.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LStringConverterTest {

	@Test
	void divideKeepsEmptyParts() {
		// LAbstractSocket reads "host:port" and treats "host:" as a missing port.
		assertArrayEquals(new String[] { "host", "80" }, LStringConverter.divide("host:80", ":"));
		// The trailing empty part is kept, unlike String.split, which drops trailing empty
		// strings.
		assertArrayEquals(new String[] { "host", "" }, LStringConverter.divide("host:", ":"));
		// The separator is taken literally, not as a regex in which "." would match any character.
		assertArrayEquals(new String[] { "a", "b" }, LStringConverter.divide("a.b", "."));
	}

	@Test
	void replacementsAreLiteral() {
		assertEquals("/board", LStringConverter.delete("/board.xml", ".xml"));
		// ".*" is matched as two literal characters.
		assertEquals("a[x]c", LStringConverter.replace("a.*c", ".*", "[x]"));
		// LQueryDynamicFactory puts parameter values into replaceAll.
		assertEquals("v=$1\\", "v=${p}".replaceAll("\\$\\{p\\}", LStringConverter.quoteReplacement("$1\\")));
	}
}
