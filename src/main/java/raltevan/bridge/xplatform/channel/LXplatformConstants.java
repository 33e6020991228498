/*
 * Holds the request and response attribute names and the UTF-8 character set that the Xplatform
 * channel code shares.
 */
package raltevan.bridge.xplatform.channel;

public class LXplatformConstants {

	public static final String XPLATFORM_REQUEST			= "com.tobesoft.xplatform.tx.PlatformRequest";
	
	public static final String XPLATFORM_RESPONSE			= "com.tobesoft.xplatform.tx.PlatformResponse";

	public static final String SYSTEM_CHAR_SET 				=	"UTF-8";
	
	
}
