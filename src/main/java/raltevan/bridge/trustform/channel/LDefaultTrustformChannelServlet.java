/*
 * Serves each request with a single RwXml. The action's commands write into it, and any exception
 * is logged and turned into an ERROR message on the same document. printTrustformResult then
 * writes the document in both the success and the failure case, so a failed request still gets an
 * XML reply.
 */
package raltevan.bridge.trustform.channel;

import raltevan.bridge.trustform.TrustformService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.comsquare.rwXmlLib.RwXml;

/**
 * XML Serialization/Unserialization을 위한 Default Servlet<br>
 * Exception 발생시, XML 문자열중 'ERROR'부분에 메시지를 담아 Return한다.<br>
 * 
 */

public class LDefaultTrustformChannelServlet extends LAbstractTrustformChannelServlet {

	private static final long serialVersionUID = -8993562276395658980L;
	
	protected void catchService(HttpServletRequest request, HttpServletResponse response) {

			RwXml rw = TrustformService.createRwXml();

			try {
				process(request, response, rw);
			} catch (Exception e) {
				processError(request, response, rw, e);
			}

			printTrustformResult(response, rw);
	}

	protected void processTrustformError(HttpServletRequest request,
			HttpServletResponse response, RwXml rw, Exception e) {
		//ERROR메시지 설정
		rw.setErrorMsg("ERROR", e.getMessage());
	}
	
	protected void printTrustformResult(HttpServletResponse response, RwXml rw) {
		try {
			TrustformService.commitRwXml(rw, response);
		} catch (IOException e) {
			// catchService declares no checked exceptions, so a write failure is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}		
	}

}
