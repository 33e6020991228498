/*
 * Forwards the request to target on the server after copying each LActionContext attribute into
 * request scope, so the page at target can read them as request attributes. A null or empty target
 * returns without forwarding.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.context.LActionContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.handler</li>
 * <li>설  명: action context의 attribute를 request에 담아 target으로 forward하는 Handler</li>
 * </ul>
 */
public class LForwardHandler implements LReturnUrlHandlerIF {

	private static final long serialVersionUID = -7728393804439501204L;

	@Override
	public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
	        throws DevonException {

		// In this case nothing is forwarded and nothing is written, so the response is left to the
		// caller.
		if (target == null || target.length() == 0) {
			return;
		}

		Map<String, Object> attributeMap = LActionContext.getAttributeMap();
		Iterator<String> iter = attributeMap.keySet().iterator();

		// A key already present on the request is overwritten with the context's value.
		while (iter.hasNext()) {
			String key = iter.next();
			request.setAttribute(key, attributeMap.get(key));
		}

		RequestDispatcher dispatcher = null;
		try {
			dispatcher = request.getRequestDispatcher(target);
			dispatcher.forward(request, response);
		}
		catch (ServletException e) {
			LExceptionPitcher.throwDevonException("FRM_URL_001", this.getClass(),
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", e);
		}
		catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_URL_001", this.getClass(),
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", e);
		}
	}
}
