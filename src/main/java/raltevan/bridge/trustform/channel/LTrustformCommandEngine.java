package raltevan.bridge.trustform.channel;

import devon.core.exception.DevonException;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import raltevan.bridge.trustform.command.LTrustformCommandIF;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.command.LCommandException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.comsquare.rwXmlLib.RwXml;

/**
 * Action에 해당하는 Business Logic(Command)을 실행한다.<br>
 * 
 */

public class LTrustformCommandEngine {
	
	/**
	 * Only static methods; instances are not created.
	 */
	private LTrustformCommandEngine() {
	}

	// 1. Action을 가지고 CommandName 가져오기
	// 2. CommandName을 가지고 Command Instance 생성
	// 3. Command 객체에  execute 메소드 실행
	public static void execute(
		HttpServletRequest request,
		HttpServletResponse response,
		RwXml rw,
		String action)
		throws Exception {

		// Navigation 설정으로부터 command들을 구한다.
		String[] commands = LNavigationMapper.getCommands(action);

		// Command 이름에 해당 Class를 로드하고 Instance를 생성한다.
		for (int i = 0; i < commands.length; i++) {
			// Commands run in configured order. If one class cannot be instantiated, the remaining
			// commands are skipped with FRM_NAV_014, but output from earlier commands stays in rw.
			Object command;
			try {
				command = LClassUtils.getInstance(commands[i]);
			} catch (DevonException e) {
				throw new LCommandException(
					"FRM_NAV_014",
					LLogUtils.format("FRM_NAV_014", commands[i]),
					e);
			}

			// Execute 실행
			executeCommand(request, response, rw, command);
		}
	}

	/**
		 * implements를 따르는 경우만 실행된다.
		 * 엉뚱한 값이 들어오면 그냥 skip한다.
		 * 
		 * @param request
		 * @param response
		 * @param rw
		 * @param command
		 * @throws Exception
		*/
	private static void executeCommand(
		HttpServletRequest request,
		HttpServletResponse response,
		RwXml rw,
		Object command)
		throws Exception {
		// Instances that do not implement LTrustformCommandIF are skipped silently, with no error
		// or log.
		if (command instanceof LTrustformCommandIF) {
			((LTrustformCommandIF) command).execute(request, response, rw);
		}
	}
}
