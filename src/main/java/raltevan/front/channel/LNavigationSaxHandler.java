/*
 * Builds an LActionMap from one spec's navigation XML, acting as a SAX handler. startElement
 * extends a slash-separated element path, opens an action or the global block, and keeps
 * attributes such as return name, handler or error return in fields. characters gathers text, and
 * endElement uses the path to decide what that text sets on the current LActionModel before
 * trimming the path back. A finished block is put into the map under its name, action names must
 * be unique, and only one global block is allowed.
 */
package raltevan.front.channel;

import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import raltevan.front.channel.model.LActionMap;
import raltevan.front.channel.model.LActionModel;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class LNavigationSaxHandler extends LAbstractNavigationSaxHandler {
	private LActionModel actionModel;

	private final LActionMap map = new LActionMap();

	/**
	 * Maps each action name, and "devon_global", to where it first appeared, so a duplicate can
	 * report both places.
	 */
	private final Map<String,String> duplicator = new HashMap<String,String>();

	/**
	 * Holds the current element path, for example "/navigation/action/method" while inside an
	 * action's method element.
	 */
	private StringBuffer path = new StringBuffer();
	
	private final String spec;

	/**
	 * Holds the text gathered since the last end tag, and stays null until characters runs after
	 * that tag.
	 */
	private StringBuffer nodeValue;

	/**
	 * The parser must set this before the first startElement, because every location string for
	 * error messages depends on it.
	 */
	private Locator loc;

	private String returnName;

	private String handler;

	private String errorReturn;

	public LNavigationSaxHandler(String spec) {
		this.spec = spec;
	}

	public void setDocumentLocator(Locator locator) {
		loc = locator;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		// The location is built for each element so that errors name the file and the current
		// line.
		String location = LLogUtils.toString("FRM_NAV_015", loc.getSystemId(), Integer.toString(loc.getLineNumber()));
		String actionName;
		path.append("/").append(qName);
		String pathStr = path.toString();
		
		if ("/navigation/global".equals(pathStr)) {
			actionName = "devon_global";
			actionModel = new LActionModel(actionName);
			duplicateCheck(qName, actionName);
			map.setGlobal(true);
		}

		if ("/navigation/action".equals(pathStr)) {
			actionName = attrs.getValue("name");
			actionModel = new LActionModel(actionName);
			duplicateCheck(qName, actionName);
		}

		// A return without a name is an error in the global block but becomes "default" in an
		// action; the name and handler wait in fields until the element ends.
		if ("/navigation/action/return".equals(pathStr) || "/navigation/global/return".equals(pathStr)) {
			String returnName = attrs.getValue("name");
			if (LNullUtils.notNone(returnName)) {
				this.returnName = returnName;
			} else if (actionModel.getName().equals("devon_global")) {
				LExceptionPitcher.throwSAXException("FRM_NAV_022", new String[]{location}, getClass(), "startElement(String namespaceURI, String localName, String qName, Attributes attrs)");
			} else {
				this.returnName = "default";
			}
			handler = attrs.getValue("handler");
		}

		// Error elements need the return attribute in both places; the element text, read when the
		// element ends, becomes the error entry.
		if ("/navigation/action/error".equals(pathStr) || "/navigation/global/error".equals(pathStr)) {
			errorReturn = attrs.getValue("return");
			if (LNullUtils.isNone(errorReturn)) {
				LExceptionPitcher.throwSAXException("FRM_NAV_023", new String[]{location}, getClass(), "startElement(String namespaceURI, String localName, String qName, Attributes attrs)");
			}
		}
	}

	/**
	 * Only action and global names are checked, and qName picks the error code that reports a
	 * clash.
	 */
	private void duplicateCheck(String qName, String key) throws SAXException {
		String location = LLogUtils.toString("FRM_NAV_015", loc.getSystemId(), Integer.toString(loc.getLineNumber()));
		
		if ("action".equals(qName)) {
			if (duplicator.containsKey(key)) {
				String with = duplicator.get(key);
				LExceptionPitcher.throwSAXException("FRM_NAV_001", new String[]{key, spec, location, with}, getClass(), "duplicateCheck(String qName, String key)");
			}
			duplicator.put(key, location);
		}
		
		if ("global".equals(qName)) {
			if (duplicator.containsKey(key)) {
				String with = duplicator.get(key);
				LExceptionPitcher.throwSAXException("FRM_NAV_002", new String[]{"/navigation/global", spec, location, with}, getClass(), "duplicateCheck(String qName, String key)");
			}
			duplicator.put(key, location);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String pathStr = path.toString();
		if ("/navigation/action".equals(pathStr) || "/navigation/global".equals(pathStr)) {
			// The model is added only when its block ends, so it already carries everything its
			// child elements set.
			map.put(actionModel.getName(), actionModel);
		} else if ("/navigation/action/method".equals(pathStr)) {
			// The text is trimmed because whitespace between tags is gathered too: after
			// </method>, the newline and indent join the command's text.
			actionModel.addMethod(nodeValue.toString().trim());
		} else if ("/navigation/action/command".equals(pathStr)) {
			actionModel.addCommand(nodeValue.toString().trim());
		} else if ("/navigation/action/return".equals(pathStr) || "/navigation/global/return".equals(pathStr)) {
			actionModel.addReturnUrl(returnName, nodeValue.toString().trim());
			actionModel.addReturnHandler(returnName, handler);
		} else if ("/navigation/action/error".equals(pathStr) || "/navigation/global/error".equals(pathStr)) {
			actionModel.addError(nodeValue.toString().trim(), errorReturn);
		} else if ("/navigation/action/interceptor".equals(pathStr) || "/navigation/global/interceptor".equals(pathStr)) {
			actionModel.addInterceptor(nodeValue.toString().trim());
		} else if ("/navigation/action/attribute".equals(pathStr)) {
			actionModel.setAttribute(nodeValue.toString().trim());
		} else if (pathStr.startsWith("/navigation/action/")) {
			// Any other child element of an action is stored as a user-defined value
			String key = pathStr.substring("/navigation/action/".length());
			if (LNullUtils.notNone(key)) {
				actionModel.setUserDefinedValue(key, nodeValue.toString().trim());
			}
		}
		
		nodeValue = null;
		// This drops the last segment, so "/navigation/action/method" goes back to
		// "/navigation/action".
		path.delete(path.lastIndexOf("/"), path.length());
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (length == 0)
			return;
		String text = new String(ch, start, length);
		// SAX may deliver one text in several chunks, so the chunks are appended rather than
		// replaced.
		if (nodeValue == null) {
			nodeValue = new StringBuffer(text);
		} else {
			nodeValue.append(text);
		}
	}

	/**
	 * The map fills as parsing runs and is complete only after the document has ended.
	 */
	public LActionMap getMap() {
		return map;
	}
}
