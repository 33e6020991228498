package raltevan.front.channel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.BeforeAll;

/**
 * The web app in Jetty (LFrontServerTestBase) with the bridge tests' navigation files added to the
 * UI-platform specs: src/test/resources/raltevan/bridge/navigation/<platform>/test.xml serves
 * /test/<name>.gau, .mip, .xpf, .ozx, .tfm and .xfr.
 */
public abstract class LBridgeServerTestBase extends LFrontServerTestBase {

	@BeforeAll
	static void addBridgeNavigation() throws Exception {
		String[][] specs = { { "gau", "gauce" }, { "mip", "miplatform" }, { "xpf", "xplatform" }, { "ozx", "ozx" },
				{ "tfm", "trustform" }, { "xfr", "xframe" } };
		for (String[] spec : specs) {
			Path dir = home.resolve("bridge/" + spec[1]);
			Files.createDirectories(dir);
			try (InputStream in = LBridgeServerTestBase.class
					.getResourceAsStream("/raltevan/bridge/navigation/" + spec[1] + "/test.xml")) {
				Files.write(dir.resolve("test.xml"), in.readAllBytes());
			}
			LNavigation.getInstance().refresh(spec[0]);
		}
	}

	/** adds servlet to the running web app at path */
	protected static void addServlet(HttpServlet servlet, String path) {
		((WebAppContext) server.getHandler()).addServlet(new ServletHolder(servlet), path);
	}

	/** Posts body (UTF-8, text/xml) to the web app's path, as send does. */
	protected static String[] postXml(String path, String body) throws Exception {
		return send("POST", path, "text/xml; charset=UTF-8", null, body);
	}

	/**
	 * Sends body (UTF-8, of contentType; none for null) with method, and the Accept header unless
	 * null, to the web app's path; the answer's status, Content-Type and body (UTF-8).
	 */
	protected static String[] send(String method, String path, String contentType, String accept, String body)
			throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(http(path)).openConnection();
		connection.setRequestMethod(method);
		if (accept != null)
			connection.setRequestProperty("Accept", accept);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (in != null)
			in.close();
		return new String[] { String.valueOf(status), connection.getContentType(), answer };
	}
}
