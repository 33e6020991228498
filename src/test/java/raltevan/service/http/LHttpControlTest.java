/*
 * Tests LHttpControl, an HTTP/1.0 client on raw sockets, against HttpTestServer. start makes a
 * self-signed key with the JDK's keytool and serves HTTPS with it. It then replaces the JVM-wide
 * default SSLContext with one that trusts that key, and stop puts the old one back. Tests compare
 * the echoed request in the reply body with what the client was asked to send. goesThroughAProxy
 * adds a small proxy built from runProxy, readLine and copy that records each request line it
 * sees.
 */
package raltevan.service.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The raw-socket HTTP client against a Jetty on loopback, over HTTP and HTTPS (HTTP/1.0).
 */
class LHttpControlTest {

	@TempDir
	static Path dir;

	static HttpTestServer server;

	static SSLContext defaultContext;

	/** a self-signed key for 127.0.0.1 made by keytool; the JSSE default context is set to trust it */
	@BeforeAll
	static void start() throws Exception {
		Path keyStore = dir.resolve("jetty.p12");
		// keytool from the running JDK; the SAN ip entry makes the certificate valid for the
		// loopback address in httpsUrl, which the CN alone would not cover.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "jetty", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "secret").inheritIO().start();
		// Exit code 0 confirms that the keystore exists before Jetty reads it.
		assertEquals(0, keytool.waitFor());
		server = new HttpTestServer(keyStore, "secret");

		// The same PKCS12 file serves as the trust store, so the self-signed certificate is its
		// own trust anchor.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
			trusted.load(in, "secret".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		// The old default is kept so stop can restore it, because setDefault changes the context
		// for everything later in the JVM, other test classes included.
		defaultContext = SSLContext.getDefault();
		SSLContext.setDefault(context);
	}

	@AfterAll
	static void stop() throws Exception {
		SSLContext.setDefault(defaultContext);
		server.stop();
	}

	static Hashtable<String, String> params(String... pairs) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < pairs.length; i += 2) table.put(pairs[i], pairs[i + 1]);
		return table;
	}

	/** J11: GET keeps the URL's query, POST sends the form, HTTPS goes through the SSL socket */
	@Test
	void getsAndPostsOverHttpAndHttps() throws Exception {
		LHttpControl control = new LHttpControl();
		control.setHttpCharset("UTF-8");

		// The extra parameter is appended to the URL's own query with &, so the echo shows
		// /a?x=1&b=2.
		LHttpMessage get = control.get(server.url() + "/a?x=1", params("b", "2"), new LHttpHeader(), 5);
		assertTrue(get.getStartLine().endsWith(" 200 OK"));
		assertTrue(get.getMessageBody().startsWith("GET /a?x=1&b=2\n"));
		// a URL without a path asks for "/"
		assertTrue(control.get(server.url(), params(), new LHttpHeader(), 5).getStartLine().endsWith(" 200 OK"));

		// The & inside the value is percent-encoded as %26, so the server sees one field, not two.
		LHttpMessage post = control.post(server.url() + "/form", params("b", "a&b"), new LHttpHeader(), 5);
		assertEquals("POST /form\napplication/x-www-form-urlencoded\nb=a%26b", post.getMessageBody());

		// The echo matches the plain case, which shows that the request passed intact through TLS.
		LHttpMessage secure = control.post(server.httpsUrl() + "/s", params("b", "2"), new LHttpHeader(), 5);
		assertEquals("POST /s\napplication/x-www-form-urlencoded\nb=2", secure.getMessageBody());
	}

	/** the Content-Length covers every part, also a file part without an extension after one with */
	@Test
	void postsMultipartWithFilesOfDifferentTypes() throws Exception {
		Path xml = Files.write(dir.resolve("a.xml"), "<a/>".getBytes("UTF-8"));
		Path plain = Files.write(dir.resolve("plain"), "no extension".getBytes("UTF-8"));
		Hashtable<String, String> parts = new Hashtable<String, String>();
		// Keys that start with FILE. are sent as file parts whose value is a local path; the
		// others go as plain fields.
		parts.put("FILE.first", xml.toString());
		parts.put("FILE.second", plain.toString());
		parts.put("field", "value");

		LHttpControl control = new LHttpControl();
		control.setHttpCharset("UTF-8");
		LHttpMessage reply = control.postMultiPart(server.url() + "/up", parts, new LHttpHeader(), new LHttpContentType(), 5);
		assertTrue(reply.getStartLine().endsWith(" 200 OK"));
		String body = reply.getMessageBody();
		// The server echoes the raw multipart body, so the part headers and CRLF separators can be
		// checked directly; each file part's Content-Type follows its extension, and a name
		// without one gets text/plain.
		assertTrue(body.contains("Content-Type: text/xml\r\n\r\n<a/>\r\n"));
		assertTrue(body.contains("Content-Type: text/plain\r\n\r\nno extension\r\n"));
		assertTrue(body.contains("name=\"field\"\r\n\r\nvalue\r\n"));
		// A Content-Length that is too short would cut off the end of the body, which this check
		// on the closing -- catches.
		assertTrue(body.endsWith("--"));
	}

	/** through a proxy: plain HTTP names the whole URL, HTTPS asks for a CONNECT tunnel */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void goesThroughAProxy() throws Exception {
		// A CopyOnWriteArrayList, because the proxy thread adds to it while the test thread reads
		// it afterwards.
		List<String> seen = new CopyOnWriteArrayList<String>();
		// Bound to loopback only; closing it at the end of the try makes accept throw, which ends
		// the proxy loop.
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> runProxy(proxy, seen)).start();
			LHttpControl control = new LHttpControl();
			control.setHttpProxyHost("127.0.0.1");
			control.setHttpProxyPort(proxy.getLocalPort());
			assertTrue(control.get(server.url() + "/p", params(), new LHttpHeader(), 5).getMessageBody().startsWith("GET /p"));
			assertTrue(control.get(server.httpsUrl() + "/t", params(), new LHttpHeader(), 5).getMessageBody().startsWith("GET /t"));
		}
		// Through a proxy, plain HTTP puts the absolute URL in the request line, here with a ? and
		// an empty query after the path.
		assertEquals("GET " + server.url() + "/p? HTTP/1.0", seen.get(0));
		assertEquals("CONNECT " + server.httpsUrl().substring(8) + " HTTP/1.0", seen.get(1));
	}

	/**
	 * A bare proxy: it records each request line, then connects to the host the line names (a
	 * CONNECT target or an absolute URL) and copies both ways.
	 */
	static void runProxy(ServerSocket proxy, List<String> seen) {
		try {
			while (true) {
				// The loop accepts one connection at a time, and the copying runs on two new
				// threads per connection so that the loop can take the next one.
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				String line = readLine(in);
				seen.add(line);
				String[] words = line.split(" ");
				boolean connect = words[0].equals("CONNECT");
				URI target = new URI(connect ? "tcp://" + words[1] : words[1]);
				Socket origin = new Socket(target.getHost(), target.getPort());
				if (connect) {
					// The CONNECT headers end at the empty line; they are consumed, not forwarded,
					// so the tunnel carries only TLS bytes.
					while (!readLine(in).isEmpty()) {
						// the headers of the CONNECT request
					}
					client.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				} else {
					// The request line has already been read off the stream, so it is written to
					// the origin first, and copy passes on the rest of the request.
					origin.getOutputStream().write((line + "\r\n").getBytes("ISO-8859-1"));
				}
				new Thread(() -> copy(client, origin)).start();
				new Thread(() -> copy(origin, client)).start();
			}
		} catch (Exception e) {
			// the proxy socket was closed
		}
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Reads one byte at a time so that nothing past the line is taken from the stream, which
		// copy must still forward; CR is dropped and end of stream also ends the line.
		for (int ch = in.read(); ch != '\n' && ch != -1; ch = in.read()) if (ch != '\r') line.append((char) ch);
		return line.toString();
	}

	static void copy(Socket from, Socket to) {
		try {
			// shutdownOutput passes the end of stream on as a half-close, so the peer sees EOF
			// while the other direction can still finish.
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed
		}
	}

	@Test
	void errorStatusAndClosedPort() throws Exception {
		LHttpControl control = new LHttpControl();
		// sendError produces a 404 status line, which the client returns as a message rather than
		// throwing.
		LHttpMessage missing = control.get(server.url() + "/status/404", params(), new LHttpHeader(), 5);
		assertTrue(missing.getStartLine().contains(" 404 "));

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Nothing listens on the closed port, so the failed connect comes out as an IOException.
		assertThrows(IOException.class, () -> control.get("http://127.0.0.1:" + closedPort + "/", params(), new LHttpHeader(), 5));
	}
}
