/*
 * Opens an .xls or .xlsx workbook with Apache POI and returns sheet contents either as Object[][]
 * row arrays or as LMultiData keyed by a sheet's first row. Every public read calls initialize
 * first, which replaces the workbook and filePath fields, so the execute methods always work on
 * the most recently opened file. Cell values come from getCellValue, whose handling of formulas
 * depends on setFormula being called before the read. Each keyed sheet read appends an
 * LPOIBatchResult to resultList, which accumulates across calls.
 */
package raltevan.service.excel.poi.reader;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LExcelReader {

    /**
     * Set by initialize and read by every execute method; it holds the workbook from the latest
     * successful initialize.
     */
    private Workbook workbook;
    /**
     * When true, formula cells yield their formula text instead of their cached result.
     */
    private boolean isFormula;
    private List resultList;
    /**
     * Path given to the latest initialize call, copied into each LPOIBatchResult.
     */
    private String filePath;

    public LExcelReader() {
	this.isFormula = false;
	this.resultList = new ArrayList();
	this.filePath = "";
    }

    /**
     * Picks the POI class by extension, matched in any letter case: HSSFWorkbook for xls and
     * XSSFWorkbook for xlsx. A wrong extension, or a path that is not a regular file, raises
     * FRM_POI_005, and a read error raises FRM_POI_003. Returns true only after a workbook has
     * been built. filePath is updated before the checks, so it changes even when they fail.
     */
    private boolean initialize(String filePath) throws DevonException {
	FileInputStream fis = null;
	boolean isFile = false;
	try {
	    this.filePath = filePath;
	    File outputFile = new File(filePath);
	    if (!LFileUtil.getExtension(outputFile.getName()).equalsIgnoreCase("xls")
		    && !LFileUtil.getExtension(outputFile.getName()).equalsIgnoreCase("xlsx")) {
		LExceptionPitcher.throwDevonException("FRM_POI_005", getClass(), "initialize()");
	    }
	    if (outputFile.isFile()) {
		fis = new FileInputStream(outputFile.getPath());

		if (LFileUtil.getExtension(filePath).equalsIgnoreCase("xls")) {
		    this.workbook = new HSSFWorkbook(new POIFSFileSystem(fis));
		} else if (LFileUtil.getExtension(filePath).equalsIgnoreCase("xlsx")) {
		    this.workbook = new XSSFWorkbook(fis);
		}

		isFile = true;
	    } else {
		LExceptionPitcher.throwDevonException("FRM_POI_005", getClass(), "initialize()");
	    }
	} catch (IOException ioe) {
	    LExceptionPitcher.throwDevonException("FRM_POI_003", getClass(), "initialize()", ioe);
	} finally {
	    try {
		if (!LNullUtils.isNull(fis))
		    fis.close();
	    } catch (IOException e) {
		LExceptionPitcher.throwDevonException("FRM_POI_005", getClass(), "initialize()", e);
	    }
	}
	return isFile;
    }

    /**
     * Logs each sheet's LMultiData through toString, in workbook order; as a keyed read, it also
     * records one batch result per sheet.
     */
    public void print(String filePath) throws DevonException {
	LLog.devon.write("#################################");
	LLog.devon.write("#   Excel PRINT All SHEET Data  #");
	LLog.devon.write("#################################");

	if (initialize(filePath)) {
	    List resultList = this.executeAllData(true);
	    int size = resultList.size();
	    for (int inx = 0; inx < size; inx++) {
		LLog.devon.write(resultList.get(inx).toString());
	    }
	}
    }

    /**
     * Returns one LMultiData per sheet in workbook order, or null when initialize returns false.
     */
    public List getMultiData(String filePath) throws DevonException {
	List sheetDataList = null;
	if (initialize(filePath)) {
	    sheetDataList = executeAllData(true);
	}
	return sheetDataList;
    }

    /**
     * Reads the first sheet, at index 0.
     */
    public LMultiData getReadForDevOnData(String filePath) throws DevonException {
	return getMultiData(filePath, 0);
    }

    /**
     * Returns null when no sheet has exactly that name.
     */
    public LMultiData getMultiData(String filePath, String sheetName) throws DevonException {
	LMultiData sheetData = null;
	if (initialize(filePath)) {
	    sheetData = executeMultiData(sheetName);
	}
	return sheetData;
    }

    public LMultiData getReadForDevOnData(String filePath, String sheetName) throws DevonException {
	return getMultiData(filePath, sheetName);
    }

    public LMultiData getMultiData(String filePath, int sheetIndex) throws DevonException {

	LMultiData sheetData = null;
	if (initialize(filePath)) {
	    sheetData = executeMultiData(sheetIndex);
	}

	return sheetData;
    }

    public LMultiData getReadForDevOnData(String filePath, int sheetIndex) throws DevonException {
	return getMultiData(filePath, sheetIndex);
    }

    /**
     * Returns one Object[][] per sheet in workbook order; this path records no batch result.
     */
    public List getObject(String filePath) throws DevonException {
	List sheetDataList = null;
	if (initialize(filePath)) {
	    sheetDataList = executeAllData(false);
	}
	return sheetDataList;
    }

    /**
     * Reads the first sheet, at index 0.
     */
    public Object[][] getReadForObject(String filePath) throws DevonException {
	return getObject(filePath, 0);
    }

    public Object[][] getObject(String filePath, int sheetIndex) throws DevonException {
	Object[][] sheetData = null;
	if (initialize(filePath)) {
	    sheetData = executeObject(sheetIndex);
	}
	return sheetData;
    }

    public Object[][] getReadForObject(String filePath, int sheetIndex) throws DevonException {
	return getObject(filePath, sheetIndex);
    }

    public Object[][] getObject(String filePath, String sheetName) throws DevonException {
	Object[][] sheetData = null;
	if (initialize(filePath)) {
	    sheetData = executeObject(sheetName);
	}
	return sheetData;
    }

    public Object[][] getReadForObject(String filePath, String sheetName) throws DevonException {
	return getObject(filePath, sheetName);
    }

    /**
     * The flag picks the shape of each sheet's result: true builds LMultiData and records a batch
     * result per sheet, while false builds Object[][].
     */
    private List executeAllData(boolean isReadMultiData) throws DevonException {
	List allSheetList = new ArrayList();

	int sheetNum = this.workbook.getNumberOfSheets();

	for (int inx = 0; inx < sheetNum; inx++) {
	    String sheetName = this.workbook.getSheetName(inx);
	    Sheet sheet = this.workbook.getSheetAt(inx);

	    if (isReadMultiData)
		allSheetList.add(getSheetDataForMultiData(sheet, sheetName));
	    else {
		allSheetList.add(getSheetDataForObject(sheet, sheetName));
	    }
	}
	return allSheetList;
    }

    /**
     * Compares names with equals, so the match is case-sensitive. The loop does not stop at a
     * match, and the result is null when nothing matches. A RuntimeException while reading is
     * wrapped as FRM_POI_004.
     */
    private LMultiData executeMultiData(String wantedSheetName) throws DevonException {
	LMultiData cellLMultiData = null;
	try {
	    int sheetNum = this.workbook.getNumberOfSheets();

	    for (int inx = 0; inx < sheetNum; inx++) {
		String sheetName = this.workbook.getSheetName(inx);
		if (wantedSheetName.equals(sheetName)) {
		    Sheet sheet = this.workbook.getSheetAt(inx);
		    cellLMultiData = getSheetDataForMultiData(sheet, sheetName);
		}
	    }
	} catch (RuntimeException re) {
	    LExceptionPitcher.throwDevonException("FRM_POI_004", getClass(),
		    "getDevOnData(String wantedSheetName)", re);
	}
	return cellLMultiData;
    }

    /**
     * The index is zero-based. A RuntimeException from POI, such as one for an index outside the
     * workbook, is wrapped as FRM_POI_004.
     */
    private LMultiData executeMultiData(int wantedSheetIndex) throws DevonException {
	LMultiData cellLMultiData = null;
	try {
	    String sheetName = this.workbook.getSheetName(wantedSheetIndex);
	    Sheet sheet = this.workbook.getSheetAt(wantedSheetIndex);
	    cellLMultiData = getSheetDataForMultiData(sheet, sheetName);
	} catch (RuntimeException re) {
	    LExceptionPitcher.throwDevonException("FRM_POI_004", getClass(),
		    "getDevOnData(int wantedSheetIndex)", re);
	}
	return cellLMultiData;
    }

    /**
     * Does the same name lookup as executeMultiData(String), but runtime exceptions pass through
     * without being wrapped.
     */
    private Object[][] executeObject(String wantedSheetName) {
	Object[][] result = null;

	int sheetNum = this.workbook.getNumberOfSheets();

	for (int inx = 0; inx < sheetNum; inx++) {
	    String sheetName = this.workbook.getSheetName(inx);
	    if (wantedSheetName.equals(sheetName)) {
		Sheet sheet = this.workbook.getSheetAt(inx);
		result = getSheetDataForObject(sheet, sheetName);
	    }
	}
	return result;
    }

    private Object[][] executeObject(int wantedSheetIndex) throws DevonException {
	Object[][] result = null;
	try {
	    String sheetName = this.workbook.getSheetName(wantedSheetIndex);
	    Sheet sheet = this.workbook.getSheetAt(wantedSheetIndex);
	    result = getSheetDataForObject(sheet, sheetName);
	} catch (RuntimeException re) {
	    LExceptionPitcher.throwDevonException("FRM_POI_004", getClass(),
		    "getObjectData(int wantedSheetIndex)", re);
	}
	return result;
    }

    /**
     * Keys come from the first non-null row, each later non-null row adds one value per key, and
     * null rows are skipped. realDataCount counts the null rows seen so far. iny equals it only
     * while every earlier row was null, which is true for the first non-null row alone; with rows
     * 0 and 1 missing, row 2 is the header.
     */
    private LMultiData getSheetDataForMultiData(Sheet sheet, String sheetName) {
	List cellNameList = new ArrayList();

	LMultiData cellLMultiData = new LMultiData(sheetName);

	int rowsize = sheet.getLastRowNum();
	int realDataCount = 0;
	// getLastRowNum is the zero-based index of the last row, so the loop runs up to it inclusive.
	for (int iny = 0; iny < rowsize + 1; iny++) {
	    Row row = sheet.getRow(iny);
	    if (row != null) {
		Object[] cells = getRow(row);

		// A data row is read to the header's width: missing trailing cells become "" and cells
		// past the header are dropped, so every key gets one value per row.
		int cellsize = iny == realDataCount ? cells.length : cellNameList.size();
		for (int inz = 0; inz < cellsize; inz++)

		    if (iny == realDataCount) {
			// A blank header cell takes the first key plus its column index, so id, blank, name
			// gives the keys id, id1 and name. A blank first cell gets the index alone, which is
			// "0".
			if (!cells[inz].equals("")) {
			    cellNameList.add(cells[inz]);
			} else {
			    if (cellNameList.size() != 0)
				cellNameList.add(new StringBuilder().append(cellNameList.get(0)).append(inz).toString());
			    else {
				cellNameList.add(new StringBuilder().append(inz).toString());
			    }
			}
		    } else
			cellLMultiData.add(cellNameList.get(inz), inz < cells.length ? cells[inz] : "");
	    } else {
		realDataCount++;
	    }
	}
	// Data and key counts are taken from the filled LMultiData and recorded once per sheet.
	LPOIBatchResult result = new LPOIBatchResult(this.filePath, sheetName, cellLMultiData
		.getDataCount(), cellLMultiData.getKeyCount());
	setResult(result);

	return cellLMultiData;
    }

    /**
     * Walks the rows in the same way as the Sheet overload below, for an HSSFSheet argument.
     */
    private Object[][] getSheetDataForObject(HSSFSheet sheet, String sheetName) {
	List data = new ArrayList();

	Object[] cells = null;

	int rowsize = sheet.getLastRowNum();
	for (int iny = 0; iny < rowsize + 1; iny++) {
	    Row row = sheet.getRow(iny);
	    if (row != null) {
		cells = getRow(row);

		data.add(cells);
	    }
	}
	return (Object[][]) data.toArray(new Object[0][0]);
    }

    /**
     * Each non-null row becomes its cell array, so missing rows leave no gap. Row positions in the
     * result therefore need not match sheet row numbers, and rows keep their own lengths, so the
     * table can be jagged.
     */
    private Object[][] getSheetDataForObject(Sheet sheet, String sheetName) {
	List data = new ArrayList();

	Object[] cells = null;

	int rowsize = sheet.getLastRowNum();
	for (int iny = 0; iny < rowsize + 1; iny++) {
	    Row row = sheet.getRow(iny);
	    if (row != null) {
		cells = getRow(row);

		data.add(cells);
	    }
	}
	return (Object[][]) data.toArray(new Object[0][0]);
    }

    private Object[] getRow(HSSFRow row) {
	List list = new ArrayList();

	int cellsize = row.getLastCellNum();
	for (int inx = 0; inx < cellsize; inx++) {
	    Cell cell = row.getCell(inx);
	    list.add(getCellValue(cell));
	}
	return list.toArray(new Object[0]);
    }

    /**
     * getLastCellNum is one past the last cell index, so every position before it is read; a row
     * with no cells reports -1 and yields an empty array. Missing cells come back from getCell as
     * null and become "", which keeps columns aligned.
     */
    private Object[] getRow(Row row) {
	List list = new ArrayList();

	int cellsize = row.getLastCellNum();
	for (int inx = 0; inx < cellsize; inx++) {
	    Cell cell = row.getCell(inx);
	    list.add(getCellValue(cell));
	}
	return list.toArray(new Object[0]);
    }

    /**
     * Reads each cell through the getter for its type, giving a Boolean, a Double, a String or a
     * Byte error code. Null cells, blank cells and any other type give "", so no caller sees null.
     * Date-formatted cells arrive as their numeric Double because only getNumericCellValue is
     * used.
     */
    private Object getCellValue(Cell cell) {
	Object value;
	if (cell == null) {
	    return "";
	}

	switch (cell.getCellType()) {
	case 4:
	    value = Boolean.valueOf(cell.getBooleanCellValue());
	    break;
	case 0:
	    value = new Double(cell.getNumericCellValue());
	    break;
	case 1:
	    value = cell.getStringCellValue();
	    break;
	case 2:
	    // When setFormula(true) is set, the formula text is returned. Otherwise the cell's cached
	    // value is read: a Double for a numeric result, a Boolean or Byte for a boolean or error
	    // result, else a string.
	    if (this.isFormula)
		value = cell.getCellFormula();
	    else {
		int cachedType = cell.getCachedFormulaResultType();
		value = cachedType == 0 ? (Object) new Double(cell.getNumericCellValue())
			: cachedType == 4 ? (Object) Boolean.valueOf(cell.getBooleanCellValue())
			: cachedType == 5 ? (Object) new Byte(cell.getErrorCellValue())
			: cell.getStringCellValue();
	    }
	    break;
	case 5:
	    value = new Byte(cell.getErrorCellValue());
	    break;
	case 3:
	    value = "";
	    break;
	default:
	    value = "";
	}

	return value;
    }

    /**
     * Affects only the reads made after this call.
     */
    public void setFormula(boolean isFormula) {
	this.isFormula = isFormula;
    }

    /**
     * Returns the live list, which grows with every keyed sheet read on this instance.
     */
    public List getResult() {
	return this.resultList;
    }

    /**
     * Appends to the list; the readers call it once per keyed sheet.
     */
    public void setResult(LPOIBatchResult result) {
	this.resultList.add(result);
    }
}
