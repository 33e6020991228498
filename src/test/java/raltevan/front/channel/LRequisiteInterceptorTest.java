/*
 * Exercises rule-based request validation in the running server: actions under /req pass through
 * the requisite interceptor, and posts to *.proxy through the Xsync filter. Before any test, the
 * test rules are appended to the home's requisite.xml, matching navigation and REST files are
 * written, and the navigation is reloaded so the server picks them up. A valid request reaches
 * Echo, which publishes its parameters as JSON results; a broken rule yields all its messages in
 * one alert, an xsync XML document for the proxy, or the REST answer.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LAbstractCommand;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * R1/J13 request validation by rules: actions whose chain holds the requisite interceptor
 * (requisiteStack of devon.xml) in Jetty, and R4 the Xsync filter of web.xml, with the shipped rule
 * file's plugins (R5: message plugin, validation logger, password validator) and the tests' rules
 * (requisite/rules.xml).
 */
class LRequisiteInterceptorTest extends LFrontServerTestBase {

	/** Publishes the parameters name, token, password and id as results. */
	public static class Echo extends LAbstractCommand {
		/**
		 * Reads the four parameters from the command's data, so a test sees the value that passed
		 * validation, including the password after the rule file's validator has replaced it.
		 */
		public void execute() {
			LActionContext.setAttribute("resultName", data.getString("name"));
			LActionContext.setAttribute("resultToken", data.getString("token"));
			LActionContext.setAttribute("resultPassword", data.getString("password"));
			LActionContext.setAttribute("resultId", data.getString("id"));
		}
	}

	@BeforeAll
	static void addRulesAndActions() throws Exception {
		// The test rules are inserted just before the closing requisite tag, so they sit inside
		// the root element beside the shipped plugins and rules.
		Path rules = home.resolve("config/requisite.xml");
		Files.writeString(rules, Files.readString(rules).replace("</requisite>", resource("rules.xml") + "</requisite>"));
		Files.writeString(home.resolve("navigation/req.xml"), resource("navigation.xml"));
		Files.writeString(home.resolve("rest/req.xml"), resource("rest.xml"));
		// Reloads the do navigation for /req.xml and then the REST navigation, so the files just
		// written under home take effect.
		LNavigation.getInstance().refresh("do", "/req.xml");
		LNavigation.getInstance().refresh("rest");
	}

	private static String resource(String name) throws Exception {
		// Resources come from the classpath package raltevan/front/requisite and are decoded as
		// UTF-8.
		try (InputStream in = LRequisiteInterceptorTest.class.getResourceAsStream("/raltevan/front/requisite/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpResponse<String> send(String method, String path, String contentType, String body) throws Exception {
		// Every request sends Accept: application/json; a Content-Type header is added only when
		// there is a body.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(http(path))).header("Accept", "application/json");
		if (body == null)
			request.method(method, HttpRequest.BodyPublishers.noBody());
		else
			request.header("Content-Type", contentType).method(method, HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void aRequestWithinTheRulesRuns() throws Exception {
		String body = send("GET", "/req/save.do?name=Kim&age=30", null, null).body();

		assertTrue(body.contains("\"resultName\":\"Kim\""), body);
	}

	@Test
	void aRequestBreakingTheRulesIsRefusedWithEveryMessageAndLogged() throws Exception {
		// System.out is swapped for a buffer while the request runs so the validation logger's
		// line can be read; the finally restores it even if the send fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		String body;
		System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			// Both fields break rules: the name has more than five characters and age is not an
			// integer, and one alert must list both messages.
			body = send("GET", "/req/save.do?name=Kimberly&age=x1", null, null).body();
		} finally {
			System.setOut(out);
		}

		// the texts of the message plugin (message/requisite.properties)
		assertTrue(body.contains("alert(\"[name] must be at most 5 characters long\\n[age] is not a valid Integer"), body);
		// The log line names the rule id as the action path without the context, and the full
		// request URI with /app.
		assertTrue(log.toString(StandardCharsets.UTF_8).contains("Validation Error for rulid = [/req/save.do], uri=[/app/req/save.do]"),
				log.toString(StandardCharsets.UTF_8));
	}

	@Test
	void aTitleWithADollarSignIsShownAsWritten() throws Exception {
		// The field title holds a dollar sign, which must appear literally in the message.
		String body = send("GET", "/req/save.do?name=Kim&qty=x", null, null).body();

		assertTrue(body.contains("[qty ($)] is not a valid Integer"), body);
	}

	@Test
	void aRequiredInputThatNeverArrivedIsRefused() throws Exception {
		// name is absent rather than empty, and the required rule still refuses the request.
		String body = send("GET", "/req/save.do?age=30", null, null).body();

		assertTrue(body.contains("alert(\"[name] is required"), body);
	}

	@Test
	void bodyValuesHoldingEqualsSignsAreCheckedAndKept() throws Exception {
		// a body the container does not parse: the interceptor reads it
		String good = send("PUT", "/req/save.do", "text/plain", "name=Kim&token=YWJj==").body();
		// The container does not parse text/plain bodies, so the interceptor splits them itself;
		// the first token keeps its trailing equals signs through validation, while the second
		// breaks the token rule.
		String bad = send("PUT", "/req/save.do", "text/plain", "name=Kim&token=a=b!").body();

		assertTrue(good.contains("\"resultToken\":\"YWJj==\""), good);
		assertTrue(bad.contains("alert(\"[token] is not in the allowed form"), bad);
	}

	@Test
	void passwordValidatorOfTheRuleFileChecksPostsAndHashes() throws Exception {
		String form = "application/x-www-form-urlencoded";
		String good = send("POST", "/req/save.do", form, "name=Kim&password=secret12").body();
		String shortOne = send("POST", "/req/save.do", form, "name=Kim&password=se12").body();
		// the rule is for POST only
		String get = send("GET", "/req/save.do?name=Kim&password=se12", null, null).body();

		// The expected value is the hex SHA-256 of the valid password; the reply is lowercased so
		// either hex case matches.
		String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("secret12".getBytes(StandardCharsets.UTF_8)));
		assertTrue(good.toLowerCase().contains("\"resultpassword\":\"" + hash + "\""), good);
		assertTrue(shortOne.contains("alert(\"[password] must be 8 to 20 characters long"), shortOne);
		// The same short password over GET passes unchanged because the password rule applies to
		// POST only.
		assertTrue(get.contains("\"resultPassword\":\"se12\""), get);
	}

	@Test
	void xsyncFilterAnswersABrokenRuleWithAnAlert() throws Exception {
		// the Ajax proxy (*.proxy) behind LRequisiteValidationXsyncFilter (web.xml), alias greet
		String form = "application/x-www-form-urlencoded";
		String good = send("POST", "/greet.proxy", form, "name=Kim").body();
		// The long name breaks the rule, and the filter answers with an application/xml xsync
		// document holding an alert instead of the forwarded page.
		HttpResponse<String> bad = send("POST", "/greet.proxy", form, "name=Kimberly");

		assertTrue(good.contains("<p>Hello Kim</p>"), good);
		assertTrue(bad.headers().firstValue("Content-Type").get().startsWith("application/xml"));
		assertTrue(bad.body().contains("<xsync><alert") && bad.body().contains("[name] must be at most 5 characters long"), bad.body());
	}

	@Test
	void restJsonBodyIsCheckedDownToNestedValues() throws Exception {
		// The good request has a numeric id and an uppercase code; the bad one breaks three rules
		// at once, a long name, a lowercase nested code and a non-integer path id, and all three
		// messages must appear.
		HttpResponse<String> good = send("PUT", "/rest/req/7", "application/json", "{\"name\":\"Kim\",\"item\":{\"code\":\"A1\"}}");
		String bad = send("PUT", "/rest/req/x", "application/json", "{\"name\":\"Kimberly\",\"item\":{\"code\":\"a1\"}}").body();

		assertEquals(200, good.statusCode());
		assertTrue(good.body().contains("\"resultName\":\"Kim\"") && good.body().contains("\"resultId\":\"7\""), good.body());
		assertTrue(bad.contains("[name] must be at most 5 characters long") && bad.contains("[code] is not in the allowed form")
				&& bad.contains("[id] is not a valid Integer"), bad);
	}
}
