/*
 * Runs an embedded Jetty that answers every path with the Echo servlet, so client tests can see
 * exactly which request line, Content-Type and body arrived. The constructor adds a plain
 * connector and, when a keystore is given, an SSL connector. Both are bound to loopback on free
 * ports before the server starts. url and httpsUrl read the bound ports, and httpsUrl needs the
 * keystore to have been given.
 */
package raltevan.service.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A Jetty on loopback, on free ports, that echoes each request: the first line is the method
 * and the request target, the second the Content-Type, the rest the body. A path /status/N
 * answers with status N. With a keystore it also serves HTTPS.
 */
public class HttpTestServer {

	private final Server server = new Server();
	private final ServerConnector http;
	private ServerConnector https;

	public HttpTestServer(Path keyStore, String password) throws Exception {
		// No port is set, so Jetty binds a free one at start.
		http = new ServerConnector(server);
		http.setHost("127.0.0.1");
		server.addConnector(http);
		if (keyStore != null) {
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			ssl.setKeyStorePath(keyStore.toString());
			ssl.setKeyStorePassword(password);
			HttpConfiguration config = new HttpConfiguration();
			// false turns off the SNI host check, so a client that reaches the server by IP
			// address rather than by host name is accepted.
			config.addCustomizer(new SecureRequestCustomizer(false));
			// TLS comes first, then HTTP/1.1 inside it; the protocol name links the SSL factory to
			// the next factory.
			https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(config));
			https.setHost("127.0.0.1");
			server.addConnector(https);
		}
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new Echo()), "/*");
		server.setHandler(context);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getLocalPort();
	}

	public String httpsUrl() {
		return "https://127.0.0.1:" + https.getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}

	static class Echo extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (req.getRequestURI().startsWith("/status/")) {
				// /status/ is 8 characters, so substring(8) leaves the code: /status/404 gives
				// 404, and a non-number throws NumberFormatException.
				resp.sendError(Integer.parseInt(req.getRequestURI().substring(8)));
				return;
			}
			InputStream in = req.getInputStream();
			// The whole body is read as UTF-8, whatever charset the request declares.
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The query is echoed with its ?, so a test can compare the full request target.
			String query = req.getQueryString() == null ? "" : "?" + req.getQueryString();
			resp.setContentType("text/plain; charset=UTF-8");
			// A missing Content-Type is echoed as the word null by the string concatenation.
			resp.getWriter().write(req.getMethod() + " " + req.getRequestURI() + query + "\n"
					+ req.getContentType() + "\n" + body);
		}
	}
}
