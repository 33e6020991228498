/*
 * Carries the LPOIBatchResult of an aborted row update, so callers can read its error messages and
 * per-row outcomes.
 */
package raltevan.service.excel.poi;

import devon.core.exception.DevonException;

import raltevan.service.excel.poi.reader.LPOIBatchResult;

public class LPOIException extends DevonException{

	private static final long serialVersionUID = 1L;
	private LPOIBatchResult result = null;
	
	public LPOIException(LPOIBatchResult result){
		this.result = result;
	}
	
	public LPOIBatchResult getErrorResult(){	
		return result;
	}
	
}
