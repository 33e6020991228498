/*
 * Tests LXmlConverter writing data as XML and reading it back. Reading picks the result type from
 * the root element: an LMultiData root with row children gives LMultiData, and any other root
 * gives LData. A type attribute on a child marks a nested LData or LMultiData. Every leaf value
 * passes through the protected checkData hook before it is stored, which the anonymous subclass
 * records. Malformed input becomes a DevonException.
 */
package devon.core.util.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LXmlConverterTest {

	@Test
	void handlerOutputRoundTripsThroughTheRequestConverter() {
		// LXmlHandler writes the request attributes; LConverterInterceptor reads a request body.
		LData inner = new LData();
		inner.setString("city", "Seoul");
		LMultiData rows = new LMultiData();
		rows.add("n", "1");
		rows.add("n", "2");
		LData data = new LData();
		// The special characters check that text is escaped on writing and unescaped on reading.
		data.setString("text", "a < b & \"c\"");
		data.setInt("count", 3);
		data.set("addr", inner);
		data.set("rows", rows);
		data.set("tags", Arrays.asList("x", "y"));

		StringWriter w = new StringWriter();
		LXmlConverter writer = new LXmlConverter();
		// The output goes to a StringWriter, so the encoding only changes the declaration checked
		// below; no bytes are encoded.
		writer.setEncoding("EUC-KR");
		writer.convertToXml(data, w);
		assertTrue(w.toString().startsWith("<?xml version='1.0' encoding='EUC-KR'?>"));

		LData read = (LData) new LXmlConverter().convertToLDataProtocol(new StringReader(w.toString()));
		assertEquals("a < b & \"c\"", read.getString("text"));
		assertEquals(3, read.getInt("count"));
		assertEquals("Seoul", ((LData) read.get("addr")).getString("city"));
		// get("n", 1) is the second row's n, "2", so row order survives the round trip.
		assertEquals("2", ((LMultiData) read.get("rows")).get("n", 1));
		assertEquals(Arrays.asList("x", "y"), read.get("tags"));
	}

	@Test
	void rootDecidesBetweenLDataAndLMultiData() {
		String rows = "<LMultiData><row><id>a</id></row><row><id>b</id></row></LMultiData>";
		LDataProtocol read = new LXmlConverter().convertToLDataProtocol(new StringReader(rows));
		assertEquals(Arrays.asList("a", "b"), ((LMultiData) read).get("id"));

		String plain = "<request>\n  <id>a</id>\n  <name>kim</name>\n</request>";
		LData data = (LData) new LXmlConverter().convertToLDataProtocol(new StringReader(plain));
		// Key order follows element order, and the whitespace between elements adds no keys.
		assertEquals(Arrays.asList("id", "name"), new ArrayList<Object>(data.keySet()));
	}

	@Test
	void listRoundTrip() {
		// The LData name is written out and restored by convertToList, which the getName assert
		// checks.
		LData data = new LData("first");
		data.setString("id", "a");
		LMultiData mData = new LMultiData();
		mData.add("id", "b");
		StringWriter w = new StringWriter();
		// A List is written as one document with its elements in order, and convertToList reads
		// them back in that order.
		new LXmlConverter().convertToXml(Arrays.asList(data, mData), w);

		List<LDataProtocol> read = new LXmlConverter().convertToList(new StringReader(w.toString()));
		assertEquals("first", ((LData) read.get(0)).getName());
		assertEquals("a", ((LData) read.get(0)).getString("id"));
		assertEquals("b", ((LMultiData) read.get(1)).get("id", 0));
	}

	@Test
	void checkDataSeesEveryValue() {
		// LRequisiteXmlConverter validates through this hook, nested values and rows included.
		List<String> seen = new ArrayList<String>();
		LXmlConverter converter = new LXmlConverter() {
			protected String checkData(String key, String value) {
				seen.add(key + "=" + value);
				// Returning the upper-cased value shows that the hook's result is what gets
				// stored.
				return value.toUpperCase();
			}
		};
		String xml = "<LData><a>x</a><b type=\"LData\"><c>y</c></b>"
				+ "<d type=\"LMultiData\"><row><e>z</e></row></d></LData>";

		LData read = converter.convertToLData(new StringReader(xml));

		// Only leaf values reach checkData, in document order, including those inside the nested
		// LData and the LMultiData row; the container elements b and d do not.
		assertEquals(Arrays.asList("a=x", "c=y", "e=z"), seen);
		assertEquals("X", read.getString("a"));
		assertEquals("Z", ((LMultiData) read.get("d")).getString("e", 0));
	}

	@Test
	void malformedXmlFails() {
		// An unclosed element makes parsing fail.
		assertThrows(DevonException.class, () -> new LXmlConverter().convertToLData(new StringReader("<LData><a>")));
	}
}
