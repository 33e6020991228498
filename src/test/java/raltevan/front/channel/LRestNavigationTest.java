/*
 * Sends REST requests to the /rest front controller and checks how URI templates, HTTP methods and
 * the Accept header choose the command and the answer format. Echo and Orders publish their inputs
 * as results, taken from path parameters, the query or a JSON body. Where several templates match,
 * the most literal wins, and a request matching no template or method gets the global error return
 * as JSON.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.DevOnHome;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LAbstractCommand;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * J2 REST dispatch: requests to the front controller on /rest/* (LChannelServlet in web.xml) for
 * the URI templates of rest/test.xml, answered by content negotiation or the configured return.
 */
class LRestNavigationTest extends LFrontServerTestBase {

	/** Publishes the parameters id, part and name (path parameters, query or body) as results. */
	public static class Echo extends LAbstractCommand {
		public void execute() {
			LActionContext.setAttribute("resultId", data.getString("id"));
			LActionContext.setAttribute("resultPart", data.getString("part"));
			LActionContext.setAttribute("resultName", data.getString("name"));
			// The value hidden is set so tests can check that the filtered answers leave this
			// attribute out.
			LActionContext.setAttribute("secret", "hidden");
		}
	}

	/** Publishes the orders of the id. */
	public static class Orders extends LAbstractCommand {
		public void execute() {
			LActionContext.setAttribute("resultOrders", "orders of " + data.getString("id"));
		}
	}

	private static HttpResponse<String> send(String method, String path, String accept, String contentType,
			String body) throws Exception {
		// Accept is set per call to steer content negotiation; Content-Type goes only on requests
		// with a body.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(http(path))).header("Accept", accept);
		if (body == null)
			request.method(method, HttpRequest.BodyPublishers.noBody());
		else
			request.header("Content-Type", contentType).method(method, HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void getWithAPathParameterIsAnsweredAsJsonByTheAcceptHeader() throws Exception {
		// 42 fills the id template parameter and name comes from the query; both reach the
		// command's data.
		HttpResponse<String> reply = send("GET", "/rest/test/42?name=Kim", "application/json", null, null);

		assertEquals(200, reply.statusCode());
		assertTrue(reply.headers().firstValue("Content-Type").get().startsWith("application/json"));
		String body = reply.body();
		// The JSON answer opens with a header object ahead of the results.
		assertTrue(body.startsWith("{\"header\":"), body);
		assertTrue(body.contains("\"resultId\":\"42\""), body);
		assertTrue(body.contains("\"resultName\":\"Kim\""), body);
		assertFalse(body.contains("hidden"), body);
	}

	@Test
	void putIsAnsweredAsXmlByTheAcceptHeaderWithItsJsonBody() throws Exception {
		// The PUT supplies name in a JSON body while Accept asks for XML, so input and output
		// formats differ.
		HttpResponse<String> reply = send("PUT", "/rest/test/7", "application/xml", "application/json",
				"{\"name\":\"Lee\"}");

		assertEquals(200, reply.statusCode());
		String body = reply.body();
		assertTrue(body.contains("<resultId>7</resultId>"), body);
		assertTrue(body.contains("<resultName>Lee</resultName>"), body);
	}

	@Test
	void anyAcceptTakesTheConfiguredReturn() throws Exception {
		// GET {id} returns xml, PUT {id} json
		String get = send("GET", "/rest/test/5", "*/*", null, null).body();
		String put = send("PUT", "/rest/test/5", "*/*", "application/json", "{\"name\":\"Park\"}").body();

		assertTrue(get.contains("<resultId>5</resultId>"), get);
		assertTrue(put.contains("\"resultName\":\"Park\""), put);
	}

	@Test
	void theMostLiteralOfSeveralMatchingTemplatesWins() throws Exception {
		// 7/orders reaches the Orders command, 7/items publishes items as the part, and all/items
		// publishes the part but not all as the id, so a more literal template wins there.
		String orders = send("GET", "/rest/test/7/orders", "application/json", null, null).body();
		String part = send("GET", "/rest/test/7/items", "application/json", null, null).body();
		String all = send("GET", "/rest/test/all/items", "application/json", null, null).body();

		assertTrue(orders.contains("\"resultOrders\":\"orders of 7\""), orders);
		assertTrue(part.contains("\"resultPart\":\"items\""), part);
		assertTrue(all.contains("\"resultPart\":\"items\"") && !all.contains("resultId\":\"all"), all);
	}

	@Test
	void templatesMatchWithDevonHomeUnderAFolderWithASpace() throws Exception {
		// A second home whose folder name has a space is made beside the test home with a copy of
		// rest/test.xml, and the REST navigation is reloaded from it; the finally restores the
		// home and reloads so later tests see the original files.
		Path spaced = Files.createDirectories(home.resolveSibling("devon home/rest"));
		Files.copy(home.resolve("rest/test.xml"), spaced.resolve("test.xml"));
		DevOnHome.setHome(spaced.getParent().toString());
		try {
			LNavigation.getInstance().refresh("rest");
			String body = send("GET", "/rest/test/42", "application/json", null, null).body();

			assertTrue(body.contains("\"resultId\":\"42\""), body);
		} finally {
			DevOnHome.setHome(home.toString());
			LNavigation.getInstance().refresh("rest");
		}
	}

	@Test
	void unknownTemplateOrMethodGivesTheGlobalErrorReturn() throws Exception {
		// Three segments after test match no template, and DELETE on test/1 has no mapping; both
		// answer with errorCode 500 in the JSON header.
		for (String[] request : new String[][] { { "GET", "/rest/test/1/2/3" }, { "DELETE", "/rest/test/1" } }) {
			String body = send(request[0], request[1], "application/json", null, null).body();

			assertTrue(body.startsWith("{\"header\":{\"errorCode\":500"), request[0] + " " + request[1] + ": " + body);
		}
	}
}
