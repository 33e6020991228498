/*
 * Passes a message code and optional string arguments from the code that sets them to the tag that
 * prints them, by storing both as attributes of the current request. Each set also adds a response
 * cookie named after the attribute key, with the value true. The overloads without a request and
 * response take both from the action context and delegate to the explicit forms.
 */
package raltevan.front.taglib.saymessage;

import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LSayMessage {
	public static final String key = "raltevan.front.taglib.saymessage";
    public static final String ARG_KEY = "raltevan.front.taglib.saymessage.arg";
	

	public static void setMessageCode(HttpServletRequest req, HttpServletResponse res, String code) {
		// A later call replaces the code; this form leaves any arguments stored earlier in the
		// same request in place, so they are still used with the new code.
		req.setAttribute(key, code);
		Cookie cookie = new Cookie(key, "true");
        res.addCookie(cookie);
	}
	
	public static void setMessageCode(HttpServletRequest req, HttpServletResponse res, String code, String[] args) {
		req.setAttribute(key, code);
        req.setAttribute(ARG_KEY, args);
        Cookie cookie = new Cookie(key, "true");
        res.addCookie(cookie);
	}
	
	public static String getMessageCode(HttpServletRequest req,  HttpServletResponse res) {
		return (String)req.getAttribute(key);
	}
	
	public static String[] getMessageArg(HttpServletRequest req,  HttpServletResponse res){
	    return (String[])req.getAttribute(ARG_KEY);
	}
	
	public static void setMessageCode(String code){
		HttpServletRequest req = LActionContext.getHttpServletRequest();
	    HttpServletResponse res = LActionContext.getHttpServletResponse();
	    setMessageCode(req, res, code);
	}
	
	public static void setMessageCode(String code, String[] args){
		HttpServletRequest req = LActionContext.getHttpServletRequest();
	    HttpServletResponse res = LActionContext.getHttpServletResponse();
	    setMessageCode(req, res, code, args);
	}
	
	
	public static String getMessageCode() {
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		HttpServletResponse res = LActionContext.getHttpServletResponse();
		return getMessageCode(req, res);
	}
	
	public static String[] getMessageArg() {
        HttpServletRequest req = LActionContext.getHttpServletRequest();
        HttpServletResponse res = LActionContext.getHttpServletResponse();
        return getMessageArg(req, res);
    }
}
