/*
 * Contract for running a named method of a service, in a transaction or without one, and for
 * obtaining the service object by name.
 */
package raltevan.business.mediator;

import devon.core.collection.LData;

public interface LMediatorIF {
	Object processTxBusiness(String spec,String serviceName,
			String methodName,Class[] parameterTypes,LData param,LData context)
				throws Exception;
		
		Object processNoTxBusiness(String spec,String serviceName,
				String methodName,Class[] parameterTypes,LData param,LData context)
		throws Exception;	
		
		Object acquireBusinessObject(String serviceName) throws Exception;
}
