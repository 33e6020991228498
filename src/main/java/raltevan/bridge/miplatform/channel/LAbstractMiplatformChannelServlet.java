/*
 * Base servlet for MiPlatform requests. process takes the action name from the request URI,
 * records it on the HTTP request and clears earlier navigation changes, then hands the action to
 * LMiplatformCommandEngine. processError logs the failing request's URI, user and remote location,
 * then lets the subclass write the error into the MiPlatform response through
 * processMiplatformError.
 */
package raltevan.bridge.miplatform.channel;

import devon.core.log.LLog;

import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;
import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 미플랫폼을 지원하는 서블릿의 수퍼클래스 
 */
public abstract class LAbstractMiplatformChannelServlet extends LAbstractServlet{

	/**
	 * Abstract method for Mi.Platform error handling
	 */
	abstract protected void processMiplatformError(LMiplatformRequest req, LMiplatformResponse res, Exception e);
	
	
	/**
	 * 예외처리 
	 */
	protected void processError(
		HttpServletRequest request,
		HttpServletResponse response,
		LMiplatformRequest miplatformRequest,
		LMiplatformResponse miplatformResponse,
		String message,
		Exception e) 
	{

		// This catch keeps the error path from throwing. If logging or the subclass handler fails,
		// that failure is only logged and the original error is not reported to the client.
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("JSP/Servlet Error (Catched by LAbstractMiplatformChannelServlet) :[");
			buffer.append(message);
			buffer.append(new StringBuffer("] Request URI: ").append(request.getRequestURI()).toString());
			String userId = request.getRemoteUser();
			// getRemoteUser returns null when the request is not authenticated, so the User part
			// is left out of the log line.
			if (userId != null)
				buffer.append(new StringBuffer(", User: ").append(userId).toString());
			buffer.append(
				new StringBuffer(", User Location: ")
					.append(request.getRemoteHost())
					.append("(")
					.append(request.getRemoteAddr())
					.append(")")
					.toString());
			LLog.devon.write(buffer.toString());
			e.printStackTrace(LLog.devon);
			processMiplatformError(miplatformRequest, miplatformResponse, e);
		} catch (Exception ex) {
			ex.printStackTrace(LLog.devon);
		}
	}

	
	/**
	 * 서비스 처리
	 */
	protected void process(HttpServletRequest request, HttpServletResponse response,
			LMiplatformRequest miplatformRequest, LMiplatformResponse miplatformResponse) throws Exception {
		// The URI comes from the request held by the MiPlatform wrapper. LNavigationMapper turns
		// it into the action name used for navigation and for the command lookup.
		String actionName = LNavigationMapper.getAction(miplatformRequest.getHttpRequest().getRequestURI());

		//액션명을 설정한다.
		LNavigationAlter.setAction(miplatformRequest.getHttpRequest(), actionName);

		// 네비게이션중 수정된 값을 초기화한다
		LNavigationAlter.clear(miplatformRequest.getHttpRequest());

		//명령어를 실행한다
		LMiplatformCommandEngine.execute(miplatformRequest, miplatformResponse, actionName);
		
	}
	
	
}
