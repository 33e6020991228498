/*
 * Runs the command chain configured for an action. It looks up the command class names for the
 * action, creates one instance per name in order and dispatches each instance by the interfaces it
 * implements.
 */
package raltevan.bridge.miplatform.channel;

import devon.core.exception.DevonException;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import raltevan.bridge.miplatform.command.LMiplatformCommandIF;
import raltevan.bridge.miplatform.command.LMiplatformCommandPrePostIF;
import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.command.LCommandException;

public class LMiplatformCommandEngine {
	
	/**
	 * 명령어를 실행한다.
	 * @param miplatformRequest
	 * @param miplatformResponse
	 * @param actionName
	 * @throws Exception
	 */
	public static void execute(
		LMiplatformRequest miplatformRequest,
		LMiplatformResponse miplatformResponse, 
		String actionName)
		throws Exception {

		// The commands run in the order configured for the action. Each one finishes before the
		// next is created, and an exception from any of them stops the rest of the chain.
		String[] commandStrs = LNavigationMapper.getCommands(actionName);

		for (int i = 0; i < commandStrs.length; i++) {
			Object command;
			try{
				command = LClassUtils.getInstance(commandStrs[i]);
			} catch (DevonException e) {
				// When a class cannot be created, the error is wrapped in LCommandException with
				// code FRM_NAV_014, and the message is formatted with the class name.
				throw new LCommandException("FRM_NAV_014",	LLogUtils.format("FRM_NAV_014",	commandStrs[i]), e);
			}

			dispatchCommand(miplatformRequest, miplatformResponse, command);
		}

	}

	/**
	 * 명령어를 타입별로 실행한다.
	 * @param miplatformRequest
	 * @param miplatformResponse
	 * @param command
	 * @throws Exception
	 */
	private static void dispatchCommand(
		LMiplatformRequest miplatformRequest,
		LMiplatformResponse miplatformResponse, 
		Object command) 
	    throws Exception {

		// The order is pre, then execute, then post. post is skipped if execute throws. An object
		// that implements only LMiplatformCommandPrePostIF, or neither interface, is silently
		// skipped.
		if(command instanceof  LMiplatformCommandPrePostIF  && command instanceof  LMiplatformCommandIF){
			((LMiplatformCommandPrePostIF)command).pre(miplatformRequest, miplatformResponse);
			((LMiplatformCommandIF)command).execute(miplatformRequest, miplatformResponse);
			((LMiplatformCommandPrePostIF)command).post(miplatformRequest, miplatformResponse);

		} else if(command instanceof  LMiplatformCommandIF){
			((LMiplatformCommandIF)command).execute(miplatformRequest, miplatformResponse);
			
		} 

	}

}
