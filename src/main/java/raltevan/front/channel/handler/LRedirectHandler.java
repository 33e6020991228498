package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.parameter.LUrlParameter;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects (HTTP 302) to the target as it is, an absolute URL or a path, adding the
 * DEV_URLParameter values as the query string. A path starting with '/' gets the context path,
 * so context /app with target /next.do gives /app/next.do. This is the "redirect" handler that
 * LHttpInterceptor and LHttpsInterceptor return through.
 */
public class LRedirectHandler implements LReturnUrlHandlerIF {

	private static final long serialVersionUID = 5190334702291474216L;

	@Override
	public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
			throws DevonException {

		if (target == null || target.length() == 0) {
			LExceptionPitcher.throwDevonException("FRM_URL_006", this.getClass(),
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)");
		}

		if (target.startsWith("/")) {
			target = request.getContextPath() + target;
		}

		LUrlParameter up = (LUrlParameter) request.getAttribute("DEV_URLParameter");

		try {
			if (up != null && !up.isEmpty()) {
				// The values go into a URL, so they are encoded unless the caller chose an encoding.
				if (up.getEncoding() == null) {
					up.setEncoding(LReturnHandlerUtil.getEncodingType());
				}
				target += (target.indexOf('?') < 0 ? "?" : "&") + up.toURLParameterString();
			}
			response.sendRedirect(target);
		}
		catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_URL_001", this.getClass(),
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)", e);
		}
	}
}
