package raltevan.bridge.trustform.command;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.comsquare.rwXmlLib.RwXml;

/**
 * 'execute'메소드만 갖는 클래스를 정의함으로서<br>
 * Trustform 요청에 대한 Command 처리 를 구현 할 수 있다.<br>
 * 
 */


public interface LTrustformCommandIF {
	
	/**
	 * All commands for one action share the same rw. A thrown exception stops later commands and
	 * goes to processError.
	 */
	public void execute(
			HttpServletRequest req,
			HttpServletResponse resp,
			RwXml rw)
			throws Exception;

}
