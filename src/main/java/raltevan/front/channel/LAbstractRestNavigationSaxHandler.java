/*
 * Navigation SAX handler that also exposes a URI template map.
 */
package raltevan.front.channel;

import raltevan.front.channel.model.LUriTemplateMap;

public abstract class LAbstractRestNavigationSaxHandler extends LAbstractNavigationSaxHandler
{
	public abstract LUriTemplateMap getUriMap();
}
