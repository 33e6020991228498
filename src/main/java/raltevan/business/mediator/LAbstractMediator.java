/*
 * Base for mediators: it supplies the path without a transaction and the interceptor lookup, while
 * subclasses supply invoke and the transactional path. processNoTxBusiness arms a timeout when one
 * is configured for the service, calls invoke, and clears the timeout state afterwards.
 */
package raltevan.business.mediator;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;

import raltevan.business.transaction.LTimeoutStatus;

public abstract class LAbstractMediator implements LMediatorIF {
	protected final static String SERVICE_PREFIX = "/devon/framework/business/service-proxy";
	protected String transactionManager;
	public  Object processNoTxBusiness(String spec,String serviceName,
				String methodName,Class[] parameterTypes,LData param,LData context)
	throws Exception{
		try {
			// The timeout key is spec and service joined by a dash, so spec "a" with service "b"
			// reads "a-b"; a value of zero or less arms nothing.
			if(LTimeoutStatus.getServiceProxyTimeout(spec + "-" + serviceName) > 0) {
				LTimeoutStatus.beginTimeout(LTimeoutStatus.getServiceProxyTimeout(spec + "-" + serviceName));
			}
			Object result = invoke(spec,serviceName,methodName,parameterTypes,param);
			return result;
		}catch (Exception e){
			throw e;
		} finally {
			// Clears on success and on failure alike, whether or not a timeout was armed.
			LTimeoutStatus.clear();
		}
	}
	
	protected abstract Object invoke(String spec,String serviceName,
			String methodName,Class[] parameterTypes,LData param)
	throws Exception;	
	
	protected Object getServiceInterceptor(String spec) throws DevonException{
		String serviceInterceptorName = null;
		LConfiguration conf = LConfiguration.getInstance();
		// a spec-specific interceptor overrides the global one
		if(conf.containsKey(SERVICE_PREFIX + "/spec<" + spec +">"  +  "/service-interceptor")){
			serviceInterceptorName = LConfiguration.getInstance().getString(SERVICE_PREFIX + "/spec<" + spec +">"  +  "/service-interceptor","");
		} else {
			serviceInterceptorName = LConfiguration.getInstance().getString(SERVICE_PREFIX + "/service-interceptor","");
		}
		
		// Returned as a plain Object; callers decide what to do by which interceptor interface it
		// implements.
		return LClassUtils.getInstance(serviceInterceptorName,Object.class);
	}
}
