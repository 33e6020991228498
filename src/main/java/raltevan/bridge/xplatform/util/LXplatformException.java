/*
 * Exception type for the Xplatform bridge; each constructor passes its arguments unchanged to the
 * matching DevonException constructor, so code, message and root cause behave exactly as in the
 * parent.
 */
package raltevan.bridge.xplatform.util;

import devon.core.exception.DevonException;

public class LXplatformException extends DevonException{

	private static final long serialVersionUID = 7456115933719530958L;

	public LXplatformException() {
		super();
	}

	public LXplatformException(String code, String msg) {
		super(code, msg);
	}

	public LXplatformException(String code, String msg, Throwable rootCause) {
		super(code, msg, rootCause);
	}
	
}
