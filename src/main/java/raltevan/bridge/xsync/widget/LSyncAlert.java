/*
 * Builds an alert element whose body is the text, first passed through LHtmlUtils.escape and then
 * wrapped in CDATA.
 */
package raltevan.bridge.xsync.widget;

import devon.core.util.LHtmlUtils;

import raltevan.bridge.xsync.LAbstractSync;
import raltevan.bridge.xsync.LTagUtil;

public class LSyncAlert extends LAbstractSync{

	private final String text;

	public LSyncAlert(String text) {
		super("alert");
		this.text = text;
	}
	
	@Override
	public String getInnerTag(){
		return LTagUtil.getCdata(LHtmlUtils.escape(text));
	}
}
