/*
 * Wraps a single string as a string element with the text in CDATA and an optional id attribute; a
 * null text gives an empty body.
 */
package raltevan.bridge.xsync.protocol;

import raltevan.bridge.xsync.LAbstractSync;
import raltevan.bridge.xsync.LTagUtil;

public class LSyncString extends LAbstractSync{

	private final String text;

	public LSyncString(String text) {
		super("string");
		this.text = text;
	}

	public LSyncString(String id, String text) {
		this(text);
		this.setAttribute("id", id);
	}

	@Override
	public String getInnerTag(){

		if(text == null) {
			return "";
		}

		return LTagUtil.getCdata(text);
	}
}
