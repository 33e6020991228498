/*
 * Base servlet for Gauce channels: process looks up the current action, records it in
 * LNavigationAlter and runs the interceptor chain configured for it, while processError logs a
 * failed request and then passes the exception to the subclass's processGauceError.
 */
package raltevan.bridge.gauce.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;

import javax.servlet.http.HttpServletRequest;

public abstract class LAbstractGauceServlet extends LAbstractServlet {

	/**
	 * 개발에러
	 * @param 에러메세지
	 * @param 익셉션
	 */
	protected void processError(String customMsg, Exception exc) {

		HttpServletRequest req = LActionContext.getHttpServletRequest();

		try {
			StringBuffer buf = new StringBuffer();
			buf.append("JSP/Servlet Error (Catched by LAbstractGauceServlet) :[");
			buf.append(customMsg);
			buf.append("] Request URI: ").append(req.getRequestURI());
			String user = req.getRemoteUser();
			if (user != null) {
				buf.append(", User: ").append(user);
			}

			// The remote host is followed by the remote address in parentheses.
			buf.append(", User Location: ").append(req.getRemoteHost()).append("(").append(req.getRemoteAddr()).append(")");

			LLog.devon.write(buf.toString());
			exc.printStackTrace(LLog.devon);

			// 사용자 처리 함수 호출
			processGauceError(exc);

		} catch (Exception ex) {
			// Exceptions from logging or from processGauceError end here in the log, so
			// processError does not throw them to its caller.
			ex.printStackTrace(LLog.devon);
		}
	}

	/**
	 * 사용자 Exception 처리 함수
	 * @param 익셉션
	 */
	protected abstract void processGauceError(Exception exc);

	@Override
	protected void process() throws Exception {

	//action , interceptor chain
		String action =LNavigationMapper.getAction();
		LNavigationAlter.setAction(action);
		LNavigationAlter.clear();
		
		// The chain gets the action's interceptors together with their parameters, both looked up
		// by the action name.
		LInterceptorChain chain = new LInterceptorChain(action, LNavigationMapper.getInterceptors(action),LNavigationMapper.getInterceptorsParams(action));
	//interceptor 실행	
		chain.doIntercept();
	}
}
