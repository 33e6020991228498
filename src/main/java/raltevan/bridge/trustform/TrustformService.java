/*
 * Builds RwXml response documents and writes them out for Trustform requests. The static block
 * reads the XML encoding and response content type once, at class load, and every later call
 * shares those two values. createRwXml stamps the encoding on a new document. addMessage and
 * addError append an INFO or ERROR element with looked-up text. commitRwXml writes the finished
 * document to a writer or an HTTP response.
 */
package raltevan.bridge.trustform;

import devon.core.config.LConfiguration;
import devon.core.exception.LException;
import devon.core.log.LLog;

import raltevan.service.message.LMessageException;
import raltevan.service.message.LMessageSource;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.comsquare.rwXmlLib.RwXml;

public class TrustformService {

	/**
	 * Fallbacks used when a configuration key is absent. If reading the configuration throws
	 * LException, both public fields below take these fallbacks.
	 */
	private static String defaultEncoding = "EUC-KR";
	private static String defaultContentType = "text/xml; charset=EUC-KR";

	public static String XML_ENCODING = null;
	public static String RESPONSE_CONTENT_TYPE = null;

	//각종 설정값을 위한 Configuration 초기화
	static {
		try {
			LConfiguration config = LConfiguration.getInstance();
			XML_ENCODING = config.getString("/devon/framework/trustform/xml-encoding",defaultEncoding).trim();
			RESPONSE_CONTENT_TYPE = config.getString("/devon/framework/trustform/response-content-type",defaultContentType).trim();
		} catch (LException e) {
			LLog.sys.println(e);
			XML_ENCODING = defaultEncoding;
			RESPONSE_CONTENT_TYPE = defaultContentType;
		}
	}

	public static RwXml createRwXml() {
		RwXml rw = new RwXml();
		rw.setEncoding(XML_ENCODING);
		return rw;
	}

	public static void commitRwXml(RwXml rwXml, PrintWriter out) {
		// Prints the xmlFlush output and then the xmlEndFlush output, each on its own line; the
		// writer is neither flushed nor closed here.
		out.println(rwXml.xmlFlush());
		out.println(rwXml.xmlEndFlush());
	}

	public static void commitRwXml(RwXml rwXml, HttpServletResponse response) throws IOException {
		// Content type is set before getWriter is called, because the servlet container picks the
		// writer's charset from it; reversing these calls would encode with the container default.
		response.setContentType(RESPONSE_CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		
		out.println(rwXml.xmlFlush());
		out.println(rwXml.xmlEndFlush());
	}

	public static void addMessage(RwXml rwXml, String messageCode) {
		Locale loc = null;
		String messagetext = null;
		int parentNode = 0;

		try {
			// Text is always looked up in the Korean locale, whatever the request's locale.
			loc = new Locale("ko");
			LMessageSource source = new LMessageSource(loc);
			messagetext = source.getMessage(messageCode);
		} catch (LMessageException me) {
			//메시지 처리기 내부에서 해당 메시지 코드를 찾으면서 발생
			messagetext = new StringBuffer().append("UNDEFINED MESSAGE[").append(messageCode).append("]").toString();
		}

		// The returned node id becomes the parent of CODE and MESSAGE, so each call adds a new
		// INFO element under node 0 rather than reusing one.
		parentNode = rwXml.add(0, "INFO", "");
		rwXml.add(parentNode, "CODE", messageCode);
		rwXml.add(parentNode, "MESSAGE", messagetext);

	}

	public static void addError(RwXml rwXml,
								HttpServletRequest request,
								String messageCode) {
		Locale loc = null;
		String message = null;
		int parentNode = 0;

		try {
			loc = new Locale("ko");
			LMessageSource source = new LMessageSource(loc);
			message = source.getMessage(messageCode);
		} catch (LMessageException me) {
			// A lookup failure is logged and replaced by "UNDEFINED MESSAGE[code]" (as in
			// addMessage), so ERROR is always written along with CODE and REQ_URI.
			LLog.sys.println(me);
			message = new StringBuffer().append("UNDEFINED MESSAGE[").append(messageCode).append("]").toString();
		}

		parentNode = rwXml.add(0, "ERROR", "");
		rwXml.add(parentNode, "CODE", messageCode);
		rwXml.add(parentNode, "MESSAGE", message);
		rwXml.add(parentNode, "REQ_URI", request.getRequestURI());
	}
}
