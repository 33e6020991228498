package raltevan.front.channel.parameter;

import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * <PRE>
 * 1. Function : 메시지를 전달하기 위해 사용한다.
 * 2. FileName : LMessageParameter.java
 * 3. Comment  : 성공, 실패 등의 응답에 특정 메시지를 저장한다. 
 * </PRE>
 */
public class LMessageParameter {
	private LMessageParameter() {

	}

	public static String getMessageParameter(HttpServletRequest req) {
		return (String)req.getAttribute("DEV_MessageParameter");
	}

	/**
	 * Stored under the same attribute key that getMessageParameter reads.
	 */
	public static void setMessageParameter(String message, HttpServletRequest req) {
		req.setAttribute("DEV_MessageParameter", message);
	}

	/**
	 * Targets the request currently held by LActionContext.
	 */
	public static void setMessageParameter(String message) {
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		LMessageParameter.setMessageParameter(message, req);
	}
}
