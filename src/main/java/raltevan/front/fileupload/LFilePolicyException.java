/*
 * Signals that an upload policy refused a file: createFile raises it through LExceptionPitcher
 * when the policy's accept check rejects the target name.
 */
package raltevan.front.fileupload;

/**
 * 파일 정책 위반시 발생하는 예외
 */
public class LFilePolicyException extends LFileUploadException {

	private static final long serialVersionUID = 4604764863822930553L;

	public LFilePolicyException() {
		super();
	}

	public LFilePolicyException(String message, String obtainMessage) {
		super(message, obtainMessage);
	}

	public LFilePolicyException(String message, String obtainMessage,
			Throwable causativeException) {
		super(message, obtainMessage, causativeException);
	}
}
