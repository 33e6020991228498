/*
 * Holds one string constant: the LXFrameDataSet class's fully qualified name.
 */
package raltevan.bridge.xframe.channel;

public class LXFrameConstants {
	public static final String XFRAME_DATASET = "raltevan.bridge.xframe.util.LXFrameDataSet";
}
