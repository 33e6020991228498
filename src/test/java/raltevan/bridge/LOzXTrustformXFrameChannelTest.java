package raltevan.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oz.uds.OZUserDataStoreException;
import raltevan.bridge.ozx.uds.OzXUdsBridgeForDevon;
import raltevan.front.channel.LBridgeServerTestBase;

/**
 * B6, B7, B9, B10: a request in the platform's wire format to the web app's channel servlet (or,
 * for the OZ user data store, the report server's calls) runs the action's command, and the rows it
 * computed, or its failure, come back in that format.
 */
class LOzXTrustformXFrameChannelTest extends LBridgeServerTestBase {

	/**
	 * Stands in for the OZ Report Server's servlet: calls the user data store as the server does,
	 * with the parameter "params"; each parameter "change" ("insert|update|delete ID=.. COL=..", the
	 * first column being the key) is one changed row, then commit. Answers the result set (a line
	 * of column:type, then a line of getObject texts per row), "committed" or "failed: message".
	 */
	static class ReportServer extends HttpServlet {
		private static final long serialVersionUID = 1L;

		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			OzXUdsBridgeForDevon uds = new OzXUdsBridgeForDevon();
			uds.setServlet(this);
			uds.setHttpRequest(req);
			uds.setParameters(new Hashtable<Object, Object>());
			StringBuilder answer = new StringBuilder();
			try {
				uds.init();
				String params = req.getParameter("params");
				String[] changes = req.getParameterValues("change");
				if (changes == null) {
					ResultSet rs = uds.getResultSet(params);
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 1; i <= meta.getColumnCount(); i++)
						answer.append(i > 1 ? " " : "").append(meta.getColumnName(i)).append(':').append(meta.getColumnType(i));
					while (rs.next()) {
						answer.append('\n');
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							Object value = rs.getObject(i);
							answer.append(i > 1 ? " " : "").append(value instanceof byte[] ? java.util.Arrays.toString((byte[]) value) : value);
						}
					}
					uds.freeResultSet(rs);
				} else {
					for (String change : changes) {
						String[] words = change.split(" ");
						String[] cols = new String[words.length - 1];
						Object[] values = new Object[words.length - 1];
						for (int i = 1; i < words.length; i++) {
							cols[i - 1] = words[i].split("=")[0];
							values[i - 1] = words[i].split("=")[1];
						}
						if (words[0].equals("insert"))
							uds.insertRow(params, cols, values, "UTF-8");
						else if (words[0].equals("delete"))
							uds.deleteRow(params, cols, values, "UTF-8");
						else
							uds.updateRow(params, new String[] { cols[0] }, new Object[] { values[0] },
									java.util.Arrays.copyOfRange(cols, 1, cols.length), java.util.Arrays.copyOfRange(values, 1, values.length), "UTF-8");
					}
					uds.commit();
					answer.append("committed");
				}
			} catch (Exception e) {
				try {
					uds.rollback();
				} catch (OZUserDataStoreException e1) {
					throw new IOException(e1);
				}
				answer.append("failed: ").append(e.getMessage());
			} finally {
				uds.close();
			}
			res.setContentType("text/plain; charset=UTF-8");
			PrintWriter out = res.getWriter();
			out.print(answer);
		}
	}

	@BeforeAll
	static void startReportServer() {
		addServlet(new ReportServer(), "/oz/server");
	}

	@BeforeEach
	void freshStock() {
		LOzXTrustformXFrameTestApp.resetStock();
	}

	private static String form(String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		return form.toString();
	}

	private static String[] getPath(String path) throws Exception {
		return send("GET", path, null, null, null);
	}

	private static String[] postForm(String path, String form) throws Exception {
		return send("POST", path, "application/x-www-form-urlencoded", null, form);
	}

	/** the OZ viewer's changed rows: an insert, an update and a delete */
	private static final String OZX_IN = "_OZ_DAC_CNT=3"
			+ "&0.TYPE=Insert&0.SRC_CNT=3&0.SF_0=NAME&0.SV_0=Kim&0.SF_1=QTY&0.SV_1=3&0.SF_2=PRICE&0.SV_2=2.5"
			+ "&1.TYPE=RowUpdate&1.SRC_CNT=3&1.SF_0=NAME&1.SV_0=Lee%20%26%20Co&1.SF_1=QTY&1.SV_1=4&1.SF_2=PRICE&1.SV_2=10"
			+ "&2.TYPE=Delete&2.TRG_CNT=3&2.DF_0=NAME&2.DV_0=Choi&2.DF_1=QTY&2.DV_1=1&2.DF_2=PRICE&2.DV_2=1";

	@Test
	void ozxViewerRowsComeBackComputedInADataModule() throws Exception {
		String[] reply = postForm("/test/total.ozx", OZX_IN);

		assertEquals("200", reply[0]);
		assertEquals("SET\tOUT\t\tNAME%3A12\tQTY%3A4\tTOTAL%3A3\tJOB%3A12\n"
				+ "START\tOUT\n"
				+ "ROW\tOUT\t=Kim\t=3\t=7.5\t=DEVON_CREATE_FILTER_VALUE\n"
				+ "ROW\tOUT\t=Lee+%26+Co\t=4\t=40\t=DEVON_UPDATE_FILTER_VALUE\n"
				+ "ROW\tOUT\t=Choi\t=1\t=1\t=DEVON_DELETE_FILTER_VALUE\n"
				+ "END\tOUT\n", reply[2]);
	}

	private static final String STOCK = "url=/test/stock.ozx;action_name=stock;key=rs1";

	@Test
	void ozxUserDataStoreFetchesTheActionsRows() throws Exception {
		String[] reply = getPath("/oz/server?" + form("params", STOCK));

		// integers, decimals, time stamps and bytes all come through (none is lost to a cast)
		assertEquals("ID:4 NAME:12 QTY:4 PRICE:3 TOTAL:3 MADE:93 PHOTO:2004\n"
				+ "1 Kim 3 2.5 7.5 2026-12-17 10:11:12.0 [1, 2, -1]\n"
				+ "2 Lee 4 10 40 null null", reply[2]);
	}

	@Test
	void ozxUserDataStoreCommitsChangedRowsThroughTheAction() throws Exception {
		String[] reply = postForm("/oz/server", form("params", STOCK, "change", "update ID=1 QTY=5", "change", "delete ID=2",
				"change", "insert ID=3 NAME=Park QTY=2 PRICE=1.5"));
		assertEquals("committed", reply[2]);

		// the update found its row by the key column; the rows of the three jobs stayed aligned
		assertEquals("ID:4 NAME:12 QTY:4 PRICE:3 TOTAL:3 MADE:93 PHOTO:2004\n"
				+ "1 Kim 5 2.5 12.5 2026-12-17 10:11:12.0 [1, 2, -1]\n"
				+ "3 Park 2 1.5 3.0 null null", getPath("/oz/server?" + form("params", STOCK))[2]);
	}

	@Test
	void ozxUserDataStoreReportsTheActionsFailures() throws Exception {
		// the action's own commit status
		assertEquals("failed: no item 9", postForm("/oz/server", form("params", STOCK, "change", "delete ID=9"))[2]);
		// an action that reports no status
		assertEquals("failed: no commit status (request attribute ERR)",
				postForm("/oz/server", form("params", "url=/test/silent.ozx;action_name=silent;key=rs1", "change", "delete ID=1"))[2]);
		// a failed fetch answers the blank result
		assertEquals("NONE:12\n", getPath("/oz/server?" + form("params", "url=/test/fail.ozx;action_name=fail;key=rs1"))[2]);
	}

	@Test
	void trustformItemsComeBackComputedInTheRwXmlDocument() throws Exception {
		String[] reply = postForm("/test/total.tfm", form("NAME", "Kim & Co", "QTY", "3", "PRICE", "2.5", "NAME", "Lee", "QTY", "4", "PRICE", "10"));

		assertEquals("200", reply[0]);
		assertEquals("text/xml;charset=utf-8", reply[1].replace(" ", "").toLowerCase());
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><ITEMS>"
				+ "<ITEM><NAME>Kim &amp; Co</NAME><TOTAL>7.5</TOTAL></ITEM>"
				+ "<ITEM><NAME>Lee</NAME><TOTAL>40</TOTAL></ITEM></ITEMS>\n</root>\n", reply[2]);
	}

	private static final String XFRAME_IN = "<xdataset><dataset name=\"IN\">"
			+ "<column name=\"NAME\"/><column name=\"QTY\"/><column name=\"PRICE\"/>"
			+ "<record type=\"I\"><value>Kim</value><value>3</value><value>2.5</value></record>"
			+ "<record type=\"N\"><value>Lee</value><value>4</value><value>10</value></record>"
			+ "<record type=\"D\"><value>Choi</value><value>1</value><value>1</value></record>"
			+ "<record type=\"X\"><value>Park</value><value>2</value><value>1.5</value></record>"
			+ "</dataset></xdataset>";

	@Test
	void xframeDatasetRowsComeBackComputed() throws Exception {
		String[] reply = send("POST", "/test/total.xfr", "text/xml; charset=UTF-8", null, XFRAME_IN);

		assertEquals("200", reply[0]);
		// unchanged rows skipped, an unknown type has no job type; the time stamp keeps its time
		assertTrue(reply[2].contains(" <dataset name=\"OUT\">\n  <column name=\"NAME\"/>\n  <column name=\"TOTAL\"/>\n"
				+ "  <column name=\"JOB\"/>\n  <column name=\"AT\"/>\n"
				+ "  <record type=\"N\"><value>Kim</value><value>7.5</value><value>DEVON_CREATE_FILTER_VALUE</value><value>20261217101112</value></record>\n"
				+ "  <record type=\"N\"><value>Choi</value><value>1</value><value>DEVON_DELETE_FILTER_VALUE</value><value>20261217101112</value></record>\n"
				+ "  <record type=\"N\"><value>Park</value><value>3.0</value><value></value><value>20261217101112</value></record>\n"
				+ " </dataset>"), reply[2]);
	}

	@Test
	void commandFailureIsAnsweredInThePlatformsFormat() throws Exception {
		assertEquals("ERROR\t=java.lang.IllegalStateException%3A+stock+is+closed\n", postForm("/test/fail.ozx", OZX_IN)[2]);

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><ERROR>stock is closed</ERROR>\n</root>\n",
				postForm("/test/fail.tfm", form("NAME", "Kim"))[2]);

		assertTrue(send("POST", "/test/fail.xfr", "text/xml", null, XFRAME_IN)[2].contains("<dataset name=\"ERROR\">\n"
				+ "  <column name=\"CODE\"/>\n  <column name=\"MESSAGE\"/>\n"
				+ "  <record type=\"N\"><value>-1</value><value>stock is closed</value></record>"));
	}

	@Test
	void badBodyOrUnknownActionIsAnsweredInThePlatformsFormat() throws Exception {
		// the body is read before the command runs
		String xfr = send("POST", "/test/total.xfr", "text/xml", null, "<xdataset><dataset")[2];
		assertTrue(xfr.contains("<record type=\"N\"><value>BAD_DOCUMENT</value><value>not an xdataset document"), xfr);

		assertTrue(postForm("/test/none.ozx", OZX_IN)[2].startsWith("ERROR\t="));
		assertTrue(postForm("/test/none.tfm", "")[2].contains("<root><ERROR>"));
	}
}
