/*
 * Writes the selected request attributes as JSON:
 * LReturnHandlerUtil.convertRequestAttributeToLData gathers them, and LJsonMessageConverter writes
 * them with a header to the response. A DevonException is logged and answered with a JSON body
 * carrying errorCode 500 and the exception message. An IOException is only logged. Neither caught
 * failure is rethrown.
 */
package raltevan.front.channel.handler;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.converter.LJsonMessageConverter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class LJsonHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = 3826768631033461944L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {
        try {
            LData data = LReturnHandlerUtil.convertRequestAttributeToLData();
            String userAgent = request.getHeader("user-agent");
            // User agents containing "MSIE" get text/plain instead of application/json, since
            // older Internet Explorer versions offered an application/json response as a file
            // download.
            String contentType = (userAgent != null && userAgent.indexOf("MSIE") > -1) ?
                    "text/plain" : "application/json";
            response.setContentType(contentType + ";charset=" + LReturnHandlerUtil.getEncodingType());
            LJsonMessageConverter.convertToMessageWithHeader(data, response.getWriter());
        }
        catch (DevonException e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass()
                    .getName(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)",
                    "FRM_URL_008", LLogUtils.getBundleMessage("FRM_URL_008") + " : " + e));

            // Error Header 만들어서 Exception 내용을 전달.
            try {
                // JSONObject.quote adds the surrounding quotes and escapes the message, and
                // String.valueOf turns a null message into the text null. A null message therefore
                // yields {"header":{"errorCode":500,"errorMessage":"null"},"body":{}}.
                response
                        .getWriter()
                        .print(
                                "{\"header\":{\"errorCode\":500,\"errorMessage\":"
                                        + JSONObject.quote(String.valueOf(e.getMessage()))
                                        + "},\"body\":{}}");
            }
            catch (IOException ie) {
                // If even the error body cannot be written, the failure is only logged.
                LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass()
                        .getName(),
                        "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)",
                        "FRM_URL_008", LLogUtils.getBundleMessage("FRM_URL_008") + " : " + e));
            }
        }
        catch (IOException e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass()
                    .getName(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)",
                    "FRM_URL_008", LLogUtils.getBundleMessage("FRM_URL_008") + " : " + e));
        }
    }

}
