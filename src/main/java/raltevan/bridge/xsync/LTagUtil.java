package raltevan.bridge.xsync;

import devon.core.collection.LData;

import java.util.Iterator;
import java.util.Map;

/**
 * xsync 문서의 태그를 만드는 도구.
 * <pre>
 *   getTag("a", attrs, inner)  : &lt;a k="v"&gt;inner&lt;/a&gt;
 *   getCdata(text)             : &lt;![CDATA[text]]&gt;
 *   generateSubTags("cell", "id", data) : 항목마다 &lt;cell id="key"&gt;&lt;![CDATA[value]]&gt;&lt;/cell&gt;
 * </pre>
 * 속성값은 주어진 그대로 쓴다(escape는 호출하는 쪽에서 한다).
 */
public class LTagUtil {

	public static String getTag(String name, Map attributes, String inner) {
		StringBuffer sb = new StringBuffer();
		sb.append('<').append(name);
		if (attributes != null) {
			for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				sb.append(' ').append(toString(entry.getKey())).append("=\"").append(toString(entry.getValue())).append('"');
			}
		}
		sb.append('>').append(toString(inner)).append("</").append(name).append('>');
		return sb.toString();
	}

	public static String getTag(String name, String inner) {
		return getTag(name, null, inner);
	}

	public static String getCdata(String text) {
		return "<![CDATA[" + toString(text) + "]]>";
	}

	/**
	 * data의 항목마다 tag 하나: 키는 attribute 속성에, 값은 CDATA로 넣는다.
	 */
	public static String generateSubTags(String tag, String attribute, LData data) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			if (key == null) {
				continue;
			}
			sb.append('<').append(tag).append(' ').append(attribute).append("=\"").append(toString(key)).append("\">");
			sb.append(getCdata(toString(data.get(key)))).append("</").append(tag).append('>');
		}
		return sb.toString();
	}

	/**
	 * null이면 "", 아니면 String.valueOf.
	 */
	public static String toString(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
