package raltevan.service.message;

import devon.core.exception.DevonException;

/**
 * The <code>LMessageException</code> is an exception class related to messages.
 * This exception provides constructors to apply error codes and error messages
 * to its superclass, {@link devon.core.exception.DevonException}.
 */
public class LMessageException extends DevonException {
	/**
	 * Fixed at 1L; changing it stops instances serialized with this value from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An empty constructor.
	 */
	public LMessageException() {
	}

	/**
	 * It is a constructor with an error code and an error message.
	 * @param errCode an error code
	 * @param errMsg an error message
	 */
	public LMessageException(String errCode, String errMsg) {
		// Code and message are passed through unchanged; LMessageSource uses codes such as
		// FRM_MSG_004 and MSG_ERR_04.
		super(errCode, errMsg);
	}

	/**
	 * It is a constructor with an error code, an error message,
	 * and root cause of this exception (throwable exception).
	 * @param errCode an error code
	 * @param errMsg an error message
	 * @param t a throwable exception
	 */
	public LMessageException(String errCode, String errMsg, Throwable t) {
		super(errCode, errMsg, t);
	}

}
