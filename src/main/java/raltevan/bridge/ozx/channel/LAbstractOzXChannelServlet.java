/*
 * Base servlet for OzX requests. process reads the action_name request parameter and runs it
 * through LCommandEngine. processError logs the request URI, the user and the remote host and
 * address, then passes the exception to the subclass's processOzXError.
 */
package raltevan.bridge.ozx.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LCommandEngine;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * OzX를 지원하는 서블릿의 수퍼클래스
 */
public abstract class LAbstractOzXChannelServlet extends LAbstractServlet{

	

	abstract protected void processOzXError(HttpServletRequest req, HttpServletResponse res, Exception e);
	
	
	/**
	 * 예외처리 
	 */
	protected void processError(
		HttpServletRequest request,
		HttpServletResponse response,
		String message,
		Exception e){

		// Any failure while logging or inside processOzXError is only logged, so processError
		// itself never throws.
		try{
			StringBuffer buffer = new StringBuffer();
			buffer.append("JSP/Servlet Error (Catched by LAbstractOzXChannelServlet) :[");
			buffer.append(message);
			buffer.append(new StringBuffer("] Request URI: ").append(request.getRequestURI()).toString());
			String userId = request.getRemoteUser();
			if(userId != null)
				buffer.append(new StringBuffer(", User: ").append(userId).toString());
			buffer.append(new StringBuffer(", User Location: ").append(request.getRemoteHost()).append("(").append(request.getRemoteAddr()).append(")").toString());
			LLog.devon.write(buffer.toString());
			e.printStackTrace(LLog.devon);

			processOzXError(request, response, e);
		}catch(Exception ex){
			ex.printStackTrace(LLog.devon);
		}

	}

	
	/**
	 * 서비스 처리
	 */
	protected void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		// When action_name is missing, the engine gets an empty string instead of null.
		String act = req.getParameter("action_name") == null ? "" : req.getParameter("action_name");
		
		LCommandEngine.execute(req, res, act );
		
	}
}
