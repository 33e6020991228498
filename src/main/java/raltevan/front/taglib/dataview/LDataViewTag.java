/*
 * JSP tag that, at its end tag, gathers action-context attributes into a map and prints them as
 * HTML tables through LDataView.
 */
package raltevan.front.taglib.dataview;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.taglib.LTag;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;

public class LDataViewTag extends LTag {
	private static final long serialVersionUID = -1834857164543846915L;
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Prints the named action context attribute, or all of them when no name is set,
	 * as HTML tables.
	 */
	@Override
	public int doEndTag() throws JspException {
		String htmlTag;
		Map<String, Object> map = null;

		// With a name set, only that attribute is shown; if it is absent the map stays empty and
		// nothing is printed.
		if (name != null) {
			map = new HashMap<String, Object>();
			Object obj = LActionContext.getAttribute(name);
			if (obj != null) {
				map.put(name, obj);
			}
		} else {
			map = LActionContext.getAttributeMap();
		}

		htmlTag = "";

		LDataView dataView = new LDataView();

		// An empty map leaves htmlTag as "", so printTagString still runs but emits nothing.
		if (map.size() > 0) {
			htmlTag = dataView.makeHtmlTag(map);
		}

		printTagString(htmlTag);

		return EVAL_PAGE;
	}
}
