/*
 * Base for every xsync node: each instance keeps a tag name and an attribute map, and toXmlString
 * passes both, plus the subclass's getInnerTag result, to LTagUtil.getTag to build one element.
 */
package raltevan.bridge.xsync;

import devon.core.util.LHtmlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *   LAbstractSync를 구현하게 되면,
 * 	 RalteVan 표준 client-side framework에 호환되는
 * 	 형식의 상태 표현자 데이타가 작성되게 된다.
 * </pre>
 */
public abstract class LAbstractSync implements LXsyncIF {
	private final String name;

	/**
	 * Keyed by attribute name, so setting the same name twice keeps only the last value; the two
	 * callback setters store under the fixed keys onBeforeAction and onAfterAction.
	 */
	private final Map attributes = new HashMap();

	public LAbstractSync(String name) {
		this.name = name;
	}
	
	@Override
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public void setOnBeforeAction(String callback) {
		attributes.put("onBeforeAction", LHtmlUtils.escape(callback));
	}

	@Override
	public void setOnAfterAction(String callback) {
		attributes.put("onAfterAction", LHtmlUtils.escape(callback));
	}

	@Override
	public String toXmlString() {
		return LTagUtil.getTag(name, attributes, getInnerTag());
	}

	/**
	 * Called on each toXmlString; subclasses return the element body, using an empty string for no
	 * content.
	 */
	protected abstract String getInnerTag();
}
