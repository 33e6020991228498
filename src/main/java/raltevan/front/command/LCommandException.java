/*
 * Exception for command failures, passing a message code and text to DevonException; the command
 * engine throws it with FRM_NAV_014 when a command class cannot be instantiated.
 */
package raltevan.front.command;

import devon.core.exception.DevonException;

/**
 * LCommandException
 * Command에서 발생하는 Exception 입니다. 
 */
public class LCommandException extends DevonException {

	
	private static final long serialVersionUID = 1L;

	public LCommandException(){}
	
	public LCommandException(String code, String message)
	{
		super(code,message);
	}
	
	public LCommandException(String code,String message,Throwable e)
	{
		super(code,message,e);
	}
	
}
