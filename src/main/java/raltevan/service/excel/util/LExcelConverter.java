package raltevan.service.excel.util;

import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.excel.process.LExcelBatchException;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * 엑셀 파일을 LMultiData로 바꾸는 클래스이다.
 */
public class LExcelConverter {
		
	/**
	 * 엑셀 파일을 LMultiData로 변환한다.
	 * @param excel_file 변환할 엑셀 파일
	 * @param name 해당 웍북의 이름을 준다.
	 * @return LMultiData
	 */
	public static LMultiData toMultiData(File excel_file, String name) throws LExcelBatchException{
		String delim = null;

		// load file
		LMultiData multi = new LMultiData(name);
		Workbook workbook;
		try {
			workbook = Workbook.getWorkbook(excel_file);
		} catch (Exception e) {
			LLog.devon
					.write(LLogUtils
							.toDefaultLogForm("LExcelConverter",
									"toMultiData(File file, String file_name)",
									"FRM_EXL_001",
									new StringBuffer(
											"Can't Load Excel file [")
											.append(excel_file.getName())
											.append(
													"]. It may broken excel file or Not an excel file format.")
											.append(" : ").append(e)
											.toString()));
			// Any load failure becomes FRM_EXL_001 with the cause kept.
			throw new LExcelBatchException("FRM_EXL_001",
					new StringBuffer("Can't Load Excel file [").append(
							excel_file.getName()).append(
							"]. It may broken excel file or Not an excel file format.")
							.toString(), e);
		}
		try {
		// load each sheet
		int sheet_num = workbook.getNumberOfSheets();

		// ****** iterator for each sheet *****
		for (int i = 0; i < sheet_num; i++) {
			Sheet sheet = workbook.getSheet(i);
			Cell[] row;
			String sheet_name = sheet.getName();
			LMultiData sheet_multi = new LMultiData(sheet_name);

			// fill the Column Headers. , 필드값 처리 ( colmun )

			row = sheet.getRow(0); // first filed
			// Filled column by column: all data rows of column 0 first, then column 1. Cells past
			// the last header cell have no key and are left out.
			for (int j = 0; j < row.length; j++) { // filed length
				for (int k = 1; k < sheet.getRows(); k++) { // row length
					sheet_multi.add(row[j].getContents(), sheet.getCell(j, k)
							.getContents());
				}
			}

			// each sheet add to workbook
			multi.add(sheet_name, sheet_multi);

		}
		} finally {
			workbook.close();
		}

		return multi;

	}
	
}
