package raltevan.control.ejb;

import devon.core.config.LConfiguration;
import devon.core.config.LConfigurationException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Local/Remote Invoker 객체를 얻는 클래스<br>
 * <pre>
 * String jndiName = "TestABeanRemote";
 * TestABeanRemote a = 
 * 		(TestABeanRemote)LRemoteProxy
 * 			.getInstance()
 * 			.getRemoteHandler(jndiName, TestABeanRemote.class);
 * </pre>
 * 
 */

public class LRemoteProxy {

	/**
	 * Selects the configuration block. For example, spec "DEV" reads
	 * /devon/framework/remote<DEV>/context-factory. It is instance state, overwritten by every
	 * handler lookup before getInitialContext reads it.
	 */
	private String remoteSpec = "default";
	/**
	 * Remote handlers are keyed by spec, JNDI name and Class, and local handlers by spec and
	 * JNDI name. Entries are never removed, so the first lookup for a key decides the cached
	 * object.
	 */
	private Map handlerCache = Collections.synchronizedMap(new HashMap());

	private static LRemoteProxy sharedInstance;
	/**
	 * Singleton Pattern을 따라 시스템내에
	 * 오직 하나의 인스턴스를 보장한다.
	 * @return LRemoteProxy
	 */
	public static synchronized LRemoteProxy getInstance() {
		// Lazy creation under the class lock yields a single shared instance.
		if (sharedInstance == null) {
			sharedInstance = new LRemoteProxy();
		}
		
		return (sharedInstance);
	}

	/**
	 * Configuration에 설정된 대로 InitialContext를 가져온다.
	 * @return Context
	 * @throws LRemoteProxyException
	 */
	public Context getInitialContext() throws LRemoteProxyException {
		Context ejbContext = null;
		String contextFactory = null;
		String providerUrl = null;

		try {
			LConfiguration frameWorkConf = LConfiguration.getInstance();

			contextFactory = frameWorkConf.getString("/devon/framework/remote<" + remoteSpec + ">/context-factory",null);
			providerUrl = frameWorkConf.getString("/devon/framework/remote<" + remoteSpec + ">/provider-url",null);
		} 
		catch (LConfigurationException e) {
			LLog.devon.write(
					LLogUtils.toDefaultLogForm(
							this.getClass().getName(),
							"getInitialContext()",
							new StringBuffer()
								.append("(M) [LRemoteProxy.getRemoteHandler() Information] contextFactory and providerUrl is set null : ")
								.append(e)
								.toString()));
			// A configuration error leads to the same default context as missing keys.
			contextFactory = null;
			providerUrl = null;
		}

		try {
			// Both keys are needed for an explicit factory and URL. If either is missing, the
			// no-argument InitialContext uses the environment's JNDI defaults.
			if (contextFactory == null || providerUrl == null) {
				ejbContext = new InitialContext(); 
			} else {
				Properties props = new Properties();
				props.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
				props.put(Context.PROVIDER_URL, providerUrl);

				ejbContext = new InitialContext(props);
			}
		} catch (NamingException e) {
			LLog.devon.write(
				LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"getInitialContext()",
					"FRM_EJB_002",
					new StringBuffer()
						.append("fail in getting initial context : ")
						.append(e)
						.toString()));

			throw new LRemoteProxyException("FRM_EJB_002",
					"fail in getting initial context", e);
		}

		return ejbContext;
	}

	/**
	 * Remote Object를 가져온다.<br>
	 * @param jndiNm 주입될 대상의 JNDI Name
	 * @param classType 가져올 대상 EJB의 Remote Interface Class 인스턴스
	 * @return Object
	 * @throws LRemoteProxyException
	 */
	public Object getRemoteHandler(String jndiNm, Class classType)
			throws LRemoteProxyException {
		return this.getRemoteHandler(jndiNm, classType, "default");
	}

	/**
	 * Remote Object를 가져온다.<br>
	 * @param jndiNm 주입될 대상의 JNDI Name
	 * @param classType 가져올 대상 EJB의 Remote Interface Class 인스턴스
	 * @param spec Properties 검색키(eg. "REAL", "DEV")
	 * @return Object
	 * @throws LRemoteProxyException
	 */
	public synchronized Object getRemoteHandler(String jndiNm, Class classType, String spec)
			throws LRemoteProxyException {
		// Stored before getInitialContext, which reads it.
		this.remoteSpec = spec;

		// The get and the later put run under the instance lock, so concurrent callers do not
		// both look up.
		Object cacheKey = Arrays.asList(new Object[] {spec, jndiNm, classType});
		Object objRemote = this.handlerCache.get(cacheKey);
		if (objRemote == null) {
			Context ctx = null;
			try {
				ctx = getInitialContext();
				// PortableRemoteObject.narrow converts the looked-up object to the requested
				// remote interface type.
				objRemote = PortableRemoteObject.narrow(ctx.lookup(jndiNm), classType);
			} catch (NamingException e) {
				LLog.devon.write(
					LLogUtils.toDefaultLogForm(
						this.getClass().getName(),
						"getRemoteHandler(String jndiNm, Class classType, String spec)",
						"FRM_EJB_001",
						new StringBuffer()
							.append("fail in getting remote handler : ")
							.append(e)
							.toString()));

				throw new LRemoteProxyException("FRM_EJB_001",
						"fail in getting remote handler", e);
			} finally {
				closeContext(ctx);
			}

			this.handlerCache.put(cacheKey, objRemote);
		}

		return objRemote;
	}

	/**
	 * Local Object를 가져온다.<br>
	 * @param jndiNm 주입될 대상의 JNDI Name
	 * @return Object
	 * @throws LRemoteProxyException
	 */	
	public Object getLocalHandler(String jndiNm)
			throws LRemoteProxyException {
		return this.getLocalHandler(jndiNm, "default");
	}

	/**
	 * Local Object를 가져온다.<br>
	 * @param jndiNm 주입될 대상의 JNDI Name
	 * @param spec Properties 검색키(eg. "REAL", "DEV")
	 * @return Object
	 * @throws LRemoteProxyException
	 */	
	public synchronized Object getLocalHandler(String jndiNm, String spec)
			throws LRemoteProxyException {
		this.remoteSpec = spec;

		Object cacheKey = Arrays.asList(new Object[] {spec, jndiNm});
		Object objRemote = this.handlerCache.get(cacheKey);
		if (objRemote == null) {
			Context ctx = null;
			try {
				ctx = getInitialContext();
				// Local handlers are returned as looked up, without narrow.
				objRemote = ctx.lookup(jndiNm);
			} catch (NamingException e) {
				LLog.devon.write(
					LLogUtils.toDefaultLogForm(
						this.getClass().getName(),
						"getLocalHandler(String jndiNm, String spec)",
						"FRM_EJB_003",
						new StringBuffer()
							.append("fail in getting local handler : ")
							.append(e)
							.toString()));

				throw new LRemoteProxyException("FRM_EJB_003",
						"fail in getting local handler", e);
			} finally {
				closeContext(ctx);
			}

			this.handlerCache.put(cacheKey, objRemote);
		}

		return objRemote;
	}

	private void closeContext(Context ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				// the looked-up object is already obtained
			}
		}
	}

}
