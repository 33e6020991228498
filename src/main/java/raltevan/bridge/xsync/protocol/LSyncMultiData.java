/*
 * Serializes an LMultiData as an LMultiData element in which each key's list adds one
 * CDATA-wrapped child tag per entry, in list order, each followed by CRLF; for example, a key name
 * mapped to two values yields two name children.
 */
package raltevan.bridge.xsync.protocol;

import devon.core.collection.LMultiData;

import raltevan.bridge.xsync.LAbstractSync;
import raltevan.bridge.xsync.LTagUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class LSyncMultiData extends LAbstractSync {

	private final LMultiData mData;

	public LSyncMultiData(LMultiData mData) {
		super("LMultiData");
		this.mData = mData;
	}

	public LSyncMultiData(String id, LMultiData mData) {
		this(mData);
		this.setAttribute("id", id);
	}

	@Override
	public String getInnerTag() {

		if (mData == null || mData.isEmpty()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		for (Iterator it = mData.keySet().iterator(); it.hasNext();) {

			Object key = it.next();
			// The cast requires each value to be an ArrayList; the checks below then skip null
			// keys and null or empty lists, so those keys add nothing.
			ArrayList al = (ArrayList) mData.get(key);

			if (key == null || al == null || al.isEmpty()) {
				continue;
			}

			for (Iterator i = al.iterator(); i.hasNext();) {
                String value = LTagUtil.toString(i.next());
				sb.append(LTagUtil.getTag(LTagUtil.toString(key),
						LTagUtil.getCdata(value))).append("\r\n");
			}
		}

		return sb.toString();
	}
}
