/*
 * Tests LSocketUtil's connect and accept, whose time-outs are given in seconds, and LSslUtil's SSL
 * client socket, all on loopback. The TLS test makes a self-signed key store with the JDK's
 * keytool in a temporary folder. It gives the key to a server context, trusts the same store in a
 * client context, and installs that client context as the JVM-wide default for the call.
 * buildSSLSocket takes only host and port, and the test relies on it using that default. A helper
 * thread answers one line with pong.
 */
package raltevan.service.tcpip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * T1: TCP connect/accept with a time-out. T2: the SSL client socket against a local TLS server.
 */
class LTcpipTest {

	/**
	 * Must equal the store and key passwords passed to keytool.
	 */
	private static final char[] PASSWORD = "changeit".toCharArray();

	@TempDir
	Path dir;

	/** T1: a connect and an accept within the time-out both give the connected socket. */
	@Test
	void connectAndAcceptWithinTheTimeOut() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Socket client = LSocketUtil.DoSocketConnect("127.0.0.1", server.getLocalPort(), 5);
			assertNotNull(client);
			Socket accepted = LSocketUtil.DoSocketAccept(server, 5);
			assertNotNull(accepted);
			// The client's local port is the accepted socket's remote port, so both ends belong to
			// one connection.
			assertEquals(client.getLocalPort(), accepted.getPort());
			client.close();
			accepted.close();
		}
	}

	/** T1: no client within the time-out, or nobody listening, gives null. */
	@Test
	void nothingWithinTheTimeOutGivesNull() throws Exception {
		int port;
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			port = server.getLocalPort();
			long start = System.currentTimeMillis();
			assertNull(LSocketUtil.DoSocketAccept(server, 1));
			// Accept with 1 waits about a second before giving null; 900 ms leaves a margin below
			// it.
			assertTrue(System.currentTimeMillis() - start >= 900);
		}
		// The server is closed by now, so nobody listens and connect gives null instead of
		// throwing.
		assertNull(LSocketUtil.DoSocketConnect("127.0.0.1", port, 5));
	}

	/** T2: buildSSLSocket shakes hands with a local TLS server that the default context trusts. */
	@Test
	void sslClientReachesALocalTlsServer() throws Exception {
		KeyStore keyStore = makeKeyStore();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the defaults; the server asks for no client
		// certificate.
		serverContext.init(keys.getKeyManagers(), null, null);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, trust.getTrustManagers(), null);

		SSLContext previous = SSLContext.getDefault();
		try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				try (Socket accepted = server.accept()) {
					// Reads the ping line first so the reply follows the request; failures here
					// are left to the client's assertions.
					new BufferedReader(new InputStreamReader(accepted.getInputStream(), StandardCharsets.UTF_8)).readLine();
					accepted.getOutputStream().write("pong\n".getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// the client's assertions report it
				}
			});
			answer.start();
			// Set only after the server thread has started; the finally block restores the
			// previous default, which the whole JVM shares.
			SSLContext.setDefault(clientContext);
			try (Socket socket = LSslUtil.buildSSLSocket("127.0.0.1", server.getLocalPort())) {
				OutputStream out = socket.getOutputStream();
				out.write("ping\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				socket.setSoTimeout(5000);
				assertEquals("pong", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
			}
			answer.join(5000);
		} finally {
			SSLContext.setDefault(previous);
		}
	}

	/** a self-signed key pair for 127.0.0.1, made with the JDK's keytool */
	private KeyStore makeKeyStore() throws Exception {
		File file = dir.resolve("test.p12").toFile();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12",
				"-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the process from blocking on a full pipe, and
		// the text serves as the failure message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file.toPath())) {
			keyStore.load(in, PASSWORD);
		}
		return keyStore;
	}
}
