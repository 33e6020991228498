package raltevan.security.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J21 the SQL-injection filter in Jetty on loopback, set as web.xml sets it (sieve, returnUrl),
 * in front of a servlet that answers its query string and one that fails.
 */
class LSQLInjectionFilterTest {

	private static Server server;

	private static int port;

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		FilterHolder filter = new FilterHolder(LSQLInjectionFilter.class);
		// Three sieve characters: single quote, double quote and semicolon.
		filter.setInitParameter("sieve", "'\";");
		filter.setInitParameter("returnUrl", "/refused");
		context.addFilter(filter, "/do/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(Answer.class, "/do/answer");
		context.addServlet(Broken.class, "/do/broken");
		context.addServlet(Refused.class, "/refused");
		server.setHandler(context);
		server.start();
		// Read only after start, once the connector has bound its port.
		port = connector.getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	public static class Answer extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("answer " + req.getParameter("name"));
		}
	}

	public static class Broken extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
			throw new ServletException("broken");
		}
	}

	public static class Refused extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("refused");
		}
	}

	/**
	 * The method is passed in so the test can show that POST bypasses the check. No body is sent
	 * in either case.
	 */
	private static HttpResponse<String> send(String method, String pathAndQuery) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/app" + pathAndQuery))
				.method(method, HttpRequest.BodyPublishers.noBody()).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void queryWithASieveCharacterIsForwardedToTheReturnUrlAndACleanOnePasses() throws Exception {
		assertEquals("answer Kim", send("GET", "/do/answer?name=Kim").body());
		// %27 decodes to a single quote, a sieve character, so the request is forwarded to
		// /refused instead of reaching the answer servlet.
		assertEquals("refused", send("GET", "/do/answer?name=%27%20or%201=1").body());
		// only GET and HEAD are checked
		assertEquals("answer '", send("POST", "/do/answer?name=%27").body());
	}

	@Test
	void downstreamFailureReachesTheContainer() throws Exception {
		// The ServletException passes through the filter unchanged, and Jetty answers 500 with the
		// message in its error page.
		HttpResponse<String> reply = send("GET", "/do/broken?name=Kim");

		assertEquals(500, reply.statusCode());
		assertTrue(reply.body().contains("broken"), reply.body());
	}
}
