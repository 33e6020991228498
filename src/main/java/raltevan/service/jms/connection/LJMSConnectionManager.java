/*
 * Resolves JMS queue connection factories and queues by spec name from the LConfiguration tree,
 * looks them up through JNDI and caches them in two static synchronized maps. getConnection and
 * getQueue check their cache first and fall back to the register methods, which read the
 * remote-ref, context factory, provider URL and JNDI name settings and pass them to jndiLookup. A
 * static initializer registers an instance as a configuration observer, so a configuration change
 * empties both caches and later calls look everything up again.
 */
package raltevan.service.jms.connection;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class LJMSConnectionManager implements Observer{
	/**
	 * Variables defined as part of the Configuration grammar.
	 */
	private static final String INITIAL_CONTEXT_FACTORY = "context-factory";

	private static final String PROVIDER_URL = "provider-url";

	private static final String CONNECTION_FACTORY_NAME = "jndi-name";

	/**
	 * This holds the same text as CONNECTION_FACTORY_NAME; the two settings stay apart because
	 * they are read under different paths, connection-factory/spec versus queue/spec.
	 */
	private static final String QUEUE_NAME = "jndi-name";

	/**
	 * Maps a factory spec name to its looked-up factory; filled only by
	 * registerQueueConnectionFactory and emptied only by update.
	 */
	private static Map factoryMap = Collections.synchronizedMap(new HashMap());
	
	private static Map queueMap = Collections.synchronizedMap(new HashMap());
	
	static{
		try {
			// Watch Configuration
			LConfiguration conf = LConfiguration.getInstance();
			// If adding the observer fails, the error is only logged and the class still loads, so
			// the caches are then never cleared on configuration changes.
			conf.addObserver(new LJMSConnectionManager());
		} catch (Exception e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(LJMSConnectionManager.class
					.getName(), "static block", LLogUtils.getBundleMessage("FRM_JMS_007")
					+ " : " + e));
			e.printStackTrace(LLog.devon);
		} 
	}
	
	public static QueueConnection getConnection(String queueFactorySpec) throws DevonException {
        // The lookup and the register call are separate steps, so two threads that both miss may
        // each register, and the later put replaces the earlier entry.
        QueueConnectionFactory queueConnFactory = (QueueConnectionFactory) factoryMap.get(queueFactorySpec);
        if (queueConnFactory == null) {
            queueConnFactory = registerQueueConnectionFactory(queueFactorySpec);
        }
        QueueConnection conn = null;
        try {
            // Only the factory is cached; each call opens a new connection, which the caller must
            // close, as LJMSCommonUtil does in its finally blocks.
            conn = queueConnFactory.createQueueConnection();
        } catch (JMSException je) {
            // Could not access
            LExceptionPitcher.throwDevonException("FRM_JMS_003", new String[]{queueFactorySpec}, LJMSConnectionManager.class,
                    "getConnection(String queueFactorySpec)", je);
        }
        return conn;
    }
    
    public static QueueConnectionFactory registerQueueConnectionFactory(String queueFactorySpec) throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();
        // For spec "A" the key is devon/framework/jms-queue/connection-factory/spec<A>/remote-ref;
        // when it is unset, remoteRef is null and the next two keys contain the text "null" inside
        // the angle brackets.
        String remoteRef = conf.getString("devon/framework/jms-queue/connection-factory/spec<" + queueFactorySpec
                + ">/remote-ref", null);
        String initialContextFactory = conf.getString("devon/framework/remote<" + remoteRef + ">/"
                + INITIAL_CONTEXT_FACTORY, null);
        String providerUrl = conf.getString("devon/framework/remote<" + remoteRef + ">/" + PROVIDER_URL, null);
        String connectionFactoryName = conf.getString("devon/framework/jms-queue/connection-factory/spec<" + queueFactorySpec
                + ">/" + CONNECTION_FACTORY_NAME, null);
        // Only the JNDI name is required; a missing context factory or provider URL makes
        // jndiLookup use the default InitialContext.
        if (connectionFactoryName == null) {
            LExceptionPitcher.throwDevonException("FRM_JMS_004", new String[]{queueFactorySpec},
                    LJMSConnectionManager.class, "registerQueueConnectionFactory(String queueFactorySpec)");
        }
        QueueConnectionFactory factory = (QueueConnectionFactory) jndiLookup(initialContextFactory, providerUrl,
                connectionFactoryName);
        // The factory is cached under the spec name, not under its JNDI name, so two specs naming
        // the same object hold separate entries.
        factoryMap.put(queueFactorySpec, factory);
        return factory;
    }
    
    public static Queue getQueue(String queueSpec) throws DevonException {
        Queue queue = (Queue) queueMap.get(queueSpec);
        if (queue == null) {
            queue = registerQueue(queueSpec);
        }
        return queue;
    }
    
    public static Queue registerQueue(String queueSpec) throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();
        // Queue settings follow the same scheme as factories, under jms-queue/queue/spec<name>
        // instead of connection-factory/spec<name>.
        String remoteRef = conf.getString("devon/framework/jms-queue/queue/spec<" + queueSpec + ">/remote-ref", null);
        String initialContextFactory = conf.getString("devon/framework/remote<" + remoteRef + ">/"
                + INITIAL_CONTEXT_FACTORY, null);
        String providerUrl = conf.getString("devon/framework/remote<" + remoteRef + ">/" + PROVIDER_URL, null);
        String queueName = conf.getString("devon/framework/jms-queue/queue/spec<" + queueSpec + ">/"
                + QUEUE_NAME, null);
        if (queueName == null) {
            LExceptionPitcher.throwDevonException("FRM_JMS_004", new String[]{queueSpec},
                    LJMSConnectionManager.class, "registerQueue(String queueSpec)");
        }
        Queue queue = (Queue) jndiLookup(initialContextFactory, providerUrl, queueName);
        queueMap.put(queueSpec, queue);
        return queue;
    }
    
    public static Object jndiLookup(String initialContextFactory, String providerUrl, String name)
            throws DevonException {
        // Using JNDI, lookup managed stuff
        InitialContext jndiContext = null;
        Object obj = null;
        try {
            // Both values are needed for an explicit environment; if either is null, the
            // no-argument InitialContext reads its environment from system properties or
            // jndi.properties.
            if (initialContextFactory != null && providerUrl != null) {
                Properties props = new Properties();
                props.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
                props.put(Context.PROVIDER_URL, providerUrl);
                jndiContext = new InitialContext(props);
            } else {
                jndiContext = new InitialContext();
            }
            obj = jndiContext.lookup(name);
        } catch (NamingException e) {
            LExceptionPitcher
                    .throwDevonException("FRM_JMS_005", new String[]{
                    initialContextFactory, providerUrl, name}, LJMSConnectionManager.class,
                    "jndiLookup(String initialContextFactory, String providerUrl, String name)", e);
        } finally {
            // The context is closed on success and on failure; an error while closing is ignored,
            // so it cannot hide the lookup result or the earlier exception.
            if (jndiContext != null) {
                try {
                    jndiContext.close();
                } catch (NamingException ne) {
                    // Nothing more to release
                }
            }
        }
        return obj;
    }
    
    public static Object jndiLookup(String name) throws DevonException {
        // Passes nulls so the lookup always uses the default InitialContext.
        return jndiLookup(null, null, name);
    }

	/**
	 * In case of configuration is changed, clean up factory and queue map to
	 * make new connection
	 * 
	 */
	@Override
	public void update(Observable obs, Object arg) {
		// Connections already handed out stay open; only lookups made after the clear see the new
		// settings.
		synchronized (this) {
			// Clean up factory and queue map
			factoryMap.clear();
			queueMap.clear();
		}
	}
}
