/*
 * Builds a spreadsheet in the POI Workbook held by the workbook field, then saves it as a file or
 * sends it as an HTTP download. A caller first calls createSheet, which makes a new sheet and
 * makes it the current sheet. One of the setCells overloads then fills that sheet with a header
 * row and data rows, using shared title and value styles that are created lazily, and can
 * auto-size the columns. execute writes the workbook to disk, and toStream writes it to the
 * current servlet response. The workbook and fileExtension fields must be set before use, and
 * titles, sheetName and the styles must be set before the sheet they should affect is built.
 */
package raltevan.service.excel.poi.writer;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LConfigUtil;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;

import raltevan.front.channel.context.LActionContext;
import raltevan.persistent.autodao.map.LBigDecimalMapper;
import raltevan.persistent.autodao.map.LClobMapper;
import raltevan.persistent.autodao.map.LMapperIF;
import raltevan.persistent.autodao.map.LStringMapper;
import raltevan.persistent.util.LNamingFactory;
import raltevan.persistent.util.LResultSetConverter;
import raltevan.service.excel.poi.LPOIConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class LAbstractExcelWriter {

	/**
	 * Target of every sheet, style, font and write call in this class, so it must be non-null
	 * before any public method runs.
	 */
	protected Workbook workbook;
	/**
	 * The current sheet: each createSheet call replaces it, and setCells and autoCellSize write
	 * only to it.
	 */
	protected Sheet sheet = null;

	protected String sheetName;
	protected CellStyle titleCellStyle;
	protected CellStyle valueCellStyle;
	/**
	 * Header texts that replace the data keys or column labels, matched to columns by position.
	 * They stay in force for every later sheet until setTitle changes them.
	 */
	protected String[] titles = null;
	/**
	 * Used only for the Firefox filename header and encodeQuotedPrintable. encodeURLEncoding
	 * always uses UTF-8.
	 */
	protected String encoding = "UTF-8";

	protected String fileExtension;
	private boolean isAutoCellSize = true;

	/**
	 * write Excel file and return the file object to client
	 * 
	 * @return
	 * @throws DevonException
	 */
	public File execute() throws DevonException {
		return execute(null, false);
	}

	/**
	 * write Excel file, if file exists then write to a new file name
	 * 
	 * @param String newExcelFilePath
	 * @return
	 * @throws DevonException
	 */
	public File execute(String newExcelFilePath) throws DevonException {
		return execute(newExcelFilePath, false);
	}

	/**
	 * Writes the whole workbook, with all sheets added so far, to one file and returns the File
	 * actually written. That file can differ from the requested path when overwrite is false.
	 */
	public File execute(String newExcelFilePath, boolean overwrite) throws DevonException {
		// A null or empty path falls back to the default path that LPOIConstants builds for the
		// current extension.
		if (LNullUtils.isNone(newExcelFilePath)) {
			newExcelFilePath = LPOIConstants.DEFAULT_WRITE_FILE_PATH(fileExtension);
		}

		File outputFile = new File(newExcelFilePath);

		// The name is lowercased before the suffix test. For example, if fileExtension is ".xls",
		// then "REPORT.XLS" passes but "report.csv" raises FRM_POI_005.
		if (!outputFile.getName().toLowerCase().endsWith(fileExtension)) {
			LExceptionPitcher.throwRuntimeException("FRM_POI_005", getClass(),
					"execute(File outputFile, boolean overwrite)");
		}

		File resultFile = null;

		// if new file path is not to overwrite and target file exists
		if (overwrite == false && outputFile.exists()) {
			// When the file exists and must be kept, LFileUtil picks another name using a
			// timestamp pattern. The caller should use the returned File rather than the path it
			// passed in.
			resultFile = LFileUtil.getUnOverwriteFile(outputFile, "yyyyMMddHHmmssSSS");
		} else {
			// if overwrite
			resultFile = new File(outputFile.getAbsolutePath());
		}

		FileOutputStream foStream = null;

		// The stream is closed in finally on success and on failure alike. An error from close is
		// only logged, so it never replaces the write result.
		try {
			foStream = new FileOutputStream(resultFile);
			workbook.write(foStream);
		} catch (FileNotFoundException fnfe) {
			LExceptionPitcher.throwDevonException("FRM_POI_005", getClass(), "execute(File file, int type)", fnfe);
			return null;
		} catch (IOException ioe) {
			LExceptionPitcher.throwDevonException("FRM_POI_005", getClass(), "execute(File file, int type)", ioe);
			return null;
		} finally {
			if (foStream != null) {
				try {
					foStream.close();
				} catch (IOException e) {
					e.printStackTrace(devon.core.log.LLog.devon);
				}
			}
		}

		return resultFile;
	}

	/**
	 * send stream to client
	 * 
	 * @throws DevonException
	 */
	public void toStream() throws DevonException {
		toStream("");
	}

	/**
	 * Normalises the download name, then sends the workbook as the response body. For example,
	 * with ".xls" as the extension, null becomes "newFile.xls" and "report" becomes "report.xls".
	 */
	public void toStream(String fileName) throws DevonException {

		if (LNullUtils.isNone(fileName)) {
			fileName = "newFile" + fileExtension;
		} else {
			if (!fileName.endsWith(fileExtension)) {
				fileName = fileName + fileExtension;
			}
		}

		try {

			HttpServletResponse response = LActionContext.getHttpServletResponse();
			// reset discards any headers and buffered body set earlier, so only the headers below
			// are sent. Per the Servlet API, it throws IllegalStateException if the response is
			// already committed.
			response.reset();
			response.setContentType("application/vnd.ms-excel");

			HttpServletRequest request = LActionContext.getHttpServletRequest();

			String sUserAgent = request.getHeader("User-Agent");
			if (sUserAgent == null) {
				sUserAgent = "";
			}
			// The MSIE 5.5 header omits the "attachment" type and URL-encodes the name as UTF-8.
			if (sUserAgent.indexOf("MSIE 5.5") != -1) {
				response.setHeader("Content-Disposition",
						"filename=\"" + encodeURLEncoding(fileName) + "\";");
			} else {
				boolean isFirefox = sUserAgent.toLowerCase().indexOf("firefox") != -1;

				// Firefox receives the name as a MIME encoded word, of the form
				// =?charset?Q?text?=, in the configured encoding.
				if (isFirefox) {
					response.setHeader("Content-Disposition",
							"attachment; filename=\"=?" + encoding + "?Q?" + encodeQuotedPrintable(fileName) + "?=\";");

				} else {

					response.setHeader("Content-Disposition",
							"attachment; filename=\"" + encodeURLEncoding(fileName).replaceAll("\\+", " ") + "\"");
				}

			}
			response.setHeader("Content-Transfer-Encoding", "binary;");
			response.setHeader("Pragma", "no-cache;");
			response.setHeader("Expires", "-1;");

			// The response output stream is written but not closed here; it stays with the servlet
			// container.
			workbook.write(response.getOutputStream());

		} catch (IOException ioe) {
			LExceptionPitcher.throwDevonException("FRM_POI_005", getClass(), "toStream(String fileName)", ioe);
		}
	}

	/**
	 * Each addSheet overload creates a new current sheet and fills it. Overloads that take a name
	 * set sheetName first, so that name also applies to every later sheet created without one.
	 */
	public void addSheet(LData inputData) {
		createSheet();
		setCells(inputData);
	}

	public void addSheet(LMultiData inputData) {
		createSheet();
		setCells(inputData);
	}

	public void addSheet(Object[][] inputData) {
		createSheet();
		setCells(inputData);
	}

	public void addSheet(LData inputData, String sheetName) {
		setSheetName(sheetName);
		createSheet();
		setCells(inputData);
	}

	public void addSheet(LMultiData inputData, String sheetName) {
		setSheetName(sheetName);
		createSheet();
		setCells(inputData);
	}

	/**
	 * Writes column labels to row 0 and one row per result-set row below it. It writes into the
	 * current sheet, so createSheet must be called first. When titles is set, it needs at least as
	 * many entries as the result set has columns.
	 */
	public void setCells(ResultSet resultSet) throws DevonException {

		try {
			ResultSetMetaData rsmd = resultSet.getMetaData();

			int keysize = rsmd.getColumnCount();
			String[] keyStrs = new String[keysize];
			int[] valueTypeStrs = new int[keysize];

			// Create Title Cell
			CellStyle keyCellStyle = createTitleCellStyle();
			Row keyrow = sheet.createRow(0);

			for (int inx = 0; inx < keysize; inx++) {

				int index = inx + 1;
				// JDBC columns are 1-based while cells are 0-based, so column inx+1 fills cell
				// inx. The label is converted to an attribute name by the configured naming.
				keyStrs[inx] = LNamingFactory.getNaming().getAttributeName(rsmd.getColumnLabel(index));
				valueTypeStrs[inx] = rsmd.getColumnType(index);

				Cell cell = keyrow.createCell((short) inx);
				cell.setCellStyle(keyCellStyle);
				cell.setCellValue(LNullUtils.isNull(titles) ? keyStrs[inx] : titles[inx]);
			}

			// getValue
			CellStyle valueCellStyle = createValueCellStyle();

			// inx counts the data rows read so far. Data starts at sheet row 1 because row 0 holds
			// the header.
			for (int inx = 0; resultSet.next(); inx++) {
				Row row = sheet.createRow(inx + 1);
				for (int iny = 0; iny < keysize; iny++) {

					Cell cell = row.createCell((short) iny);
					cell.setCellStyle(valueCellStyle);

					int attributeType = valueTypeStrs[iny];
					int index = iny + 1;

					LMapperIF mapper = null;

					switch (attributeType) {

					case Types.CHAR:
					case Types.VARCHAR: {
						mapper = new LStringMapper();
						String value = (String) mapper.getValue(resultSet, index);

						// checkBlankCell writes a blank cell for null and returns false, so the
						// code below runs only for non-null values.
						if (checkBlankCell(cell, value)) {
							// A value starting with "=" becomes a formula without the sign. For
							// example, "=SUM(A1:A3)" is stored as the formula SUM(A1:A3).
							if (value.startsWith("=")) {
								cell.setCellFormula(value.substring(1));
								cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
							} else {
								cell.setCellValue(value);
								cell.setCellType(HSSFCell.CELL_TYPE_STRING);
							}

						}
						break;
					}
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.INTEGER: {
						mapper = new LBigDecimalMapper();
						BigDecimal value = (BigDecimal) mapper.getValue(resultSet, index);

						if (checkBlankCell(cell, value)) {
							// Values with a positive scale are written as doubles, for example
							// 12.50 becomes 12.5. A zero or negative scale, such as 1E+3, goes
							// through longValue and gives 1000.
							if (value.scale() > 0) {
								cell.setCellValue(value.doubleValue());
							} else {

								long intExpected = value.longValue();

								// The bounds are strict, so exactly Integer.MAX_VALUE or
								// Integer.MIN_VALUE takes the long branch, as does 3000000000.
								if (intExpected < Integer.MAX_VALUE && intExpected > Integer.MIN_VALUE) {
									cell.setCellValue(value.intValue());
								} else {

									cell.setCellValue(intExpected);
								}
							}
							cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						}

						break;
					}
					case Types.CLOB: {
						mapper = new LClobMapper();
						String value = (String) mapper.getValue(resultSet, index);

						if (checkBlankCell(cell, value)) {
							cell.setCellValue(value);
							cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						}

						break;
					}
					case Types.BLOB: {
						checkBlankCell(cell, "");
						break;
					}
					// etc types: numbers and booleans keep their kind, the others are written as their text
					default: {
						try {
							Object value = resultSet.getObject(index);
							setCellValue(cell, value instanceof Number || value instanceof Boolean ? value : resultSet.getString(index));
						} catch (Exception e) {
							checkBlankCell(cell, "");
						}
					}
					}
				}
			}

			autoCellSize(keysize);
		} catch (SQLException se) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class,
					"toMultiData(ResultSet rs, LMultiData lmd)", se);
		}
	}

	public void addSheet(Object[][] inputData, String sheetName) throws DevonException {
		setSheetName(sheetName);
		createSheet();
		setCells(inputData);
	}

	/**
	 * Makes a sheet with POI's default name when sheetName is null or empty. POI rejects a name
	 * that is already used in the same workbook.
	 */
	public void createSheet() {
		sheet = LNullUtils.notNone(sheetName) ? workbook.createSheet(sheetName) : workbook.createSheet();
	}

	/**
	 * Writes a single record: each key becomes a column, the header goes in row 0 and the values
	 * go in row 1. Values are looked up by key even when titles supply the header text.
	 */
	protected void setCells(LData inputData) {

		String[] keyStrs = getTitles(inputData.keySet());
		String[] titleStrs = LNullUtils.isNone(titles) ? keyStrs : titles;

		// Create Title Cell
		createTitles(titleStrs);

		int rowsize = inputData.size();
		// Create Value Cell
		Row valuerow = sheet.createRow(1);
		// The column count is the number of keys, so column inx holds the value of the key at
		// position inx.
		for (int inx = 0; inx < rowsize; inx++) {
			Cell cell = valuerow.createCell((short) inx);
			cell.setCellStyle(createValueCellStyle());
			setCellValue(cell, inputData.get(keyStrs[inx]));
		}

		// Auto Size
		autoCellSize(rowsize);

	}

	/**
	 * Writes a table with one row per record, read by key and record index, starting at row 1
	 * below the header.
	 */
	protected void setCells(LMultiData inputData) {

		String[] keyStrs = getTitles(inputData.keySet());
		String[] titleStrs = LNullUtils.isNone(titles) ? keyStrs : titles;

		// Create Title Cell
		createTitles(titleStrs);

		// The column count comes from the header array. When titles is set, its length decides how
		// many keys are read, so it must not exceed the key count.
		int keysize = titleStrs.length;
		int rowsize = inputData.getDataCount();

		// Create Value Cell
		for (int inx = 0; inx < rowsize; inx++) {
			Row valuerow = sheet.createRow(inx + 1);
			for (int iny = 0; iny < keysize; iny++) {
				Cell cell = valuerow.createCell((short) iny);
				cell.setCellStyle(createValueCellStyle());
				setCellValue(cell, inputData.get(keyStrs[iny], inx));
			}
		}

		// Auto Size
		autoCellSize(keysize);

	}

	/**
	 * Writes a 2D array row by row. A header is written only when titles is set, and then every
	 * data row moves down by one.
	 */
	protected void setCells(Object[][] inputData) {

		int cnt = 0;

		// Create Title Cell
		if (!LNullUtils.isNone(titles)) {
			createTitles(titles);
			cnt = 1;
		}

		int rowsize = inputData.length;
		// The width of the first row sets the column count for every row. An empty outer array
		// therefore fails at inputData[0], and shorter rows fail at their missing indexes.
		int keysize = inputData[0].length;

		for (int inx = 0; inx < rowsize; inx++) {
			Row row = sheet.createRow(inx + cnt);
			for (int iny = 0; iny < keysize; iny++) {
				Cell cell = row.createCell((short) iny);
				cell.setCellStyle(createValueCellStyle());
				setCellValue(cell, inputData[inx][iny]);
			}
		}
		// Auto Size
		autoCellSize(keysize);
	}

	/**
	 * Returns true for a non-null value and leaves the cell untouched; for null it makes the cell
	 * blank and returns false. Callers write their value only when it returns true.
	 */
	protected boolean checkBlankCell(Cell cell, Object value) {
		boolean isNotBlank = true;

		if (LNullUtils.isNull(value)) {
			cell.setCellValue("");
			cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
			isNotBlank = false;
		}

		return isNotBlank;
	}

	/**
	 * Copies the keys in the set's iteration order, so the column order follows that order. Keys
	 * that are not Strings cause an ArrayStoreException in toArray.
	 */
	protected String[] getTitles(Set tempSet) {
		Iterator iterator = tempSet.iterator();
		List keyList = new ArrayList();

		while (iterator.hasNext()) {
			keyList.add(iterator.next());
		}

		return (String[]) keyList.toArray(new String[keyList.size()]);
	}

	/**
	 * Writes header cells in row 0, one for each entry in the given array, all sharing the cached
	 * title style.
	 */
	protected void createTitles(String[] titles) {
		Row keyrow = sheet.createRow(0);
		int keysize = titles.length;

		// Create Title Cell
		for (int inx = 0; inx < keysize; inx++) {
			Cell cell = keyrow.createCell((short) inx);
			cell.setCellStyle(createTitleCellStyle());
			cell.setCellValue(titles[inx]);
		}
	}

	/**
	 * auto size by each cell
	 * 
	 * @param size
	 */
	protected void autoCellSize(int size) {

		// autoSizeColumn is called for columns 0 to size-1 of the current sheet only.
		if (isAutoCellSize) {
			for (int inx = 0; inx < size; inx++) {
				sheet.autoSizeColumn((short) inx);
			}
		} else {
			return;
		}
	}

	/**
	 * Builds a bold 12-point, left-aligned, thin-bordered style once and caches it in
	 * titleCellStyle, so every header cell in the workbook shares it. A style set earlier through
	 * setTitleCellStyle is returned as it is.
	 */
	protected CellStyle createTitleCellStyle() {

		if (LNullUtils.isNull(titleCellStyle)) {
			CellStyle cellStyle = workbook.createCellStyle();

			Font font = workbook.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			font.setFontHeightInPoints((short) 12);
	
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);						
			cellStyle.setFont(font);
			
			setTitleCellStyle(cellStyle);
		}

		return titleCellStyle;
	}

	/**
	 * Like createTitleCellStyle, but without a font. It is cached in valueCellStyle, so the
	 * per-cell calls in setCells create only one style per writer.
	 */
	protected CellStyle createValueCellStyle() {

		if (LNullUtils.isNull(valueCellStyle)) {
			CellStyle cellStyle = workbook.createCellStyle();
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);

			setValueCellStyle(cellStyle);
		}

		return valueCellStyle;
	}

	/**
	 * Chooses the cell type from the runtime type of the value. Numbers are stored as doubles,
	 * strings starting with "=" become formulas, Booleans stay Booleans, null gives a blank cell,
	 * and anything else is written as its toString text.
	 */
	protected void setCellValue(Cell cell, Object data) {

		if (data instanceof Number) {
			Number number = (Number) data;
			cell.setCellValue(number.doubleValue());
			cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
		} else if (data instanceof String) {
			// For example, "=A1*2" becomes the formula A1*2, and "A1*2" stays plain text.
			if (data.toString().startsWith("=")) {
				cell.setCellFormula(data.toString().substring(1));
				cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
			} else {
				cell.setCellValue((String) data);
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			}

		} else if (data instanceof Boolean) {

			Boolean bool = (Boolean) data;
			cell.setCellValue(bool.booleanValue());
			cell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
		} else if (data == null) {

			cell.setCellValue("");
			cell.setCellType(HSSFCell.CELL_TYPE_BLANK);

		} else {
			cell.setCellValue(data.toString());
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		}
	}

	/**
	 * URL-encodes the name in UTF-8 and turns the plus signs that URLEncoder uses for spaces into
	 * %20. For example, "my file.xls" becomes "my%20file.xls". If encoding fails, the error is
	 * logged and the name is returned unchanged.
	 */
	protected String encodeURLEncoding(String str) throws UnsupportedEncodingException {

		String filename = str;

		try {
			filename = URLEncoder.encode(filename, "UTF-8");
			filename = filename.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "encodeURLEncoding(String p_sStr)",
					"Exception Occured while file name encoding : " + e));
		}

		return filename;
	}

	/**
	 * Derives Q-encoding from URL encoding: plus signs become underscores and percent signs become
	 * equals signs. For example, "a b%.xls" becomes "a+b%25.xls" and then "a_b=25.xls".
	 */
	protected String encodeQuotedPrintable(String str) throws UnsupportedEncodingException {

		String sUrlEncodingStr = URLEncoder.encode(str, encoding);
		sUrlEncodingStr = sUrlEncodingStr.replaceAll("\\+", "_");
		sUrlEncodingStr = sUrlEncodingStr.replaceAll("%", "=");

		return sUrlEncodingStr;
	}

	public void setTitleCellStyle(CellStyle titleCellStyle) {
		this.titleCellStyle = titleCellStyle;
	}

	public void setValueCellStyle(CellStyle valueCellStyle) {
		this.valueCellStyle = valueCellStyle;
	}

	public void setTitle(String[] titles) {
		this.titles = titles;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getSheetName() {
		return sheetName;
	}

	/**
	 * Writes each element into the same cell in turn, so only the last element remains. An empty
	 * array leaves the cell unchanged.
	 */
	public Cell setCellValue(Cell cell, Object[] datas) {
		int size = datas.length;
		for (int inx = 0; inx < size; inx++) {
			setCellValue(cell, datas[inx]);
		}
		return cell;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Each setWrite overload adds one new sheet and then writes the whole workbook to a file,
	 * either at the default path or at the given one. The returned File is discarded, so if the
	 * name was changed to avoid an existing file, the caller never learns the new name.
	 */
	public void setWrite(LData inputData) throws DevonException {
		addSheet(inputData);
		execute();
	}

	public void setWrite(LData inputData, String newFilePath) throws DevonException {
		addSheet(inputData);
		execute(newFilePath);
	}

	public void setWrite(LMultiData inputData) throws DevonException {
		addSheet(inputData);
		execute();
	}

	public void setWrite(LMultiData inputData, String newFilePath) throws DevonException {
		addSheet(inputData);
		execute(newFilePath);
	}

	public void setWrite(Object[][] inputData) throws DevonException {
		addSheet(inputData);
		execute();
	}

	public void setWrite(Object[][] inputData, String newFilePath) throws DevonException {
		addSheet(inputData);
		execute(newFilePath);
	}
	
	public Workbook getWorkbook() {
		return workbook;
	}
	
	public boolean isAutoCellSize() {
		return isAutoCellSize;
	}

	public void setAutoCellSize(boolean isAutoCellSize) {
		this.isAutoCellSize = isAutoCellSize;
	}

}
