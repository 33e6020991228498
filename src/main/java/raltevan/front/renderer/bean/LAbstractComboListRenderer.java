/*
 * Builds an HTML select element from the shared attribute map. toHtml first calls the subclass's
 * initContext, then joins three parts: preRender's opening tag, the options from doRender, and
 * postRender's closing tag. A comment naming the runtime class marks the start and end of the
 * output. The constructors fill the name, size and MULTIPLE attributes before any rendering
 * happens.
 */
package raltevan.front.renderer.bean;

import raltevan.front.renderer.LAbstractRenderer;
import raltevan.front.renderer.LRendererIF;

import java.util.HashMap;

public abstract class LAbstractComboListRenderer extends LAbstractRenderer implements LRendererIF {
	/**
	 * The selected code and description are only stored here for subclasses; this class never
	 * writes them into the markup.
	 */
	private String selectedCode = null;
	private String selectedDesc = null;

	public LAbstractComboListRenderer() {
		super();
	}

	public LAbstractComboListRenderer(HashMap context) {
		super(context);
	}

	public LAbstractComboListRenderer(String name) {
		super();
		setName(name);
	}

	public LAbstractComboListRenderer(String name, int size) {
		super();
		setName(name);
		setSize(size);
	}

	public LAbstractComboListRenderer(String name, int size, boolean multiple) {
		super();
		setName(name);
		setSize(size);
		// Passing false adds nothing, and it does not remove a MULTIPLE flag that is already set.
		if(multiple)
			setMultiple();
	}

	public LAbstractComboListRenderer(String name, boolean multiple) {
		super();
		setName(name);
		if(multiple)
			setMultiple();
	}

	protected abstract String doRender();

	public String getSelectedCode() {
		return selectedCode;
	}

	public String getSelectedDesc() {
		return selectedDesc;
	}

	public abstract void initContext();

	public String postRender() {
		StringBuffer sb = new StringBuffer();
		String msg_end="<!-- "+this.getClass().getName()+" end -->\n";
		sb.append("</select>\n");
		// The end marker follows the closing tag.
		sb=new StringBuffer(sb.toString()).append(msg_end);
		return sb.toString();
	}

	public String preRender() {
		StringBuffer context = new StringBuffer();
		String msg_start="<!-- "+this.getClass().getName()+" start -->\n";
		context.append("<select ");
		if (getContext() != null) {
			context.append(getContextHtml());
		}
		context.append(" >\n");
		// The start marker is placed ahead of the tag; with name=city and size=3 the output reads
		// `<select  name="city"  size="3"   >`, in either attribute order.
		context=new StringBuffer(msg_start).append(context.toString());
		return context.toString();
	}

	public void setMultiple() {
		putToContext("MULTIPLE");
	}

	public void setName(String name) {
		putToContext("name", name);
	}

	public void setSelectedCode(String selectedCode) {
		this.selectedCode = selectedCode;
	}

	public void setSelectedDesc(String selectedDesc) {
		this.selectedDesc = selectedDesc;
	}

	public void setSize(int size) {
		putToContext("size", String.valueOf(size));
	}

	public String toHtml() {
		// initContext runs on every call, so attributes it puts overwrite values set earlier under
		// the same key.
		initContext();
		return new StringBuffer(String.valueOf(this.preRender())).append(this.doRender()).append(this.postRender()).toString();
	}
}
