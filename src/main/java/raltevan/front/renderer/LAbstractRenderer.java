/*
 * Keeps a lazily created map from HTML attribute names to values, and turns that map into the
 * attribute text that subclasses place inside their tags.
 */
package raltevan.front.renderer;

import java.util.HashMap;
import java.util.Set;

public abstract class LAbstractRenderer {
	private HashMap context = null;

	public LAbstractRenderer() {
	}

	public LAbstractRenderer(HashMap context) {
		this.context = context;
	}

	public HashMap getContext() {
		return context;
	}

	public String getFromContext(String key) {
		// Returns an empty string only when no map exists yet; a key that is missing from an
		// existing map gives null.
		return getContext() == null ? "" : (String) getContext().get(key);
	}

	public void putToContext(String tag) {
		if (getContext() == null) {
			setContext(new HashMap());
		}
		// A null value marks a bare flag attribute, which getContextHtml writes without a value.
		getContext().put(tag, null);
	}

	public void putToContext(String tag, String value) {
		if (getContext() == null) {
			setContext(new HashMap());
		}
		getContext().put(tag, value);
	}

	public void setContext(HashMap context) {
		this.context = context;
	}

	public String getContextHtml() {
		StringBuffer sb = new StringBuffer();

		// HashMap gives no fixed key order, so attribute order in the output is unspecified; for
		// example name=city and MULTIPLE yield ` name="city"  MULTIPLE` or the reverse.
		for (String key : ((Set<String>) getContext().keySet())) {
			String value = (String) getContext().get(key);
			sb.append(" ").append(key);
			if (value != null) {
				sb.append("=\"").append(value).append("\" ");
			}
		}
		return sb.toString();
	}
}
