package raltevan.front.channel;

import raltevan.front.channel.model.LActionMap;

import org.xml.sax.helpers.DefaultHandler;

/**
 * <pre>
 * LAbstractNavigationSaxHandler
 * PURPOSE  : 네비게이션파일 파싱 SaxHandler
 * </pre>
 */
public abstract class LAbstractNavigationSaxHandler extends DefaultHandler
{
	/**
	 * Returns the action map collected while parsing the navigation file.
	 */
	public abstract LActionMap getMap();
}
