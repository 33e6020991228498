/*
 * Exception type for the query layer that adds no state; each constructor passes its message,
 * error code and optional cause straight to DevonException.
 */
package raltevan.persistent.query;

import devon.core.exception.DevonException;

public class LQueryException extends DevonException {
	
	private static final long serialVersionUID = 1L;

	public LQueryException(){
		super();
	}
	
	public LQueryException(String strErrorMessage, String strErrorCode) {
		super(strErrorMessage, strErrorCode);
	}
	
	public LQueryException(String strErrorMessage, String strErrorCode, Throwable cause) {
		super(strErrorMessage, strErrorCode, cause);
	}
}
