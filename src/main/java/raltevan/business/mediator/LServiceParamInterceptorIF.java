/*
 * Hooks run before and after a service method, given the service object, the method and its
 * arguments.
 */
package raltevan.business.mediator;

import java.lang.reflect.Method;

public interface LServiceParamInterceptorIF {
	void preProcess(Object serviceObj,Method method,Object[] args) throws Exception;
	void postProcess(Object serviceObj,Method method,Object[] args) throws Exception;
}
