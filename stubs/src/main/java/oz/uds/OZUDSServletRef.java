// Stand-in for the OZ Report Server's hook handing a user data store the server's servlet and the
// current request (oz.uds.OZUDSServletRef; proprietary, served by no registry), written from its
// implementation raltevan.bridge.ozx.uds.OzXUdsFramework.
package oz.uds;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public interface OZUDSServletRef {

	void setServlet(HttpServlet servlet);

	void setHttpRequest(HttpServletRequest request);
}
