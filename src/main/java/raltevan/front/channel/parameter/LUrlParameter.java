/*
 * Collects query parameters in insertion order and renders them either as a URL query string with
 * an optional anchor or as HTML hidden input elements. A key set once holds a String; setting the
 * same key again turns its value into an ArrayList of all values, which the renderers and getters
 * unpack. An instance can be stored as a request attribute by set and fetched back by get.
 */
package raltevan.front.channel.parameter;

import raltevan.front.channel.context.LActionContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <PRE>
 * 1. 기능 : url string의 query parameter에 대한 객체. urlString 내부의 query parameter부분에 대한 제어를 담당한다.
 * 2. 파일명  : LUrlParameter.java
 * </PRE>
 */
public class LUrlParameter {

	/**
	 * The LinkedHashMap keeps the order of setParameter calls in the output; each value is either
	 * a String or an ArrayList of Strings.
	 */
	private Map map = new LinkedHashMap();
	/**
	 * While null, encode returns keys and values unchanged instead of URL-encoding them.
	 */
	private String encoding;
	private String anchor;

	public void setEncoding(String encode) {
		this.encoding = encode;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public String toURLParameterString() throws UnsupportedEncodingException {
		if (this.map.isEmpty()) {
			return "";
		}

		Iterator i = this.map.entrySet().iterator();
		StringBuffer sb = new StringBuffer();

		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Object value = entry.getValue();
			// A list value emits repeated pairs, so a key "a" holding "1" and "2" renders as
			// "a=1&a=2".
			if (value instanceof ArrayList) {
				List list = (ArrayList) value;
				for (int inx = 0; inx < list.size(); inx++) {
					sb.append(encode(entry.getKey())).append("=").append(encode(list.get(inx)));
					if (inx != list.size() - 1) {
						sb.append("&");
					}
				}
			}
			else {
				sb.append(encode(entry.getKey())).append("=").append(encode(value));
			}
			// '&' is written only between entries, so the string never ends with one.
			if (i.hasNext()) {
				sb.append("&");
			}

		}

		// The anchor is only appended when the map has entries, because an empty map returns ""
		// earlier.
		if (this.anchor != null && this.anchor.length() > 0) {
			sb.append("#").append(this.anchor);
		}

		return sb.toString();
	}

	public String toURLHiddenParameterString() throws UnsupportedEncodingException {
		if (this.map.isEmpty()) {
			return "";
		}

		Iterator i = this.map.entrySet().iterator();
		StringBuffer sb = new StringBuffer();

		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Object value = entry.getValue();
			if (value instanceof ArrayList) {
				List list = (ArrayList) value;
				for (int inx = 0; inx < list.size(); inx++) {
					// Each value becomes its own input element, HTML-escaped rather than
					// URL-encoded, with no separator between elements.
					sb.append(new StringBuilder("<input type=\"hidden\" name=\"").append(escapeHtml(entry.getKey())).append("\" value=\"").append(escapeHtml(list.get(inx))).append("\" />").toString());
				}
			}
			else {
				sb.append(new StringBuilder("<input type=\"hidden\" name=\"").append(escapeHtml(entry.getKey())).append("\" value=\"").append(escapeHtml(value)).append("\" />").toString());
			}
		}

		return sb.toString();
	}

	// hidden input 속성값에 들어갈 문자열의 HTML 특수문자를 변환한다.
	protected String escapeHtml(Object o) {
		// "&" is replaced first so that the '&' inside entities added by later replacements is not
		// escaped again.
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	protected String encode(Object o) throws UnsupportedEncodingException {
		return this.encoding == null ? (String) o : URLEncoder.encode((String) o, encoding);
	}

	public boolean containsKey(String key) {
		return this.map.containsKey(key);
	}

	public boolean containsValue(String value) {
		return this.map.containsValue(value);
	}

	public Set entrySet() {
		return this.map.entrySet();
	}

	public String getParameter(String key) {
		String result = null;
		Object obj = this.map.get(key);
		if (obj instanceof ArrayList) {
			List list = (ArrayList) obj;
			// For a key holding several values, only the first is returned.
			result = (String) list.get(0);
		}
		else {
			result = (String) obj;
		}
		return result;
	}

	public String[] getParameters(String key) {
		String[] result = null;
		Object obj = this.map.get(key);
		if (obj instanceof ArrayList) {
			List list = (ArrayList) obj;
			Object[] objArr = list.toArray();
			result = new String[objArr.length];
			System.arraycopy(objArr, 0, result, 0, result.length);
		}
		else {
			// A missing key still yields a one-element array whose element is null.
			result = new String[1];
			result[0] = (String) obj;
		}
		return result;
	}

	public boolean isEmpty() {
		return this.map.isEmpty();
	}

	public Set keySet() {
		return this.map.keySet();
	}

	public void setParameter(String key, String value) {
		// For example, setting "a" to "1" stores "1"; setting "a" to "2" replaces it with the list
		// ["1","2"]; a third call appends to that list.
		if (this.map.containsKey(key)) {
			List valueList = null;
			Object obj = this.map.get(key);
			if (obj instanceof ArrayList) {
				valueList = (ArrayList) obj;
				valueList.add(value);
			}
			else {
				valueList = new ArrayList();
				valueList.add(obj);
				valueList.add(value);
			}
			this.map.put(key, valueList);
		}
		else {
			this.map.put(key, value);
		}
	}

	public void setAnchor(String value) {
		this.anchor = value;
	}

	public void putAll(Map t) {
		// Entries are copied without the merging done by setParameter, so existing keys are
		// overwritten.
		this.map.putAll(t);
	}

	public int size() {
		return this.map.size();
	}

	public Object remove(String key) {
		return this.map.remove(key);
	}

	public Collection values() {
		return this.map.values();
	}

	public void set(HttpServletRequest req) {
		// The attribute name must match the one read by get.
		req.setAttribute("DEV_URLParameter", this);
	}

	public void set() {
		// Uses the request held by the action context for the current call.
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		this.set(req);
	}

	public static LUrlParameter get(HttpServletRequest req) {
		return (LUrlParameter) req.getAttribute("DEV_URLParameter");
	}

}
