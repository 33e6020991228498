/*
 * HTTP header names kept as shared string constants.
 */
package raltevan.front.util;

public class LHttpConstants {
	public static final String HEADER_ACCEPT = "Accept";
	public static final String HEADER_USER_AGENT = "User-Agent";
}
