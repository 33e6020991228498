/*
 * Exercises LHttpClient against one loopback HttpTestServer that all tests share, started before
 * the first test and stopped after the last. One test sends each kind of request through a client
 * on the default spec and compares the handler's text with what the server sends back. Another
 * expects DevonException codes for an error status and for an unknown spec name. The last test
 * checks that LHttpClientManager returns one cached client per spec until LHttpClientRefresher's
 * prepare and confirm steps drop it. After that the old client refuses requests and a new instance
 * is handed out.
 */
package raltevan.service.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raltevan.service.http.HttpTestServer;

/**
 * LHttpClient on the shipped spec "default" against a Jetty on loopback, and the pool refresh.
 */
class LHttpClientTest {

	static HttpTestServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new HttpTestServer(null, null);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/** J12: GET, POST form, POST multipart, PUT and DELETE through the pooled client */
	@Test
	void sendsEachKindOfRequest(@TempDir Path dir) throws Exception {
		LHttpClient client = new LHttpClient();
		BasicResponseHandler text = new BasicResponseHandler();
		LData form = new LData();
		form.setString("name", "김 a&b");

		// The expected texts show the server's reply: the method and path on one line, then the
		// Content-Type, then the body. A GET carries no Content-Type, so that line reads null.
		assertEquals("GET /a?x=1\nnull\n", client.executeGet(server.url() + "/a?x=1", text));
		// The LData field is form-encoded in UTF-8. The Korean syllable becomes three
		// percent-escaped bytes, the space becomes '+' and '&' becomes %26.
		assertEquals("POST /form\napplication/x-www-form-urlencoded; charset=UTF-8\nname=%EA%B9%80+a%26b",
				client.executePost(server.url() + "/form", form, text));

		File file = Files.write(dir.resolve("up.txt"), "file body".getBytes("UTF-8")).toFile();
		// Passing a map from field name to files makes this a multipart POST. The boundary is
		// generated, so the test checks only its prefix and the parts.
		String multipart = client.executePost(server.url() + "/upload", form,
				Collections.singletonMap("attach", new File[] { file }), text);
		assertTrue(multipart.startsWith("POST /upload\nmultipart/form-data; boundary="));
		// Inside a multipart part the text field is sent as raw UTF-8, not escaped, and is framed
		// by CRLF pairs.
		assertTrue(multipart.contains("name=\"name\"\r\n\r\n김 a&b\r\n"));
		assertTrue(multipart.contains("filename=\"up.txt\"") && multipart.contains("file body"));

		assertEquals("PUT /doc\ntext/plain; charset=UTF-8\n{\"a\":1}", client.executePut(server.url() + "/doc", "{\"a\":1}", text));

		// without a handler the raw response comes back and the caller consumes it
		HttpResponse response = client.executeDelete(server.url() + "/doc/1");
		// Without a handler no status check or body reading is done for the caller. The entity
		// must be consumed here, or the pooled connection is not released.
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals("DELETE /doc/1\nnull\n", EntityUtils.toString(response.getEntity()));
	}

	@Test
	void errorStatusAndUnknownSpecAreReported() {
		// With a handler, a 404 does not come back as a response. It is raised as FRM_NTW_043.
		DevonException status = assertThrows(DevonException.class,
				() -> new LHttpClient().executeGet(server.url() + "/status/404", new BasicResponseHandler()));
		assertEquals("FRM_NTW_043", status.getCode());

		// The lambda covers both the constructor and the call, so the test accepts FRM_NTW_040
		// from either one.
		DevonException spec = assertThrows(DevonException.class, () -> new LHttpClient("none").executeGet(server.url()));
		assertEquals("FRM_NTW_040", spec.getCode());
	}

	/** J13: a refresh drops the clients and shuts their pools down; a spec refresh drops only its own */
	@Test
	void refreshReplacesClientsAndShutsDownTheOldPools() throws Exception {
		LHttpClientManager manager = LHttpClientManager.getInstance();
		LHttpClientRefresher refresher = LHttpClientRefresher.getInstance();
		// Clients are cached by spec name, so a second lookup returns the very same instance.
		HttpClient old = manager.getClient("default");
		assertSame(old, manager.getClient("default"));

		// Both phases are needed: prepareAll alone is not shown to drop anything. After
		// confirmAll, displayAll lists no "key" rows.
		refresher.prepareAll();
		refresher.confirmAll();
		assertEquals(0, refresher.displayAll().getDataCount("key"));
		// The old client's pool has been shut down, so anyone still holding it gets
		// IllegalStateException and must fetch the client again.
		assertThrows(IllegalStateException.class, () -> old.execute(new HttpGet(server.url())));
		HttpClient renewed = manager.getClient("default");
		assertNotSame(old, renewed);

		// Refreshing a single spec (with null arguments) drops and shuts down only the client of
		// "default".
		refresher.prepare("default", null);
		refresher.confirm("default");
		assertThrows(IllegalStateException.class, () -> renewed.execute(new HttpGet(server.url())));
		// Display for the spec, asked about the key "default", also shows no entries once the
		// client is dropped.
		LMultiData shown = refresher.display("default", new Object[] { "default" });
		assertEquals(0, shown.getDataCount("key"));
	}
}
