/*
 * Prints the trimmed tag body as a path prefixed by the request's context path and by a configured
 * segment that the kind attribute selects. doAfterBody builds that prefix and joins it to the body
 * with concatPath, which merges the slashes at each seam. doEndTag clears kind so that a reused
 * handler starts without the previous value.
 */
package raltevan.front.taglib.path;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Java Web Path 중 Context Path를 추출해주는 Path Tag
 *
 *
 */
public class LWebPathTag extends LTag {

	private static final long serialVersionUID = -8665337235437615744L;
	private static final String CONTEXT_PATH = "/devon/framework/content-path/";
	private String kind = null;


	public int doAfterBody() throws JspTagException {
		String prefixPath = null;
		// An empty body prints nothing.
		if (bodyContent == null || bodyContent.getString().length() == 0) {
			return EVAL_PAGE;
		}
		else {
			// 현재 경로 추출
			String text = bodyContent.getString().trim();

			//Context 추출
			HttpServletRequest request =
				(HttpServletRequest) pageContext.getRequest();

			String contextPath = request.getContextPath();

			if (contextPath == null || contextPath.length() == 0) {
				// An empty context path becomes "/" so that the result still starts at the root.
				prefixPath = "/";
			}
			else {
				prefixPath = contextPath;
			}

			try {
				LConfiguration conf = LConfiguration.getInstance();

				// The configured segment defaults to "/". For example, "/app" and "/img/" join to
				// "/app/img/", and the body "a.gif" then gives "/app/img/a.gif".
				prefixPath = concatPath(prefixPath.trim(), conf.getString(
						CONTEXT_PATH + "path<" + getKind() + ">", "/").trim());
			}
			catch(DevonException lce) {
				// A configuration failure is rethrown as a tag exception that keeps its code,
				// message and cause.
				throw LTagException.getInstance
					(lce.getCode(), lce.getMessage(), lce.getCause());
			}
			printTagBody(concatPath(prefixPath, text));
		}

		return EVAL_PAGE;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		kind = null;
		return super.doEndTag();
	}

	/**
	 * @param kind
	 *            The kind to set.
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * @return Returns the kind.
	 */
	public String getKind() {
		return kind;
	}

	protected String concatPath(String path1, String path2) {

		// If path1 is empty and path2 is null, the method returns null, not "".
		if (path1 == null && path2 == null) {
			return "";
		}
		else if (path1 == null || path1.length() == 0){
			return path2;
		}

		else if (path2 == null || path2.length() == 0) {
			return path1;
		}

		// Only one slash is dropped at the seam, so "a/" and "/b" give "a/b".
		if (path1.endsWith("/") && path2.startsWith("/")) {
			return path1 + path2.substring(1);
		}
		else if (path1.endsWith("/") || path2.startsWith("/")) {
			return path1 + path2;
		}

		return path1 + "/" + path2;

	}
}
