/*
 * Checks how LData stores named values and reads them back typed. Each test builds its own LData,
 * so the tests share no state. The getters parse stored Strings and convert stored numbers.
 * Absent, null and blank values read as null, zero or false, but as initial values in rows of an
 * LMultiData that has nullToInitialize set. Text that is not a number throws. Index access follows
 * the order in which each key was first set.
 */
package devon.core.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class LDataTest {

	@Test
	void requestValuesAreReadTyped() {
		// LActionContext fills LData with request parameter Strings; DAOs and paging read them typed.
		LData data = new LData();
		// The padded " 20 " must read as 20, so getInt trims the text before parsing it.
		data.setString("devonRowSize", " 20 ");
		// 12345678901 is larger than the int maximum of 2147483647, so this value can only be read
		// through getLong.
		data.setString("rows", "12345678901");
		data.setString("rate", "1.5");
		data.setString("amount", "1000.25");
		data.setString("afterWhere", "TRUE");
		// The value is stored as a BigDecimal rather than a String, yet it reads as the int 11 and
		// the String "11", so the getters convert non-String values as well.
		data.set("targetRow", new BigDecimal("11"));

		assertEquals(20, data.getInt("devonRowSize"));
		assertEquals(12345678901L, data.getLong("rows"));
		assertEquals(1.5f, data.getFloat("rate"));
		assertEquals(new BigDecimal("1000.25"), data.getBigDecimal("amount"));
		assertTrue(data.getBoolean("afterWhere"));
		assertEquals(11, data.getInt("targetRow"));
		assertEquals("11", data.getString("targetRow"));
	}

	@Test
	void absentAndNullValues() {
		LData data = new LData();
		data.set("nullValue", null);
		data.setString("blank", "");

		assertNull(data.getString("missing"));
		assertNull(data.getString("nullValue"));
		assertEquals(0, data.getInt("missing"));
		// A blank String reads as 0 through getInt but as null through getBigDecimal at the line
		// below, so the two getters treat blank differently.
		assertEquals(0, data.getInt("blank"));
		assertEquals(0L, data.getLong("nullValue"));
		assertNull(data.getBigDecimal("blank"));
		assertFalse(data.getBoolean("missing"));

		// Rows of an LMultiData with nullToInitialize read nulls as initial values.
		LMultiData mData = new LMultiData();
		mData.add("a", null);
		// The flag is set after the cell was added, yet the row taken next reads the null cell as
		// "". The flag therefore takes effect when rows are read, not when cells are added.
		mData.setNullToInitialize(true);
		LData row = mData.getLData(0);
		assertTrue(row.isNullToInitialize());
		assertEquals("", row.getString("a"));
		assertEquals(BigDecimal.ZERO, row.getBigDecimal("missing"));
	}

	@Test
	void textThatIsNoNumberFails() {
		LData data = new LData();
		data.setString("n", "abc");
		// Unlike a blank value, which reads as 0, text that is not a number is not swallowed:
		// getInt throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> data.getInt("n"));
	}

	@Test
	void indexAccessFollowsInsertionOrder() {
		LData data = new LData();
		data.setString("z", "first");
		data.setInt("a", 7);
		data.setString("m", "third");
		// Setting "z" again changes its value but keeps it at index 0, ahead of "a" and "m".
		data.setString("z", "changed");

		assertEquals("z", data.getKeyWithIndex(0));
		assertEquals("changed", data.get(0));
		assertEquals(7, data.getInt(1));
		assertEquals("m", data.getKeyWithIndex(2));
		assertEquals("z", data.getKeys()[0]);
		// Only three keys exist, so index 3 is past the end and throws.
		assertThrows(IndexOutOfBoundsException.class, () -> data.get(3));
	}
}
