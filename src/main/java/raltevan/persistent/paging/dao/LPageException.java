/*
 * Exception of the paging layer, declared beside SQLException by the page statements; its
 * constructors pass a tag, a message and an optional root cause to DevonException.
 */
package raltevan.persistent.paging.dao;

import devon.core.exception.DevonException;

public class LPageException extends DevonException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public LPageException() {
		super();
	}

	/**
	 * Constructor
	 */	
	public LPageException(String tag, String msg) {
		super(tag, msg);
	}
	
	/**
	 * Constructor
	 */
	public LPageException(String tag, String msg, Throwable rootCause) {
		super(tag, msg, rootCause);
	}
}
