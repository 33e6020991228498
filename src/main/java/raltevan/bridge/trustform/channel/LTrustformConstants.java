/*
 * Holds one string constant, a fully qualified class name, for the Trustform bridge.
 */
package raltevan.bridge.trustform.channel;

public class LTrustformConstants {
	public static final String RW_XML = "kr.co.comsquare.rwXmlLib.RwXml";
}
