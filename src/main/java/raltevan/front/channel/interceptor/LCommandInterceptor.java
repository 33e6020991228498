/*
 * Runs the current navigation action through LCommandEngine, then passes control to the next
 * interceptor.
 */
package raltevan.front.channel.interceptor;

import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.command.LCommandEngine;

public class LCommandInterceptor extends LAbstractInterceptor {
	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		String action = LNavigationMapper.getAction();
		// An action for which LNullUtils.isNone holds is reported as error FRM_NAV_018 through
		// LExceptionPitcher rather than executed.
		if (LNullUtils.isNone(action))
			LExceptionPitcher.throwDevonException("FRM_NAV_018", getClass(), "doIntercept(LInterceptorChain chain)");
		LCommandEngine.execute(action);
		chain.doIntercept();
	}
}
