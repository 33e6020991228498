/*
 * Checks each return handler of the navigation by calling a test action in the server and
 * inspecting status, content type, location or body. JSON and XML handlers filter the attributes,
 * the data view shows them all, and the null handler leaves the command's own output. Redirects
 * carry URL parameters in the query, go to the HTTPS port or post them in an auto-submitted form,
 * and the alert handlers escape the message into script before going back, to a URL or posting.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * J6 data output, J7 redirects, J8 alert pages: the return handlers of the navigation, through
 * requests to Jetty.
 */
class LReturnHandlerTest extends LFrontServerTestBase {

	@Test
	void jsonHandlerWritesTheFilteredAttributes() throws Exception {
		Reply reply = get(http("/test/json.do"));

		assertTrue(reply.contentType.startsWith("application/json"), reply.contentType);
		JSONObject body = new JSONObject(reply.body).getJSONObject("body");
		assertEquals("Kim", body.getString("resultName"));
		assertEquals(2, body.getInt("resultCount"));
		// secret must be left out of the filtered output.
		assertFalse(body.has("secret"), reply.body);
	}

	@Test
	void xmlHandlerWritesTheFilteredAttributes() throws Exception {
		Reply reply = get(http("/test/xml.do"));

		assertTrue(reply.contentType.startsWith("application/xml"), reply.contentType);
		assertTrue(reply.body.contains("Kim"), reply.body);
		assertFalse(reply.body.contains("hidden"), reply.body);
	}

	@Test
	void dataViewHandlerShowsEveryAttribute() throws Exception {
		Reply reply = get(http("/test/dataView.do"));

		assertTrue(reply.contentType.startsWith("text/html"), reply.contentType);
		assertTrue(reply.body.contains("Request Attribute List"), reply.body);
		// Unlike the JSON and XML handlers, the data view lists the hidden value too.
		assertTrue(reply.body.contains("resultName") && reply.body.contains("hidden"), reply.body);
	}

	@Test
	void nullHandlerLeavesTheCommandsAnswer() throws Exception {
		Reply reply = get(http("/test/write.do"));

		assertEquals(200, reply.status);
		// With the null handler no view is rendered, so the body is exactly the command's text.
		assertEquals("written by the command", reply.body);
	}

	@Test
	void redirectHandlerSendsTheUrlParametersInTheQuery() throws Exception {
		Reply reply = get(http("/test/redirect.do"));

		assertEquals(302, reply.status);
		assertTrue(reply.location.endsWith("/app/hello.do?from=cmd"), reply.location);
	}

	@Test
	void httpsRedirectHandlerGoesToTheHttpsPort() throws Exception {
		Reply reply = get(http("/test/httpsRedirect.do"));

		assertEquals(302, reply.status);
		// The location must equal the HTTPS form of the same path, and following it over TLS must
		// reach the hello page.
		assertEquals(https("/hello.do"), reply.location);
		assertTrue(get(reply.location).body.contains("Hello from the front controller."));
	}

	@Test
	void postRedirectHandlerPostsTheUrlParameters() throws Exception {
		Reply reply = get(http("/test/postRedirect.do"));

		// The page holds a form named aform posting to the hello action, the from parameter as a
		// field, and a script that submits it.
		assertTrue(reply.body.contains("<form action=\"/app/hello.do\" name=\"aform\" method=\"post\">"), reply.body);
		assertTrue(reply.body.contains("name=\"from\"") && reply.body.contains("value=\"cmd\""), reply.body);
		assertTrue(reply.body.contains("document.aform.submit()"), reply.body);
	}

	@Test
	void alertAndBackShowsTheErrorAndGoesBackTheDepth() throws Exception {
		Reply reply = get(http("/test/alertBack.do"));

		// Double quotes in the message arrive backslash-escaped in the alert string, and its
		// trailing space is kept.
		assertTrue(reply.body.contains("alert(\"Out of \\\"stock\\\" \");"), reply.body);
		// A depth of two becomes history.go(-2).
		assertTrue(reply.body.contains("history.go(-2);"), reply.body);
	}

	@Test
	void alertAndGoUrlShowsTheErrorAndGoesToTheUrl() throws Exception {
		Reply reply = get(http("/test/alertGo.do"));

		assertTrue(reply.body.contains("alert(\"Out of \\\"stock\\\" \");"), reply.body);
		// The target URL, with its from query, is written inside location.replace with a space on
		// each side.
		assertTrue(reply.body.contains("location.replace(\" /app/hello.do?from=cmd \");"), reply.body);
	}

	@Test
	void alertAndPostShowsTheErrorAndPostsTheUrlParameters() throws Exception {
		Reply reply = get(http("/test/alertPost.do"));

		assertTrue(reply.body.contains("alert(\"Out of \\\"stock\\\" \");"), reply.body);
		assertTrue(reply.body.contains("<form action=\"/app/hello.do\" name=\"aform\" method=\"post\">"), reply.body);
		assertTrue(reply.body.contains("value=\"cmd\""), reply.body);
	}
}
