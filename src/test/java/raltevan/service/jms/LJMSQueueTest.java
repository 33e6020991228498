/*
 * Drives LJMSCommonUtil and LJMSConnectionManager against an ActiveMQ broker embedded in this VM.
 * The config is the shipped one, except that its listener-class placeholder comment is replaced by
 * Recorder. Messages go out through the util and are read back either with a plain JMS receiver or
 * through the instant and blocking receive methods. Those methods pass each LData to Recorder's
 * static queue. All tests share one broker and one queue, so each test reads back the messages it
 * sends. The two tests that check Recorder clear it before sending.
 */
package raltevan.service.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.service.jms.connection.LJMSCommonUtil;
import raltevan.service.jms.connection.LJMSConnectionManager;
import raltevan.service.jms.listener.LCallbackIF;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J15/J16 against an embedded ActiveMQ broker named localhost (in this VM, no port), reached
 * through the shipped configuration: remote "jms", factory and queue spec "default".
 */
class LJMSQueueTest {

	/**
	 * The same name serves both as the connection-factory spec and as the queue spec.
	 */
	private static final String SPEC = "default";

	private static BrokerService broker;

	static {
		// As devon.xml asks of the JVM; read once, when ActiveMQ's classes load.
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES",
				"java.lang,java.util,java.math,javax.security,org.apache.activemq,org.fusesource.hawtbuf,devon.core.collection");
	}

	/** the callback named by the queue spec's listener-class */
	public static class Recorder implements LCallbackIF {
		/**
		 * The queue is static, so the tests see what arrives whichever Recorder instance receives
		 * it. Being a blocking queue, it lets the blocking test wait with a timeout.
		 */
		static final BlockingQueue<LData> received = new LinkedBlockingQueue<>();

		@Override
		public void handler(LData data) {
			// Runs on whichever thread is receiving, which in the blocking test is the receiver
			// thread.
			received.add(data);
		}
	}

	@BeforeAll
	static void startBroker(@TempDir Path home) throws Exception {
		// the shipped configuration, with the Recorder as the queue spec's listener-class
		Path config = LConfigTestHome.SHIPPED.resolve("config");
		// The lazy (?s) pattern spans lines from the placeholder comment's start to its first
		// "-->". quoteReplacement is needed because Recorder's nested-class name contains '$',
		// which replaceFirst would otherwise read as a group reference.
		LConfigTestHome.use(home, Files.readString(config.resolve("devon-default.xml")),
				Files.readString(config.resolve("devon.xml")).replaceFirst(
						"<!-- receiving hands(?s:.*?)-->",
						Matcher.quoteReplacement("<listener-class>" + Recorder.class.getName() + "</listener-class>")));
		broker = new BrokerService();
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		// Blocks until the broker is up, so the first test's connection does not race the start.
		broker.waitUntilStarted();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		broker.stop();
		broker.waitUntilStopped();
		// The shipped home is restored only after the broker has stopped.
		LConfigTestHome.useShipped();
	}

	private static LData data(String key, String value) {
		LData data = new LData();
		data.setString(key, value);
		return data;
	}

	@Test
	void sendPutsTheLDataAndHeaderOnTheQueue() throws Exception {
		// The second LData becomes string properties on the message. The returned value is the JMS
		// message ID, which ActiveMQ prefixes with "ID:".
		String id = LJMSCommonUtil.sendToQueueMessage(SPEC, SPEC, data("name", "kim"), data("origin", "J15"));
		assertTrue(id.startsWith("ID:"), id);

		QueueConnection connection = LJMSConnectionManager.getConnection(SPEC);
		try {
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			// Messages are delivered only after start. receive returns null after 5 seconds, which
			// would fail the next line with an exception.
			connection.start();
			Message message = session.createReceiver(LJMSConnectionManager.getQueue(SPEC)).receive(5000);
			assertEquals(id, message.getJMSMessageID());
			assertEquals("J15", message.getStringProperty("origin"));
			// getObject passes only because devon.core.collection is a trusted package.
			assertEquals(data("name", "kim"), ((ObjectMessage) message).getObject());
		} finally {
			// Closing the connection in finally also closes the session it created.
			connection.close();
		}
	}

	@Test
	void instantReceiveHandsTheWaitingMessagesToTheCallback() throws Exception {
		Recorder.received.clear();
		LJMSCommonUtil.sendToQueueMessage(SPEC, SPEC, data("n", "1"));
		LJMSCommonUtil.sendToQueueMessage(SPEC, SPEC, data("n", "2"));

		// Takes the messages already waiting, hands them to the callback in send order, then
		// returns. The third poll being null shows nothing else came through.
		LJMSCommonUtil.receiveMessagesFromQueueInstantly(SPEC, SPEC);

		assertEquals(data("n", "1"), Recorder.received.poll());
		assertEquals(data("n", "2"), Recorder.received.poll());
		assertNull(Recorder.received.poll());
	}

	@Test
	void blockingReceiveRunsUntilAStopMessageOrAnInterrupt() throws Exception {
		Recorder.received.clear();
		// The receiver is started before the send, so it is already blocked waiting when the
		// message arrives.
		Thread receiver = startReceiver();
		LJMSCommonUtil.sendToQueueMessage(SPEC, SPEC, data("n", "blocking"));
		// Waits up to 5 seconds for the callback to run on the receiver thread, which must still
		// be alive afterward.
		assertEquals(data("n", "blocking"), Recorder.received.poll(5, TimeUnit.SECONDS));
		assertTrue(receiver.isAlive());

		// A message that is not an ObjectMessage ends the receiving.
		QueueConnection connection = LJMSConnectionManager.getConnection(SPEC);
		try {
			QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createSender(LJMSConnectionManager.getQueue(SPEC)).send(session.createTextMessage("stop"));
		} finally {
			connection.close();
		}
		// join is bounded, so a receiver that never stops fails the test instead of hanging it.
		receiver.join(5000);
		assertFalse(receiver.isAlive());

		receiver = startReceiver();
		// The pause gives the new receiver time to block in its receive before the interrupt ends
		// it.
		Thread.sleep(300);
		receiver.interrupt();
		receiver.join(5000);
		assertFalse(receiver.isAlive());
	}

	private static Thread startReceiver() {
		Thread receiver = new Thread(() -> LJMSCommonUtil.receiveMessagesFromQueue(SPEC, SPEC));
		receiver.start();
		return receiver;
	}

	@Test
	void unknownSpecOrJndiNameFails() {
		DevonException e = assertThrows(DevonException.class,
				() -> LJMSCommonUtil.sendToQueueMessage("nosuch", SPEC, new LData()));
		assertEquals("FRM_JMS_002", e.getCode());
		assertEquals("FRM_JMS_004", ((DevonException) e.getCause()).getCode());

		// A failed JNDI lookup is reported as FRM_JMS_005, with the NamingException kept as its
		// cause.
		e = assertThrows(DevonException.class, () -> LJMSConnectionManager.jndiLookup(
				"org.apache.activemq.jndi.ActiveMQInitialContextFactory", "vm://localhost", "nosuch"));
		assertEquals("FRM_JMS_005", e.getCode());
		assertInstanceOf(javax.naming.NamingException.class, e.getCause());
	}
}
