/*
 * Runs a request by taking the action from LNavigationMapper, setting it on LNavigationAlter,
 * which is then cleared, and running an LInterceptorChain built from that action's interceptors
 * and parameters. processError logs the caller's message with the request URI, the remote user if
 * present, and the remote host and address. It then prints the stack trace to LLog.devon and calls
 * processXFrameError.
 */
package raltevan.bridge.xframe.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;

import javax.servlet.http.HttpServletRequest;

public abstract class LAbstractXFrameServlet extends LAbstractServlet {
	private static final long serialVersionUID = -4503770735104983235L;

	/**
	 * The brackets hold customMsg, not exc.getMessage(). Any Exception from logging or from
	 * processXFrameError is printed to LLog.devon and not rethrown.
	 */
	protected void processError(String customMsg, Exception exc){
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		try{
			StringBuffer buf = new StringBuffer();
			buf.append("JSP/Servlet Error (Catched by LAbstractXFrameServlet) :[").append(
					customMsg).append("]");
			buf.append(" Request URI: ").append(req.getRequestURI());
			String user = req.getRemoteUser();
			if (user != null) {
				buf.append(", User: ").append(user);
			}
			buf.append(", User Location: ").append(req.getRemoteHost())
					.append("(").append(req.getRemoteAddr()).append(")");

			LLog.devon.write(buf.toString());
			exc.printStackTrace(LLog.devon);

			processXFrameError(exc);
		}catch(Exception ex){
			ex.printStackTrace(LLog.devon);
		}	
	}
	
	protected abstract void processXFrameError(Exception exc);

	@Override
	protected void process() throws Exception {
		String action = LNavigationMapper.getAction();
		LNavigationAlter.setAction(action);
		LNavigationAlter.clear();
		
		LInterceptorChain chain = new LInterceptorChain(
				action, LNavigationMapper.getInterceptors(action), LNavigationMapper.getInterceptorsParams(action)); 
		chain.doIntercept();		
	}
}
