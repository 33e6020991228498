/*
 * For actions that are not excluded, loads the LAuthorizationIF class named by the 'manager' param
 * and runs its check, then continues the chain.
 */
package raltevan.front.channel.interceptor;

import devon.core.util.LClassUtils;

import raltevan.front.acl.LAuthorizationIF;

public class LAuthorizationInterceptor extends LAbstractAuthInterceptor {

	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		if (super.isIncluded()) {
			String manager = getParam("manager");
			LAuthorizationIF managerClass = (LAuthorizationIF) LClassUtils.getInstance(manager, LAuthorizationIF.class);
			// Only an exception thrown here stops the chain; the call's return value does not
			// change what runs next.
			managerClass.isAuthorized();
		}
		chain.doIntercept();
	}

}
