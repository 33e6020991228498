/*
 * Creates and fills a two-row table in the local database before the tests, then fetches the
 * annotated download action once per type parameter. For xls and xlsx it checks the content type
 * and the attachment file name, then parses the bytes with Apache POI and reads the sheet named
 * report. For csv it compares the whole text.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J3 of the Excel service: a query on MariaDB sent by an action as a browser download
 * (annotated command ExcelDownloadCmd).
 */
class LExcelDownloadTest extends LFrontServerTestBase {

	@BeforeAll
	static void table() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/devon?permitMysqlScheme", "devon",
				"devon"); Statement st = conn.createStatement()) {
			// Dropping the table first lets the class run again against a database left by an
			// earlier run, since CREATE TABLE fails if the table exists.
			st.execute("DROP TABLE IF EXISTS XL_DOWNLOAD");
			st.execute("CREATE TABLE XL_DOWNLOAD (ID INT PRIMARY KEY, NAME VARCHAR(20))");
			st.execute("INSERT INTO XL_DOWNLOAD VALUES (1, 'Kim'), (2, 'Lee')");
		}
	}

	/** the action's answer is the workbook (or CSV text) as an attachment */
	@Test
	void downloadsQueryAsXlsXlsxAndCsv() throws Exception {
		for (String type : new String[] { "xls", "xlsx" }) {
			HttpURLConnection connection = (HttpURLConnection) new URL(http("/annotated/excelDownload.do?type=" + type))
					.openConnection();
			assertEquals(200, connection.getResponseCode());
			assertEquals("application/vnd.ms-excel", connection.getContentType());
			assertEquals("attachment; filename=\"report." + type + "\"", connection.getHeaderField("Content-Disposition"));
			byte[] body;
			try (InputStream in = connection.getInputStream()) {
				body = in.readAllBytes();
			}
			Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(body)).getSheet("report");
			// Row index 2 is the second record below a header row, which matches the CSV, where
			// the ID,NAME line comes first.
			assertEquals("Lee", sheet.getRow(2).getCell(1).getStringCellValue());
			// The int 2 widens to a double and is compared with the numeric cell's value, 2.0.
			assertEquals(2, sheet.getRow(2).getCell(0).getNumericCellValue());
		}

		Reply csv = get(http("/annotated/excelDownload.do?type=csv"));
		assertEquals(200, csv.status);
		assertEquals("ID,NAME\r\n1,Kim\r\n2,Lee\r\n", csv.body);
	}
}
