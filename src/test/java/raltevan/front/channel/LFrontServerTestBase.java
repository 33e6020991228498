/*
 * Starts one Jetty server per test class on loopback, with an http and an https connector on
 * system-chosen ports, and serves the web app under /app. The start order matters. The connectors
 * are opened first so that their ports can be written into the copied configuration. The
 * navigation is then loaded while its observer is detached, the server is started, and only after
 * that is the observer attached again. The helpers build URLs and send single requests without
 * following redirects. On https they trust the generated certificate, and each Reply carries the
 * session cookie forward.
 */
package raltevan.front.channel;

import devon.core.DevOnHome;
import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the web app (src/main/webapp, plus the tests' pages in src/test/webapp) in Jetty on
 * loopback, once per test class, with an http and an https connector on free ports. devon.home is
 * a copy of the shipped one with the tests' navigation files (navigation/test.xml: /test/*.do,
 * rest/test.xml: /rest/test/...) and the tests' front settings (devon-test-front.xml) added; the
 * web app starts on it (context-param devon.home), and its WEB-INF/classes holds the tests'
 * annotated commands (package raltevan.front.channel.annotated), so LEZListener adds their actions
 * to the navigation loaded here.
 */
abstract class LFrontServerTestBase {

	/**
	 * Used for the keystore and its key, and again when the client loads the same keystore as its
	 * trust store.
	 */
	private static final String PASSWORD = "secret";

	protected static Server server;

	protected static int httpPort;

	protected static int httpsPort;

	/** the tests' copy of devon.home */
	protected static Path home;

	private static Path tmp;

	/**
	 * Trusts the certificate in this run's generated keystore; send installs it on https
	 * connections.
	 */
	private static SSLSocketFactory trustingServer;

	@BeforeAll
	static void startServer() throws Exception {
		tmp = Files.createTempDirectory("front-test");
		Path keystore = tmp.resolve("server.p12");
		// The running JDK's keytool makes a fresh RSA key pair valid for two days, with localhost
		// and the loopback address as subject alternative names, so hostname checks pass for the
		// https URLs built below.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
				"-keystore", keystore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.inheritIO().start();
		// A nonzero exit means there is no keystore, so setup stops here instead of failing later
		// in the SSL factory.
		if (keytool.waitFor() != 0)
			throw new IllegalStateException("keytool failed");

		server = new Server();
		ServerConnector http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keystore.toString());
		ssl.setKeyStorePassword(PASSWORD);
		ssl.setKeyStoreType("PKCS12");
		HttpConfiguration httpsConfig = new HttpConfiguration();
		httpsConfig.addCustomizer(new SecureRequestCustomizer());
		// TLS is decrypted first and plain http/1.1 is passed on; SecureRequestCustomizer makes
		// the web app see these requests as secure.
		ServerConnector https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
				new HttpConnectionFactory(httpsConfig));
		https.setHost("127.0.0.1");
		server.addConnector(http);
		server.addConnector(https);
		// bound now: the test settings name the ports
		http.open();
		https.open();
		// getLocalPort gives the bound port only after open, which is why the connectors are
		// opened before the server starts.
		httpPort = http.getLocalPort();
		httpsPort = https.getLocalPort();

		home = tmp.resolve("devon");
		copyTree(LConfigTestHome.SHIPPED, home);
		Path devonXml = home.resolve("config/devon.xml");
		// The placeholders are replaced, and the result is inserted before every tab-indented
		// closing framework element; if that exact text is absent, nothing is inserted and the
		// front settings are missing.
		String testFront = resource("devon-test-front.xml").replace("${httpPort}", String.valueOf(httpPort))
				.replace("${httpsPort}", String.valueOf(httpsPort));
		Files.writeString(devonXml, Files.readString(devonXml).replace("\t</framework>", testFront + "\t</framework>"));
		Files.writeString(home.resolve("navigation/test.xml"), resource("navigation/test.xml"));
		Files.writeString(home.resolve("rest/test.xml"), resource("rest/test.xml"));

		DevOnHome.setHome(home.toString());
		LConfiguration conf = LConfiguration.getInstance();
		conf.refresh();
		// a fresh navigation (also the interceptor stacks, which a configuration update does not
		// reload), left alone by the web app's start until LEZListener adds the annotated actions
		conf.deleteObserver(LNavigation.getInstance());
		LNavigation.getInstance().refresh();

		Path webInf = tmp.resolve("webapp/WEB-INF");
		// The compiled test classes' directory; copying the annotated package into the temporary
		// WEB-INF/classes gives the web app's start something to scan.
		Path testClasses = Path.of(LFrontServerTestBase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		copyTree(testClasses.resolve("raltevan/front/channel/annotated"),
				webInf.resolve("classes/raltevan/front/channel/annotated"));
		Path overrideXml = tmp.resolve("override-web.xml");
		// The override descriptor applies the devon.home context-param, pointing at the copy, on
		// top of web.xml.
		Files.writeString(overrideXml, "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
				+ "<context-param><param-name>devon.home</param-name><param-value>" + home
				+ "</param-value></context-param></web-app>");

		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/app");
		// The first directory holding a path wins, so files in src/main/webapp shadow those in the
		// later directories.
		webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp",
				tmp.resolve("webapp").toString() }));
		webapp.setOverrideDescriptor(overrideXml.toString());
		// Parent-first loading makes the web app use the test class path's framework classes, and
		// so the same singletons; that is how refreshes made in the tests reach the server.
		webapp.setParentLoaderPriority(true);
		// A failure during start is thrown from server.start instead of leaving the context
		// unavailable.
		webapp.setThrowUnavailableOnStartupException(true);
		// JSP support without annotation scanning
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new ServletContextHandler.Initializer(webapp, new JettyJasperInitializer()), true);
		server.setHandler(webapp);
		server.start();
		// Attached again after start, so that later configuration refreshes also reload the
		// navigation.
		conf.addObserver(LNavigation.getInstance());

		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			trusted.load(in, PASSWORD.toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		trustingServer = context.getSocketFactory();
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (server != null)
			server.stop();
		// other tests load configurations without the front settings
		LConfiguration.getInstance().deleteObserver(LNavigation.getInstance());
		LConfigTestHome.useShipped();
		try (Stream<Path> files = Files.walk(tmp)) {
			// Reverse order deletes children before their directories, because File.delete does
			// nothing on a non-empty directory and its result is ignored.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** http://127.0.0.1:port/app + path */
	protected static String http(String path) {
		return "http://127.0.0.1:" + httpPort + "/app" + path;
	}

	/** https://127.0.0.1:port/app + path */
	protected static String https(String path) {
		return "https://127.0.0.1:" + httpsPort + "/app" + path;
	}

	protected static Reply get(String url) throws Exception {
		return send("GET", url, null, null);
	}

	protected static Reply get(String url, String cookie) throws Exception {
		return send("GET", url, null, cookie);
	}

	protected static Reply post(String url, String form, String cookie) throws Exception {
		return send("POST", url, form, cookie);
	}

	/**
	 * One request, redirects not followed. form: an url-encoded body, or null.
	 */
	private static Reply send(String method, String url, String form, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection)
			((HttpsURLConnection) connection).setSSLSocketFactory(trustingServer);
		// Not following redirects lets the tests read a 302's status and Location themselves.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		if (cookie != null)
			connection.setRequestProperty("Cookie", cookie);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		// At status 400 and above the body comes from the error stream, which may be null; in that
		// case the body is empty.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (in != null)
			in.close();
		String setCookie = connection.getHeaderField("Set-Cookie");
		return new Reply(status, body, connection.getHeaderField("Location"), connection.getContentType(),
				setCookie == null ? cookie : setCookie.split(";")[0]);
	}

	private static String resource(String name) throws Exception {
		// Names are relative to the raltevan/front resource folder; for a missing resource in is
		// null and readAllBytes throws.
		try (InputStream in = LFrontServerTestBase.class.getResourceAsStream("/raltevan/front/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void copyTree(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// Going through toString lets resolve work even when the two trees come from
				// different file system providers.
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
	}

	/** status, body, Location, Content-Type and the session cookie of a reply */
	protected static final class Reply {
		final int status;
		final String body;
		final String location;
		final String contentType;
		/** the session cookie (name=value) set by this reply, or the one sent */
		final String cookie;

		Reply(int status, String body, String location, String contentType, String cookie) {
			this.status = status;
			this.body = body;
			this.location = location;
			this.contentType = contentType;
			this.cookie = cookie;
		}
	}
}
