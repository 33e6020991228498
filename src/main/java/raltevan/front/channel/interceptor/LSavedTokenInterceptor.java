/*
 * Validates a saved token against the current request and session, and lets the interceptor chain
 * continue only when the token is valid.
 */
package raltevan.front.channel.interceptor;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.taglib.LExceptionPitcher;
import raltevan.front.taglib.savedtoken.LSavedToken;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LSavedTokenInterceptor extends LAbstractInterceptor {

	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		String scope = getParam("scope");

		HttpServletRequest request = LActionContext.getHttpServletRequest();
		HttpSession session = request.getSession();
		LSavedToken saveToken = new LSavedToken();

		if (scope != null) {
			saveToken.setScope(scope);
		} else {
			// A missing scope parameter defaults the check to request scope.
			saveToken.setScope("REQUEST");
		}

		if (!saveToken.isValid(request, session)) {
			// The error code depends on the raw parameter, so a missing scope yields the
			// request-scope code.
			if ("SESSION".equalsIgnoreCase(scope)) {
				LExceptionPitcher.throwTokenException(
						"FRM_TOK_003", getClass(), "doIntercept(LInterceptorChain chain)"
				);
			} else {
				LExceptionPitcher.throwTokenException(
						"FRM_TOK_001", getClass(), "doIntercept(LInterceptorChain chain)"
				);
			}
		}

		chain.doIntercept();
	}

}
