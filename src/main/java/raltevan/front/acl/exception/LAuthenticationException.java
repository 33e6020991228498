/*
 * Checked DevonException subtype that signals a failed authentication; its constructors pass the
 * message and cause straight to the parent class.
 */
package raltevan.front.acl.exception;

import devon.core.exception.DevonException;

public class LAuthenticationException extends DevonException
{
	private static final long serialVersionUID = 8644320955487378195L;

	public LAuthenticationException() {
		super();
	}

	public LAuthenticationException(String msg) {
		super(msg);
	}
	
	public LAuthenticationException(String msg, Throwable rootCause) {
		super(msg, rootCause);
	}
	
	/**
	 * The code becomes a bracketed prefix: code E01 with message Bad login gives "[E01] Bad
	 * login".
	 */
	public LAuthenticationException(String code, String msg) {
		super("[" + code + "] " + msg);
	}
	
	public LAuthenticationException(String code, String msg, Throwable rootCause) {
		super("[" + code + "] " + msg, rootCause);
	}
	
}
