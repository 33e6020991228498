/*
 * Holds, as plain strings, the fully qualified class names of the request and response utility
 * types.
 */
package raltevan.bridge.miplatform.channel;

public class LMiplatformConstants {

	public static final String MIPLATFORM_REQUEST  = "raltevan.bridge.miplatform.util.LMiplatformRequest";
	public static final String MIPLATFORM_RESPONSE = "raltevan.bridge.miplatform.util.LMiplatformResponse";
	
}
