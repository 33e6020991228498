/*
 * Builds and caches one CGLIB-enhanced service instance per spec and class name, and returns that
 * shared instance to every caller. The getProxy overloads all funnel into getProxy(spec,
 * className, timeout), filling in spec "default" and timeout -1, with the Class forms casting the
 * result. On a cache miss the superclass comes from a remote or EJB3 mediator's
 * acquireBusinessObject result when ejb/type is "remote" or "ejb3/remote", and otherwise from
 * loading the class by name. Methods that LCallbackFilter maps to index 0 go to an
 * LServiceDelegator for the spec, and the rest, index 1, to NoOp.
 */
package raltevan.business.sd;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;

import raltevan.business.transaction.LTimeoutStatus;

import java.util.HashMap;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

public class LServiceProxy
{
	/**
	 * Keys are spec + "-" + className, e.g. "default-a.FooService"; the raw map is only touched
	 * under the LServiceProxy.class monitor.
	 */
	private static HashMap generatedServiceClasses = new HashMap();
	
	private LServiceProxy()
	{
	}
	
	public static Object getProxy(String className) throws DevonException
	{
		return getProxy("default", className);
	}

	/**
	 * 자동생성된 프록시 객체를 반환
	 * 
	 * @param classObject
	 * @return
	 * @throws DevonException
	 */
	public static <T> T getProxy(Class<T> classObject) throws DevonException
	{
		return classObject.cast(getProxy("default", classObject.getName()));
	}
	
	public static Object getProxy( String spec ,String className) throws DevonException 
	{
		// -1 is passed as the timeout when the caller gives none.
		return getProxy( spec ,className, -1 );
	}

	public static <T> T getProxy( String spec ,Class<T> classObject) throws DevonException 
	{
		return classObject.cast(getProxy( spec ,classObject.getName()));
	}


	public static Object getProxy(String className, int timeout) throws DevonException
	{
		return getProxy("default", className, timeout);
	}
	
	/**
	 * 자동생성된 프록시 객체를 반환
	 * 
	 * @param classObject
	 * @param timeout
	 * @return
	 * @throws DevonException
	 */
	public static <T> T getProxy(Class<T> classObject, int timeout) throws DevonException
	{
		return classObject.cast(getProxy("default", classObject.getName(), timeout));
	}

	public static <T> T getProxy( String spec ,Class<T> classObject, int timeout) throws DevonException 
	{
		return classObject.cast(getProxy(spec, classObject.getName(), timeout));
	}

	public static Object getProxy( String spec ,String className, int timeout) throws DevonException 
	{
			
		Object sc = null;
		// The check and the creation run under one class lock, the same monitor the synchronized
		// static methods use, so two threads cannot build the same key twice.
		synchronized (LServiceProxy.class)
		{
		if (!generatedServiceClasses.containsKey(spec + "-" + className))
	        createNewProxyClass(spec, className);
 
	    sc = generatedServiceClasses.get(spec + "-" + className);
		}

	    // The timeout is recorded outside the lock on every call, cache hit or not, under the same
	    // key string.
	    LTimeoutStatus.setServiceProxyTimeout( spec +"-"+className, timeout );
	    
	    return sc;
	}

	private static synchronized void createNewProxyClass(String spec ,String className) throws DevonException
	{

		if(generatedServiceClasses.containsKey(spec + "-" + className)) return;  

			LServiceDelegator serviceDelegator = new LServiceDelegator(spec);
	    
	    Object businessObj = null;
		Class scClass = null;
		// This lookup has no default, so a spec without ejb/type yields null, which matches
		// neither branch and falls through to local class loading.
		String ejbType = LConfiguration.getInstance().get( "/devon/framework/business/service-proxy/spec<"+spec+">/ejb/type");
		
		if("remote".equalsIgnoreCase(ejbType))
		{
			LData param = new LData();
			Object args[]={ spec , className} ;
			param.put(LServiceDelegator.PARAM_KEY, args);
			try{
				// The remote side is asked for a business object only so that its runtime class
				// can serve as the proxy superclass.
				businessObj =serviceDelegator.getRemoteMediator().processNoTxBusiness(spec,className,"acquireBusinessObject", new Class[]{String.class},param,null);
		    	scClass = businessObj.getClass();
			}catch( Exception e )
			{
				LExceptionPitcher.throwDevonException( "FRM_SDG_005" , LServiceProxy.class, "createNewProxyClass(String spec ,String className)", e );
	    	}
		}
		else if ( "ejb3/remote".equalsIgnoreCase( ejbType ) )
		{
			LData param = new LData();
	    	Object args[] = { spec , className} ;
	    	param.put( LServiceDelegator.PARAM_KEY , args );
	    	
	    	try
	    	{
	    		businessObj = serviceDelegator.getEJB3Mediator().processNoTxBusiness( spec, className, "acquireBusinessObject",  new Class[] {String.class}, param ,null);
	    		scClass 	= businessObj.getClass();
	    	}
	    	catch( Exception e )
			{
	    		LExceptionPitcher.throwDevonException( "FRM_SDG_005" , LServiceProxy.class, "createNewProxyClass(String spec ,String className)", e );
	    	}
		}
		else
		{
			scClass = LClassUtils.getClass(className);
		}
		
		Enhancer enhancer  = new Enhancer();
	    enhancer.setSuperclass(scClass);
	    enhancer.setCallbackFilter(new LCallbackFilter());
	    
	    // Slot order must match LCallbackFilter: 0 intercepts and delegates, 1 passes through to
	    // the superclass.
	    Callback[] callback = new Callback[2];
	    callback[0] = serviceDelegator;
	    callback[1] = NoOp.INSTANCE;
	    
	    enhancer.setCallbacks(callback);

	    // The cached value is a created instance, not a class, so every caller of a given key
	    // shares it.
	    generatedServiceClasses.put(spec + "-" + className, enhancer.create());
	}

	// 생성된 프록시 캐시를 비운다
	public static synchronized void reset() throws DevonException
	{
		// Clearing forces the next getProxy for every key to rebuild its enhanced instance.
		generatedServiceClasses.clear();
	}
}
