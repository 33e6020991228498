/*
 * Concrete MiPlatform servlet. For each call it wraps the request and response, parses the
 * incoming data and runs process. On failure it puts ErrorCode and ErrorMsg into the response, and
 * in every case it finally sends the response if auto-send is on.
 */
package raltevan.bridge.miplatform.channel;

import devon.core.log.LLog;

import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LDefaultMiplatformChannelServlet extends LAbstractMiplatformChannelServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * 미플랫폼 요청을 처리하고 응답을 전송한다.
	 */
	protected void catchService(HttpServletRequest req, HttpServletResponse res) {

		LMiplatformResponse miplatformResponse = null;
		LMiplatformRequest miplatformRequest = null;
	
		try {
			//미플랫폼 요청을 생성한다.
			miplatformRequest = new LMiplatformRequest(req);
			miplatformResponse = new LMiplatformResponse(res);
	
			//미플랫폼 전송데이터를 액세스할 수 있도록 파싱한다.
			miplatformRequest.receiveData();
	
			process(req, res,  miplatformRequest, miplatformResponse);
	
		} catch (Exception e) {
			// Failures from the wrapper constructors and from receiveData also end here. Because
			// the finally block still sends the response, the client gets the error parameters.
			processError(req, res, miplatformRequest, miplatformResponse,"LDefaultMiplatformChannelServlet-catchService Failed ", e);
	
		} finally {
	
			// Anything thrown while sending is logged to LLog.err and never leaves catchService.
			try{
				// 응답을 전송함
				if (miplatformResponse.getIsAutoSend()) {
					// The reply uses the charset of the incoming request.
					miplatformResponse.setCharset(miplatformRequest.getCharset());
					miplatformResponse.sendData();
				}
			}catch(Throwable t){
				t.printStackTrace(LLog.err);
			}
		}
	}
	
	protected void processMiplatformError(LMiplatformRequest req, LMiplatformResponse res, Exception e){
		res.setParam("ErrorCode", "-1");
		// The message is null when the exception has none.
		res.setParam("ErrorMsg", e.getMessage());
	}
	
}
