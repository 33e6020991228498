/*
 * Exercises LPOIDao's export path and its load path against a live MariaDB database. setUp runs
 * once before any test and rebuilds XL_TYPES with three rows and two empty load tables. The export
 * tests run SELECT with minId, so only the rows above ID 1 come back, and read the written files
 * back with POI. The load tests write workbook or CSV files into the JUnit temp folder and count
 * what reaches XL_LOAD_A and XL_LOAD_B. The tests share these tables, which is why
 * badCsvRowIsSkippedOrEndsTheLoad clears XL_LOAD_B before it counts.
 */
package raltevan.service.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.exception.DevonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raltevan.service.excel.poi.LPOIDao;
import raltevan.service.excel.poi.LPOIException;
import raltevan.service.excel.poi.reader.LPOIBatchResult;
import raltevan.service.excel.poi.writer.LCSVWriter;

/**
 * J3 (a query exported to .xls, .xlsx, .csv files) and J6 (Excel and CSV rows loaded into tables)
 * through LPOIDao on the MariaDB of the shipped data source "default".
 */
class LPOIDaoTest {

	/**
	 * Used only by sql and count to prepare and inspect tables outside LPOIDao; permitMysqlScheme
	 * lets the MariaDB driver accept the jdbc:mysql prefix.
	 */
	static final String URL = "jdbc:mysql://localhost:3306/devon?permitMysqlScheme";

	/**
	 * ${minId} is a named placeholder filled from the LData given to LPOIDao; with minId 1 the row
	 * with ID 1 is filtered out, leaving two rows, and ORDER BY ID fixes which row lands on each
	 * sheet row.
	 */
	static final String SELECT = "SELECT ID, NAME, AMOUNT, BORN, SEEN, QTY FROM XL_TYPES WHERE ID > ${minId} ORDER BY ID";

	/**
	 * Static, so JUnit makes one folder that every test of the class shares and removes it after
	 * the last one.
	 */
	@TempDir
	static Path dir;

	/**
	 * Runs the statements in order on one new connection and closes it afterwards; the first
	 * failing statement throws and the rest are not run.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement()) {
			for (String statement : statements)
				st.execute(statement);
		}
	}

	/**
	 * The table name is concatenated into the SQL, so it must be a plain identifier; COUNT(*)
	 * always yields one row, so the single rs.next() needs no check.
	 */
	static int count(String table) throws Exception {
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@BeforeAll
	static void setUp() throws Exception {
		// Dropping before creating gives a rerun the same starting rows. ID 9000000000 is beyond
		// the INT range, so it shows that BIGINT values survive export; the NAME with a comma
		// tests CSV quoting, and the row of NULLs tests blank cells and empty fields.
		sql("DROP TABLE IF EXISTS XL_TYPES", "DROP TABLE IF EXISTS XL_LOAD_A", "DROP TABLE IF EXISTS XL_LOAD_B",
				"CREATE TABLE XL_TYPES (ID BIGINT PRIMARY KEY, NAME VARCHAR(20), AMOUNT DOUBLE, BORN DATE, SEEN TIMESTAMP NULL, QTY INT)",
				"INSERT INTO XL_TYPES VALUES (1, 'skipped', 0, NULL, NULL, 0)",
				"INSERT INTO XL_TYPES VALUES (9000000000, 'Kim, A', 1.5, '2024-01-02', '2024-01-02 03:04:05', 7)",
				"INSERT INTO XL_TYPES VALUES (9000000001, 'Lee', NULL, NULL, NULL, NULL)",
				"CREATE TABLE XL_LOAD_A (ID INT PRIMARY KEY, NAME VARCHAR(20))",
				"CREATE TABLE XL_LOAD_B (CODE VARCHAR(10) PRIMARY KEY, AMOUNT INT)");
	}

	/**
	 * A fresh parameter set for each LPOIDao, binding 1 to the ${minId} placeholder.
	 */
	static LData minId() {
		LData param = new LData();
		param.set("minId", Integer.valueOf(1));
		return param;
	}

	/** J3: BIGINT, DOUBLE, DATE, TIMESTAMP and INT columns are written with their values (.xls, .xlsx) */
	@Test
	void exportsQueryToXlsAndXlsx() throws Exception {
		// The same query goes through executeExcel for .xls and executeExcelx for .xlsx; execute
		// takes the target path and returns the written File, and WorkbookFactory below opens
		// either format.
		File[] files = { new LPOIDao(SELECT, minId()).executeExcel("types").execute(dir.resolve("types.xls").toString()),
				new LPOIDao(SELECT, minId()).executeExcelx("types").execute(dir.resolve("types.xlsx").toString()) };
		for (File file : files) {
			try (FileInputStream in = new FileInputStream(file)) {
				Sheet sheet = WorkbookFactory.create(in).getSheet("types");
				// getLastRowNum is zero-based: 2 means the title row plus the two data rows.
				assertEquals(2, sheet.getLastRowNum());
				Row title = sheet.getRow(0);
				assertEquals("SEEN", title.getCell(4).getStringCellValue());
				Row row = sheet.getRow(1);
				// Numeric cells come back as double, so the BIGINT is compared as 9000000000d.
				assertEquals(9000000000d, row.getCell(0).getNumericCellValue());
				assertEquals("Kim, A", row.getCell(1).getStringCellValue());
				assertEquals(1.5, row.getCell(2).getNumericCellValue());
				// Dates and timestamps are expected as text cells in these patterns, not as
				// numeric date cells.
				assertEquals("2024-01-02", row.getCell(3).getStringCellValue());
				assertEquals("2024-01-02 03:04:05", row.getCell(4).getStringCellValue());
				assertEquals(7, row.getCell(5).getNumericCellValue());
				// NULL: a blank cell
				assertEquals(3, sheet.getRow(2).getCell(2).getCellType());
			}
		}
	}

	/** J3: the CSV export, with the field holding a comma quoted */
	@Test
	void exportsQueryToCsv() throws Exception {
		// The expected text has CRLF after every record, quotes only the field that holds a comma,
		// and writes NULL as an empty field, so the last row ends in four commas.
		File file = new LPOIDao(SELECT, minId()).executeCSV().execute(dir.resolve("types.csv").toString());
		assertEquals("ID,NAME,AMOUNT,BORN,SEEN,QTY\r\n9000000000,\"Kim, A\",1.5,2024-01-02,2024-01-02 03:04:05,7\r\n"
				+ "9000000001,Lee,,,,\r\n", new String(Files.readAllBytes(file.toPath())));

		// a result set that fails partway through is an error, not a shorter CSV
		try (Connection conn = DriverManager.getConnection(URL, "devon", "devon"); Statement st = conn.createStatement()) {
			// Fetch size 1 makes the driver read rows as the cursor advances, so the failure below
			// is met inside setCells rather than by executeQuery.
			st.setFetchSize(1);
			// The IF chooses the two-row subquery only for ID 9000000001, the last row in ID
			// order, so the first two rows read fine before the error.
			ResultSet rs = st.executeQuery("SELECT ID, IF(ID > 9000000000, (SELECT 1 UNION ALL SELECT 2), ID) FROM XL_TYPES ORDER BY ID");
			// setCells is expected to turn the mid-stream failure into a DevonException instead of
			// returning the rows read so far.
			assertThrows(DevonException.class, () -> new LCSVWriter().setCells(rs));
		}
	}

	/** J6: every sheet of a workbook goes into the table of its own name, with its own columns */
	@Test
	void loadsEverySheetIntoItsTable() throws Exception {
		// For each sheet, the array's first entry is the sheet name, which also names the target
		// table, then the header row, then the data rows.
		Workbook wb = new HSSFWorkbook();
		String[][][] sheets = { { { "XL_LOAD_A" }, { "ID", "NAME" }, { "1", "Kim" }, { "2", "Lee" } },
				{ { "XL_LOAD_B" }, { "CODE", "AMOUNT" }, { "c1", "10" } } };
		for (String[][] rows : sheets) {
			Sheet sheet = wb.createSheet(rows[0][0]);
			// r starts at 1 to skip the name entry, so array row r becomes sheet row r-1 and the
			// header lands on row 0.
			for (int r = 1; r < rows.length; r++) {
				Row row = sheet.createRow(r - 1);
				// Every cell is written as text, even IDs and amounts, so the load must convert
				// them for the INT columns.
				for (int c = 0; c < rows[r].length; c++)
					row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		File file = dir.resolve("load.xls").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}

		// Without a query, each sheet is expected to go into the table its name gives, with its
		// header as column names; one result per sheet comes back in sheet order.
		LPOIBatchResult[] results = new LPOIDao().executeUpdateExcel(file.getPath());
		assertEquals(2, results[0].getSuccessCount());
		assertEquals(1, results[1].getSuccessCount());
		assertEquals(2, count("XL_LOAD_A"));
		assertEquals(1, count("XL_LOAD_B"));
	}

	/**
	 * J6, a bad row: skipped (and reported) with isErrorSkip, else the chunk is rolled back and the
	 * load ends with LPOIException
	 */
	@Test
	void badCsvRowIsSkippedOrEndsTheLoad() throws Exception {
		// Removes rows that loadsEverySheetIntoItsTable may have left, so the counts below start
		// from zero.
		sql("DELETE FROM XL_LOAD_B");
		File small = dir.resolve("XL_LOAD_B.csv").toFile();
		// The file name XL_LOAD_B.csv names the target table; row s2 holds two for the INT column
		// AMOUNT, so its insert fails.
		Files.write(small.toPath(), "CODE,AMOUNT\ns1,1\ns2,two\ns3,3\n".getBytes());
		// true turns on error skipping: the bad row is reported and the other two are still
		// inserted.
		LPOIBatchResult result = new LPOIDao().executeUpdateCSV(small.getPath(), true);
		assertEquals(2, result.getSuccessCount());
		assertEquals(1, result.getErrorMessages().size());
		assertTrue(((String) result.getErrorMessages().get(0)).startsWith("Data number 2(line 3) :"));
		assertEquals(2, count("XL_LOAD_B"));

		// two chunks of the default batch size 1000, the first failing
		StringBuilder csv = new StringBuilder("CODE,AMOUNT\n");
		// 1002 rows make one full chunk of 1000 and a second one of 2; the bad AMOUNT at i == 5
		// lies in the first chunk.
		for (int i = 0; i < 1002; i++)
			csv.append("b").append(i).append(',').append(i == 5 ? "five" : String.valueOf(i)).append('\n');
		File big = dir.resolve("XL_LOAD_B_big.csv").toFile();
		Files.write(big.toPath(), csv.toString().getBytes());
		// The file name XL_LOAD_B_big names no table, so the INSERT is given here, with ${CODE}
		// and ${AMOUNT} filled from the CSV header columns; without skipping, the first chunk is
		// rolled back and the exception ends the load.
		LPOIException e = assertThrows(LPOIException.class,
				() -> new LPOIDao(" INSERT INTO XL_LOAD_B (CODE, AMOUNT) VALUES (${CODE}, ${AMOUNT})").executeUpdateCSV(big.getPath()));
		assertEquals(1, e.getErrorResult().getErrorMessages().size());
		assertEquals(0, e.getErrorResult().getSuccessCount());
		// Still only the two rows from the skip case above: the failed load added nothing.
		assertEquals(2, count("XL_LOAD_B"));
	}
}
