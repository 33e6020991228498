/*
 * Checked DevonException subtype that signals a failed authorization; its constructors pass the
 * message and cause straight to the parent class.
 */
package raltevan.front.acl.exception;

import devon.core.exception.DevonException;

public class LAuthorizationException extends DevonException
{
	private static final long serialVersionUID = 6921421517508429903L;

	public LAuthorizationException() {
		super();
	}

	public LAuthorizationException(String msg) {
		super(msg);
	}
	
	public LAuthorizationException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
	
	/**
	 * The code becomes a bracketed prefix: code A07 with message No access gives "[A07] No
	 * access".
	 */
	public LAuthorizationException(String code, String msg) {
		super("[" + code + "] " + msg);
	}
	
	public LAuthorizationException(String code, String msg, Throwable rootCause) {
		super("[" + code + "] " + msg, rootCause);
	}
	
}
