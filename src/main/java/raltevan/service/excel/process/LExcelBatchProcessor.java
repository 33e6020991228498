package raltevan.service.excel.process;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.excel.util.LExcelBatchDAO;
import raltevan.service.excel.util.LExcelBatchResult;

import java.io.File;

import jxl.Workbook;

public class LExcelBatchProcessor {
    /**
     * 엑셀 파일에서 데이타를 추출하여 DB에 일괄입력한다.
     *
     * @param file 데이타가 엑셀형식으로 담겨있는 파일 
     * @return LExcelBatchResult 객체 
     * @throws LExcelBatchException
     */
    public LExcelBatchResult process(File file) throws LExcelBatchException {
    	// Runs with TRANSACTION_MODE set to false.
    	return process(file, false);
    }
    
    /**
     * 엑셀 파일에서 데이타를 추출하여 DB에 일괄입력한다.
     *
     * @param file 데이타가 엑셀형식으로 담겨있는 파일 
     * @param TRANSACTION_MODE For Tx on excel file level
     * @return LExcelBatchResult 객체 
     * @throws LExcelBatchException
     */
    public LExcelBatchResult process(File file, boolean TRANSACTION_MODE) throws LExcelBatchException {
    	Workbook workbook = null;
    	try {
	    	// Any failure while opening, whether the file is unreadable or not an Excel file, is
	    	// logged and rethrown as LExcelBatchException FRM_EXL_001 with the cause kept.
	    	workbook = Workbook.getWorkbook(file);
    	} catch(Exception ex) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(
                    this.getClass().getName(),
                    "process(File file, boolean TRANSACTION_MODE)",
                    "FRM_EXL_001",
                    "Can't Load Excel file ["
                    + file.getName()
                    + "]. It may broken excel file or Not an excel file format."
                    + " : " + ex
            ));
    		// Can't Load Excel file
    		throw new LExcelBatchException(
    				"FRM_EXL_001",
    				"Can't Load Excel file ["+file.getName()+"]. It may broken excel file or Not an excel file format.",
    				ex
    		);
    	}
    	
    	LExcelBatchDAO batchExecutor = new LExcelBatchDAO();
        LExcelBatchResult result = 
            new LExcelBatchResult(file.getName(), workbook.getNumberOfSheets());
    	
    	// Elapsed time covers only the sheet inserts, not workbook loading.
    	long start = System.currentTimeMillis();
        for (int i=0; i< workbook.getNumberOfSheets(); i++) {
        	// Sheets are inserted in index order, each with the same TRANSACTION_MODE, and their
        	// results are added in that order.
        	result.addSheetResult(batchExecutor.insertSheetTx(workbook.getSheet(i), TRANSACTION_MODE));
        }
        long elapsedTime = System.currentTimeMillis() - start;
        
        result.setElapsedTime(elapsedTime);
        workbook.close();
        return result;
    }    
    
}
