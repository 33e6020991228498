/*
 * Writes the two-row people data with the xls, xlsx and CSV writers and reads each file back with
 * the reader of its kind, then checks short rows, formula cells, CSV quoting and rejected inputs.
 * Every file goes into a JUnit temp folder. Readers take the first row as keys and return one
 * LMultiData row per later row.
 */
package raltevan.service.excel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raltevan.service.excel.poi.reader.LCSVReader;
import raltevan.service.excel.poi.reader.LExcelReader;
import raltevan.service.excel.poi.writer.LAbstractExcelWriter;
import raltevan.service.excel.poi.writer.LCSVWriter;
import raltevan.service.excel.poi.writer.LExcelWriter;
import raltevan.service.excel.poi.writer.LExcelxWriter;

/**
 * J4 (write LMultiData to .xls, .xlsx, .csv) and J5 (read them back), files in a temp folder.
 */
class LExcelWriteReadTest {

	@TempDir
	Path dir;

	/**
	 * add appends to a key, so two name and two age values make two rows.
	 */
	static LMultiData people() {
		LMultiData data = new LMultiData("people");
		data.add("name", "Kim");
		data.add("age", Integer.valueOf(31));
		data.add("name", "Lee");
		data.add("age", Integer.valueOf(42));
		return data;
	}

	/** J4 + J5: each writer's file read back by the reader of its kind gives the same rows */
	@Test
	void writesAndReadsBackXlsXlsxAndCsv() throws Exception {
		for (LAbstractExcelWriter writer : new LAbstractExcelWriter[] { new LExcelWriter(), new LExcelxWriter() }) {
			// The extension follows the writer, .xls for LExcelWriter and .xlsx otherwise.
			File file = dir.resolve("people" + (writer instanceof LExcelWriter ? ".xls" : ".xlsx")).toFile();
			writer.setSheetName("people");
			writer.setWrite(people(), file.getPath());

			LMultiData read = new LExcelReader().getMultiData(file.getPath(), "people");
			assertArrayEquals(new Object[] { "name", "age" }, read.getKeys());
			assertEquals("Lee", read.get("name", 1));
			// Numeric cells read back as Double, so the Integer 42 comes back as 42.0.
			assertEquals(Double.valueOf(42), read.get("age", 1));
		}

		LCSVWriter csv = new LCSVWriter();
		// execute creates an empty file at once. The later setWrite finds that path taken and
		// writes under another people*.csv name, which the filter locates.
		File file = csv.execute(dir.resolve("people.csv").toString());
		assertEquals(0, file.length());
		csv.setWrite(people(), file.getPath());
		// the file is there: not overwritten, a new name is taken
		File written = dir.toFile().listFiles((d, n) -> n.startsWith("people") && n.endsWith(".csv") && !n.equals("people.csv"))[0];
		// Rows end with CRLF and numbers are written as their text.
		assertEquals("name,age\r\nKim,31\r\nLee,42\r\n", new String(Files.readAllBytes(written.toPath())));
		LMultiData read = new LCSVReader().getMultiData(written.getPath());
		assertEquals("42", read.getString("age", 1));
	}

	/** a data row with trailing empty cells keeps the later rows' values in place (xls, xlsx, csv) */
	@Test
	void shortRowsKeepTheirColumns() throws Exception {
		for (Workbook wb : new Workbook[] { new HSSFWorkbook(), new XSSFWorkbook() }) {
			Sheet sheet = wb.createSheet("s");
			// A header of three, a row of one, a row with a fourth value, and a row of two.
			String[][] rows = { { "a", "b", "c" }, { "1" }, { "2", "x", "y", "extra" }, { "3", "z" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++)
					row.createCell(j).setCellValue(rows[i][j]);
			}
			File file = dir.resolve(wb instanceof HSSFWorkbook ? "short.xls" : "short.xlsx").toFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				wb.write(out);
			}
			LMultiData read = new LExcelReader().getMultiData(file.getPath(), 0);
			assertEquals(3, read.getDataCount());
			// Missing trailing cells read as "", so later rows keep "x" and "z" in column b.
			assertEquals("", read.get("b", 0));
			assertEquals("x", read.get("b", 1));
			assertEquals("z", read.get("b", 2));
			assertEquals("", read.get("c", 2));
		}

		File csv = dir.resolve("short.csv").toFile();
		Files.write(csv.toPath(), "a,b,c\n1\n2,x,y,extra\n3,z\n".getBytes());
		LMultiData read = new LCSVReader().getMultiData(csv.getPath());
		assertEquals(3, read.getDataCount());
		assertEquals("x", read.get("b", 1));
		assertEquals("z", read.get("b", 2));
	}

	/** a cell with a numeric or boolean formula reads as its value, or as its text with setFormula(true) */
	@Test
	void formulaCells() throws Exception {
		LExcelWriter writer = new LExcelWriter();
		writer.setTitle(new String[] { "n", "twice", "big" });
		File file = dir.resolve("formula.xls").toFile();
		writer.setWrite(new Object[][] { { Integer.valueOf(2), "=A2*2", "=A2>1" } }, file.getPath());
		// what Excel does on opening: store the formula results
		HSSFWorkbook wb = (HSSFWorkbook) writer.getWorkbook();
		// Text starting with "=" was written as a formula without a stored result. evaluateAll
		// fills in A2*2 = 4 and A2>1 = TRUE before the file is written again.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		try (FileOutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}

		LExcelReader reader = new LExcelReader();
		assertEquals(Double.valueOf(4), reader.getMultiData(file.getPath(), 0).get("twice", 0));
		assertEquals(Boolean.TRUE, reader.getMultiData(file.getPath(), 0).get("big", 0));
		reader.setFormula(true);
		// Index 0 is the title row, so [1][1] is the twice cell, given as its formula text without
		// "=".
		assertEquals("A2*2", reader.getObject(file.getPath(), 0)[1][1]);
	}

	/** CSV fields holding a comma, a quote or a line break are quoted, so the row keeps its width */
	@Test
	void csvQuotesFieldsWithSeparators() throws Exception {
		LCSVWriter writer = new LCSVWriter();
		writer.addData(new Object[][] { { "a,b", "say \"hi\"", "plain" } });
		File file = writer.execute(dir.resolve("q.csv").toString());
		// Fields holding a comma or quote are wrapped in quotes, and inner quotes are doubled.
		assertEquals("\"a,b\",\"say \"\"hi\"\"\",plain\r\n", new String(Files.readAllBytes(file.toPath())));
		assertEquals(3, new LCSVReader().getObject(file.getPath())[0].length);
	}

	/** unreadable names and wrong extensions */
	@Test
	void rejectsWrongFiles() throws Exception {
		assertThrows(DevonException.class, () -> new LExcelReader().getMultiData(dir.resolve("a.txt").toString()));
		assertThrows(DevonException.class, () -> new LExcelReader().getMultiData(dir.resolve("missing.xls").toString()));
		assertThrows(DevonException.class, () -> new LCSVReader().getMultiData(dir.resolve("missing.csv").toString()));
		// LExcelWriter refuses a .xlsx name with a RuntimeException, not a DevonException.
		assertThrows(RuntimeException.class, () -> new LExcelWriter().execute(dir.resolve("a.xlsx").toString()));
		File notExcel = dir.resolve("fake.xls").toFile();
		Files.write(notExcel.toPath(), "not a workbook".getBytes());
		DevonException e = assertThrows(DevonException.class, () -> new LExcelReader().getMultiData(notExcel.getPath()));
		// A file with the right extension but no workbook inside still fails with a message.
		assertNotEquals(null, e.getMessage());
	}
}
