/*
 * Renderer contract: initContext prepares attributes before toHtml builds markup.
 */
package raltevan.front.renderer;

public interface LRendererIF {
	void initContext();
	String toHtml();
}
