// Stand-in for the OZ Report Server's user-data-store failure (oz.uds.OZUserDataStoreException;
// proprietary, served by no registry), written from its callers (raltevan.bridge.ozx.uds).
package oz.uds;

public class OZUserDataStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public OZUserDataStoreException(String message) {
		super(message);
	}
}
