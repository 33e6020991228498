/*
 * Drives LExcelBatchConsole over several workbook files in one run and checks both what lands in
 * XL_DEPT and XL_EMP on a live MariaDB and what the console prints. setUp recreates the two tables
 * once. workbook writes .xls files with JExcelApi into the temp folder. The test queues files with
 * addBatch and redirects output with setOut before calling process, then searches the captured
 * text. A second test reads a workbook with LExcelConverter alone, without the database.
 */
package raltevan.service.excel.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LMultiData;

import raltevan.service.excel.util.LExcelConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J7: LExcelBatchConsole loads each sheet of .xls workbooks into the table of the sheet's name on
 * the MariaDB of the shipped data source "default", and prints counts and errors.
 */
class LExcelBatchConsoleTest {

	/**
	 * Used only by setUp and count to prepare and inspect tables directly.
	 */
	static final String URL = "jdbc:mysql://localhost:3306/devon?permitMysqlScheme";

	@TempDir
	static Path dir;

	@BeforeAll
	static void setUp() throws Exception {
		// Dropping first gives reruns empty tables; HIRED is a DATE, so a text cell must be
		// converted when it is inserted.
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement()) {
			st.execute("DROP TABLE IF EXISTS XL_DEPT");
			st.execute("DROP TABLE IF EXISTS XL_EMP");
			st.execute("CREATE TABLE XL_DEPT (ID INT PRIMARY KEY, NAME VARCHAR(20))");
			st.execute("CREATE TABLE XL_EMP (ID INT PRIMARY KEY, NAME VARCHAR(20), HIRED DATE)");
		}
	}

	/** writes a workbook whose sheets are {name, rows...}, each row of Strings or Integers */
	static File workbook(String name, Object[]... sheets) throws Exception {
		File file = dir.resolve(name).toFile();
		// The workbook is built in memory and reaches the file only through write, after which
		// close releases it.
		WritableWorkbook wb = Workbook.createWorkbook(file);
		for (int s = 0; s < sheets.length; s++) {
			Object[] rows = sheets[s];
			// Index s keeps the sheets in argument order.
			WritableSheet sheet = wb.createSheet((String) rows[0], s);
			// Array entry r becomes sheet row r-1, so entry 1, the header, lands on row 0.
			for (int r = 1; r < rows.length; r++) {
				Object[] cells = (Object[]) rows[r];
				// Integers become numeric cells and everything else text cells, so a word in an ID
				// column tests a failed conversion.
				for (int c = 0; c < cells.length; c++)
					sheet.addCell(cells[c] instanceof Integer ? new Number(c, r - 1, (Integer) cells[c])
							: new Label(c, r - 1, (String) cells[c]));
			}
		}
		wb.write();
		wb.close();
		return file;
	}

	/**
	 * COUNT(*) always returns one row, so rs.next() is not checked.
	 */
	static int count(String table) throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** two workbooks, one with a bad row: good rows are loaded, the bad one is reported, an .xlsx is refused */
	@Test
	void loadsSheetsIntoTheirTablesAndReportsBadRows() throws Exception {
		File depts = workbook("depts.xls", new Object[] { "XL_DEPT", new Object[] { "ID", "NAME" },
				new Object[] { 1, "Sales" }, new Object[] { 2, "R&D" } });
		// The second XL_EMP data row has text in ID and is expected to fail while the rows around
		// it load; the sheet EMPTY holds only a header.
		File emps = workbook("emps.xls",
				new Object[] { "XL_EMP", new Object[] { "ID", "NAME", "HIRED" }, new Object[] { 10, "Kim", "2024-01-02" },
						new Object[] { "ten", "Bad" }, new Object[] { 11, "Lee" } },
				new Object[] { "EMPTY", new Object[] { "ID" } });
		// A two-byte file with an .xlsx name, which the console is expected to refuse before
		// moving on.
		File xlsx = dir.resolve("new.xlsx").toFile();
		Files.write(xlsx.toPath(), new byte[] { 'P', 'K' });

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LExcelBatchConsole console = new LExcelBatchConsole();
		// Auto-flush on, and UTF-8 on both sides, so the Korean messages compare correctly once
		// the buffer is decoded below.
		console.setOut(new PrintStream(out, true, "UTF-8"));
		console.addBatch(depts.getPath());
		console.addBatch(xlsx.getPath());
		// The .xlsx is queued between the two good files, so the test shows that its failure does
		// not stop the next file.
		console.addBatch(emps.getPath());
		console.process();
		String text = out.toString("UTF-8");

		assertEquals(2, count("XL_DEPT"));
		// XL_EMP gets 2 of its 3 data rows: the row with text in ID is left out.
		assertEquals(2, count("XL_EMP"));
		assertTrue(text.contains(" 시트(sheet)명 : XL_DEPT"), text);
		assertTrue(text.contains("2건의 자료중에서 2건의 자료가 입력되었습니다."), text);
		assertTrue(text.contains("3건의 자료중에서 2건의 자료가 입력되었습니다."), text);
		// The failing row is reported as the second data row and as sheet row 3, counting the
		// header as row 1.
		assertTrue(text.contains("   - 2번째 자료(3번 행) : "), text);
		assertTrue(text.contains("시트가 비어 있습니다."), text);
		assertTrue(text.contains("Can't Load Excel file [new.xlsx]"), text);
	}

	/** LExcelConverter reads each column under its header; a cell past the last header cell is left out */
	@Test
	void converterReadsARowLongerThanTheHeader() throws Exception {
		// The header has one cell and the data row two, so the second value has no column; the
		// sheet named S is read back as a nested LMultiData keyed by its header.
		LMultiData book = LExcelConverter.toMultiData(workbook("wide.xls", new Object[] { "S", new Object[] { "NAME" }, new Object[] { "Kim", "extra" } }), "book");

		assertEquals("Kim", ((LMultiData) book.get("S", 0)).get("NAME", 0));
	}
}
