/*
 * DevonException subtype signalling that a transaction's computed finish time has passed; each
 * constructor passes its message, code and root cause straight to DevonException.
 */
package raltevan.business.transaction;

import devon.core.exception.DevonException;

/**
 * 트랜젝션의 수행 중 발생하는 타임아웃 에러를 처리하는 클래스.
 */

public class LTransactionTimeoutException extends DevonException
{
	private static final long serialVersionUID = -6195052269751719155L;

	/*****************************************************
     * Constructors
     *****************************************************/

    public LTransactionTimeoutException()
    {
        super();
    }

    /**
     * LTimeoutStatus uses this form, with a message naming the expired finish date.
     */
    public LTransactionTimeoutException(String message)
    {
        super(message);
    }

    public LTransactionTimeoutException(String message, Throwable rootCause)
    {
        super(message, rootCause);
    }

    public LTransactionTimeoutException(String code, String msg)
    {
        super(code, msg);
    }

    public LTransactionTimeoutException(String code, String msg, Throwable rootCause)
    {
        super(code, msg, rootCause);
    }
}
