package raltevan.front.channel;

import devon.core.exception.DevonException;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import raltevan.front.command.LCommandException;
import raltevan.front.command.LCommandIF;
import raltevan.front.command.LCommandPrePostIF;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LCommandEngine
 * request와 response, navigation key를 이용하여
 * navigation info에 등록되어 있는
 * Command를 실행한다. 
 */
public class LCommandEngine {
	
	/**
	 * execute
	 * navigation key를 이용하여 해당하는 
	 * command를 찾은후 실행한다.
	 * @param request
	 * @param response
	 * @param navigationKey
	 * @throws Exception
	 */
	public static void execute(HttpServletRequest request,HttpServletResponse response,String navigationKey) throws Exception
	{
		// Commands run in the order returned for the key, and an exception from any one of them
		// stops the remaining commands.
		String[] commands =LNavigationMapper.getCommands(navigationKey);
		
		for(int i=0;i<commands.length;i++)
		{
			Object command = null;
			try
			{
				command = LClassUtils.getInstance(commands[i]);
			}catch(DevonException e)
			{
				// A class that cannot be instantiated is rethrown as FRM_NAV_014 with the class
				// name, and the original cause is kept.
				throw new LCommandException("FRM_NAV_014",LLogUtils.format("FRM_NAV_014",commands[i]),e);
			} 
			runCommand(request,response,command);
		}

	}
	
	/**
	 * runCommand
	 * command객체가 LCommandIF(구현된  PrePost Listener 
	 * 포함) 또는 LCommandIF 인 경우를 확인하여 execute
	 * method 를 수행한다. 
	 * @param request
	 * @param response
	 * @param command
	 * @throws Exception
	 */
	private static void runCommand(HttpServletRequest request,HttpServletResponse response ,Object command ) throws Exception
	{
		
		// Pre and post run only when both interfaces are implemented, and post is skipped if
		// execute throws. An object implementing neither interface is silently skipped.
		if(
		   (command instanceof LCommandPrePostIF)
		   &&
		   (command instanceof LCommandIF)
		  )
		{
			((LCommandPrePostIF)command).pre(request,response);
			((LCommandIF)command).execute(request,response);
			((LCommandPrePostIF)command).post(request,response);
		}else if(command instanceof LCommandIF) {
			((LCommandIF)command).execute(request,response);
		}
	}
}
