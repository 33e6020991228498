/*
 * Sets up the inherited writer with a streaming SXSSF workbook and the .xlsx extension.
 */
package raltevan.service.excel.poi.writer;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class LExcelxWriter extends LAbstractExcelWriter {

	public LExcelxWriter() {
		super();
		this.workbook = new SXSSFWorkbook();
		this.fileExtension = ".xlsx";
	}

}
