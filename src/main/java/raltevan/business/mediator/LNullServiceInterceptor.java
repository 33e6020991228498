/*
 * Interceptor whose hooks do nothing, leaving service calls unchanged.
 */
package raltevan.business.mediator;

public class LNullServiceInterceptor implements LServiceInterceptorIF {

	public void preProcess() throws Exception {

	}

	public void postProcess() throws Exception{

	}
}
