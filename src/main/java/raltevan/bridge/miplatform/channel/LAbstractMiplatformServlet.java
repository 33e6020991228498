/*
 * Runs a request by looking up its action from LNavigationMapper and executing the interceptor
 * chain configured for that action. Failures are logged before being handed to a subclass hook.
 */
package raltevan.bridge.miplatform.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;

import javax.servlet.http.HttpServletRequest;

public abstract class LAbstractMiplatformServlet extends LAbstractServlet {

	private static final long serialVersionUID = -742712593763919789L;

	abstract protected void processMiplatformError(Exception exc);
	
	/**
	 * Builds one log line from the custom message, request URI, remote user when present, and
	 * remote host and address, logs the stack trace, then calls processMiplatformError; an
	 * exception from any of this is only logged, never rethrown.
	 */
	protected void processError(String customMsg, Exception exc) {

		HttpServletRequest req = LActionContext.getHttpServletRequest();
		
		try {
			
			StringBuffer buf = new StringBuffer();
			buf.append("JSP/Servlet Error (Catched by LAbstractMiplatformChannelServlet) :[");
			buf.append(customMsg).append("]");
			buf.append(" Request URI: ").append(req.getRequestURI());

			String user = req.getRemoteUser();
			if (user != null) {
				buf.append(", User: ").append(user);
			}
			
			buf.append(", User Location: ").append(req.getRemoteHost()).append("(").append(req.getRemoteAddr()).append(")");
			
			LLog.devon.write(buf.toString());
			exc.printStackTrace(LLog.devon);
			
			processMiplatformError(exc);
			
		} catch (Exception ex) {
			ex.printStackTrace(LLog.devon);
		}
		
	}

	@Override
	protected void process() throws Exception
	{
		
		String action = LNavigationMapper.getAction();

		LNavigationAlter.setAction(action);
		LNavigationAlter.clear();
		
		// Interceptors and their parameters are both looked up by the same action name.
		LInterceptorChain chain = new LInterceptorChain(
				action,
				LNavigationMapper.getInterceptors(action),
				LNavigationMapper.getInterceptorsParams(action)
		);
		
		chain.doIntercept();
		
	}
	
	
	
}
