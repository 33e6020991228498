/*
 * Drives the front controller with GET requests to the base class's Jetty server and checks the
 * rendered pages. The cases are a shipped action, a command whose result reaches its page, include
 * and older forward handlers, the shared error return, and the fallback page used when the error
 * return itself fails. The last test edits the copied navigation file, refreshes the
 * configuration, expects the new action to answer, and then restores the file.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * J1 dispatch, J5 forward and include, J4 navigation reload: requests to the front controller
 * (LChannelServlet, *.do in web.xml) in Jetty.
 */
class LChannelServletTest extends LFrontServerTestBase {

	@Test
	void shippedActionForwardsToItsPage() throws Exception {
		Reply reply = get(http("/hello.do"));

		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("Hello from the front controller."), reply.body);
	}

	@Test
	void actionRunsItsCommandAndForwardsTheResultToThePage() throws Exception {
		Reply reply = get(http("/test/greet.do?name=Kim"));

		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("Hello from the front controller."), reply.body);
		assertTrue(reply.body.contains("<p>Hello Kim</p>"), reply.body);
	}

	@Test
	void includeAndOlderForwardHandlersShowTheCommandsData() throws Exception {
		for (String path : new String[] { "/test/include.do?name=Kim", "/test/olderForward.do?name=Kim" }) {
			Reply reply = get(http(path));

			assertEquals(200, reply.status);
			assertTrue(reply.body.contains("Hello from the front controller."), reply.body);
			assertTrue(reply.body.contains("<p>Hello Kim</p>"), reply.body);
		}
	}

	@Test
	void unknownActionOrFileGivesTheGlobalErrorReturn() throws Exception {
		for (String path : new String[] { "/test/nothing.do", "/nofile/list.do" }) {
			Reply reply = get(http(path));

			// An action missing from an existing navigation file and a path whose prefix has no
			// navigation file both end in the same error-500 text; the path goes into the failure
			// message to show which one failed.
			assertTrue(reply.body.contains("The request could not be completed (error 500)."), path + ": " + reply.body);
		}
	}

	@Test
	void failingErrorReturnGivesTheFallbackPage() throws Exception {
		Reply reply = get(http("/test/brokenError.do?x=%3Cb%3E"));

		assertTrue(reply.body.contains("Catched by LAbstractChannelServlet"), reply.body);
		assertTrue(reply.body.contains("getErrorPage Failed."), reply.body);
		// The x parameter carries an encoded bold tag, so its absence shows that the fallback page
		// does not echo the parameter raw.
		assertFalse(reply.body.contains("<b>"), reply.body);
	}

	@Test
	void navigationIsReloadedWhenTheConfigurationChanges() throws Exception {
		Path file = home.resolve("navigation/test.xml");
		String original = Files.readString(file);
		try {
			// The action is unknown before the edit, so this check proves that the later success
			// comes from the reload.
			assertTrue(get(http("/test/added.do")).body.contains("(error 500)"));

			Files.writeString(file, original.replace("</navigation>",
					"<action name=\"added\"><return>/WEB-INF/jsp/hello.jsp</return></action></navigation>"));
			LConfiguration.getInstance().refresh();

			Reply reply = get(http("/test/added.do"));
			assertTrue(reply.body.contains("Hello from the front controller."), reply.body);
		} finally {
			// Writing the original back and refreshing again leaves later tests in the class with
			// the navigation as it was.
			Files.writeString(file, original);
			LConfiguration.getInstance().refresh();
		}
	}
}
