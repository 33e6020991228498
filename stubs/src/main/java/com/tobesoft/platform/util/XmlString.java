// Stand-in for the MiPlatform server library's XML text helper
// (com.tobesoft.platform.util.XmlString; proprietary, served by no registry), written from its
// callers (raltevan.bridge.miplatform.util.LMiplatformConverter): escapes text for this
// stand-in's XML wire format (see com.tobesoft.platform.data.WireFormat).
package com.tobesoft.platform.util;

public class XmlString {

	/** text with &lt; &gt; &amp; &quot; escaped, null for null */
	public static String encode(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
