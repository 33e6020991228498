/*
 * Runs the handler configured for a queue on each JMS object message that carries an LData
 * payload. The queue spec passed to the constructor selects the configuration key that names the
 * handler class. For every such message, the class is loaded through the thread's context class
 * loader, a new instance is made, and the payload is passed to it. Any other kind of message calls
 * allDone on the public monitor. Exceptions are logged to LLog.devon and rethrown unchecked.
 */
package raltevan.service.jms.listener;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;

import raltevan.service.jms.connection.LJMSCommonUtil;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

public class LBaseMapListener implements MessageListener {
	private static final String CONFIGURATION_PREFIX = "devon/framework/jms-queue";
	private static final String LISTENER_CLASS = "listener-class";
	private String jmsQueueSpec;
	public final LJMSCommonUtil.DoneLatch monitor = new LJMSCommonUtil.DoneLatch();

	public LBaseMapListener(String jmsQueueSpec) {
		this.jmsQueueSpec = jmsQueueSpec;
	}

	@Override
	public void onMessage(Message message) {

		if (message instanceof ObjectMessage) {

			ObjectMessage msg = (ObjectMessage) message;
			try {
				Object obj = msg.getObject();
				LData data = null;
				if (obj instanceof LData) {
					data = (LData) obj;
				} else {
					// A payload that is not LData is reported through LExceptionPitcher with the
					// code FRM_JMS_006.
					LExceptionPitcher.throwDevonException("FRM_JMS_006", getClass(), "onMessage(Message message)");
				}
				LConfiguration conf = LConfiguration.getInstance();
				// For spec "orders" the key is
				// "devon/framework/jms-queue/queue/spec<orders>/listener-class", and the default
				// is null.
				String className = conf.getString(CONFIGURATION_PREFIX + "/" + "queue/" + "spec<" + jmsQueueSpec
						+ ">" + "/" + LISTENER_CLASS, null);
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				Class<?> serviceClass = classLoader.loadClass(className);
				// Each message gets a new instance, so the class needs a public no-argument
				// constructor and must implement LCallbackIF.
				LCallbackIF listener = (LCallbackIF) serviceClass.newInstance();
				listener.handler(data);
			} catch (Exception e) {
				e.printStackTrace(LLog.devon);
				// onMessage cannot declare checked exceptions, so every failure is wrapped in an
				// unchecked one.
				throw new RuntimeException(e);
			}
		} else {
			// Any other message is the signal to stop receiving.
			monitor.allDone();
		}
	}
}
