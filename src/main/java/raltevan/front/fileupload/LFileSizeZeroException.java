/*
 * Signals an empty upload: when the policy disallows zero size, createFile raises it through
 * LExceptionPitcher for a file item whose size is zero or less.
 */
package raltevan.front.fileupload;

/**
 * 파일 size가 0일때 발생하는 예외
 */
public class LFileSizeZeroException extends LFileUploadException {

	private static final long serialVersionUID = -2058666815639139510L;

	public LFileSizeZeroException() {
		super();
	}

	public LFileSizeZeroException(String message, String obtainMessage) {
		super(message, obtainMessage);
	}

	public LFileSizeZeroException(String message, String obtainMessage,
			Throwable causativeException) {
		super(message, obtainMessage, causativeException);
	}
}
