/*
 * Error type pairing a code such as "FRM_OZX_002" with a message, optionally keeping the
 * underlying failure as its cause.
 */
package raltevan.bridge.ozx.util;

import devon.core.exception.DevonException;

public class LOzXException extends DevonException {
	private static final long serialVersionUID = 1L;
	public LOzXException() {
		super();
	}

	public LOzXException(String code, String msg) {
		super(code, msg);
	}

	/**
	 * The converter uses this form to wrap parse and data-module exceptions without losing them.
	 */
	public LOzXException(String code, String msg, Throwable rootCause) {
		super(code, msg, rootCause);
	}

}
