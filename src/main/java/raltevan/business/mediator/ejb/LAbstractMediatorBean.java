/*
 * Mediator for EJB deployment: it publishes the caller's context to LActionContext when that is in
 * use, then runs the service. The transactional path opens an "external" transaction manager, runs
 * invoke and releases the manager, never committing or rolling back itself; on an exception it
 * marks the session rollback-only. invoke creates the service by class name and calls the method
 * reflectively between interceptor hooks. The method name "acquireBusinessObject" instead returns
 * a new service instance.
 */
package raltevan.business.mediator.ejb;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;

import raltevan.business.mediator.LAbstractMediator;
import raltevan.business.mediator.LServiceInterceptorIF;
import raltevan.business.mediator.LServiceParamInterceptorIF;
import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LTimeoutStatus;
import raltevan.business.transaction.LTransactionManagerFactory;
import raltevan.front.channel.context.LActionContext;

import java.lang.reflect.Method;

import javax.ejb.SessionContext;

public abstract class LAbstractMediatorBean extends LAbstractMediator{
	/**
	 * Used only to mark the transaction rollback-only when processing fails.
	 */
	protected SessionContext sessionContext;
	
	public  Object processTxBusiness(String spec,String serviceName,
				String methodName,Class[] parameterTypes,LData param,LData context)
	throws Exception{
		if(LActionContext.isContextUsed()) {
			LActionContext.set(this, context);
		}
		Object result = null;
		LAbstractTransactionManager txManager = null;
		// Overwrites the shared inherited field on every call, so the factory always receives
		// "external".
		transactionManager = "external";
		try {
			if(LTimeoutStatus.getServiceProxyTimeout(spec + "-" + serviceName) > 0) {
				txManager = LTransactionManagerFactory.createTransactionManager(transactionManager,
						LTimeoutStatus.getServiceProxyTimeout(spec + "-" + serviceName));
			} else {
				txManager = LTransactionManagerFactory.createTransactionManager(transactionManager);
			}
			
			txManager.begin();
			
			result = invoke(spec,serviceName,methodName,parameterTypes,param);				
			
		}catch (Exception e){
			// Runs for any failure, including one from creating or beginning the manager, before
			// the exception is rethrown.
			sessionContext.setRollbackOnly();
			throw e;
		} finally {
			// Passes this service's key to clearServiceProxyTimeout, where the base no-transaction
			// path calls clear() with no key.
			LTimeoutStatus.clearServiceProxyTimeout(spec + "-" + serviceName);
			if (txManager != null) txManager.release();
		}
		
		return result;
	}
	
	public Object processNoTxBusiness(String spec,String serviceName,
				String methodName,Class[] parameterTypes,LData param,LData context)
	throws Exception{
		if(LActionContext.isContextUsed()) {
			LActionContext.set(this, context);
		}
		return super.processNoTxBusiness(spec,serviceName,methodName,parameterTypes,param,context);
	}
	
	public Object acquireBusinessObject(String serviceName) throws DevonException {
		Object serviceObj = LClassUtils.getInstance(serviceName,Object.class);
		return serviceObj;
	}
	
	protected Object invoke(String spec,String serviceName,
			String methodName,Class[] parameterTypes,LData param)
	throws Exception{
		Object serviceInterceptor = null;
		Object rtnObj = null;
		
		// This name skips the interceptor and reflection entirely.
		if(!"acquireBusinessObject".equals(methodName)) {
			serviceInterceptor = getServiceInterceptor(spec);
			Object serviceObj = LClassUtils.getInstance(serviceName,Object.class);
			// arguments of the service call, stored in the parameter data
			Object[] args = (Object[])param.get("raltevan.business.sd.LServiceDelegator.PARAM_KEY");
			// getMethod finds only public methods with exactly these parameter types; otherwise
			// NoSuchMethodException propagates.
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
		} else {
			rtnObj = acquireBusinessObject(serviceName);
		}
	
		return rtnObj;
	}
}
