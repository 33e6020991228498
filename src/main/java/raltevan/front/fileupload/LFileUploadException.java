/*
 * Base exception for upload failures; LExceptionPitcher builds it with the error code first and
 * the bundle message second, and both subclasses pass their arguments straight here.
 */
package raltevan.front.fileupload;

import devon.core.exception.DevonException;

/**
 * 파일업로드에서 발생하는 예외 
 */
public class LFileUploadException extends DevonException {

	private static final long serialVersionUID = 1L;

	public LFileUploadException() {
		super();
	}

	public LFileUploadException(String message, String obtainMessage) {
		super(message, obtainMessage);
	}

	public LFileUploadException(String message, String obtainMessage,
			Throwable causativeException) {
		super(message, obtainMessage, causativeException);
	}
}
