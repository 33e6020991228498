/*
 * Runs the commands configured for an action. execute looks up an ordered list of command class
 * names, instantiates each by name, and invokes it with the servlet and GAUCE request and response
 * objects. Commands run one after another in list order. An exception from any command stops the
 * remaining ones and propagates to the caller.
 */
package raltevan.bridge.gauce.channel;

import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

import devon.core.exception.DevonException;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import raltevan.bridge.gauce.command.LGauceCommandIF;
import raltevan.bridge.gauce.command.LGauceCommandPrePostIF;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.command.LCommandException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * GAUCE용 Command를 처리하기 위한 Engine<br/>
 * 
 */

public class LGauceCommandEngine
{

	public static void execute(HttpServletRequest request, HttpServletResponse response, GauceRequest gRequest, GauceResponse gResponse, String action) throws Exception
	{
		// With an empty array the loop body never runs and no command is executed.
		String[] commandClasses = LNavigationMapper.getCommands(action);

		for (int currentIndex = 0; currentIndex < commandClasses.length; currentIndex++) {
			Object currentObject = null;

			try {
				currentObject = LClassUtils.getInstance(commandClasses[currentIndex]);
			} catch( DevonException e ) {
				// The instantiation failure is wrapped with code FRM_NAV_014 and a message
				// formatted with the class name, keeping the original cause.
				throw new LCommandException("FRM_NAV_014", LLogUtils.format("FRM_NAV_014", commandClasses[currentIndex]), e);
			}
			invokeCommand(request, response, gRequest, gResponse, currentObject);
		}

	}

	private static void invokeCommand(HttpServletRequest request, HttpServletResponse response, GauceRequest gRequest, GauceResponse gResponse, Object currentObject) throws Exception {
		// The pre/post check comes first so that pre runs before execute and post after it; if pre
		// or execute throws, post is skipped. An object that implements neither interface, or only
		// the pre/post one, is skipped silently.
		if (currentObject instanceof LGauceCommandPrePostIF && currentObject instanceof LGauceCommandIF) {
			LGauceCommandPrePostIF prepost = (LGauceCommandPrePostIF) currentObject;
			prepost.pre(request, response, gRequest, gResponse);
			((LGauceCommandIF) currentObject).execute(request, response, gRequest, gResponse);
			prepost.post(request, response, gRequest, gResponse);
		} else if (currentObject instanceof LGauceCommandIF) {
			((LGauceCommandIF) currentObject).execute(request, response, gRequest, gResponse);
		}
	}
}
