/*
 * Contract for components that render input as HTML and pick a template from input.
 */
package raltevan.front.renderer.template;

public interface LTemplateUseIF {
	public String toHtml(String inPutStr);

	public LAbstractTemplate getTemplate(String inPutStr);

}
