package raltevan.service.excel.poi.writer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Uses POI's HSSFWorkbook for .xls output.
 */
public class LExcelWriter extends LAbstractExcelWriter {

	public LExcelWriter() {
		super();
		this.workbook = new HSSFWorkbook();
		this.fileExtension = ".xls";
	}

}
