package raltevan.bridge.gauce.util;

import devon.core.exception.DevonException;

/**
 * Carries one of the FRM_GAU error codes written to the log by LGauceConverter before it is
 * thrown.
 */
public class LGauceException extends DevonException
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 기본 생성자
	 */
	public LGauceException()
	{
	}

	/**
	 * root exception을 가질 수 없는 경우, 해당요소를 통해 예외를 발생시킨다.
	 */
	public LGauceException(String errorCode, String errorMessage)
	{
		super(errorCode, errorMessage);
	}

	/**
	 * root exception을 가진 예외를 발생시킨다.
	 */
	public LGauceException(String errorCode, String errorMessage, Throwable rootCause)
	{
		super(errorCode, errorMessage, rootCause);
	}
}
