/*
 * Sends an HTTP redirect to target over https on the same server name. It uses the port configured
 * at HTTPS_PORT_READ_PATH when one is set. A null or empty target returns without redirecting.
 */
package raltevan.front.channel.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LHttpsRedirectHandler implements LReturnUrlHandlerIF {
    private static final long serialVersionUID = 870659287389586968L;

    private static final String HTTPS_PORT_READ_PATH = "/devon/framework/front/https/https-port";

    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {

        if (target == null || target.length() == 0) {
            return;
        }

        LConfiguration config = LConfiguration.getInstance();
        String portNumber = config.get(HTTPS_PORT_READ_PATH);

        String protocol = "https";
        String url = protocol + "://" + request.getServerName();

        // Without a configured port, none is written, so the browser uses https's default port
        // 443.
        if (LNullUtils.notNone(portNumber)) {
            url += ":" + portNumber;
        }

        // Target is placed right after the context path with no separator added. For example, port
        // "8443", context "/app" and target "/a.do" make the URL end in ":8443/app/a.do".
        url += request.getContextPath() + target;

        try {
            response.sendRedirect(url);
        }
        catch (IOException e) {
            LExceptionPitcher.throwDevonException("FRM_URL_001", this.getClass(),
                    "doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", e);
        }
    }

}
