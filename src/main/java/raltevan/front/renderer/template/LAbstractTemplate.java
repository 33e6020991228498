/*
 * Abstract base for HTML templates: toHtml places caller content between the markup a subclass
 * returns from preRender and postRender. The constructor that takes a map passes its attributes to
 * LAbstractRenderer.
 */
package raltevan.front.renderer.template;

import raltevan.front.renderer.LAbstractRenderer;

import java.util.HashMap;

public abstract class LAbstractTemplate extends LAbstractRenderer implements
		LHtmlTemplateIF {

	public LAbstractTemplate() {
		super();
	}

	public LAbstractTemplate(HashMap mAttributeHashMap) {
		super(mAttributeHashMap);
	}

	public abstract String postRender();

	public abstract String preRender();

	public String toHtml(String contentStr) {

		StringBuffer buferSB = new StringBuffer();
		buferSB.append(preRender());
		buferSB.append(contentStr);
		buferSB.append(postRender());

		return buferSB.toString();
	}
}
