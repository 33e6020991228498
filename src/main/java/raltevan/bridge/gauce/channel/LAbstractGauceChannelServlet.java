/*
 * Base servlet for GAUCE requests. process resolves an action name from the request URI and stores
 * it on the request through LNavigationAlter. It then hands the servlet and GAUCE request and
 * response objects to LGauceCommandEngine. processError logs the failure and then delegates to the
 * subclass's processGauceError, which reports it on the GAUCE response.
 */
package raltevan.bridge.gauce.channel;

import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * GAUCE 요청을 받아 요청 URI에 해당하는 Navigation명을 얻어와
 * LGauceCommandEngine으로 Command를 수행하는 Channel Servlet의 기본 클래스이다.
 * 오류 발생 시 로그를 남긴 후 processGauceError로 GAUCE 응답에 오류를 전달한다.
 * 
 */

public abstract class LAbstractGauceChannelServlet extends LAbstractServlet {

	protected void processError(HttpServletRequest request, HttpServletResponse response,
			GauceRequest gauceRequest, GauceResponse gauceResponse, String message, Exception e) {
		// The whole body is inside a try, so a failure while logging or in processGauceError is
		// printed to the log and swallowed, and error handling never throws to its caller.
		try {
			StringBuffer sbMessage = new StringBuffer();
			
			sbMessage.append("JSP/Servlet Error (Catched by LAbstractGauceChannelServlet) :[");
			sbMessage.append(message);
			sbMessage.append("] Request URI: ");
			sbMessage.append(request.getRequestURI());
			
			
			String user = request.getRemoteUser();
			// getRemoteUser returns null for an unauthenticated request, so the User part is
			// appended only when it is known.
			if( user != null ) {
				sbMessage.append(", User: ").append(user);
			}
			sbMessage.append(", User Location: ").append(request.getRemoteHost()).append("(").append(request.getRemoteAddr()).append(")");
			LLog.devon.write(sbMessage.toString());
			
			e.printStackTrace(LLog.devon);
			// This runs after the log write, so the log entry exists even if writing the error to
			// the GAUCE response fails.
			processGauceError(gauceRequest, gauceResponse, e);
		} catch( Exception ee ) {
			ee.printStackTrace(LLog.devon);
		}
	}

	/**
	 * Subclasses decide how the failure reaches the GAUCE client; processError is the only caller
	 * here.
	 */
	protected abstract void processGauceError(GauceRequest gauceRequest,
			GauceResponse gauceResponse, Exception e);

	protected void process(HttpServletRequest request, 
			HttpServletResponse response, 
			GauceRequest gauceRequest, 
			GauceResponse gauceResponse) throws Exception {
		// The same action string is stored on the request and then used by the engine to look up
		// the commands to run; exceptions from the engine propagate to the caller.
		String action = LNavigationMapper.getAction(request.getRequestURI());
		LNavigationAlter.setAction(request, action);
		LNavigationAlter.clear(request);

		LGauceCommandEngine.execute(request, response, gauceRequest, gauceResponse, action);
	}
	
}
