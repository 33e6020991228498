/*
 * Answers with an HTML page whose body submits a hidden form by POST to target as soon as it
 * loads. The form carries the fields from the LUrlParameter stored under "DEV_URLParameter". A
 * leading "/" in target is prefixed with the context path, and target is HTML-escaped wherever it
 * is written into the markup.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.parameter.LUrlParameter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.handler</li>
 * <li>설  명: URL 파라미터를 hidden 필드로 담은 form을 target으로 post 전송하는 Handler</li>
 * </ul>
 */
public class LPostRedirectHandler implements LReturnUrlHandlerIF {

	private static final long serialVersionUID = -1808103089168610517L;

	@Override
	public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
			throws DevonException {

		// A missing target is reported as FRM_URL_006, since the form needs an action.
		if (target == null || target.length() == 0) {
			LExceptionPitcher.throwDevonException("FRM_URL_006", this.getClass(),
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)");
		}

		// For example, context "/app" and "/next.do" give "/app/next.do".
		if (target.startsWith("/")) {
			target = request.getContextPath()+ target;
		}

		// When this attribute is absent, the form is submitted with no fields.
		LUrlParameter up = (LUrlParameter) request.getAttribute("DEV_URLParameter");

		try {
			StringBuffer html = new StringBuffer();
			html.append("<html><head>");
			html.append("<title>Redirect to ").append(escapeHtml(target)).append("</title>");
			html.append("<meta http-equiv=\"Cache-Control\" content=\"no-cache; no-store; no-save\">");
			html.append("<meta http-equiv=\"Pragma\" content=\"no-store\">");
			html.append("</head>");
			// onload fires only after the form below has been parsed, so document.aform exists
			// when submit runs.
			html.append("<body onload=\"document.aform.submit();\">");
			// Escaping keeps a '"' in target from closing the action attribute. It also turns '&'
			// into "&amp;", which the browser decodes back to the same URL.
			html.append("<form action=\"").append(escapeHtml(target)).append("\" name=\"aform\" method=\"post\">");
			html.append((up != null ? up.toURLHiddenParameterString() : ""));
			html.append("</form></body></html>");
			response.setContentType("text/html;charset=" + LReturnHandlerUtil.getEncodingType());
			response.getWriter().print(html.toString());
		}
		catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_URL_005", this.getClass(),
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", e);
		}
	}

	/**
	 * Escapes the five HTML special characters for text and quoted attribute values, e.g. a<b
	 * becomes a&lt;b.
	 */
	private static String escapeHtml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
