/*
 * Exception thrown by the request wrapper when its data is read too early; each constructor passes
 * its code, message and cause to DevonException.
 */
package raltevan.bridge.miplatform.util;

import devon.core.exception.DevonException;

public class LMiplatformException extends DevonException {
	private static final long serialVersionUID = 1L;
	
	public LMiplatformException(){
		super();
	}
	 
    public LMiplatformException(String code, String msg) {
        super(code, msg);
    }

    public LMiplatformException(String code, String msg, Throwable rootCause) {
        super(code, msg, rootCause);
    }
}
