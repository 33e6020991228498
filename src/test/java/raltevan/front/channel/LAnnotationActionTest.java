/*
 * Checks that actions from annotated command classes answer requests to the Jetty-hosted web app.
 * One action is reached by a .do path named after its class, and one by a REST-style path
 * template. fetch sends a GET with the given Accept header, requires status 200 and returns the
 * body, which each test searches for the command's result attribute. The last two tests reload the
 * configuration or the navigation before repeating the requests, so the annotated actions must
 * survive both reloads.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfiguration;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * J3 actions of @Action command classes and J17 LEZListener: the web app's start (web.xml) scans
 * its WEB-INF/classes (raltevan.front.channel.annotated.cmd) and adds their actions.
 */
class LAnnotationActionTest extends LFrontServerTestBase {

	private static String fetch(String path, String accept) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(http(path))).header("Accept", accept).build();
		HttpResponse<String> reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(200, reply.statusCode());
		return reply.body();
	}

	@Test
	void annotatedCommandIsAnActionNamedAfterItsClass() throws Exception {
		String body = fetch("/annotated/memoList.do?owner=Kim", "*/*");

		assertTrue(body.contains("\"resultMemo\":\"memo of Kim\""), body);
	}

	@Test
	void annotatedRestCommandAnswersItsTemplate() throws Exception {
		// The 12 in the path fills the template's variable, and the body must echo it back as note
		// 12.
		String body = fetch("/rest/note/12", "application/json");

		assertTrue(body.contains("\"resultNote\":\"note 12\""), body);
	}

	@Test
	void annotatedActionsOutliveAConfigurationUpdate() throws Exception {
		LConfiguration.getInstance().refresh();

		assertTrue(fetch("/annotated/memoList.do?owner=Lee", "*/*").contains("memo of Lee"));
		assertTrue(fetch("/rest/note/3", "application/json").contains("note 3"));
	}

	@Test
	void annotatedActionsOutliveANavigationReload() throws Exception {
		LNavigationRefresher.getInstance().refreshAll();
		// refreshAll is followed by a refresh of only the spec named rest, so the bulk reload and
		// the single-spec reload both run before the requests.
		LNavigationRefresher.getInstance().refresh("rest");

		assertTrue(fetch("/annotated/memoList.do?owner=Cho", "*/*").contains("memo of Cho"));
		assertTrue(fetch("/rest/note/4", "application/json").contains("note 4"));
	}
}
