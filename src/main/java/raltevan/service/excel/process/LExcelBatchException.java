/*
 * Exception holding a code, a message and an optional cause; the batch processor throws it with
 * FRM_EXL_001.
 */
package raltevan.service.excel.process;

import devon.core.exception.DevonException;

public class LExcelBatchException extends DevonException {
	private static final long serialVersionUID = 1L;

	public LExcelBatchException() {
		super();
	}
	
	public LExcelBatchException(String code, String msg){
		super(code, msg);
	}
	
	public LExcelBatchException(String code, String msg, Throwable t){
		super(code, msg, t);
	}

}
