/*
 * Checks LMultiData, which holds named columns of values and hands out rows as LData by index. The
 * tests cover three ways of filling it: whole rows through addLData, single cells through add, and
 * all the rows of another LMultiData. They also check that LPagingData works out its page numbers
 * and keeps its state through Java serialization. The row helper gives every test the same
 * two-column row shape.
 */
package devon.core.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LMultiDataTest {

	/**
	 * Builds a row with an "id" String and an "amount" int. Two rows built from the same arguments
	 * compare equal, which the check that reads row 0 back relies on.
	 */
	private static LData row(String id, int amount) {
		LData data = new LData();
		data.setString("id", id);
		data.setInt("amount", amount);
		return data;
	}

	@Test
	void rowsAreAddedAndReadByColumnAndIndex() {
		LMultiData mData = new LMultiData("ResultSet");
		mData.addLData(row("a", 1));
		mData.addLData(row("b", 2));

		assertEquals(2, mData.getDataCount());
		// The key count is the number of columns, here "id" and "amount", not the number of rows.
		assertEquals(2, mData.getKeyCount());
		assertEquals(Arrays.asList("a", "b"), mData.get("id"));
		assertEquals("b", mData.get("id", 1));
		// The amount was stored with setInt(2) but reads back as the String "2".
		assertEquals("2", mData.getString("amount", 1));
		assertEquals(2, mData.getInt("amount", 1));
		assertEquals(row("a", 1), mData.getLData(0));
	}

	@Test
	void addLDataKeepsRowsAligned() {
		LMultiData mData = new LMultiData();
		mData.addLData(row("a", 1));
		LData second = new LData();
		second.setString("id", "b");
		second.setString("note", "new column");
		// The second row lacks "amount" and brings the new column "note". The checks below expect
		// "amount" to be padded with null at index 1 and "note" with null at index 0, so both
		// columns stay at two cells.
		mData.addLData(second);

		assertEquals(2, mData.getDataCount("amount"));
		assertNull(mData.get("amount", 1));
		assertEquals(Arrays.asList(null, "new column"), mData.get("note"));
		assertEquals("new column", mData.getLData(1).getString("note"));
	}

	@Test
	void raggedColumnsAndMissingCells() {
		LMultiData mData = new LMultiData();
		mData.add("key", "k1");
		mData.add("value", "v1");
		// The add method appends to one column only, which leaves "key" with one value and "value"
		// with two. getDataCount reports 1, while getMaxDataCount reports the longest column, 2.
		mData.add("value", "v2");

		assertEquals(1, mData.getDataCount());
		assertEquals(2, mData.getMaxDataCount());
		assertEquals(0, mData.getDataCount("absent"));
		assertNull(mData.get("key", 1));
		assertNull(mData.get("absent", 0));
		// Row 1 exists only through "value", so reading "key" from that row gives null rather than
		// throwing.
		assertNull(mData.getLData(1).get("key"));
		// LActionContext.setLMultiData takes row 0 of a request without parameters.
		assertTrue(new LMultiData().getLData(0).isEmpty());
	}

	@Test
	void addLMultiDataAppendsAllRows() {
		LMultiData mData = new LMultiData();
		mData.addLData(row("a", 1));
		LMultiData other = new LMultiData();
		other.addLData(row("b", 2));
		other.addLData(row("c", 3));

		mData.addLMultiData(other);

		assertEquals(3, mData.getDataCount());
		assertEquals("c", mData.get("id", 2));
	}

	@Test
	void pagingRowsAndSerializationKeepState() throws Exception {
		LPagingData pData = new LPagingData("page");
		pData.setTargetRow(21);
		pData.setRowSize(10);
		// With target row 21 and a row size of 10, the checks expect last row 30 and page 3, which
		// is rows 21 to 30 read as the third page of ten rows.
		pData.setCurrentPage(21, 10);
		pData.setInputData(row("in", 0));
		pData.addLData(row("a", 1));

		assertEquals(30, pData.getLastRow());
		assertEquals(3, pData.getCurrentPage());

		// Request data goes through JMS ObjectMessages and LObjectUtils.deepClone.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The try block closes the ObjectOutputStream, which flushes its buffered data, before the
		// bytes are read back at the next line.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(pData);
		}
		// The copy must keep the name, the paging numbers, the input row and the data rows, so
		// every one of them has to serialize.
		LPagingData copy = (LPagingData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("page", copy.getName());
		assertEquals(30, copy.getLastRow());
		assertEquals("in", copy.getInputData().getString("id"));
		assertEquals("a", copy.get("id", 0));
	}
}
