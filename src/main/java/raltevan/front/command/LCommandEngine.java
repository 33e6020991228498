/*
 * Runs the commands mapped to an action in their configured order, creating each one from its
 * class name. A command that also implements LCommandPrePostIF gets pre, execute and post in that
 * order. The start, end and any failure of the whole run are traced together with the action's
 * input or output attributes.
 */
package raltevan.front.command;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.trace.LTrace;
import devon.core.util.LClassUtils;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.exception.LCommandInterruptException;

import java.util.List;

public class LCommandEngine {

	public static void execute(String action) throws Exception {
		
		LTrace.chi.write("▶[CHI]LAYER_START : " + action, "input", LActionContext.getLMultiData());
		
		try {
		//Action에 설정된 Command 클래스 객체화
		List<String> commands = LNavigationMapper.getCommands(action);
		
		//Command별 반복 수행
		for (int idx = 0; idx < commands.size(); idx++) {
			try {
				Object cmd = LClassUtils.getInstance(commands.get(idx), Object.class);
				executeCommand(cmd);
			} catch (LCommandInterruptException e) {
				// An interrupt stops the remaining commands but still counts as success, so the
				// end trace is written.
				break;
			} catch (DevonException e) {
				throw e;
			}
		}		
		
		} catch (Exception e) {
			// Any failure is traced once here and rethrown unchanged, which skips the end trace.
			// This includes a class that cannot be instantiated and a class that is not a command.
			LTrace.chi.write(e, "▶[CHI]LAYER_ERROR : " + action, "input", true, LActionContext.getLMultiData());
			throw e;
		}

		LTrace.chi.write("▶[CHI]LAYER_END : "+ action, "output", LActionContext.getAttributeMap());
		
	}
	
	/**
	 * A class that implements only LCommandPrePostIF is rejected like any other non-command. If
	 * execute throws, post is not called.
	 */
	private static void executeCommand(Object command) throws Exception {
		//커맨드 수행
		if (command instanceof LCommandPrePostIF && command instanceof LCommandIF) {
			((LCommandPrePostIF) command).pre();
			((LCommandIF) command).execute();
			((LCommandPrePostIF) command).post();
		} else if (command instanceof LCommandIF) {
			((LCommandIF) command).execute();
		} else {
			//Wrong Command. Exception occurred..
			LExceptionPitcher.throwDevonException("FRM_NAV_016", new String[] {command.getClass().getName()}, LCommandEngine.class, "executeCommand(Object command)");
		}		
		
	}
}
