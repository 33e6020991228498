/*
 * Runs real SOAP calls between published JAX-WS endpoints and LAutoConsumer clients. It checks the
 * handler chains on both sides: logging, body encryption, file attachments and zip transfer, plus
 * how service exceptions become faults. publish binds the three SampleImpl services to a free
 * local port once per class. stop shuts them down and deletes the webservice directory under
 * DevOnHome that the file tests fill. Each test gets a fresh proxy through consume, which passes
 * LAutoConsumer the service name, an optional file to send and the WSDL address.
 */
package dorlano.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.DevOnHome;
import devon.core.exception.DevonException;
import devon.core.util.crypto.LAbstractAlgorithm;

import dorlano.autoconsumer.LAutoConsumer;
import dorlano.handler.LCryptoConsumerHandler;
import dorlano.handler.LLogHandler;
import dorlano.handler.attachment.LWebServiceFileInfo;
import dorlano.handler.crypto.LSoapCryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * D0-D6: the SOAP handlers on both sides of a real call (Endpoint.publish on 127.0.0.1, the
 * services and handler specs of /devon/webservice in devon.xml) and LAutoConsumer.
 */
class LWebServiceTest {

	/**
	 * The file handlers in these tests work under this directory (send, receive, zip/...), and
	 * stop removes all of it.
	 */
	private static final File HOME = new File(DevOnHome.getHome(), "webservice");

	private static String base;

	private static Endpoint[] endpoints;

	@BeforeAll
	static void publish() throws Exception {
		int port;
		// Port 0 asks the OS for a free port; the socket is closed so that the endpoints can bind
		// the same number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// base is shared by every test, so publish has to run before any consume.
		base = "http://127.0.0.1:" + port;
		endpoints = new Endpoint[] { Endpoint.publish(base + "/echo", new SampleImpl.Echo()),
				Endpoint.publish(base + "/files", new SampleImpl.Files()),
				Endpoint.publish(base + "/zip", new SampleImpl.Zip()) };
	}

	@AfterAll
	static void stop() throws Exception {
		for (Endpoint endpoint : endpoints) {
			endpoint.stop();
		}
		if (HOME.exists()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(HOME.toPath())) {
				// Reverse order visits children before their parents, so each directory is already
				// empty when it is deleted.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	private static Sample consume(String service, LWebServiceFileInfo file, String path) {
		// The ?wsdl suffix points LAutoConsumer at the WSDL the endpoint serves; the returned
		// proxy is cast to the port type.
		return (Sample) new LAutoConsumer().execute(service, file, base + path + "?wsdl");
	}

	@Test
	void autoConsumerCallsTheServiceThroughTheConfiguredChain() {
		Sample port = consume("EchoService", null, "/echo");

		assertEquals("echo:hello", port.echo("hello"));
		SOAPBinding binding = (SOAPBinding) ((BindingProvider) port).getBinding();
		List<Handler> chain = binding.getHandlerChain();
		// The consumer chain is logging first, then crypto. JAX-WS runs outbound handlers in this
		// order and inbound ones in reverse, so the log always sees plain text.
		assertEquals(2, chain.size());
		assertTrue(chain.get(0) instanceof LLogHandler);
		assertTrue(chain.get(1) instanceof LCryptoConsumerHandler);
		// The consumer setup also switches MTOM on for the binding.
		assertTrue(binding.isMTOMEnabled());
	}

	@Test
	void autoConsumerRejectsABadWsdlLocation() {
		DevonException e = assertThrows(DevonException.class,
				() -> new LAutoConsumer().execute("EchoService", (LWebServiceFileInfo) null, "no url"));
		// A text that is not a URL fails with FRM_WSV_051.
		assertEquals("FRM_WSV_051", e.getCode());
	}

	@Test
	void logHandlerWritesTheBodyXmlOnBothSides() throws Exception {
		Sample port = consume("EchoService", null, "/echo");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both endpoints run in this JVM, so capturing System.out catches provider and consumer
		// logging alike; the finally restores the stream even if the call fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			port.echo("logged text");
		} finally {
			System.setOut(out);
		}
		String log = printed.toString("UTF-8");
		// consumer out + provider in see the request, provider out + consumer in the answer,
		// all in plain text (crypto sits next to the wire)
		assertEquals(2, count(log, "IN_SOAP_MESSAGE"), log);
		assertEquals(2, count(log, "OUT_SOAP_MESSAGE"), log);
		assertEquals(2, count(log, "<text>logged text"), log);
		assertEquals(2, count(log, "<return>echo:logged text"), log);
		// No default Object toString (class name, @ and hash) may appear, so the handler prints
		// message content, not objects.
		assertFalse(log.contains("Impl@"), log);
	}

	private static int count(String text, String part) {
		// Splitting with limit -1 keeps trailing empty strings, so the number of parts minus one
		// is the number of occurrences, even at the very end. For example, "xAyA" split on A gives
		// x, y and "", which counts 2. Pattern.quote keeps regex characters in part literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void providerDecryptsTheRequestAndEncryptsTheAnswerOnTheWire() throws Exception {
		// The request is built by hand with the same algorithm and key that the EchoService
		// configuration uses, so the provider can decrypt it.
		LAbstractAlgorithm algorithm = LSoapCryptoUtil.getCipherAlgorithm("EchoService");
		byte[] key = LSoapCryptoUtil.getKey("EchoService");
		SOAPMessage request = MessageFactory.newInstance().createMessage();
		SOAPElement echo = request.getSOAPBody().addChildElement("echo", "s", SampleImpl.NS);
		echo.addChildElement("text").addTextNode("secret");
		// The body is encrypted in place before sending, because this raw connection runs no
		// handlers.
		LSoapCryptoUtil.encryptRequest(request.getSOAPPart().getEnvelope(), algorithm, key);
		assertFalse(toString(request).contains("secret"));

		SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		// SOAPConnection skips the consumer chain, so the answer arrives exactly as the provider's
		// handlers put it on the wire.
		SOAPMessage answer = connection.call(request, new URL(base + "/echo"));
		connection.close();

		String wire = toString(answer);
		assertTrue(wire.contains("EncryptedData"), wire);
		assertFalse(wire.contains("echo:secret"), wire);
		// The same decryptRequest call opens the answer's body as well.
		LSoapCryptoUtil.decryptRequest(answer.getSOAPPart().getEnvelope(), algorithm, key);
		assertEquals("echo:secret", answer.getSOAPBody().getTextContent());
	}

	@Test
	void aPlainRequestToAnEncryptingServiceFails() throws Exception {
		// SampleClient used directly has no consumer handlers, so the request goes out
		// unencrypted.
		Sample plain = new SampleClient(new URL(base + "/echo?wsdl"), new QName(SampleImpl.NS, "EchoService"))
				.getSamplePort();

		// the crypto handler is the first inbound handler, so no handleFault shapes this fault
		SOAPFaultException e = assertThrows(SOAPFaultException.class, () -> plain.echo("hello"));
		assertTrue(e.getFault().getFaultString().contains("Cannot decrypt the SOAP body"));
	}

	private static String toString(SOAPMessage message) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.writeTo(bytes);
		return bytes.toString("UTF-8");
	}

	@Test
	void filesAreAttachedAndSavedOnBothSides() throws Exception {
		File send = new File(HOME, "send");
		send.mkdirs();
		Files.write(new File(send, "up.txt").toPath(), "up".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(send, "down.txt").toPath(), "down".getBytes(StandardCharsets.UTF_8));

		// the provider saves the request's file and tells the service its name
		Sample upload = consume("FileService", new LWebServiceFileInfo("up.txt"), "/files");
		// The service returns the saved name that the provider's attachment handler put into the
		// message context.
		assertEquals("up.txt", upload.upload("note"));
		assertEquals("up", read(new File(HOME, "receive/up.txt")));

		// the provider attaches the file named in the answer, the consumer saves it
		Sample download = consume("FileService", null, "/files");
		// The provider attaches the named file from HOME/send, and the consumer's handler saves it
		// under HOME/receive.
		assertEquals("down.txt", download.download("down.txt").getFileName());
		assertEquals("down", read(new File(HOME, "receive/down.txt")));
	}

	@Test
	void missingOrOutsideFilesAreNotSent() throws Exception {
		Sample missing = consume("FileService", new LWebServiceFileInfo("missing.txt"), "/files");
		WebServiceException e = assertThrows(WebServiceException.class, () -> missing.upload("note"));
		// The consumer handler fails before anything is sent; the DevonException carrying
		// WSV_HDL_010 sits two causes deep in the WebServiceException.
		assertEquals("WSV_HDL_010", ((DevonException) e.getCause().getCause()).getCode());

		Sample port = consume("FileService", null, "/files");
		// thrown by an outbound handler: the RI calls no handleFault, so the text is not shaped
		SOAPFaultException fault = assertThrows(SOAPFaultException.class,
				() -> port.download("../../config/devon.xml"));
		// The relative path leaves the send directory, and the call is refused with a fault
		// instead of sending that file.
		assertTrue(fault.getFault().getFaultString().contains("Couldn't find following file"));
	}

	@Test
	void aDirectoryTravelsAsOneZipAndIsUnpackedOnBothSides() throws Exception {
		File send = new File(HOME, "zip/send");
		new File(send, "sub").mkdirs();
		Files.write(new File(send, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(send, "sub/b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));

		// The consumer zips the send directory into one attachment; the second argument of
		// unpacked names the subdirectory it lists, and unpacked deletes what it lists.
		Sample port = consume("ZipService", null, "/zip");
		// the provider unpacked the request's zip under the domain directory of customer A
		assertEquals("a.txt,sub/b.txt", port.unpacked("A", "SITE-A"));

		// the consumer unpacked the answer's zip; both received zips were moved to the archive
		File receive = new File(HOME, "zip/receive");
		assertEquals("a", read(new File(receive, "a.txt")));
		assertEquals("b", read(new File(receive, "sub/b.txt")));
		// After unpacking, the received zip is gone from receive, a copy sits in archive, and the
		// zip built for sending has been removed from send.
		assertFalse(new File(receive, "devon_compression.zip").exists());
		assertTrue(new File(HOME, "zip/archive/devon_compression.zip").isFile());
		assertFalse(new File(send, "devon_compression.zip").exists());
	}

	@Test
	void serviceExceptionsBecomeTheFaultString() {
		Sample port = consume("EchoService", null, "/echo");

		SOAPFaultException e = assertThrows(SOAPFaultException.class, () -> port.fail("WSV_HDL_010"));
		// An LSvcException yields a fault string made of the bracketed code and its message, with
		// no detail element.
		assertEquals("[WSV_HDL_010]Cannot find the file", e.getFault().getFaultString());
		assertNull(e.getFault().getDetail());

		e = assertThrows(SOAPFaultException.class, () -> port.fail(null));
		// Any other exception is replaced by a fixed text, so its own message does not reach the
		// client.
		assertEquals("The service failed", e.getFault().getFaultString());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
