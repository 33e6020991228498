/*
 * Runs a request by reading the action from LNavigationMapper, setting it on LNavigationAlter and
 * then clearing that, and running a new LInterceptorChain built from the mapper's interceptors and
 * parameters for that action. processError logs the exception message with the request URI, the
 * remote user if any, and the remote host and address. It then prints the stack trace to LLog.err
 * and calls the subclass hook processTrustformError.
 */
package raltevan.bridge.trustform.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;

import javax.servlet.http.HttpServletRequest;

public abstract class LAbstractTrustformServlet extends LAbstractServlet {
    @Override
    protected void process() throws Exception {
    	String action = LNavigationMapper.getAction();
		LNavigationAlter.setAction(action);
		LNavigationAlter.clear();
		
		LInterceptorChain chain = new LInterceptorChain(
				action, LNavigationMapper.getInterceptors(action), LNavigationMapper.getInterceptorsParams(action)); 
		chain.doIntercept();
    }

	protected void processError(Exception exc) {
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		try{
			StringBuffer buf = new StringBuffer();
			buf.append("JSP/Servlet Error (Catched by LAbstractTrustformChannelServlet) :[").append(exc.getMessage()).append("]");
			buf.append(" Request URI: ").append(req.getRequestURI());
			String user = req.getRemoteUser();
			if (user != null) {
				buf.append(", User: ").append(user);
			}
			buf.append(", User Location: ").append(req.getRemoteHost())
					.append("(").append(req.getRemoteAddr()).append(")");

			LLog.devon.write(buf.toString());
			exc.printStackTrace(LLog.err);

			// Runs only after logging succeeds; an Exception thrown by the hook is caught below
			// and printed to LLog.err, not rethrown.
			processTrustformError(exc);
		}catch(Exception ex){
			ex.printStackTrace(LLog.err);
		}
		
	}
	
	protected abstract void processTrustformError(Exception exc);
}
