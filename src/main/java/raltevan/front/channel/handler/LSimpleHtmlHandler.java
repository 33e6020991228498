package raltevan.front.channel.handler;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.taglib.dataview.LDataView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the place of the json and xml handlers when a REST client accepts text/html: writes the
 * filtered attributes, the same data those handlers write, as an HTML table. The url is not used.
 */
public class LSimpleHtmlHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = -2760148301466270528L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String url)
            throws DevonException {
        try {
            LData data = LReturnHandlerUtil.convertRequestAttributeToLData();
            response.setContentType("text/html;charset=" + LReturnHandlerUtil.getEncodingType());
            response.getWriter().print("<html><body>" + new LDataView().makeHtmlTag(data) + "</body></html>");
        }
        catch (Exception e) {
            LExceptionPitcher.throwDevonException("FRM_URL_011", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String url)", e);
        }
    }
}
