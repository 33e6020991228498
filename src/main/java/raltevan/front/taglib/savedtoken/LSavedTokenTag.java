package raltevan.front.taglib.savedtoken;

import raltevan.front.taglib.LTag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Prints the hidden fields of a saved token into a form, for LSavedTokenInterceptor to check
 * when the form is sent. Attributes: name (the token's field name, default
 * LSavedToken.DEFAULT_TOKEN_NAME) and scope (REQUEST, the default, or SESSION, as the
 * interceptor's scope param).
 * <pre>
 * &lt;form method="post" action="save.do"&gt;&lt;l:savedToken/&gt; ...&lt;/form&gt;
 * </pre>
 */
public class LSavedTokenTag extends LTag {

	private static final long serialVersionUID = -2301945412986705423L;

	private String name = LSavedToken.DEFAULT_TOKEN_NAME;

	private String scope = "REQUEST";

	public void setName(String name) {
		this.name = name;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	@Override
	public int doEndTag() throws JspException {
		LSavedToken token = new LSavedToken();
		token.setScope(scope);
		printTagString(token.showHiddenParam((HttpServletRequest) pageContext.getRequest(), name));
		return EVAL_PAGE;
	}
}
