/*
 * Answers with an HTML page whose script alerts the LMessageParameter message and then calls
 * location.replace with target, so the alert page is not kept in the browser history. A leading
 * "/" in target is prefixed with the context path. Parameters held in the "DEV_URLParameter"
 * request attribute are appended as a query string. Both the message and the final URL are escaped
 * for a double-quoted JavaScript string.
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
public class LAlertAndGoUrlHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = 2710969318719704682L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {

        // An absent target is reported as FRM_URL_006, since there is nowhere to send the browser.
        if (target == null || target.length() == 0) {
            LExceptionPitcher.throwDevonException("FRM_URL_006", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)");
        }

        // Only paths starting with "/" get the context path, so context "/app" and "/list.do" give
        // "/app/list.do". Any other target is used as written.
        if (target.startsWith("/")) {
            target = request.getContextPath()+ target;
        }
        String message = LMessageParameter.getMessageParameter(request);
        if (message == null || "".equals(message)) {
            message = "You must set your message using LMessageParameter";
        }
        message = escapeJavaScript(message);
        LUrlParameter up = (LUrlParameter) request.getAttribute("DEV_URLParameter");
        try {
            if (up != null) {
                // The separator depends on whether target already has a query: "/app/list.do?x=1"
                // gets "&", while "/app/list.do" gets "?".
                target += (target.indexOf('?') >= 0 ? "&" : "?") + up.toURLParameterString();
            }
            StringBuffer html = new StringBuffer();
            html.append("<html><head>");
            html.append("<script type=\"text/javascript\">");
            html.append(" alert(\"");
            html.append(message);
            html.append(" \"); ");
            // The URL is escaped after the parameters are appended, so quotes or backslashes
            // coming from them cannot break out of the string literal.
            html.append("location.replace(\" " + escapeJavaScript(target) + " \");");
            html.append("</script></head>");
            html.append("<body /></html>");
            response.setContentType("text/html;charset=" + LReturnHandlerUtil.getEncodingType());
            response.getWriter().print(html.toString());

        }
        catch (IOException e) {
            LExceptionPitcher.throwDevonException("FRM_URL_003", this.getClass(),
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
                // '<' and '>' become \x3c and \x3e, so a value containing "</script>" cannot close
                // the script element early.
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
}
