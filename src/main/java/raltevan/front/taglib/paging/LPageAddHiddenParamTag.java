/*
 * Custom JSP tag that writes two hidden form inputs at its end tag, carrying the current target
 * row and order-by request parameters. The body is never evaluated. doEndTag reads the request,
 * turns absent values into empty ones, escapes each value for a single-quoted attribute and prints
 * the block through printTagString.
 */
package raltevan.front.taglib.paging;

import raltevan.front.paging.LPageConstants;
import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

public class LPageAddHiddenParamTag extends LTag {
    private static final long serialVersionUID = 1L;

    public void release() {
        super.release();
    }

    public int doStartTag() throws JspTagException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspTagException {

        String strTargetRow = pageContext.getRequest().getParameter(
                LPageConstants.TARGET_ROW);

        String strDevonOrderBy = pageContext.getRequest().getParameter(
                LPageConstants.DEVON_ORDER_BY);

        // A missing parameter is written as an empty value, value='', and escapeAttribute calls
        // text.length(), so it needs a non-null string.
        if (strTargetRow == null) {
            strTargetRow = "";
        }
        if (strDevonOrderBy == null) {
            strDevonOrderBy = "";
        }

        StringBuffer hiddenParamSB = new StringBuffer("\n\n");
        hiddenParamSB.append("\n<!-- LPAGE Hidden Parameters Start -->\n");
        // Values come straight from the request and sit inside single quotes, so they are escaped;
        // e.g. a target row of 3 yields value='3'.
        hiddenParamSB.append("\n<input type=hidden name='"
                + LPageConstants.TARGET_ROW + "' value='" + escapeAttribute(strTargetRow)
                + "'>");
        hiddenParamSB.append("\n<input type=hidden name='"
                + LPageConstants.DEVON_ORDER_BY + "' value='"
                + escapeAttribute(strDevonOrderBy) + "'>");
        hiddenParamSB.append("\n\n<!-- LPAGE Hidden Parameters End -->\n");

        printTagString(hiddenParamSB.toString());

        // EVAL_PAGE lets the rest of the JSP continue after this tag.
        return EVAL_PAGE;
    }

    // Escapes request values before they are written into an HTML attribute
    private static String escapeAttribute(String text) {
        // Handles the five characters that carry meaning in HTML text or quoted attributes. For
        // example, a'b<c becomes a&#39;b&lt;c, and other characters pass through unchanged.
        StringBuffer escapedSB = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&':
                    escapedSB.append("&amp;");
                    break;
                case '<':
                    escapedSB.append("&lt;");
                    break;
                case '>':
                    escapedSB.append("&gt;");
                    break;
                case '"':
                    escapedSB.append("&quot;");
                    break;
                case '\'':
                    escapedSB.append("&#39;");
                    break;
                default:
                    escapedSB.append(ch);
            }
        }
        return escapedSB.toString();
    }
}
