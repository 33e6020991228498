/*
 * Serializes an LData as an LData element with one child tag per key, each holding the value's
 * string form wrapped in CDATA; the two-argument constructor also sets an id attribute.
 */
package raltevan.bridge.xsync.protocol;

import devon.core.collection.LData;

import raltevan.bridge.xsync.LAbstractSync;
import raltevan.bridge.xsync.LTagUtil;

import java.util.Iterator;

public class LSyncData extends LAbstractSync {

	private final LData data;

	public LSyncData(LData data) {
		super("LData");
		this.data = data;
	}

	public LSyncData(String id, LData data) {
		this(data);
		this.setAttribute("id", id);
	}

	@Override
	public String getInnerTag() {

		// Null or empty data gives the element an empty body instead of iterating.
		if (data == null || data.isEmpty()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			if (key == null) {
				continue;
			}
            String value = LTagUtil.getCdata(LTagUtil.toString(data.get(key))); 
			sb.append(LTagUtil.getTag(LTagUtil.toString(key), value));
		}

		return sb.toString();
	}
}
