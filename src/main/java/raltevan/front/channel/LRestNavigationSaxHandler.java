/*
 * Works as a SAX handler for a spec's navigation XML in REST form, building an LActionMap and an
 * LUriTemplateMap. Elements are read as in the plain navigation handler, but each action name is
 * treated as a path under a prefix taken from the file's place in the spec's configured directory.
 * When an action ends, its URI and method go into the URI map, and the action is stored under a
 * name LRestUtility derives from both.
 */
package raltevan.front.channel;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;
import devon.core.util.converter.LStringConverter;

import raltevan.front.channel.model.LActionMap;
import raltevan.front.channel.model.LActionModel;
import raltevan.front.channel.model.LUriTemplateMap;
import raltevan.front.util.LRestUtility;

import java.io.File;
import java.net.URI;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class LRestNavigationSaxHandler extends LAbstractRestNavigationSaxHandler {

	private LActionModel actionModel;

	private final LActionMap map = new LActionMap();
	private final LUriTemplateMap uriMap = new LUriTemplateMap();

	private final StringBuffer path = new StringBuffer();
	
	private final String spec;

	private StringBuffer nodeValue;

	private Locator loc;

	private String returnName;

	private String handler;

	private String errorReturn;

	/**
	 * Holds the upper-cased text of the last method element, which is read when the enclosing
	 * action ends.
	 */
	private String method;

	public LRestNavigationSaxHandler(String spec) {
		this.spec = spec;
		uriMap.setNavigationSpec(spec);
	}

	public void setDocumentLocator(Locator locator) {
		loc = locator;
	}

	private String makeLocation() throws SAXException {
		String location = LLogUtils.toString("FRM_NAV_015", loc.getSystemId(), Integer.toString(loc.getLineNumber()));
		return location;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) throws SAXException {
		String location = makeLocation();
		String actionName;
		path.append("/").append(qName);
		String pathStr = path.toString();
		
		if ("/navigation/global".equals(pathStr)) {
			actionName = "devon_global";
			actionModel = new LActionModel(actionName);
			actionModel.setFilePath(loc.getSystemId());
			// Only the global block is checked here; an action's URI and method go to the URI map
			// when the action ends.
			duplicateCheck(qName, actionName);
			map.setGlobal(true);
		}

		if ("/navigation/action".equals(pathStr)) {
			actionName = attrs.getValue("name");
			// A name without a leading slash gets one, so "list" becomes "/list" and joins the
			// file prefix with a single separator.
			if (actionName != null && !actionName.startsWith("/")) {
				actionName = "/" + actionName;
			}
			actionModel = new LActionModel(actionName);
			// The system id is kept on the model because getPreUri later derives the URI prefix
			// from it.
			actionModel.setFilePath(loc.getSystemId());
		}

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

		if ("/navigation/action/error".equals(pathStr) || "/navigation/global/error".equals(pathStr)) {
			errorReturn = attrs.getValue("return");
			if (LNullUtils.isNone(errorReturn)) {
				LExceptionPitcher.throwSAXException("FRM_NAV_023", new String[]{location}, getClass(), "startElement(String namespaceURI, String localName, String qName, Attributes attrs)");
			}
		}
	}

	private void duplicateCheck(String qName, String key) throws SAXException {
		String location = makeLocation();
		
		if ("action".equals(qName)) {
			try {
				uriMap.checkDuplication(key, method, location);
			} catch (DevonException e) {
				throw new SAXException(e);
			}
		}
		
		if ("global".equals(qName)) {
			// A second global block finds the first one in the map, because the first was added
			// when its element ended.
			if (map.containsKey(key)) {
				LExceptionPitcher.throwSAXException("FRM_NAV_034", new String[]{"/navigation/global", spec, location}, getClass(), "duplicateCheck(String qName, String key)");
			}
		}
	}

	private void checkMethod() throws SAXException {
		String location = makeLocation();
		
		// An action whose model holds an empty method fails with FRM_NAV_032 before its URI is
		// built.
		if ("".equals(actionModel.getMethod())) {
			LExceptionPitcher.throwSAXException("FRM_NAV_032", new String[] {location}, getClass(), "checkMethod()");
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		String pathStr = path.toString();
		if ("/navigation/global".equals(pathStr)) {
			map.put(actionModel.getName(), actionModel);
		} else if ("/navigation/action".equals(pathStr)) {
			checkMethod();
			// For example, action "/list" in ".../nav/board.xml" with directory ".../nav" gives
			// "/board/list".
			String uri = getUri();
			// The model is renamed to the form LRestUtility builds from URI and method, and it is
			// stored in the map under that name.
			actionModel.setName(LRestUtility.getUriWithMethod(uri, method));
			map.put(actionModel.getName(), actionModel);
			try {
				// A DevonException from the URI map is rethrown as a SAXException so the SAX
				// parser stops with it.
				uriMap.add(uri, method, makeLocation());
			} catch (DevonException e) {
				throw new SAXException(e);
			}
		} else if ("/navigation/action/method".equals(pathStr)) {
			// The method is upper-cased, so "get" and "GET" count as the same method.
			method = nodeValue.toString().trim().toUpperCase();
			actionModel.addMethod(method);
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
		// This removes the closing element's segment and keeps the path in step with the nesting.
		path.delete(path.lastIndexOf("/"), path.length());
	}

	// Path of the navigation file relative to the configured directory, without the .xml extension
	private String getPreUri() throws SAXException {
		String directory = "";
		try {
			LConfiguration conf = LConfiguration.getInstance();
			directory = conf.get("/devon/framework/front/navigation<" + spec + ">/directory");
		} catch (DevonException e){
			// A configuration failure is reported for the spec as FRM_NAV_033.
			LExceptionPitcher.throwSAXException("FRM_NAV_033", new String[]{spec}, getClass(), "makePreUri()");
		}
		
		// File.toURI ends the directory URI with a slash only when the directory exists; if the
		// file's URI does not lie under it, relativize returns it unchanged and the prefix holds
		// the whole raw path.
		String filePath = actionModel.getFilePath();
		// The system id is a percent-encoded URI (File.toURI), so the configured directory is
		// taken as one too. The path after it, with ".xml" removed, is the prefix, so
		// ".../conf/nav/board.xml" gives "/board"; it stays encoded, like the request URIs.
		String preUri = "/" + LStringConverter.delete(new File(directory).toURI().relativize(URI.create(filePath)).getRawPath(), ".xml");
		return preUri;
	}

	private String getUri() throws SAXException {
		// The action name already starts with a slash, so prefix and name join with one separator.
		String uri = getPreUri() + actionModel.getName();
		return uri;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (length == 0)
			return;
		String text = new String(ch, start, length);
		// Text may arrive in chunks, so it is appended until endElement reads and clears it.
		if (nodeValue == null) {
			nodeValue = new StringBuffer(text);
		} else {
			nodeValue.append(text);
		}
	}

	public LActionMap getMap() {
		return map;
	}

	@Override
	public LUriTemplateMap getUriMap() {
		// The URI map fills as each action ends and is complete once the document has been parsed.
		return uriMap;
	}
}
