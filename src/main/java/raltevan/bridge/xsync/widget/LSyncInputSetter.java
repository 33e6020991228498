/*
 * Builds an inputSetter element whose id attribute is the form id and whose body is one cell
 * sub-tag per LData entry, keyed by id; null or empty data gives an empty body.
 */
package raltevan.bridge.xsync.widget;

import devon.core.collection.LData;

import raltevan.bridge.xsync.LAbstractSync;
import raltevan.bridge.xsync.LTagUtil;

public class LSyncInputSetter extends LAbstractSync {

	private final LData data;

	public LSyncInputSetter(String formId, LData data) {
		super("inputSetter");
		this.setAttribute("id", formId);
		this.data = data;
	}

	@Override
	public String getInnerTag() {

		if (data == null || data.isEmpty()) {
			return "";
		}

		return LTagUtil.generateSubTags("cell", "id", data);
	}
}
