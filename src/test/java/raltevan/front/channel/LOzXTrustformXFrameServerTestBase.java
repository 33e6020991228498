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
 * The web app in Jetty (LFrontServerTestBase) with the OzX, TrustForm and XFrame tests' navigation
 * files added to their specs (src/test/resources/raltevan/bridge/navigation/<platform>/test.xml
 * serves /test/<name>.ozx, .tfm and .xfr).
 */
public abstract class LOzXTrustformXFrameServerTestBase extends LFrontServerTestBase {

	@BeforeAll
	static void addPlatformNavigation() throws Exception {
		String[][] specs = { { "ozx", "ozx" }, { "tfm", "trustform" }, { "xfr", "xframe" } };
		for (String[] spec : specs) {
			Path dir = home.resolve("bridge/" + spec[1]);
			Files.createDirectories(dir);
			try (InputStream in = LOzXTrustformXFrameServerTestBase.class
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

	/**
	 * Sends body (UTF-8, of contentType; none for null) with method to the web app's path; the
	 * answer's status, Content-Type and body (UTF-8).
	 */
	protected static String[] send(String method, String path, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(http(path)).openConnection();
		connection.setRequestMethod(method);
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
