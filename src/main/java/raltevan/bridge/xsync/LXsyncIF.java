package raltevan.bridge.xsync;

/**
 * RalteVan 표준 client-side framework의 LServerSync 객체를 지원하기 위한 Bridge
 * interface 
 * 
 */
public interface LXsyncIF {
	
	/**
	 * Returns this node's XML fragment, which LXsync places inside the xsync root.
	 */
	String toXmlString();

	void setAttribute(String name, String value);

	void setOnBeforeAction(String callback);

	void setOnAfterAction(String callback);

}
