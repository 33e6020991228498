/*
 * Checked exception carrying an error code and message, thrown by the cron parser and token
 * classes when a schedule field is malformed or out of range.
 */
package raltevan.service.scheduler;

import devon.core.exception.DevonException;

public class LSchedulerException extends DevonException {

	static final long serialVersionUID = -338758484544229948L;

	public LSchedulerException() {
		super();
	}

	public LSchedulerException(String code, String message) {
		super(code, message);
	}

	public LSchedulerException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
