package dorlano;

import dorlano.core.exception.LSvcException;

import java.util.ResourceBundle;

/**
 * EXCEPTION을 처리하는 클래스
 */
public class LExceptionPitcher {
	/**
	 * THROW SVC-EXCEPTION
	 * 
	 * @param errorCode
	 * @param supi
	 * @param sMethod
	 * @param rootExp
	 * @throws LSvcException
	 */
	public static void throwSvcException(String errorCode, Class supi, String sMethod, Throwable rootExp)
			throws LSvcException {
		// The log entry is written before throwing, so the code and the calling class and method
		// are recorded even if the caller catches the exception. supi must not be null.
		devon.core.log.LLog.devon.write(devon.core.log.LLogUtils.toDefaultLogForm(supi.getName(), sMethod, errorCode,
				devon.core.log.LLogUtils.getBundleMessage(errorCode) + " : " + rootExp));
		// The message reads "[code]text : cause"; rootExp is included only as its toString text,
		// and a null rootExp prints "null".
		throw new LSvcException("[" + errorCode + "]" + devon.core.log.LLogUtils.getBundleMessage(errorCode) + " : "
				+ rootExp);
	}

	/**
	 * THROW SVC-EXCEPTION
	 * 
	 * @param errorCode
	 * @param values
	 * @param supi
	 * @param sMethod
	 * @param rootExp
	 * @throws LSvcException
	 */
	public static void throwSvcException(String errorCode, String[] values, Class supi, String sMethod,
			Throwable rootExp) throws LSvcException {
		// The text comes from LLogUtils.toString with the values instead of the plain bundle
		// message.
		devon.core.log.LLog.devon.write(devon.core.log.LLogUtils.toDefaultLogForm(supi.getName(), sMethod, errorCode,
				devon.core.log.LLogUtils.toString(errorCode, values) + " : " + rootExp));
		throw new LSvcException("[" + errorCode + "]" + devon.core.log.LLogUtils.toString(errorCode, values) + " : "
				+ rootExp);
	}

	/**
	 * THROW SVC-EXCEPTION
	 * 
	 * @param errorCode
	 * @param supi
	 * @param sMethod
	 * @throws LSvcException
	 */
	public static void throwSvcException(String errorCode, Class supi, String sMethod) throws LSvcException {
		devon.core.log.LLog.devon.write(devon.core.log.LLogUtils.toDefaultLogForm(supi.getName(), sMethod, errorCode,
				devon.core.log.LLogUtils.getBundleMessage(errorCode)));
		throw new LSvcException("[" + errorCode + "]" + devon.core.log.LLogUtils.getBundleMessage(errorCode));
	}

	/**
	 * THROW SVC-EXCEPTION
	 * 
	 * @param errorCode
	 * @param values
	 * @param supi
	 * @param sMethod
	 * @throws LSvcException
	 */
	public static void throwSvcException(String errorCode, String[] values, Class supi, String sMethod)
			throws LSvcException {
		devon.core.log.LLog.devon
				.write(devon.core.log.LLogUtils.toDefaultLogForm(supi.getName(), sMethod, errorCode, devon.core.log.LLogUtils
						.toString(errorCode, values)));
		throw new LSvcException("[" + errorCode + "]" + devon.core.log.LLogUtils.toString(errorCode, values));
	}

	/**
	 * devon.core.exception.LExceptionPitcher의 리소스 번들을 로드한다.
	 */
	static void doNotTryThisAtHome() {
		// Loads the bundle named after devon.core.exception.LExceptionPitcher; if none exists,
		// ResourceBundle throws MissingResourceException. The result is discarded.
		ResourceBundle
				.getBundle(devon.core.exception.LExceptionPitcher.class.getName());
	}
}
