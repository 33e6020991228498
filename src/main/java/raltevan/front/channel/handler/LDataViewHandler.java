/*
 * Renders a debug HTML page that lists each entry of the LActionContext attribute map, with the
 * table markup produced by LDataView.makeHtmlTag. The url argument is not read. Any exception
 * while building or writing the page is wrapped as FRM_URL_011.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.taglib.dataview.LDataView;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LDataViewHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = -4858964934106596917L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String url)
            throws DevonException {
        try {
            StringBuffer html = new StringBuffer();
            html.append("<html>\n<head>\n");
            html.append("<title>DevOn Framework Jsp Result</title>\n");
            // These meta tags ask the browser not to cache this diagnostic view.
            html.append("<meta http-equiv=\"Cache-Control\" content=\"no-cache; no-store; no-save\">\n");
            html.append("<meta http-equiv=\"Pragma\" content=\"no-store\">\n");

            // Draws a solid black border around table header cells and all data cells, so the
            // generated table is readable.
            html.append("<style>table th, td {border:1px solid black}</style>");

            html.append("</head>\n");
            html.append("<body style=\"width:750px; font:75%/1.5em Gulim;\">\n");
            html.append("<h3 style=\"margin-top:20px;\">Request Attribute List</h3>\n");
            html.append("<hr width=\"750px\" color=\"494949\" style=\"text-align:left;margin-top:-12px;_margin-top:-22px;margin-top:0px \\0/IE9;\" />\n");
            html.append("<br/>");

            // The map is read here, so the page shows whatever attributes the context holds at the
            // moment the page is built.
            Map<String, Object> map = LActionContext.getAttributeMap();

            LDataView dataView = new LDataView();
            html.append(dataView.makeHtmlTag(map));
            html.append("</body></html>");

            response.setContentType("text/html;charset=" + LReturnHandlerUtil.getEncodingType());
            response.getWriter().print(html.toString());
        }
        catch (Exception e) {
            LExceptionPitcher.throwDevonException("FRM_URL_011", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String url)", e);
        }
    }
}
