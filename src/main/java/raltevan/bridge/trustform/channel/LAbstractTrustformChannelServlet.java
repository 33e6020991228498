package raltevan.bridge.trustform.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.comsquare.rwXmlLib.RwXml;

/**
 * XML Serialization/Unserialization을 위한 Abstract Servlet<br>
 * Exception 발생시, 로그를 남기고 processTrustformError에 처리를 위임한다.<br>
 * 
 */

public abstract class LAbstractTrustformChannelServlet extends LAbstractServlet {

	/**
	 * The action is stored on the request before any command runs, so JSPs and commands can read
	 * it. Command exceptions propagate to the caller.
	 */
	protected void process(HttpServletRequest request,
			HttpServletResponse response, RwXml rw) throws Exception {

		// RequestURI와 Navigation mapper를 이용해서  Action을 추출하며
		// 추출된 Action은 JSP/Servlet 모두에서 이용할 수 있도록 Request객체에 저장된다.
		String action = LNavigationMapper.getAction(request.getRequestURI());
		LNavigationAlter.setAction(request, action);
		// 추적을 위해서 사용된 이전 Forward History는 삭제
		LNavigationAlter.clear(request);

		// 1. Action에 해당하는 Business Logic Module을 검색
		// 2. ! 수행중 발생한 Exception은 Throw되어 Catcher로 넘어간다.
		LTrustformCommandEngine.execute(request, response, rw, action);
	}

	protected void processError(HttpServletRequest request,
			HttpServletResponse response, RwXml rw, Exception e) {

		// Failures while logging or inside processTrustformError are only printed to LLog.err, so
		// this method never throws.
		try {
			// Exception 메시지 출력
			// Local Exception Logging!!
			StringBuffer buffer = new StringBuffer();
			buffer.append("JSP/Servlet Error (Catched by LAbstractTrustformChannelServlet) :["
									+ e.getMessage() + "] ");
			buffer.append("Request URI: " + request.getRequestURI());

			String remoteUser = request.getRemoteUser();
			// The user is appended only for an authenticated request, that is, when getRemoteUser
			// is non-null.
			if (remoteUser != null) {
				buffer.append(", User: " + remoteUser);
			}
			buffer.append(", User Location: " + request.getRemoteHost() + "("
					+ request.getRemoteAddr() + ")");
			LLog.devon.write(buffer.toString());
			e.printStackTrace(LLog.err);

			processTrustformError(request, response, rw, e);
		} catch (Exception e1) {
			e1.printStackTrace(LLog.err);
		}
	}

	/**
	 * Subclasses record the failure in rw, which is still committed to the response afterwards.
	 */
	protected abstract void processTrustformError(HttpServletRequest request,
			HttpServletResponse response, RwXml rw, Exception e);
}
