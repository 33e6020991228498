/*
 * Drives the proxy servlet with GET and POST requests to *.proxy aliases and checks the forwarded
 * answers. The data alias ends at a JSON action and the greet alias at a page greeting the posted
 * name. A devonProxyUrl parameter may redirect the call, but only when its host matches the
 * alias's host, and each failure answers with the same fixed proxy error text.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * J20 the Ajax proxy (LProxyServlet, *.proxy in web.xml) forwarding to the tests' aliases, which
 * target actions of the same web app (devon-test-front.xml).
 */
class LProxyServletTest extends LFrontServerTestBase {

	@Test
	void getAliasForwardsTheQueryAndAnswersTheTargetsReply() throws Exception {
		Reply reply = get(http("/data.proxy?x=1"));

		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("\"resultName\":\"Kim\""), reply.body);
	}

	@Test
	void givenUrlIsTakenOnlyOnTheAliasHost() throws Exception {
		assertTrue(get(http("/data.proxy?devonProxyUrl=127.0.0.1:" + httpPort + "/app/test/json.do")).body.contains("\"resultName\":\"Kim\""));
		assertEquals("The proxy request failed", get(http("/data.proxy?devonProxyUrl=localhost:" + httpPort + "/app/test/json.do")).body);
	}

	@Test
	void postAliasForwardsTheFormAndConcurrentRequestsKeepTheirOwnAnswers() throws Exception {
		// Twelve posts on six threads overlap, and each reply must greet its own User index,
		// showing that answers are not mixed between concurrent requests.
		ExecutorService pool = Executors.newFixedThreadPool(6);
		try {
			List<Future<Reply>> replies = new ArrayList<Future<Reply>>();
			for (int i = 0; i < 12; i++) {
				String form = "name=User" + i;
				replies.add(pool.submit(() -> post(http("/greet.proxy"), form, null)));
			}
			for (int i = 0; i < 12; i++) {
				// Futures are read in submit order, so reply i pairs with form i whichever thread
				// finished first.
				String body = replies.get(i).get().body;
				assertTrue(body.contains("<p>Hello User" + i + "</p>"), body);
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void unknownAliasOrUnreachableTargetGivesTheProxyError() throws Exception {
		// Covers an unknown alias, an alias under a subfolder, a port with no listener, and a put
		// method asked for through devonProxyMethod.
		for (String path : new String[] { "/nothing.proxy", "/sub/data.proxy",
				"/data.proxy?devonProxyUrl=127.0.0.1:1/none", "/data.proxy?devonProxyMethod=put" }) {
			Reply reply = get(http(path));

			assertEquals("The proxy request failed", reply.body, path);
		}
	}
}
