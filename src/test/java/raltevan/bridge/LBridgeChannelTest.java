/*
 * Posts XML bodies in three client wire formats to the .gau, .mip and .xpf channel paths of the
 * shared test server, and checks the dataset OUT computed by LBridgeTestApp's commands. Each
 * postXml reply is used as status, content type and body, in that order. rows flattens the Row/Col
 * form shared by the .mip and .xpf replies into "NAME TOTAL JOB" strings, so that row order and
 * job types can be compared as one list. The failure tests check that a thrown command, an
 * unparsable body or an unknown action is still answered inside the platform's own format.
 */
package raltevan.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import raltevan.front.channel.LBridgeServerTestBase;

/**
 * B2, B5, B11: a request in the platform's wire format to the web app's channel servlet runs the
 * action's command, and the rows it computed, or its failure, come back in that format.
 */
class LBridgeChannelTest extends LBridgeServerTestBase {

	/**
	 * Three rows: the first and third carry a job attribute and the second has none. The expected
	 * reply turns them into a create, an empty job and a delete.
	 */
	private static final String GAUCE_IN = "<gauce><dataset name=\"IN\">"
			+ "<column name=\"NAME\" type=\"1\"/><column name=\"QTY\" type=\"2\"/><column name=\"PRICE\" type=\"4\"/>"
			+ "<row job=\"2\"><value>Kim</value><value>3</value><value>2.5</value></row>"
			+ "<row><value>Lee</value><value>4</value><value>10</value></row>"
			+ "<row job=\"4\"><value>Choi</value><value>1</value><value>1</value></row>"
			+ "</dataset></gauce>";

	/**
	 * Besides dataset IN it carries the parameter user. Its rows have no type, update and delete,
	 * so each job type the reader assigns is exercised once.
	 */
	private static final String MIPLATFORM_IN = "<Root><Params><Param id=\"user\" type=\"STRING\">Park</Param></Params>"
			+ "<Dataset id=\"IN\"><ColumnInfo><Column id=\"NAME\" type=\"STRING\" size=\"20\"/>"
			+ "<Column id=\"QTY\" type=\"INTEGER\"/><Column id=\"PRICE\" type=\"DECIMAL\"/></ColumnInfo><Rows>"
			+ "<Row><Col id=\"NAME\">Kim</Col><Col id=\"QTY\">3</Col><Col id=\"PRICE\">2.5</Col></Row>"
			+ "<Row type=\"update\"><Col id=\"NAME\">Lee</Col><Col id=\"QTY\">4</Col><Col id=\"PRICE\">10</Col></Row>"
			+ "<Row type=\"delete\"><Col id=\"NAME\">Choi</Col><Col id=\"QTY\">1</Col><Col id=\"PRICE\">1</Col></Row>"
			+ "</Rows></Dataset></Root>";

	/**
	 * Uses the namespaced Parameters/Parameter form, with row types insert, none and delete.
	 */
	private static final String XPLATFORM_IN = "<Root xmlns=\"http://www.tobesoft.com/platform/Dataset\" ver=\"4000\">"
			+ "<Parameters><Parameter id=\"user\" type=\"string\">Park</Parameter></Parameters>"
			+ "<Dataset id=\"IN\"><ColumnInfo><Column id=\"NAME\" type=\"STRING\" size=\"20\"/>"
			+ "<Column id=\"QTY\" type=\"INT\"/><Column id=\"PRICE\" type=\"BIGDECIMAL\"/></ColumnInfo><Rows>"
			+ "<Row type=\"insert\"><Col id=\"NAME\">Kim</Col><Col id=\"QTY\">3</Col><Col id=\"PRICE\">2.5</Col></Row>"
			+ "<Row><Col id=\"NAME\">Lee</Col><Col id=\"QTY\">4</Col><Col id=\"PRICE\">10</Col></Row>"
			+ "<Row type=\"delete\"><Col id=\"NAME\">Choi</Col><Col id=\"QTY\">1</Col><Col id=\"PRICE\">1</Col></Row>"
			+ "</Rows></Dataset></Root>";

	@Test
	void gauceDatasetRowsComeBackComputed() throws Exception {
		String[] reply = postXml("/test/total.gau", GAUCE_IN);

		assertEquals("200", reply[0]);
		assertTrue(reply[1].startsWith("text/xml"), reply[1]);
		// The totals are QTY times PRICE per row (3 × 2.5 = 7.5, 4 × 10 = 40.0, 1 × 1 = 1.0). The
		// expected text includes the writer's newlines and indentation, so any change to its
		// layout fails this check.
		assertTrue(reply[2].contains("<dataset name=\"OUT\">\n  <column name=\"NAME\" type=\"1\"/>\n"
				+ "  <column name=\"TOTAL\" type=\"4\"/>\n  <column name=\"JOB\" type=\"1\"/>\n"
				+ "  <row job=\"1\"><value>Kim</value><value>7.5</value><value>DEVON_CREATE_FILTER_VALUE</value></row>\n"
				+ "  <row job=\"1\"><value>Lee</value><value>40.0</value><value></value></row>\n"
				+ "  <row job=\"1\"><value>Choi</value><value>1.0</value><value>DEVON_DELETE_FILTER_VALUE</value></row>\n"
				+ " </dataset>"), reply[2]);
	}

	@Test
	void miplatformDatasetRowsComeBackComputed() throws Exception {
		String[] reply = postXml("/test/total.mip", MIPLATFORM_IN);

		assertEquals("200", reply[0]);
		// normal, updated, then deleted rows, each with its own job type
		assertEquals(List.of("Kim 7.5 ", "Lee 40.0 DEVON_UPDATE_FILTER_VALUE", "Choi 1.0 DEVON_DELETE_FILTER_VALUE"),
				rows(reply[2]));
		// rows is the command's count of OUT rows, three here, and by echoes the request's user
		// parameter.
		assertTrue(reply[2].contains("<Param id=\"rows\" type=\"INTEGER\">3</Param>"), reply[2]);
		assertTrue(reply[2].contains("<Param id=\"by\" type=\"STRING\">Park</Param>"), reply[2]);
	}

	@Test
	void miplatformRequestAcceptingSeveralCharsetsIsReadInTheFirst() throws Exception {
		// Built directly with HttpClient so that an Accept-Charset header listing two charsets can
		// be sent. The reply must still parse and carry all three rows.
		HttpRequest request = HttpRequest.newBuilder(URI.create(http("/test/total.mip")))
				.header("Content-Type", "text/xml; charset=UTF-8").header("Accept-Charset", "utf-8, iso-8859-1;q=0.5")
				.POST(HttpRequest.BodyPublishers.ofString(MIPLATFORM_IN)).build();
		String reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();

		assertEquals(3, rows(reply).size(), reply);
	}

	@Test
	void xplatformDatasetRowsComeBackComputed() throws Exception {
		String[] reply = postXml("/test/total.xpf", XPLATFORM_IN);

		// Unlike the .mip reply, totals here keep the plain product's form, 1 and 40 rather than
		// 1.0 and 40.0.
		assertEquals("200", reply[0]);
		assertTrue(reply[1].startsWith("text/xml"), reply[1]);
		// removed rows first, then the live ones
		assertEquals(List.of("Choi 1 DEVON_DELETE_FILTER_VALUE", "Kim 7.5 DEVON_CREATE_FILTER_VALUE", "Lee 40 "),
				rows(reply[2]));
		// Both parameters come back typed string here, the count included, whereas the .mip reply
		// types the count INTEGER.
		assertTrue(reply[2].contains("<Parameter id=\"rows\" type=\"string\">3</Parameter>"), reply[2]);
		assertTrue(reply[2].contains("<Parameter id=\"by\" type=\"string\">Park</Parameter>"), reply[2]);
	}

	/** the rows of dataset OUT of a MiPlatform or PlatformXml document: "NAME TOTAL JOB" */
	private static List<String> rows(String xml) throws Exception {
		// The default factory is not namespace-aware, so the unprefixed Row and Col tags match
		// whether or not the root declares a default namespace.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		List<String> rows = new ArrayList<String>();
		// The search takes every Row in the document, not only those of OUT, so the exact-list
		// assertions also prove that the reply carries no other rows.
		NodeList list = doc.getElementsByTagName("Row");
		for (int i = 0; i < list.getLength(); i++) {
			Map<String, String> cols = new HashMap<String, String>();
			NodeList colList = ((Element) list.item(i)).getElementsByTagName("Col");
			for (int j = 0; j < colList.getLength(); j++)
				cols.put(((Element) colList.item(j)).getAttribute("id"), colList.item(j).getTextContent());
			// A missing column gives the text null, and an empty JOB leaves a trailing space, as
			// in the expected first .mip row.
			rows.add(cols.get("NAME") + " " + cols.get("TOTAL") + " " + cols.get("JOB"));
		}
		return rows;
	}

	@Test
	void commandFailureIsAnsweredInThePlatformsFormat() throws Exception {
		// The message thrown by the command must reach the reply in each format's own error shape:
		// an error element for .gau, and ErrorCode and ErrorMsg parameters for .mip and .xpf.
		assertTrue(postXml("/test/fail.gau", GAUCE_IN)[2].contains("<error type=\"ERROR\" code=\"0\">stock is closed</error>"));

		String mip = postXml("/test/fail.mip", MIPLATFORM_IN)[2];
		assertTrue(mip.contains("<Param id=\"ErrorCode\" type=\"STRING\">-1</Param>"), mip);
		assertTrue(mip.contains("<Param id=\"ErrorMsg\" type=\"STRING\">stock is closed</Param>"), mip);

		String xpf = postXml("/test/fail.xpf", XPLATFORM_IN)[2];
		// ErrorCode is typed int here but STRING in the .mip reply, and its value is -1 in both.
		assertTrue(xpf.contains("<Parameter id=\"ErrorCode\" type=\"int\">-1</Parameter>"), xpf);
		assertTrue(xpf.contains("<Parameter id=\"ErrorMsg\" type=\"string\">stock is closed</Parameter>"), xpf);
	}

	@Test
	void badBodyOrUnknownActionIsAnsweredInThePlatformsFormat() throws Exception {
		// the body is read before the command runs
		String mip = postXml("/test/total.mip", "<Root><Dataset")[2];
		// A truncated body fails before any command runs, yet still yields the ErrorCode
		// parameter.
		assertTrue(mip.contains("<Param id=\"ErrorCode\" type=\"STRING\">-1</Param>"), mip);
		// read by the command
		assertTrue(postXml("/test/total.gau", "no xml")[2].contains("<error type=\"ERROR\" code=\"0\">not a GAUCE document"));

		// none.xpf names no defined action, and that failure also comes back as a Parameter rather
		// than a bare HTTP error page.
		String xpf = postXml("/test/none.xpf", XPLATFORM_IN)[2];
		assertTrue(xpf.contains("<Parameter id=\"ErrorCode\" type=\"int\">-1</Parameter>"), xpf);
	}
}
