package raltevan.service.mail;

import devon.core.exception.DevonException;

/**
 * LMailException  class
 */
public class LMailException extends DevonException {

	/**
	 * Field serialVersionUID
	 */
	private static final long serialVersionUID = 4360854284943794230L;

	/**
	 * Constructor LMailException
	 */
	public LMailException() {
	}

	/**
	 * Constructor LMailException
	 * @param code
	 * @param message
	 */
	public LMailException(String code, String message) {
		// Code and message go to DevonException unchanged; the no-argument constructor passes
		// neither, so any defaults come from DevonException.
		super(code, message);
	}

	/**
	 * Constructor LMailException
	 * @param code
	 * @param message
	 * @param ex
	 */
	public LMailException(String code, String message, Throwable ex) {
		super(code, message, ex);
	}

}
