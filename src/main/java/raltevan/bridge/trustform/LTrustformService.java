package raltevan.bridge.trustform;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LConfigUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import kr.co.comsquare.rwXmlLib.RwXml;

/**
 *	trustform xml 라이브러리(RwXml) 래핑 서비스.
 *  글로벌 xml 설정값들을 가져와서 둔다.
 */
public class LTrustformService {
	/**
	 * Both values are set once when the class loads. If configuration loading fails, only a
	 * warning is logged and they stay null.
	 */
	public static String XML_ENCODING;
	public static String RESPONSE_CONTENT_TYPE;
	
	static{		
		try {
			LConfiguration conf = LConfiguration.getInstance();
			
			// Defaults to the configured framework encoding. Trimmed so stray whitespace in the
			// setting does not reach the XML header.
			XML_ENCODING = conf.getString("/devon/framework/trustform/xml-encoding", LConfigUtil.getEncoding()).trim();
			RESPONSE_CONTENT_TYPE = conf.getString("/devon/framework/trustform/response-content-type", "text/xml; charset=" + LConfigUtil.getEncoding()).trim();
			
		} catch(DevonException de) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					LTrustformService.class.getName(), 
					"", 
					"[Warning]Exception occurred while load trustform xml-encoding or respose-content-type."));
		}
	}
	
	/**
	 * RwXml 객체를 글로벌 설정값을 가지고 생성하여 리턴한다. 현재는 인코딩 셋팅만 가능하다.
	 * 	commitRwXml 메소드를 사용하여 플러쉬를 하여준다.
	 * 
	 * @return
	 */
	public static RwXml createRwXml(){
		RwXml rwXml = new RwXml();
		rwXml.setEncoding(XML_ENCODING);
		
		return rwXml;
	}
	
	/**
	 * RwXml 의 내용을 flush 해준다.
	 * 
	 * @param rwXml
	 * @param out
	 */
	public static void commitRwXml(RwXml rwXml, PrintWriter out){
		out.println(rwXml.xmlFlush());
		out.println(rwXml.xmlEndFlush());	
	}
	
	/**
	 * RwXml 의 내용을 flush 해준다.
	 * 
	 * @param rwXml
	 * @param res
	 */
	public static void commitRwXml(RwXml rwXml, HttpServletResponse res) throws IOException{
		// The content type and its charset must be set before getWriter(). Otherwise the writer's
		// encoding is already fixed and the charset is ignored.
		res.setContentType(RESPONSE_CONTENT_TYPE);
		PrintWriter out = res.getWriter();
		
		out.println(rwXml.xmlFlush());
		out.println(rwXml.xmlEndFlush());	
	}
}
