/*
 * Holds the outcome of one read or batch job for a file and sheet: a fixed total row count, a
 * column count, a success counter, error messages, an optional query and an elapsed time. The
 * failure count is derived as the total minus the successes. An int array sized to the total lets
 * callers store one value per row.
 */
package raltevan.service.excel.poi.reader;

import java.util.ArrayList;
import java.util.List;

public class LPOIBatchResult {

    private final String filePath;
    private final String sheetName;
    private final int rows;
    private int columns;
    private int successRows;
    private final List errors;
    private String sql;
    private long elapsed;
    private int[] isSuccessCntList;

    public LPOIBatchResult(String filePath, String sheetName, int rows,
	    int columns) {

	this.columns = 0;
	this.successRows = 0;

	this.filePath = filePath;
	this.sheetName = sheetName;
	this.rows = rows;
	this.columns = columns;

	// Holds one slot per row, so setIsSuccessCnt needs an index from 0 to rows-1; a negative rows
	// value makes construction throw NegativeArraySizeException.
	this.isSuccessCntList = new int[rows];
	this.errors = new ArrayList();
    }

    public void addErrorMessage(String error) {
	this.errors.add(error);
    }

    public void setColumnCount(int columns) {
	this.columns = columns;
    }

    public int getColumnCount() {
	return this.columns;
    }

    public long getElapsedTime() {
	return this.elapsed;
    }

    /**
     * Returns the live list, so messages added later are visible to holders.
     */
    public List getErrorMessages() {
	return this.errors;
    }

    /**
     * For example, 10 rows with 7 successes gives 3; more successes than rows gives a negative
     * count.
     */
    public int getFailureCount() {
	return this.rows - this.successRows;
    }

    public int getRowCount() {
	return this.rows;
    }

    public String getFilePath() {
	return this.filePath;
    }

    public String getSheetName() {
	return this.sheetName;
    }

    public int getSuccessCount() {
	return this.successRows;
    }

    public void setSuccessCount(int successCount) {
	this.successRows = successCount;
    }

    public String getQuery() {
	return this.sql;
    }

    public void setQuery(String sql) {
	this.sql = sql;
    }

    public void setElapsedTime(long elapsed) {
	this.elapsed = elapsed;
    }

    public void addSuccessCount() {
	this.successRows += 1;
    }

    public void resetSuccessCount() {
	this.successRows = 0;
    }

    public int[] getIsSuccessCntList() {
	return this.isSuccessCntList;
    }

    public void setIsSuccessCnt(int count, int isSuccessCnt) {
	this.isSuccessCntList[count] = isSuccessCnt;
    }

    /**
     * For example, a sheet "S1" with 10 rows and 7 successes gives "S1 Results for the batch job :
     * Total data number = 10/ Number of input data = 7/ Number of failures = 3".
     */
    @Override
    public String toString() {
	StringBuffer buf = new StringBuffer();

	buf.append(getSheetName()).append(" Results for the batch job : ")
		.append("Total data number = ").append(getRowCount())
		.append("/ ").append("Number of input data = ")
		.append(getSuccessCount()).append("/ ")
		.append("Number of failures = ").append(getFailureCount());

	return buf.toString();
    }
}
