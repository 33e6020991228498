/*
 * For actions that are not excluded, loads the LAuthenticationIF class named by the 'manager'
 * param and runs its check, then continues the chain.
 */
package raltevan.front.channel.interceptor;

import devon.core.util.LClassUtils;

import raltevan.front.acl.LAuthenticationIF;

public class LAuthenticationInterceptor extends LAbstractAuthInterceptor {

	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		if (super.isIncluded()) {
			String manager = getParam("manager");
			LAuthenticationIF managerClass = (LAuthenticationIF) LClassUtils.getInstance(manager, LAuthenticationIF.class);
			// Only an exception thrown here stops the chain; the call's return value does not
			// change what runs next.
			managerClass.isAuthenticated();
		}
		chain.doIntercept();
	}

}
