/*
 * Writes the selected request attributes as XML. LReturnHandlerUtil.convertRequestAttributeToLData
 * gathers them, and LXmlConverter serializes them straight to the response writer.
 */
package raltevan.front.channel.handler;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.converter.LXmlConverter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.handler</li>
 * <li>설  명: request attribute를 xml로 변환하는 핸들러</li>
 * </ul>
 */
public class LXmlHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = 4384498754219432834L;

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {

        // This call sits outside the try, so a DevonException from gathering the attributes passes
        // to the caller unchanged.
        LData data = LReturnHandlerUtil.convertRequestAttributeToLData();
        try {

            // The same encoding goes into both the content type and the converter, so the charset
            // in the header and the one given to the converter agree.
            String encoding = LReturnHandlerUtil.getEncodingType();
            response.setContentType("application/xml;charset=" + encoding);

            LXmlConverter converter = new LXmlConverter();
            converter.setEncoding(encoding);
            converter.convertToXml(data,  response.getWriter());

        }
        catch (IOException ie) {
            LExceptionPitcher.throwDevonException("FRM_URL_009", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", ie);
        }



    }
}
