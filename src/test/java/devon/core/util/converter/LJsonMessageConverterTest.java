/*
 * Tests LJsonMessageConverter in both directions: it writes LData, LMultiData, LPagingData or an
 * Object array as JSON, and reads JSON back into those types. convertToMessageWithHeader wraps the
 * output as a header object and a body object, taking the header from the devon.header.parameter
 * entry. The body it writes is fed back through convertToLDataProtocol to show that the two sides
 * agree. The row helper at the end builds a one-key LData used both as a row and as paging input.
 */
package devon.core.util.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.exception.DevonException;

import java.io.StringWriter;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LJsonMessageConverterTest {

	@Test
	void handlerWritesHeaderAndBody() {
		// What LJsonHandler writes: the request attributes, with devon.header.parameter as header.
		LData header = new LData();
		header.setInt("errorCode", 500);
		LMultiData list = new LMultiData();
		list.add("id", "a");
		list.add("id", "b");
		LData data = new LData();
		// The embedded quotes check that string values are escaped on writing and come back
		// intact.
		data.setString("zName", "kim \"k\"");
		data.set("aList", list);
		// This entry goes to the header object and is left out of the body, which is why the body
		// holds 2 keys, not 3.
		data.set("devon.header.parameter", header);

		StringWriter w = new StringWriter();
		LJsonMessageConverter.convertToMessageWithHeader(data, w);

		String text = w.toString();
		JSONObject json = new JSONObject(text);
		assertEquals(500, json.getJSONObject("header").getInt("errorCode"));
		JSONObject body = json.getJSONObject("body");
		assertEquals(2, body.length());
		assertEquals("kim \"k\"", body.getString("zName"));
		// An LMultiData is written as an array of row objects, so index 1 holds the second id
		// added, b.
		assertEquals("b", body.getJSONArray("aList").getJSONObject(1).getString("id"));
		// Key order of the LData is kept.
		assertTrue(text.indexOf("zName") < text.indexOf("aList"));
	}

	@Test
	void bodyRoundTripsThroughTheRequestConverter() {
		LData inner = new LData();
		inner.setString("city", "Seoul");
		LMultiData rows = new LMultiData();
		rows.add("n", Integer.valueOf(1));
		LData data = new LData();
		data.setInt("count", 3);
		data.set("addr", inner);
		data.set("rows", rows);
		data.set("tags", Arrays.asList("x", "y"));
		// A null value keeps its key: it is read back as present with a null value.
		data.set("none", null);

		StringWriter w = new StringWriter();
		LJsonMessageConverter.convertToMessageWithHeader(data, w);
		String body = new JSONObject(w.toString()).getJSONObject("body").toString();

		// A top-level JSON object is read as LData. Nested objects become LData, arrays of objects
		// become LMultiData, and arrays of plain values become a List, as the asserts below show.
		LData read = (LData) LJsonMessageConverter.convertToLDataProtocol(body);
		assertEquals(3, read.getInt("count"));
		assertEquals("Seoul", ((LData) read.get("addr")).getString("city"));
		assertEquals(1, ((LMultiData) read.get("rows")).getInt("n", 0));
		assertEquals(Arrays.asList("x", "y"), read.get("tags"));
		assertTrue(read.containsKey("none"));
		assertNull(read.get("none"));
	}

	@Test
	void arrayIsReadAsRowsAndPagingElementAsPagingState() {
		LPagingData page = new LPagingData();
		page.addLData(row("a"));
		page.addLData(row("b"));
		page.setTargetRow(11);
		page.setRowSize(10);
		page.setCurrentPage(2);
		page.setOrderBy("id desc");
		page.setInputData(row("input"));

		// convertToMessage writes without the header wrapper, and the read side rebuilds an
		// LPagingData with its paging state.
		String json = LJsonMessageConverter.convertToMessage(page);
		LDataProtocol read = LJsonMessageConverter.convertToLDataProtocol(json);

		LPagingData readPage = (LPagingData) read;
		assertEquals(2, readPage.getDataCount());
		assertEquals("b", readPage.getString("id", 1));
		assertEquals(11, readPage.getTargetRow());
		// lastRow was never set above; 20 matches target row 11 plus row size 10, less one.
		assertEquals(20, readPage.getLastRow());
		assertEquals(2, readPage.getCurrentPage());
		assertEquals("id desc", readPage.getOrderBy());
		assertEquals("input", readPage.getInputData().getString("id"));
	}

	@Test
	void objectArrayBodyIsNamedByDataName() {
		LData data = new LData("user");
		data.setString("id", "a");
		LMultiData mData = new LMultiData();
		mData.addLData(row("b"));

		StringWriter w = new StringWriter();
		// Array elements become body keys: a named LData goes under its name, and the unnamed
		// LMultiData under its index in the array, here "1".
		LJsonMessageConverter.convertToMessageWithHeader(new Object[] { data, mData }, w);

		JSONObject body = new JSONObject(w.toString()).getJSONObject("body");
		assertEquals("a", body.getJSONObject("user").getString("id"));
		assertEquals("b", body.getJSONArray("1").getJSONObject(0).getString("id"));
	}

	@Test
	void emptyAndInvalidInput() {
		// An empty string reads as an empty LData, and null as an empty LMultiData, instead of
		// failing.
		assertTrue(((LData) LJsonMessageConverter.convertToLDataProtocol("")).isEmpty());
		assertTrue(LJsonMessageConverter.convertToLMultiData(null).isEmpty());
		// Leading whitespace, truncated JSON and an array where an object is required all end in a
		// DevonException.
		assertThrows(DevonException.class, () -> LJsonMessageConverter.convertToLDataProtocol(" {\"a\":1}"));
		assertThrows(DevonException.class, () -> LJsonMessageConverter.convertToLDataProtocol("{\"a\":"));
		assertThrows(DevonException.class, () -> LJsonMessageConverter.convertToLData("[1]"));
	}

	private static LData row(String id) {
		LData data = new LData();
		data.setString("id", id);
		return data;
	}
}
