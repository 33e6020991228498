/*
 * Runs against the shared test server. Before the tests it copies the JSON navigation file into
 * the server's home, reloads the .do navigation and names the JAX-RS resource class on the jaxrs
 * servlet. The /json tests post form values or issue GETs and check the Flex JSON, RUI dataset
 * JSON and Xsync XML built by LJsonBridgeTestApp's commands. The /jaxrs tests vary Accept and
 * Content-Type to check that LData and LMultiData are written as JSON or XML and read from JSON,
 * and that 404 and 415 statuses pass through. Each send reply is used as status, content type and
 * body.
 */
package raltevan.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import raltevan.front.channel.LBridgeServerTestBase;
import raltevan.front.channel.LNavigation;

/**
 * B1, B8, B12: commands of /json/*.do answer Flex JSON, RUI datasets and Xsync XML; B4: the
 * web.xml's LCXFServlet serves LJsonBridgeTestApp.Items under /jaxrs with the LData providers.
 */
class LJsonBridgeTest extends LBridgeServerTestBase {

	/**
	 * Order matters here: the file must be written before refresh reloads the .do navigation, and
	 * this runs before any test reaches the jaxrs servlet.
	 */
	@BeforeAll
	static void addJsonActionsAndResource() throws Exception {
		try (InputStream in = LJsonBridgeTest.class.getResourceAsStream("/raltevan/bridge/navigation/json.xml")) {
			// home is the base class's server directory; the resource is copied byte for byte.
			Files.write(home.resolve("navigation/json.xml"), in.readAllBytes());
		}
		LNavigation.getInstance().refresh("do");
		// the application's part of the servlet's settings (read at its first request)
		((WebAppContext) server.getHandler()).getServletHandler().getServlet("jaxrs")
				.setInitParameter("jaxrs.serviceClasses", LJsonBridgeTestApp.Items.class.getName());
	}

	@Test
	void flexCommandAnswersJsonOfTheJsonParameters() throws Exception {
		// rows is a JSON array and user a JSON object, each URL-encoded as one form value.
		String[] reply = send("POST", "/json/flex.do", "application/x-www-form-urlencoded", null,
				"rows=" + enc("[{\"NAME\":\"Kim\",\"QTY\":3,\"PRICE\":2.5},{\"NAME\":\"Lee\",\"QTY\":4,\"PRICE\":10}]")
						+ "&user=" + enc("{\"id\":\"park\"}"));

		assertEquals("200", reply[0]);
		JSONObject answer = new JSONObject(reply[2]);
		JSONArray totals = answer.getJSONArray("totals");
		assertEquals(2, totals.length());
		assertEquals("Kim", totals.getJSONObject(0).getString("NAME"));
		// BigDecimal compareTo ignores scale, so 3 × 2.5 = 7.5 matches however many decimals the
		// writer emits, and likewise 4 × 10 = 40.
		assertEquals(0, totals.getJSONObject(0).getBigDecimal("TOTAL").compareTo(new BigDecimal("7.5")));
		assertEquals(0, totals.getJSONObject(1).getBigDecimal("TOTAL").compareTo(new BigDecimal("40")));
		assertEquals("park", answer.getJSONObject("user").getString("id"));
	}

	/**
	 * The first dataset has another id and is skipped. The command asks for dsItems while the
	 * posted id is DSITEMS, so the lookup must match regardless of case.
	 */
	@Test
	void ruiDatasetRowsComeBackAsADatasetWithAlignedJobTypes() throws Exception {
		// numeric values, a row without a state and a numeric state
		String datasets = "[{\"metaData\":{\"dataSetId\":\"other\"},\"records\":[]},"
				+ "{\"metaData\":{\"dataSetId\":\"DSITEMS\"},\"records\":["
				+ "{\"NAME\":\"Kim\",\"QTY\":3,\"PRICE\":2.5,\"duistate\":\"1\"},"
				+ "{\"NAME\":\"Lee\",\"QTY\":4,\"PRICE\":\"10\"},"
				+ "{\"NAME\":\"Choi\",\"QTY\":1,\"PRICE\":1,\"duistate\":3}]}]";
		String[] reply = send("POST", "/json/rui.do", "application/x-www-form-urlencoded", null,
				"dui_datasetdata=" + enc(datasets));

		assertEquals("200", reply[0]);
		// The reply is an array of datasets, and its first entry is the command's output.
		JSONObject dataSet = new JSONArray(reply[2]).getJSONObject(0);
		JSONObject meta = dataSet.getJSONObject("metaData");
		assertEquals("dsTotals", meta.getString("dataSetId"));
		assertEquals("duistate", meta.getString("stateColumn"));
		assertEquals(3, meta.getInt("totalCount"));
		JSONArray records = dataSet.getJSONArray("records");
		// State "1" becomes a create, a missing state an empty job and the numeric state 3 a
		// delete, which shows that JOB stays aligned row by row.
		assertEquals("Kim 7.5 DEVON_CREATE_FILTER_VALUE", record(records, 0));
		assertEquals("Lee 40 ", record(records, 1));
		assertEquals("Choi 1 DEVON_DELETE_FILTER_VALUE", record(records, 2));
	}

	private static String record(JSONArray records, int i) {
		JSONObject r = records.getJSONObject(i);
		// TOTAL is read with get because it is a JSON number; its text is "7.5" for 3 × 2.5 and
		// "40" for 4 × 10.
		return r.getString("NAME") + " " + r.get("TOTAL") + " " + r.getString("JOB");
	}

	@Test
	void ruiRequestWithoutTheDatasetGivesNoDataAndBadJsonFails() throws Exception {
		// Without dui_datasetdata, and with a dataset whose id sits outside metaData, the
		// converter finds no dsItems and the command prints "no dataset".
		assertEquals("no dataset", send("POST", "/json/rui.do", "application/x-www-form-urlencoded", null, "x=1")[2]);
		assertEquals("no dataset", send("POST", "/json/rui.do", "application/x-www-form-urlencoded", null,
				"dui_datasetdata=" + enc("[{\"dataSetId\":\"other\",\"records\":[]}]"))[2]);

		// A truncated JSON array makes the conversion throw, and the failure escapes the command.
		String[] bad = send("POST", "/json/rui.do", "application/x-www-form-urlencoded", null, "dui_datasetdata=" + enc("[{"));
		// the front controller's error page
		assertTrue(bad[2].contains("error 500"), bad[2]);
	}

	@Test
	void xsyncAnswerIsAnXmlDocumentOfItsNodes() throws Exception {
		String[] reply = send("GET", "/json/xsync.do", null, null, null);

		assertEquals("200", reply[0]);
		assertTrue(reply[1].startsWith("application/xml"), reply[1]);
		Element root = parse(reply[2]).getDocumentElement();
		assertEquals("xsync", root.getTagName());
		Element user = (Element) root.getElementsByTagName("LData").item(0);
		assertEquals("user", user.getAttribute("id"));
		// The ampersand survives parsing, so the writer must escape it for the document to be
		// well-formed.
		assertEquals("Kim & Lee", user.getElementsByTagName("name").item(0).getTextContent());
		assertEquals(2, ((Element) root.getElementsByTagName("LMultiData").item(0)).getElementsByTagName("NAME").getLength());
		Element alert = (Element) root.getElementsByTagName("alert").item(0);
		// The entity is expected to survive parsing, so the alert text is escaped once more than
		// the user name. The onAfterAction script keeps its quotes as an attribute value.
		assertEquals("a &lt; b", alert.getTextContent());
		assertEquals("done(\"x\")", alert.getAttribute("onAfterAction"));
		// innerHTML's first child is a cell whose id names the target element and whose text holds
		// the markup as text, not as child elements.
		Element cell = (Element) root.getElementsByTagName("innerHTML").item(0).getFirstChild();
		assertEquals("cell", cell.getTagName());
		assertEquals("msg", cell.getAttribute("id"));
		assertEquals("<b>saved</b>", cell.getTextContent());
	}

	@Test
	void xsyncNodeFailureIsAnsweredAsAnErrorDocument() throws Exception {
		// BrokenXsync's NAME column holds a plain string instead of a list of values, so building
		// the node throws ClassCastException. The answer then carries that exception in a root
		// marked error="true".
		Element root = parse(send("GET", "/json/brokenXsync.do", null, null, null)[2]).getDocumentElement();

		assertEquals("true", root.getAttribute("error"));
		assertTrue(root.getTextContent().contains("ClassCastException"), root.getTextContent());
	}

	@Test
	void jaxrsResourceAnswersLDataAsJsonOrXml() throws Exception {
		// Accept selects the representation: the JSON form wraps the LData under body, while the
		// XML form uses LData as the root element.
		String[] json = send("GET", "/jaxrs/items/Kim?by=park", null, "application/json", null);
		assertEquals("200", json[0]);
		assertTrue(json[1].startsWith("application/json"), json[1]);
		JSONObject body = new JSONObject(json[2]).getJSONObject("body");
		assertEquals("Kim", body.getString("NAME"));
		// BY is the query parameter by, which the resource reads from the action context's
		// LMultiData.
		assertEquals("park", body.getString("BY"));

		String[] xml = send("GET", "/jaxrs/items/Lee?by=park", null, "application/xml", null);
		assertEquals("200", xml[0]);
		Element root = parse(xml[2]).getDocumentElement();
		assertEquals("LData", root.getTagName());
		assertEquals("Lee", root.getElementsByTagName("NAME").item(0).getTextContent());
	}

	@Test
	void jaxrsResourceReadsAndAnswersLMultiData() throws Exception {
		// The JSON array is read into LMultiData by the providers. The reply's body is an array of
		// rows, and the second row's total is 4 × 10 = 40.
		String[] reply = send("POST", "/jaxrs/items", "application/json", "application/json",
				"[{\"NAME\":\"Kim\",\"QTY\":3,\"PRICE\":2.5},{\"NAME\":\"Lee\",\"QTY\":4,\"PRICE\":10}]");

		assertEquals("200", reply[0]);
		JSONArray rows = new JSONObject(reply[2]).getJSONArray("body");
		assertEquals(2, rows.length());
		assertEquals("Lee", rows.getJSONObject(1).getString("NAME"));
		assertEquals(0, rows.getJSONObject(1).getBigDecimal("TOTAL").compareTo(new BigDecimal("40")));
	}

	@Test
	void jaxrsErrorStatusesPassThrough() throws Exception {
		// The path none makes the resource throw NotFoundException (404). A text/plain body does
		// not match @Consumes("application/json") (415).
		assertEquals("404", send("GET", "/jaxrs/items/none", null, "application/json", null)[0]);
		assertEquals("415", send("POST", "/jaxrs/items", "text/plain", "application/json", "x")[0]);
	}

	private static String enc(String s) throws Exception {
		// Form encoding in UTF-8, in which spaces become + and brackets, quotes and braces are
		// percent-escaped.
		return URLEncoder.encode(s, "UTF-8");
	}

	private static Document parse(String xml) throws Exception {
		// Re-encodes the string as UTF-8 bytes so the parser reads the same characters the reply
		// held.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
