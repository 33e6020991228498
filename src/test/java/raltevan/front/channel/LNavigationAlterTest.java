/*
 * Checks over HTTP how a command steers the return of one action by the mode query parameter. An
 * interrupt skips the later command, a return name picks another return once all commands ran, and
 * an unset name falls back to the default page. A return URL or handler replaces the return
 * outright; each test sends a GET through the base helpers and inspects content type, status or
 * body.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * J9: a command steers the result through LNavigationAlter (action /test/alter.do: the Alter
 * command, then the Greet command; returns default = hello.jsp and other = json).
 */
class LNavigationAlterTest extends LFrontServerTestBase {

	@Test
	void interruptStopsTheCommandsAndUsesTheReturnName() throws Exception {
		Reply reply = get(http("/test/alter.do?mode=interrupt&name=Kim"));

		assertTrue(reply.contentType.startsWith("application/json"), reply.contentType);
		// No greeting in the JSON body shows that the command after Alter never ran, though the
		// named json return was still used.
		assertFalse(new JSONObject(reply.body).getJSONObject("body").has("greeting"), reply.body);
	}

	@Test
	void returnNameSelectsTheReturnAfterAllCommands() throws Exception {
		// The greeting is present here, so both commands ran before the named return was applied.
		Reply reply = get(http("/test/alter.do?mode=name&name=Kim"));

		assertEquals("Hello Kim", new JSONObject(reply.body).getJSONObject("body").getString("greeting"));
	}

	@Test
	void unsetReturnNameGoesBackToTheDefaultReturn() throws Exception {
		Reply reply = get(http("/test/alter.do?mode=unset&name=Kim"));

		// The default return renders a page, so the answer is HTML rather than JSON.
		assertTrue(reply.body.contains("<p>Hello Kim</p>"), reply.body);
	}

	@Test
	void returnUrlAndHandlerOverrideTheReturn() throws Exception {
		Reply redirect = get(http("/test/alter.do?mode=url"));
		Reply dataView = get(http("/test/alter.do?mode=handler&name=Kim"));

		// The url mode answers with a redirect to the hello action, while the handler mode renders
		// the data-view page listing the greeting.
		assertEquals(302, redirect.status);
		assertTrue(redirect.location.endsWith("/app/hello.do"), redirect.location);
		assertTrue(dataView.body.contains("Request Attribute List") && dataView.body.contains("Hello Kim"), dataView.body);
	}
}
