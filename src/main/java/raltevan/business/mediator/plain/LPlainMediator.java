/*
 * Mediator for plain deployment that runs the service inside a transaction manager chosen per spec
 * in configuration, committing when invoke returns and rolling back when it throws. The timeout
 * key and its cleanup follow the same "spec-serviceName" pattern as the EJB mediator. invoke
 * resolves the interceptor and a fresh service instance on every call and runs the method
 * reflectively between hooks. acquireBusinessObject here always returns null.
 */
package raltevan.business.mediator.plain;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;

import raltevan.business.mediator.LAbstractMediator;
import raltevan.business.mediator.LServiceInterceptorIF;
import raltevan.business.mediator.LServiceParamInterceptorIF;
import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LTimeoutStatus;
import raltevan.business.transaction.LTransactionManagerFactory;

import java.lang.reflect.Method;

public class LPlainMediator extends LAbstractMediator {
	public  Object processTxBusiness(String spec,String serviceName,
			String methodName,Class[] parameterTypes,LData param,LData context)
				throws Exception{
		
		// The local variable hides the inherited field; with no entry for the spec, the manager
		// name defaults to "jdbc".
		String transactionManager = LConfiguration.getInstance().getString(SERVICE_PREFIX + "/spec<" + spec +">"  + "/transaction-manager-ref","jdbc");
		
		LAbstractTransactionManager txManager = null;
		try {
			if(LTimeoutStatus.getServiceProxyTimeout(spec + "-" + serviceName) > 0) {
				txManager = LTransactionManagerFactory.createTransactionManager(transactionManager,LTimeoutStatus.getServiceProxyTimeout(spec + "-" + serviceName));
			} else {
				txManager = LTransactionManagerFactory.createTransactionManager(transactionManager);
			}
			
			txManager.begin();
			
			Object result = invoke(spec,serviceName,methodName,parameterTypes,param);
			
			// Commit is reached only after invoke returns; if commit itself throws, the catch
			// below rolls back.
			txManager.commit();
			return result;
		}catch (Exception e){
			// txManager is null when the factory failed: its error is thrown as it is.
			if (txManager != null) txManager.rollback();
			throw e;
		} finally {
			LTimeoutStatus.clearServiceProxyTimeout(spec + "-" + serviceName);
			// Release follows commit or rollback on every path where a manager was created.
			if (txManager != null) txManager.release();
		}
	}
	
	protected Object invoke(String spec,String serviceName,
			String methodName,Class[] parameterTypes,LData param)
	throws Exception {
		Object rtnObj = null;
		Object serviceInterceptor = getServiceInterceptor(spec);
		Object serviceObj = LClassUtils.getInstance(serviceName,Object.class);
		// arguments of the service call, stored in the parameter data
		Object[] args = (Object[])param.get("raltevan.business.sd.LServiceDelegator.PARAM_KEY");
		
		// Unlike the EJB mediator, the name "acquireBusinessObject" gets no special handling and
		// is looked up like any other method.
		Method objMethod = serviceObj.getClass().getMethod(methodName,parameterTypes);
		if(serviceInterceptor instanceof LServiceInterceptorIF) {
			((LServiceInterceptorIF)serviceInterceptor).preProcess();
			rtnObj = objMethod.invoke(serviceObj,args);
			((LServiceInterceptorIF)serviceInterceptor).postProcess();
		} else if (serviceInterceptor instanceof LServiceParamInterceptorIF) {
			((LServiceParamInterceptorIF)serviceInterceptor).preProcess(serviceObj, objMethod,args);
			rtnObj = objMethod.invoke(serviceObj,args);
			((LServiceParamInterceptorIF)serviceInterceptor).postProcess(serviceObj, objMethod,args);			
		} else {
			rtnObj = objMethod.invoke(serviceObj,args);
		}
		
		return rtnObj;
		
	}

	public Object acquireBusinessObject(String serviceName) throws DevonException {
		return null;
	}
}
