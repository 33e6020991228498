// Stand-in for the TrustForm (comsquare) XML document writer (kr.co.comsquare.rwXmlLib.RwXml;
// proprietary, served by no registry), written from its callers (raltevan.bridge.trustform): an
// XML tree under the element "root" (node 0) built with add(parent, name, value), each call
// returning the new node's number. xmlFlush() gives the XML declaration (with the encoding set),
// the root's start tag and every node added; xmlEndFlush() gives the root's end tag, so the two
// printed one after the other are the whole document. Text is escaped; a name that is no XML name
// throws org.w3c.dom.DOMException.
package kr.co.comsquare.rwXmlLib;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RwXml {

	private final Document document;

	/** the elements by node number, the root first */
	private final List<Element> nodes = new ArrayList<Element>();

	private String encoding = "UTF-8";

	public RwXml() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element root = document.createElement("root");
		document.appendChild(root);
		nodes.add(root);
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Adds an element name holding the text value (none for null) under the node parentNode.
	 *
	 * @return the new node's number
	 */
	public int add(int parentNode, String name, String value) {
		if (parentNode < 0 || parentNode >= nodes.size())
			throw new IllegalArgumentException("no node " + parentNode);
		Element element = document.createElement(name);
		if (value != null && value.length() > 0)
			element.appendChild(document.createTextNode(value));
		nodes.get(parentNode).appendChild(element);
		nodes.add(element);
		return nodes.size() - 1;
	}

	/**
	 * Puts message as the text of the element name directly under the root, replacing an earlier
	 * one of that name.
	 */
	public void setErrorMsg(String name, String message) {
		Element root = nodes.get(0);
		NodeList children = root.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			if (name.equals(children.item(i).getNodeName()))
				root.removeChild(children.item(i));
		}
		add(0, name, message);
	}

	/**
	 * The XML declaration, the root's start tag and all nodes below it.
	 */
	public String xmlFlush() {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\n<root>");
		NodeList children = nodes.get(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			write(children.item(i), xml);
		return xml.toString();
	}

	/**
	 * The root's end tag.
	 */
	public String xmlEndFlush() {
		return "</root>";
	}

	private static void write(Node node, StringBuilder xml) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			String text = node.getNodeValue();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '<')
					xml.append("&lt;");
				else if (c == '>')
					xml.append("&gt;");
				else if (c == '&')
					xml.append("&amp;");
				else
					xml.append(c);
			}
			return;
		}
		NodeList children = node.getChildNodes();
		if (children.getLength() == 0) {
			xml.append('<').append(node.getNodeName()).append("/>");
			return;
		}
		xml.append('<').append(node.getNodeName()).append('>');
		for (int i = 0; i < children.getLength(); i++)
			write(children.item(i), xml);
		xml.append("</").append(node.getNodeName()).append('>');
	}
}
