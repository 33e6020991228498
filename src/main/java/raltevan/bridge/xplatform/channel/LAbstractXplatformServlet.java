package raltevan.bridge.xplatform.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 *   Tobesoft Xplatform의 XPLATFORM_REQUEST / XPLATFORM_RESPONSE 개념을 받아들여,
 * request를 처리하고, 그 결과를 response 하기 위한 기본 action 제어 모듈.
 *   process() 시 현재 action에 설정된 Interceptor 체인을 실행한다.
 * </pre>
 */
public abstract class LAbstractXplatformServlet extends LAbstractServlet {
	
	/**
	 * Logs the failure with the request URI, the remote user (only when set) and the client host
	 * and address, then hands the exception to processXplatformError. Anything thrown while
	 * logging or by the subclass is caught and printed, so this method never throws.
	 */
	protected void processError(String customMsg, Exception exc) {
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		try {
			StringBuffer buf = new StringBuffer();
			buf.append("JSP/Servlet Error (Catched by LAbstractXplatformServlet) :[")
					.append(customMsg).append("] Request URI: ").append(
							req.getRequestURI());
			String user = req.getRemoteUser();
			if (user != null) {
				buf.append(", User: ").append(user);
			}
			buf.append(", User Location: ").append(req.getRemoteHost()).append(
					"(").append(req.getRemoteAddr()).append(")");
			LLog.devon.write(buf.toString());
			exc.printStackTrace(LLog.devon);
			// Runs after logging, so the error is recorded even if the subclass fails to answer
			// the client.
			processXplatformError(exc);

		} catch (Exception ex) {
			ex.printStackTrace(LLog.devon);
		}
	}
	
	/**
	 * <pre>
	 *  각 구현체는 발생한 exception을 xplatform client에 전달하도록 처리해야 한다.
	 * </pre> 
	 * 
	 * @param exc 발생한 exception
	 */
	protected abstract void processXplatformError(Exception exc);

	@Override
	protected void process() throws Exception {
		String action = LNavigationMapper.getAction();
		LNavigationAlter.clear();
		// A new chain is built on every call from the interceptors and parameters mapped to the
		// current action.
		LInterceptorChain chain = new LInterceptorChain(action, LNavigationMapper.getInterceptors(action), LNavigationMapper.getInterceptorsParams(action));
		chain.doIntercept();
	}
}
