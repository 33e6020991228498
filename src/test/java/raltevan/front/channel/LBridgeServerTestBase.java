package raltevan.front.channel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;

/**
 * The web app in Jetty (LFrontServerTestBase) with the bridge tests' navigation files added to the
 * UI-platform specs: src/test/resources/raltevan/bridge/navigation/<platform>/test.xml serves
 * /test/<name>.gau, .mip and .xpf.
 */
public abstract class LBridgeServerTestBase extends LFrontServerTestBase {

	@BeforeAll
	static void addBridgeNavigation() throws Exception {
		String[][] specs = { { "gau", "gauce" }, { "mip", "miplatform" }, { "xpf", "xplatform" } };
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

	/**
	 * Posts body (UTF-8, text/xml) to the web app's path; the answer's status, Content-Type and
	 * body (UTF-8).
	 */
	protected static String[] postXml(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(http(path)).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		if (in != null)
			in.close();
		return new String[] { String.valueOf(status), connection.getContentType(), answer };
	}
}
