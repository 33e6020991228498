/*
 * Prints the message that LSayMessage stored for this request inside a hidden span with id
 * saymessage, resolving the code through LMessage with the tag's spec. The body is always skipped
 * and the page always continues. When no code is stored nothing is written, and the overload that
 * takes arguments is used only when arguments were stored.
 */
package raltevan.front.taglib.saymessage;

import raltevan.front.taglib.message.LMessageTag;
import raltevan.service.message.LMessage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;

public class LSayMessageTag extends LMessageTag {
	private static final long serialVersionUID = -695970459171117421L;
	
	public int doStartTag() throws JspTagException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspTagException {
		String code = LSayMessage.getMessageCode((HttpServletRequest) pageContext.getRequest(),
				(HttpServletResponse) pageContext.getResponse());
		String[] args = LSayMessage.getMessageArg((HttpServletRequest) pageContext.getRequest(), 
		        (HttpServletResponse) pageContext.getResponse());
		if (code != null) {
			String message = null;
			if(args == null){
				message = LMessage.getInstance().getMessage(getSpec(), code);
			}else{
				message = LMessage.getInstance().getMessage(getSpec(), code, args);
			}
			
			printTagString("<span id=\"saymessage\" style=\"display:none;\">" + message + "</span>");
		}

		return EVAL_PAGE;
	}

}
