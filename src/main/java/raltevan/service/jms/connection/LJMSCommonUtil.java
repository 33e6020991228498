package raltevan.service.jms.connection;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.jms.listener.LBaseMapListener;

import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * Static helpers that each open their own queue connection, use one non-transacted
 * AUTO_ACKNOWLEDGE session, and close that connection before returning. Callers never receive a
 * connection to manage.
 */
public class LJMSCommonUtil {
	/**
	 * Milliseconds receiveMessagesFromQueueInstantly waits for a further message before it stops.
	 */
	private static final long RECEIVE_TIMEOUT = 1000L;

	/**
	 * This method receive message from queue.
	 * 
	 * @param factorySpec
	 * @param queueSpec
	 * @throws DevonException
	 */
	public static void receiveMessagesFromQueue(String factorySpec, String queueSpec) throws DevonException {
        QueueConnection queueConnection = null;
        QueueSession queueSession = null;
        Queue controlQueue = null;
        QueueReceiver queueReceiver = null;
        LBaseMapListener listener = null;
        try {
            // Grap a connection
            queueConnection = LJMSConnectionManager.getConnection(factorySpec);
            
            // Grap a session
			// 1st argument is using transacted function. (if true, then transacted)
			// 2nd argument is acknowledge mode. 
			// - CLIENT_ACKNOWLEDGE javax.jms.Session.CLIENT_ACKNOWLEDGE
			// - AUTO_ACKNOWLEDGE javax.jms.Session.AUTO_ACKNOWLEDGE (JMS Constant)
			// - DUPS_OK_ACKNOWLEDGE javax.jms.Session.DUPS_OK_ACKNOWLEDGE
			// - SESSION_TRANSACTED javax.jms.Session.SESSION_TRANSACTED
            queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            
            // Look queue
            controlQueue = LJMSConnectionManager.getQueue(queueSpec);
        } catch (Exception e) {
            // Only the connection needs closing here, since any session created belongs to it.
            if (queueConnection != null) {
                try {
                    queueConnection.close();
                } catch (JMSException ee) {
                    ee.printStackTrace();
                }
            }
            // Could not access
            LExceptionPitcher.throwDevonException("FRM_JMS_001", LJMSCommonUtil.class,
                    "receiveMessagesFromQueue(String factorySpec, String queueSpec)", e);
        }
        try {
            queueReceiver = queueSession.createReceiver(controlQueue);
            listener = new LBaseMapListener(queueSpec);
            queueReceiver.setMessageListener(listener);
            // The listener is attached before start(), because delivery begins at start().
            // Starting first could hand messages to a receiver that has no listener yet.
            queueConnection.start();
            // Blocks the calling thread until the listener's monitor reports done (a message that
            // is not an ObjectMessage) or the thread is interrupted. The connection stays open,
            // and messages keep arriving, for that whole time.
            listener.monitor.waitTillDone();
        } catch (JMSException e) {
            LExceptionPitcher.throwDevonException("FRM_JMS_001", LJMSCommonUtil.class,
                    "receiveMessagesFromQueue(String factorySpec, String queueSpec)", e);
        } finally {
            // Closing the connection also closes its session and receiver, per JMS, so those are
            // not closed one by one.
            if (queueConnection != null) {
                try {
                    queueConnection.close();
                } catch (JMSException e) {
                    e.printStackTrace();
                }
			}
		}
    }
    
    /**
	 * This method receive message from queue instantly.
	 * 
	 * @param factorySpec
	 * @param queueSpec
	 * @throws DevonException
	 */
    public static void receiveMessagesFromQueueInstantly(String factorySpec, String queueSpec) throws DevonException {
        QueueConnection queueConnection = null;
        QueueSession queueSession = null;
        Queue controlQueue = null;
        QueueReceiver queueReceiver = null;
        LBaseMapListener listener = null;
        try {
            // Grap a connection
            queueConnection = LJMSConnectionManager.getConnection(factorySpec);
            
            // Grap a session
			// 1st argument is using transacted function. (if true, then transacted)
			// 2nd argument is acknowledge mode.
			// - CLIENT_ACKNOWLEDGE javax.jms.Session.CLIENT_ACKNOWLEDGE
			// - AUTO_ACKNOWLEDGE javax.jms.Session.AUTO_ACKNOWLEDGE (JMS Constant)
			// - DUPS_OK_ACKNOWLEDGE javax.jms.Session.DUPS_OK_ACKNOWLEDGE
			// - SESSION_TRANSACTED javax.jms.Session.SESSION_TRANSACTED
            queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            
            // Look up queue
            controlQueue = LJMSConnectionManager.getQueue(queueSpec);
        } catch (Exception e) {
            if (queueConnection != null) {
                try {
                    queueConnection.close();
                } catch (JMSException ee) {
                    ee.printStackTrace();
                }
            }
            // Could not access
            LExceptionPitcher.throwDevonException("FRM_JMS_001", LJMSCommonUtil.class,
                    "receiveMessagesFromQueue(String factorySpec, String queueSpec)", e);
        }
        try {
            queueReceiver = queueSession.createReceiver(controlQueue);
            listener = new LBaseMapListener(queueSpec);
            queueConnection.start();
            // Hands the messages already waiting to the listener one by one, and stops once none
            // arrives within RECEIVE_TIMEOUT.
            Message message;
            while ((message = queueReceiver.receive(RECEIVE_TIMEOUT)) != null) {
                listener.onMessage(message);
            }
            queueConnection.close();
            // Cleared so the finally block does not close the connection a second time.
            queueConnection = null;
        } catch (JMSException e) {
            LExceptionPitcher.throwDevonException("FRM_JMS_001", LJMSCommonUtil.class,
                    "receiveMessagesFromQueue(String factorySpec, String queueSpec)", e);
        } finally {
            try {
                if (queueConnection != null) {
                    queueConnection.close();
                    queueConnection = null;
                }
            } catch (JMSException e) {
                e.printStackTrace();
            }
		}
    }
    
    /**
	 * This method send a message to queue with body
	 * 
	 * @param factorySpec
	 *            JMS connection factory name
	 * @param queueSpec
	 *            JMS queue name
	 * @param data
	 *            message content
	 * 
	 * @return message JMS message ID
	 * @throws DevonException
	 */
	public static String sendToQueueMessage(String factorySpec, String queueSpec, LDataProtocol data) throws DevonException{
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		Queue controlQueue = null;
		QueueSender queueSender = null;
		ObjectMessage message = null;
		String ret = "";
		try {
			// Grab a connection
			queueConnection = LJMSConnectionManager.getConnection(factorySpec);
			
			// Grab a session
			// 1st argument is using transacted function. (if true, then transacted)
			// 2nd argument is acknowledge mode.
			// CLIENT_ACKNOWLEDGE javax.jms.Session.CLIENT_ACKNOWLEDGE
			// AUTO_ACKNOWLEDGE javax.jms.Session.AUTO_ACKNOWLEDGE (JMS Constant)
			// DUPS_OK_ACKNOWLEDGE javax.jms.Session.DUPS_OK_ACKNOWLEDGE
			// SESSION_TRANSACTED javax.jms.Session.SESSION_TRANSACTED
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			
			// Look up queue
			controlQueue = LJMSConnectionManager.getQueue(queueSpec);
			
		} catch (Exception e) {
			if (queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException ee) {
					ee.printStackTrace();
				}
			}
			// Could not access
			LExceptionPitcher.throwDevonException("FRM_JMS_002", LJMSCommonUtil.class,
					"sendToQueueMessage(String factorySpec, String queueSpec, LDataProtocol data)", e);
		}
		try {
			// Create a sender
			queueSender = queueSession.createSender(controlQueue);
			// Create message
			message = queueSession.createObjectMessage();
			message.setObject(data);
			// Send a message
			queueSender.send(message);
			// The provider assigns the message ID during send(), so it can only be read
			// afterwards.
			ret = message.getJMSMessageID();
		} catch (JMSException e) {
			LExceptionPitcher.throwDevonException("FRM_JMS_002", LJMSCommonUtil.class,
					"sendToQueueMessage(String factorySpec, String queueSpec, LDataProtocol data)", e);
		} finally {
			// Runs on success and on failure alike. The sender and session are closed along with
			// the connection.
			if (queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	/**
	 * This method send a message to queue with body and header
	 * @param factorySpec
	 *            JMS connection factory name
	 * @param queueSpec
	 *            JMS queue name
	 * @param data
	 *            message content
	 * @param header
	 * 				message header
	 * @return message JMS message ID
	 * @throws DevonException
	 */
	public static String sendToQueueMessage(String factorySpec, String queueSpec, LDataProtocol data, LData header) throws DevonException{
		QueueConnection queueConnection = null;
		QueueSession queueSession = null;
		Queue controlQueue = null;
		QueueSender queueSender = null;
		ObjectMessage message = null;
		String ret = "";
		try {
			// Grab a connection
			queueConnection = LJMSConnectionManager.getConnection(factorySpec);
			
			// Grab a session
			// 1st argument is using transacted function. (if true, then transacted)
			// 2nd argument is acknowledge mode.
			// CLIENT_ACKNOWLEDGE javax.jms.Session.CLIENT_ACKNOWLEDGE
			// AUTO_ACKNOWLEDGE javax.jms.Session.AUTO_ACKNOWLEDGE (JMS Constant)
			// DUPS_OK_ACKNOWLEDGE javax.jms.Session.DUPS_OK_ACKNOWLEDGE
			// SESSION_TRANSACTED javax.jms.Session.SESSION_TRANSACTED
			queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			
			// Look up queue
			controlQueue = LJMSConnectionManager.getQueue(queueSpec);
			
		} catch (Exception e) {
			if (queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException ee) {
					ee.printStackTrace();
				}
			}
			// Could not access
			LExceptionPitcher.throwDevonException("FRM_JMS_002", LJMSCommonUtil.class,
					"sendToQueueMessage(String factorySpec, String queueSpec, LDataProtocol data)", e);
		}
		try {
			// Create a sender
			queueSender = queueSession.createSender(controlQueue);
			// Create message
			message = queueSession.createObjectMessage();
			// Each header entry becomes a string property on the message. The header must not be
			// null, and every key is cast to String, so a non-string key fails with
			// ClassCastException.
			Iterator ir = header.keySet().iterator();
			while (ir.hasNext()) {
				String key = (String) ir.next();
				message.setStringProperty(key, header.getString(key));
			}
			message.setObject(data);
			// Send a message
			queueSender.send(message);
			ret = message.getJMSMessageID();
		} catch (JMSException e) {
			LExceptionPitcher.throwDevonException("FRM_JMS_002", LJMSCommonUtil.class,
					"sendToQueueMessage(String factorySpec, String queueSpec, LDataProtocol data)", e);
		} finally {
			if (queueConnection != null) {
				try {
					queueConnection.close();
				} catch (JMSException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
    /**
	 * Latch that blocks waiting threads until allDone() is called.
	 */
	public static class DoneLatch {
		/**
		 * One-shot latch. done is never reset, so once allDone() has run, every later
		 * waitTillDone() returns at once.
		 */
		boolean done = false;

		public void waitTillDone() {
			synchronized (this) {
				// The loop rechecks done after each wake-up, so a spurious wake-up does not end
				// the wait.
				while (!done) {
					// An interrupt also ends the wait. The interrupt status stays cleared, so that
					// the caller can still close its connection.
					try {
						wait();
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
		}

		public void allDone() {
			synchronized (this) {
				done = true;
				notify();
			}
		}
	}
}
