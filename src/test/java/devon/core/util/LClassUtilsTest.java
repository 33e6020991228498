/*
 * Exercises LClassUtils.getInstance, which loads a class by name, checks it against an expected
 * type and creates an instance with the no-argument or a given constructor. Each failure surfaces
 * as a DevonException whose code tells the cases apart: COR_UTL_001 for an unknown class,
 * COR_UTL_002 for a wrong type and COR_UTL_003 for a missing constructor.
 */
package devon.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.exception.DevonException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LClassUtilsTest {

	@Test
	void createsInstanceOfNamedClassCheckedAgainstType() {
		// The padded name still resolves, so the name is trimmed before loading.
		Object list = LClassUtils.getInstance(" java.util.ArrayList ", List.class);
		assertTrue(list instanceof ArrayList);

		// The parameter types select StringBuilder(String), and the type check passes against an
		// interface the class implements.
		Object sb = LClassUtils.getInstance("java.lang.StringBuilder", new Class<?>[] { String.class },
				new Object[] { "abc" }, CharSequence.class);
		assertEquals("abc", sb.toString());
	}

	@Test
	void rejectsClassOfWrongType() {
		DevonException e = assertThrows(DevonException.class,
				() -> LClassUtils.getInstance("java.util.ArrayList", Map.class));
		assertEquals("COR_UTL_002", e.getCode());
	}

	@Test
	void reportsMissingClassAndMissingConstructor() {
		DevonException missing = assertThrows(DevonException.class,
				() -> LClassUtils.getInstance("no.such.Clazz", Object.class));
		assertEquals("COR_UTL_001", missing.getCode());

		// Integer has no no-argument constructor.
		DevonException noCtor = assertThrows(DevonException.class,
				() -> LClassUtils.getInstance("java.lang.Integer", Number.class));
		assertEquals("COR_UTL_003", noCtor.getCode());
	}
}
