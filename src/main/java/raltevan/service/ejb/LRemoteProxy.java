package raltevan.service.ejb;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * EJB Home object 를 가져오기위한 프락시 클래스.
 */
public class LRemoteProxy {
	/**
	 * One cache serves all three lookup kinds. Local and general lookups build the same key,
	 * jndiNm + "_" + spec, so they share entries for the same name and provider.
	 */
	private Map ejbHomeMap = Collections.synchronizedMap(new HashMap());
	/**
	 * Created eagerly when the class loads; getInstance always returns this one instance.
	 */
	private static final LRemoteProxy remoteProxy = new LRemoteProxy();

	/**
	 * 获取LRemoteProxy实例
	 * @return  LRemoteProxy instance
	 */
	public static LRemoteProxy getInstance() {
		return remoteProxy;
	}

	/*
	 * provider 설정의 context-factory와 provider-url로 InitialContext를 생성한다.
	 * 설정이 없으면 기본 InitialContext를 생성한다.
	 * 
	 * @return InitialContext
	 * @exception DevonException
	 */
	private Context getInitialContext(String provider) throws DevonException {
		Properties props = null;
		InitialContext ctx = null;
		String factoryName = null;
		String providerUrl = null;
		// If the provider settings cannot be read, the error is logged and the default
		// InitialContext is used instead.
		try {
			LConfiguration conf = LConfiguration.getInstance();
			// EJB jndi Factory Name
			factoryName = conf.getString("/devon/framework/remote<" + provider + ">/context-factory", null);
			// EJB jndi provider URL
			providerUrl = conf.getString("/devon/framework/remote<" + provider + ">/provider-url", null);
		} catch (DevonException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getInitialContext()", "FRM_EJB_004", LLogUtils.getBundleMessage("FRM_EJB_004") + " : " + e));
			factoryName = null;
			providerUrl = null;
		}

		try {
			// Both values are required. If either one is missing, the no-argument InitialContext
			// takes its settings from the JNDI environment.
			if (factoryName != null && providerUrl != null) {
				props = new Properties();
				props.put(Context.INITIAL_CONTEXT_FACTORY, factoryName);
				props.put(Context.PROVIDER_URL, providerUrl);
				ctx = new InitialContext(props);
			} else {
				ctx = new InitialContext();
			}
		} catch (NamingException e) {
			LExceptionPitcher.throwDevonException("FRM_EJB_002", new String[] { factoryName, providerUrl }, getClass(), "getInitialContext()", e);
		}
		return ctx;
	}

	private void closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
			}
		}
	}
	
	/**
	 * jndi명으로 EJB Remote Handler를 리턴한다.
	 * 조회한 객체는 PortableRemoteObject.narrow로 classType에 맞게 변환된다.
	 *
	 * @param 	jndiNm	String JNDI명
	 * @param	classType	Remote HOME
	 * @return 	ejb remote object
	 */
	public Object getRemoteHandler(String jndiNm, Class classType) throws DevonException {
		// Uses the provider configured under remote<default>.
		return getRemoteHandler(jndiNm, classType, "default");
	}

	/**
	 * jndi명으로 EJB Remote Handler를 리턴한다.
	 * 조회한 객체는 PortableRemoteObject.narrow로 classType에 맞게 변환된다.
	 *
	 * @param 	jndiNm	String JNDI명
	 * @param	classType	Remote HOME
	 * @param	spec	String envionment type
	 * @return 	ejb remote object
	 */
	public Object getRemoteHandler(String jndiNm, Class classType, String spec) throws DevonException {
		// For example, jndiNm "ejb/Order", class a.OrderHome and spec "default" give the key
		// "ejb/Order_a.OrderHome_default". The same name narrowed to another class is cached
		// separately.
		String key = jndiNm + "_" + classType.getName() + "_" + spec;
		Object homeObject = ejbHomeMap.get(key);
		if (homeObject == null) {
			Context ctx = null;
			try {
				ctx = getInitialContext(spec);
				Object objref = ctx.lookup(jndiNm);
				// An object from JNDI may be an RMI-IIOP stub, so narrow is used instead of a
				// plain cast.
				homeObject = PortableRemoteObject.narrow(objref, classType);
			} catch (NamingException e) {
				LExceptionPitcher.throwDevonException("FRM_EJB_001", new String[] { jndiNm }, getClass(), "getRemoteHandler(String jndiNm, Class classType, String spec)", e);
			} finally {
				closeContext(ctx);
			}
			//동기화 문제가 있음.
			//home 오브젝트 캐시
			ejbHomeMap.put(key, homeObject);
		}
		return homeObject;
	}
	
	/**
	 * EJB의 로컬객체 사용시 로컬객체에 JNDI명으로 접근하여 객체를 리턴시켜준다.
	 *
	 * @param 	jndiNm	String JNDI명
	 *
	 * @return object
	 */
	public Object getLocalHandler(String jndiNm) throws DevonException {
		return getLocalHandler(jndiNm, "default");
	}
	
	/**
	 * EJB의 로컬객체 사용시 로컬객체에 JNDI명으로 접근하여 객체를 리턴시켜준다.
	 *
	 * @param 	jndiNm	String JNDI명
	 * @param	spec	String envionment type
	 *
	 * @return object
	 */
	public Object getLocalHandler(String jndiNm, String spec) throws DevonException {
		String key = jndiNm + "_" + spec;
		Object homeObject = ejbHomeMap.get(key);
		if (homeObject == null) {
			Context ctx = null;
			try {
				ctx = getInitialContext(spec);
				// The object is returned as looked up, without narrow.
				homeObject = ctx.lookup(jndiNm);
			} catch (NamingException e) {
				LExceptionPitcher.throwDevonException("FRM_EJB_003", new String[] { jndiNm }, getClass(), "getLocalHandler(String jndiNm, String spec)", e);
			} finally {
				closeContext(ctx);
			}
			//동기화 문제가 있음.
			//home 오브젝트 캐시
			ejbHomeMap.put(key, homeObject);
		}
		return homeObject;
	}
	
	/**
	 * JNDI명으로 객체를 리턴받아온다.
	 *
	 * @param jndiNm String = JNDI명 
	 *
	 * @return object
	 */
	public Object getGeneralHandler(String jndiNm) throws DevonException {
		return getGeneralHandler(jndiNm, "default");
	}
	
	/**
	 * JNDI명으로 객체를 리턴받아온다.
	 * 
	 * @param jndiNm String = JNDI명 
	 * @param spec String envionment type
	 *
	 * @return object
	 */
	public Object getGeneralHandler(String jndiNm, String spec) throws DevonException {
		String key = jndiNm + "_" + spec;
		Object homeObject = ejbHomeMap.get(key);
		if (homeObject == null) {
			Context ctx = null;
			try {
				ctx = getInitialContext(spec);
				homeObject = ctx.lookup(jndiNm);
			} catch (NamingException e) {
				LExceptionPitcher.throwDevonException("FRM_EJB_005", new String[] { jndiNm }, getClass(), "getGeneralHandler(String jndiNm, String spec)", e);
			} finally {
				closeContext(ctx);
			}
			//동기화 문제가 있음.
			//home 오브젝트 캐시
			ejbHomeMap.put(key, homeObject);
		}
		return homeObject;
	}
}
