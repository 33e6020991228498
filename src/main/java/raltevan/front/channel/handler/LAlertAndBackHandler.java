/*
 * Answers with a small HTML page whose script shows the message from LMessageParameter in an alert
 * and then moves the browser back through its history. The number of steps back comes from target
 * and defaults to one. The message is escaped before it is placed inside a double-quoted
 * JavaScript string. Failures to parse target or to write the response are reported through
 * LExceptionPitcher with framework codes.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.parameter.LMessageParameter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LAlertAndBackHandler implements LReturnUrlHandlerIF {
    private static final long serialVersionUID = 267638973001002213L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {

    	int depth ;

    	// A null or empty target means one step back; otherwise the trimmed text is parsed, so " 2
    	// " yields 2.
    	try {
    		depth = target != null && !"".equals(target) ?
					Integer.parseInt(target.trim()) : 1;
		} catch (NumberFormatException ne) {
			LExceptionPitcher.throwDevonException("FRM_URL_004", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", ne);
			// The compiler cannot tell that the call above ends the method, so depth must get a
			// value here for the reads below to compile.
			depth = 0;
		}

        // history.go(0) would reload the page instead of going back, so a target of "0" is treated
        // as one step back.
        if (depth == 0) {
            depth = 1;
        }

        String message = LMessageParameter.getMessageParameter(request);

        if (message == null || "".equals(message)) {
            message = "You must set your message using LMessageParameter";
        }
        message = escapeJavaScript(message);

        try {
            StringBuffer html = new StringBuffer();
            html.append("<html><head>");
            html.append("<script type=\"text/javascript\">");
            html.append(" alert(\"");
            html.append(message);
            html.append(" \"); ");
            html.append("history.go(-" + depth + ");");
            html.append("</script></head>");
            html.append("<body></body></html>");
            response.setContentType("text/html;charset=" + LReturnHandlerUtil.getEncodingType());
            response.getWriter().print(html.toString());
        }
        catch (IOException e) {
            LExceptionPitcher.throwDevonException("FRM_URL_002", this.getClass(),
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
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\x%02x", (int) c & 0xff).length() == 4 && c < 0x100
                                ? String.format("\\x%02x", (int) c) : String.format("\\%s%04x", "u", (int) c));
                    }
                    else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

}
