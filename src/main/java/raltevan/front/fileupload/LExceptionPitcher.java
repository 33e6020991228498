package raltevan.front.fileupload;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.ResourceBundle;

/**
 * 예외처리 작업을 위한 클래스
 */
public class LExceptionPitcher {

	/**
	 * 기존 예외 정보를 받아 예외를 발생시키는 메서드
	 * 
	 * 
	 * @throws LFileUploadException
	 */
	public static void throwLFileUploadException(String errorCode, Class clazz, String method, Throwable ex)
			throws LFileUploadException {

		// 기본 로그를 남깁니다.
		LLog.devon.write(LLogUtils.toDefaultLogForm(clazz.getName(), method, errorCode, LLogUtils.getBundleMessage(errorCode) + " : " + ex));
		// The same text, bundle message plus the cause's toString, goes to the log and into the
		// exception. The cause is kept as the chained exception. This method always throws.
		throw new LFileUploadException(errorCode, LLogUtils.getBundleMessage(errorCode) + " : " + ex, ex);

	}

	/**
	 * 기존 예외 정보를 받아 예외를 발생시키는 메서드
	 * 
	 * 
	 * @throws LFileUploadException
	 */
	public static void throwLFileUploadException(String errorCode, String[] msg, Class clazz, String method, Throwable ex)
			throws LFileUploadException {

		// 기본 로그를 남깁니다.
		LLog.devon.write(LLogUtils.toDefaultLogForm(clazz.getName(), method, errorCode, LLogUtils.toString(errorCode, msg) + " : " + ex));
		// msg fills the placeholders of the bundle message for errorCode. The cause text is
		// appended and the cause itself is chained.
		throw new LFileUploadException(errorCode, LLogUtils.toString(errorCode, msg) + " : " + ex, ex);

	}

	/**
	 * 예외 정보를 받아 예외를 발생시키는 메서드
	 * 
	 * 
	 * @throws LFileUploadException
	 */
	public static void throwLFileUploadException(String errorCode, Class clazz, String method) throws LFileUploadException {
		// 기본 로그를 남깁니다.
		LLog.devon.write(LLogUtils.toDefaultLogForm(clazz.getName(), method, errorCode, LLogUtils.getBundleMessage(errorCode)));

		// No cause is attached in this variant. Only the bundle message for errorCode is used.
		throw new LFileUploadException(errorCode, LLogUtils.getBundleMessage(errorCode));
	}

	/**
	 * 예외 정보를 받아 예외를 발생시키는 메서드
	 * 
	 * 
	 * @throws LFileUploadException
	 */
	public static void throwLFileUploadException(String errorCode, String[] msg, Class clazz, String method) throws LFileUploadException {

		// 기본 로그를 남깁니다.
		LLog.devon.write(LLogUtils.toDefaultLogForm(clazz.getName(), method, errorCode, LLogUtils.toString(errorCode, msg)));

		throw new LFileUploadException(errorCode, LLogUtils.toString(errorCode, msg));

	}

	/**
	 * 파일 업로드 정책 위배에 따른 예외를 발생시키는 메서드
	 * 
	 * 
	 * @throws LFilePolicyException
	 */
	public static void throwLFilePolicyException(String errorCode, String[] msg, Class clazz, String method) throws LFilePolicyException {

		// 기본 로그를 남깁니다.
		LLog.devon.write(LLogUtils.toDefaultLogForm(clazz.getName(), method, errorCode, LLogUtils.toString(errorCode, msg)));
		// This throws a subtype of LFileUploadException, so handlers for the parent type also
		// catch policy violations.
		throw new LFilePolicyException(errorCode, LLogUtils.toString(errorCode, msg));

	}

	/**
	 * 파일사이즈가 0인경우
	 * 
	 * @throws LFileSizeZeroException
	 */
	public static void throwLFileSizeZeroException(String errorCode, String[] msg, Class clazz, String method) throws LFileSizeZeroException {
		// 기본 로그를 남깁니다.
		LLog.devon.write(LLogUtils.toDefaultLogForm(clazz.getName(), method, errorCode, LLogUtils.toString(errorCode, msg)));
		// createFile throws this when the policy disallows zero-size files.
		throw new LFileSizeZeroException(errorCode, LLogUtils.toString(errorCode, msg));

	}

	/**
	 * exception이 발생하는 실제적인 코드는 없으나 번들의 로딩만을 위한 메서드
	 */
	static void doNotTryThisAtHome() {
		// Only loads the bundle named after the core LExceptionPitcher class and discards it. A
		// missing bundle raises MissingResourceException here.
		ResourceBundle
				.getBundle(devon.core.exception.LExceptionPitcher.class.getName());
	}
}
