// Stand-in for the OZ Report Server's hook handing a user data store the report's parameters
// (oz.uds.OZUDSParameterRef; proprietary, served by no registry), written from its implementation
// raltevan.bridge.ozx.uds.OzXUdsFramework.
package oz.uds;

import java.util.Hashtable;

public interface OZUDSParameterRef {

	void setParameters(Hashtable parameters);
}
