/*
 * Exercises the interceptor stacks through real requests: session authentication and authorization
 * with actions excluded from one or both, the switch between the http and https connectors, and a
 * one-time form token. Login posts return a session cookie that later requests carry.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * J10 authentication and authorization, J11 the http/https switch, J12 the saved token: the
 * interceptor stacks of devon.xml and of the tests' settings, through requests to Jetty.
 */
class LInterceptorTest extends LFrontServerTestBase {

	@Test
	void authInterceptorsAskTheManagersExceptForExcludedActions() throws Exception {
		// not logged in: the authentication error return
		Reply denied = get(http("/test/mine.do"));
		assertTrue(denied.body.contains("alert(\"Please log in \");"), denied.body);
		assertTrue(denied.body.contains("/app/test/login.do"), denied.body);

		// login.do is excluded from both
		String guest = post(http("/test/login.do"), "user=guest", null).cookie;
		// mine.do is excluded from authorization only
		assertTrue(get(http("/test/mine.do?name=guest"), guest).body.contains("<p>Hello guest</p>"));
		// The guest is authenticated but not admin, so the authorization failure shows as the
		// generic error-500 page rather than an alert.
		assertTrue(get(http("/test/admin.do"), guest).body.contains("(error 500)"));

		String admin = post(http("/test/login.do"), "user=admin", null).cookie;
		assertTrue(get(http("/test/admin.do?name=admin"), admin).body.contains("<p>Hello admin</p>"));
	}

	@Test
	void httpsInterceptorRedirectsHttpRequestsToHttps() throws Exception {
		Reply reply = get(http("/test/secure.do?name=Kim"));

		assertEquals(302, reply.status);
		// The redirect keeps the path and query and only swaps the scheme and port.
		assertEquals(https("/test/secure.do?name=Kim"), reply.location);
		assertTrue(get(reply.location).body.contains("<p>Hello Kim</p>"));
	}

	@Test
	void httpsInterceptorPostsPostRequestsToHttps() throws Exception {
		Reply reply = post(http("/test/secure.do"), "name=Kim", null);

		// A POST is answered with a form that targets the https URL and repeats the posted value,
		// not with a redirect.
		assertTrue(reply.body.contains("<form action=\"" + https("/test/secure.do") + "\""), reply.body);
		assertTrue(reply.body.contains("value=\"Kim\""), reply.body);
	}

	@Test
	void httpInterceptorRedirectsHttpsRequestsToHttp() throws Exception {
		Reply reply = get(https("/test/plain.do?name=Kim"));

		assertEquals(302, reply.status);
		assertEquals(http("/test/plain.do?name=Kim"), reply.location);
		assertTrue(get(http("/test/plain.do?name=Kim")).body.contains("<p>Hello Kim</p>"));
	}

	@Test
	void savedTokenLetsAFormBeSentOnce() throws Exception {
		Reply form = get(http("/test/tokenForm.do"));
		// The page names its token field in devon.token.field, and the second pattern finds the
		// token under that name. Both are posted back with the cookie of the session that issued
		// them.
		Matcher field = Pattern.compile("name=\"devon.token.field\" value=\"([^\"]+)\"").matcher(form.body);
		assertTrue(field.find(), form.body);
		Matcher token = Pattern.compile("name=\"" + Pattern.quote(field.group(1)) + "\" value=\"([^\"]+)\"").matcher(form.body);
		assertTrue(token.find(), form.body);
		String sent = "devon.token.field=" + field.group(1) + "&" + field.group(1) + "=" + token.group(1) + "&name=Kim";

		assertTrue(post(http("/test/tokenSave.do"), sent, form.cookie).body.contains("<p>Hello Kim</p>"));
		Reply again = post(http("/test/tokenSave.do"), sent, form.cookie);
		// Posting the same token a second time is refused with FRM_TOK_001 and a script that sends
		// the browser back.
		assertTrue(again.body.contains("FRM_TOK_001") && again.body.contains("history.go(-1);"), again.body);
	}

	@Test
	void savedTokenRejectsAFormWithoutAnIssuedToken() throws Exception {
		// No token field and no session cookie are sent.
		Reply reply = post(http("/test/tokenSave.do"), "name=Kim", null);

		assertTrue(reply.body.contains("FRM_TOK_001"), reply.body);
	}
}
