/*
 * Hooks that mediators run just before and just after a service method.
 */
package raltevan.business.mediator;

public interface LServiceInterceptorIF {
	void preProcess() throws Exception;
	void postProcess() throws Exception;
}
