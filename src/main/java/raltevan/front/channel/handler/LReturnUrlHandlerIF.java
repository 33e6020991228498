/*
 * Contract for handlers that finish a request by writing, forwarding or redirecting the response
 * toward a target.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LReturnUrlHandlerIF extends Serializable {

	public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
	        throws DevonException;

}
