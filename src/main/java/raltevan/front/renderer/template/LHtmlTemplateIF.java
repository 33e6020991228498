/*
 * Contract for templates that produce opening markup, closing markup and wrapped content.
 */
package raltevan.front.renderer.template;

public interface LHtmlTemplateIF {

	public String preRender();

	public String postRender();

	public String toHtml(String inPutStr);

}
