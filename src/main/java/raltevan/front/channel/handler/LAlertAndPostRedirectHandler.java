/*
 * Answers with an HTML page that first alerts the LMessageParameter message and then, once the
 * body loads, submits a hidden form by POST to target. The form's fields come from the
 * LUrlParameter stored under "DEV_URLParameter", so the parameters travel in the request body
 * instead of the URL. A leading "/" in target is prefixed with the context path. Target is
 * HTML-escaped wherever it lands in markup, while the message is escaped for a JavaScript string.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.parameter.LMessageParameter;
import raltevan.front.channel.parameter.LUrlParameter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.handler</li>
 * <li>설  명: 오류 등의 처리 후 특정 url로 이동하는 경우의 예외 처리 navigation</li>
 * </ul>
 */
public class LAlertAndPostRedirectHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = 2710969318719704682L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {

        // Without a target the form would have no action, so this case is reported as FRM_URL_006.
        if (target == null || target.length() == 0) {
            LExceptionPitcher.throwDevonException("FRM_URL_006", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)");
        }

        // For example, context "/app" and "/save.do" give "/app/save.do"; a target in any other
        // form is used unchanged.
        if (target.startsWith("/")) {
            target = request.getContextPath()+ target;
        }

        String message = LMessageParameter.getMessageParameter(request);

        if (message == null || "".equals(message)) {
            message = "You must set your message using LMessageParameter";
        }
        message = escapeJavaScript(message);
        // If this attribute is absent, the form is posted with no fields.
        LUrlParameter up = (LUrlParameter) request.getAttribute("DEV_URLParameter");

        try {
            StringBuffer html = new StringBuffer();
            html.append("<html><head>");
            html.append("<title>Redirect to ").append(escapeHtml(target)).append("</title>");
            // These meta tags ask the browser not to keep this intermediate page in its cache.
            html.append("<meta http-equiv=\"Cache-Control\" content=\"no-cache; no-store; no-save\">");
            html.append("<meta http-equiv=\"Pragma\" content=\"no-store\">");
            html.append("<script type=\"text/javascript\">");
            // The alert runs while the head is being parsed and blocks parsing. The onload submit
            // therefore fires only after the user dismisses the message.
            html.append(" alert(\"");
            html.append(message);
            html.append(" \"); ");
            html.append("</script></head>");
            // The submit is tied to the body's onload so that the form element already exists when
            // submit is called.
            html.append("<body onload=\"document.aform.submit();\">");
            // escapeHtml keeps a quote or '&' in target from ending or altering the action
            // attribute. For example, "?x=1&y=2" becomes "?x=1&amp;y=2", which the browser reads
            // back as the same URL.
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

    private static String escapeJavaScript(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // '<' and '>' are written as \x3c and \x3e, so a message containing "</script>"
                // cannot end the script element.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(c < 0x100 ? String.format("\\x%02x", (int) c)
                                : String.format("\\%s%04x", "u", (int) c));
                    }
                    else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the five HTML special characters for text and quoted attribute values, e.g. a&b"c
     * becomes a&amp;b&quot;c.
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
