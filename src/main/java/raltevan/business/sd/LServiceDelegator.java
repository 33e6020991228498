/*
 * Routes each intercepted public call on a generated service subclass to a business mediator
 * picked from configuration under the service-proxy prefix for one spec. intercept builds a
 * signature string for trace logging, wraps the call arguments in an LData under PARAM_KEY, and
 * hands them to process together with the real service class name. process reads the spec's
 * transaction-enabled, ejb/type and the global sc-mediator settings, then chooses a local, remote
 * or EJB3 mediator, a configured sc mediator, or a new LPlainMediator, and calls its Tx or NoTx
 * variant. Checked failures come back either unwrapped from reflection or wrapped as
 * DevonException codes.
 */
package raltevan.business.sd;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.trace.LTrace;
import devon.core.util.LClassUtils;

import raltevan.business.mediator.LMediatorIF;
import raltevan.business.mediator.plain.LPlainMediator;
import raltevan.front.channel.context.LActionContext;
import raltevan.service.ejb.LRemoteProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class LServiceDelegator implements MethodInterceptor
{
	/**
	 * Selects the spec<...> subtree of the configuration read by every lookup below; it is fixed
	 * at construction.
	 */
	private String spec;
	private static final String SERVICE_PREFIX = "/devon/framework/business/service-proxy";
	/**
	 * Public so that LServiceProxy can pack its own argument arrays under the same key the
	 * mediators read.
	 */
	public static final String PARAM_KEY = "raltevan.business.sd.LServiceDelegator.PARAM_KEY";
	
	public LServiceDelegator(String spec)
	{
		this.spec = spec;
	}
	
	public Object intercept(
		Object object,
		Method method,
		Object[] args,
		MethodProxy methodProxy)
		throws Exception
	{
		Object result		= null;
		
		StringBuffer methodName = 	new	StringBuffer();
		// The label is return type, declaring class and parameter types, with no method name: a
		// method String find(int, String) declared in a.B is logged as "String a.B(int, String)".
		methodName.append( method.getReturnType().getSimpleName()).append(" ").append(
		method.getDeclaringClass().getName()).append("(") ;
								
		Class cls[] = method.getParameterTypes();
		for( int i = 0 ; i < cls.length; i ++)
		{
			methodName.append(cls[i].getSimpleName());

			// The last parameter closes the parenthesis and every earlier one is followed by ", ".
			if( cls.length - 1 ==  i )
			    methodName.append(")");
		    else
		    	methodName.append(", ");
		}
		// With no parameters the loop never runs, so the parenthesis is closed here instead.
		if( cls.length == 0 )
		    methodName.append(")");
			
		LData param = new LData();		
		param.put(PARAM_KEY , args);

		LTrace.biz.write("▶[BIZ]LAYER_START : " + methodName.toString(), "input" , args);
		/* 실행 */
		try
		{
		    // The receiver is the generated subclass, so its superclass name is the service class
		    // that was enhanced, which is what the mediator needs as serviceName.
		    result = process(spec, object.getClass().getSuperclass().getName(), method.getName(), method.getParameterTypes(), param);
		}catch(Error e)
		{
			// Errors and exceptions are both logged with the original arguments and rethrown
			// unchanged, so callers see exactly what process threw.
			LTrace.biz.write( e, "▶[BIZ]LAYER_ERROR : " + methodName.toString(), "input", true , args);			
			throw e;
		}catch(Exception e)
		{
			LTrace.biz.write( e, "▶[BIZ]LAYER_ERROR : " + methodName.toString(), "input" ,  true, args);
			throw e;
		}
		
		LTrace.biz.write("▶[BIZ]LAYER_END : " + methodName.toString(), "output" , result);

		return result;
	}

	/**
	 * 비지니스 로직을 처리하며, 마지막 인자 param에는 호출 인자 배열이 PARAM_KEY로 담겨 있어야 한다. 
	 * 
	 * @param String spec
	 * @param String serviceName
	 * @param String methodName
	 * @param Class[] parameterTypes
	 * @param LData param
	 * @return java.lang.Object
	 */
	protected Object process(String spec ,String serviceName, String methodName, Class[] parameterTypes, LData param ) throws Exception
	{
	    Object returnObj = null;

		LConfiguration conf = LConfiguration.getInstance();
		
		/* Transaction 사용 여부 */
	    boolean transactionEnabled = conf.getBoolean(SERVICE_PREFIX + "/spec<" + spec + ">/transaction-enabled" , true);

		/* EJB 사용 여부 */
        boolean ejbEnabled         = conf.containsKey(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/type" );
        String  ejbType            = conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/type" , "local");
        
        // This switch is global, not per spec, and is consulted only when the spec has no
        // ejb/type.
        boolean scEnabled		   = conf.getBoolean(SERVICE_PREFIX + "/sc-mediator/enabled", false );
		
		LData context = null;
		// The context stays null when no action context is in use, and mediators receive that
		// null.
		if(LActionContext.isContextUsed())
			context = LActionContext.getContext();

	    /* call the appropriate service layer */
	    try
	    {
	    	/* EJB 타입이 설정된 경우 */
	    	if (ejbEnabled)
	    	{
	    		/* 서비스(local) 설정된 경우 */
				if("local".equalsIgnoreCase(ejbType))
				{
					if (transactionEnabled)
			    		returnObj = getLocalMediator().processTxBusiness(this.spec, serviceName,methodName,parameterTypes,param,context);
					else
						returnObj = getLocalMediator().processNoTxBusiness(this.spec, serviceName,methodName,parameterTypes, param,context);
				}
				/* 서비스(remote) 설정된 경우 */
				else if("remote".equalsIgnoreCase(ejbType))
				{
					if (transactionEnabled)
			    		returnObj =  getRemoteMediator().processTxBusiness(this.spec, serviceName,methodName,parameterTypes,param,context);
					else
						returnObj =  getRemoteMediator().processNoTxBusiness(this.spec, serviceName,methodName,parameterTypes, param,context);
				}
				/* EJB3로 동작하는 경우 */
				else if(ejbType.indexOf("ejb3/") > -1)
				{
					if (transactionEnabled)
			    		returnObj =  getEJB3Mediator().processTxBusiness(this.spec, serviceName,methodName,parameterTypes,param,context);
					else
						returnObj =  getEJB3Mediator().processNoTxBusiness(this.spec, serviceName,methodName,parameterTypes, param,context);
	    		} else
				{
					// If this raises a DevonException, the catch below rethrows it as it is
					// instead of wrapping it as FRM_SDG_001.
					LExceptionPitcher.throwDevonException( "FRM_SDG_004" ,this.getClass() , "process(String spec, String serviceName, String methodName, LData param )" );
				}
	    	} else {
	    		
				// The sc mediator is always called through processNoTxBusiness, whatever
				// transaction-enabled says.
				if(scEnabled){

					// The class is instantiated on every call from its configured name, whose
					// default is an empty string.
					String serviceMediator = conf.getString(SERVICE_PREFIX + "/sc-mediator/mediator/class-name", "");
					LMediatorIF mediator = ( LMediatorIF ) LClassUtils.getInstance( serviceMediator );
					returnObj = mediator.processNoTxBusiness( this.spec, serviceName, methodName, parameterTypes, param ,context );
	    		}else{
					if (transactionEnabled){
				    	// Without EJB and sc settings, a fresh plain mediator runs the business
				    	// call in-process on each invocation.
				    	LMediatorIF bizMediator = new LPlainMediator();
						returnObj = bizMediator.processTxBusiness(this.spec, serviceName,methodName,parameterTypes, param ,context);
					}else{
						LMediatorIF bizProcessor = new LPlainMediator();
						returnObj = bizProcessor.processNoTxBusiness( this.spec, serviceName, methodName,parameterTypes,  param ,context );
					}
	    		}
			}
	    }
	    catch (InvocationTargetException ite )
	    {
	        // Reflection failures are unwrapped so the caller gets the business method's own Error
	        // or Exception rather than the wrapper.
	        Throwable cause = ite.getCause();
	        if ( cause instanceof Error )
	            throw ( Error ) ite.getCause();
	        else
	        	throw ( Exception ) ite.getCause();
	    }catch( DevonException de ){
	        throw de;
	    }
	    catch(Throwable t)
	    {
	        // Every other Throwable, including Errors not raised through reflection, is wrapped
	        // with code FRM_SDG_001.
	        LExceptionPitcher.throwDevonException( "FRM_SDG_001" ,this.getClass() , "process(String spec, String serviceName, String methodName, LData param )" , t );
	    }

        return returnObj;
	}
	
	/**
	 * LMediatorIF를 반환
	 * 
	 * @return LMediatorIF
	 * @throws DevonException
	 */
	public LMediatorIF getLocalMediator() throws DevonException
	{
		LMediatorIF rtnMediator = null;
		
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			// remote-ref defaults to "default" and jndi-name to an empty string when the spec
			// leaves them out.
			String ejbRemoteRef	= conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/remote-ref" , "default");
			String ejbJndiName	= conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/jndi-name" , "");
			
			LRemoteProxy lrp = LRemoteProxy.getInstance();
			Object home 	 = lrp.getLocalHandler(ejbJndiName, ejbRemoteRef);
			// The local home is asked for a bean through its no-argument create method by
			// reflection, and the bean is used as the mediator; any failure becomes FRM_SDG_002.
			rtnMediator      = (LMediatorIF)home.getClass().getDeclaredMethod("create").invoke(home);
		}
		catch (Exception e)
		{
			LExceptionPitcher.throwDevonException( "FRM_SDG_002" ,this.getClass() , "getLocalMediator()", e  );
		}
		
		return rtnMediator;
	}

	/**
	 * LMediatorIF를 반환
	 * 
	 * @return LMediatorIF
	 * @throws DevonException
	 */
	public LMediatorIF getRemoteMediator() throws DevonException
	{
		LMediatorIF rtnMediator = null;
		
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			String ejbRemoteRef = conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/remote-ref" , "default");
			String ejbJndiName	= conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/jndi-name" , "");
			// narrow-to names the home interface class that the remote handler narrows the
			// looked-up home to.
			String ejbRemoteClass = conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/narrow-to" , "");
			
			// RMI 통신을 위해 홈을 형변환해야 하므로, Class를 구하고...
			Class  homeClazz 	 = LClassUtils.getClass( ejbRemoteClass );
			
			LRemoteProxy lrp = LRemoteProxy.getInstance();
			Object home 	 = lrp.getRemoteHandler( ejbJndiName, homeClazz, ejbRemoteRef );
			
			// java reflection 우회를 이용해서 LMediatorIF를 생성했으므로, 실사용을 위해 다시 LMediatorIF로 형변환 필요
			rtnMediator = ( LMediatorIF )home.getClass().getDeclaredMethod("create").invoke( home );
		}
		catch (Exception e)
		{
			// Failures in lookup, narrowing or create are all reported as FRM_SDG_003.
			LExceptionPitcher.throwDevonException( "FRM_SDG_003" ,this.getClass() , "getRemoteMediator()", e );
		}
		
		return rtnMediator;
	}
	
	
	/**
	 * LMediatorIF를 반환 - EJB3/RMI 통신이 필요한 서비스의 Interface를 획득(ejbType에 ejb3/ 가 포함된 경우)
	 * 
	 * @return LMediatorIF
	 * @throws DevonException
	 */
	public LMediatorIF getEJB3Mediator() throws DevonException
	{
		LMediatorIF rtnMediator = null;
		
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			String ejbRemoteRef = conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/remote-ref" , "default");
			String ejbJndiName	= conf.getString(SERVICE_PREFIX + "/spec<" + spec + ">/ejb/jndi-name" , "");
			
			LRemoteProxy lrp = LRemoteProxy.getInstance();
			// Unlike the local and remote cases, there is no home and no create step: the
			// looked-up object is cast directly to the mediator.
			rtnMediator = (LMediatorIF)lrp.getGeneralHandler( ejbJndiName, ejbRemoteRef );
		}
		catch (Exception e)
		{
			LExceptionPitcher.throwDevonException( "FRM_SDG_006" ,this.getClass() , "getEJB3Mediator()", e );
		}
		
		return rtnMediator;
	}
	
}
