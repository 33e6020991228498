/*
 * Builds an innerHTML element from id-to-text pairs; the two-argument constructor puts a single
 * pair into a new LData, and getInnerTag turns all pairs into cell sub-tags keyed by id.
 */
package raltevan.bridge.xsync.widget;

import devon.core.collection.LData;

import raltevan.bridge.xsync.LAbstractSync;
import raltevan.bridge.xsync.LTagUtil;

public class LSyncInnerHTML extends LAbstractSync{
	
	private final LData data;

	public LSyncInnerHTML(String id, String text) {
		super("innerHTML");
		data = new LData();
		data.set(id, text);
	}

	public LSyncInnerHTML(LData data) {
		super("innerHTML");
		this.data = data;
	}

	@Override
	public String getInnerTag(){
		
		if (data == null || data.isEmpty()) {
			return "";
		}

		return LTagUtil.generateSubTags("cell", "id", data);
	}
}
