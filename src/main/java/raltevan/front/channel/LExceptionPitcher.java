/*
 * Reports a navigation lookup failure: the message formatted from the code and params is logged
 * against the calling class and method, then thrown as an LNavigationNotFoundException with the
 * same code.
 */
package raltevan.front.channel;

import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.ResourceBundle;

public class LExceptionPitcher 
{
	public static void throwNavigationNotFountException(String code, String[] params, Class cls, String method) throws DevonException
	{
		LLog.devon.write(LLogUtils.toDefaultLogForm(cls.getName(), method, code, LLogUtils.toString(code, params)));
		throw new LNavigationNotFoundException(code, LLogUtils.toString(code, params));
	}
	
	static void doNotTryThisAtHome()
	{
		ResourceBundle.getBundle(LExceptionPitcher.class.getName());
	}
}
