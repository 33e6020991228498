/*
 * Posts hand-built multipart bodies to the upload actions of the test navigation. Each test then
 * checks what lands under the copied home's upload directory and what the commands publish. Inside
 * the web app, Store reads the title field and the stored file, and Move calls createFile a second
 * time and reports whether the file reference follows the move. upload sends one title field plus
 * one file part and requires status 200, so refusals are detected by the alert text in the body,
 * not by an error status.
 */
package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LAbstractCommand;
import raltevan.front.fileupload.LFileInfo;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * J14 file upload: multipart posts to actions of navigation/test.xml, run through
 * LFileUploadInterceptor with the shipped policy "default" (deny *.jsp, ...; allow left to its
 * default) or the tests' policy "small" (file-maxsize 100).
 */
class LFileUploadTest extends LFrontServerTestBase {

	/** Publishes the title field and the stored file's name and text. */
	public static class Store extends LAbstractCommand {
		public void execute() throws Exception {
			// getFileInfo is keyed by the form field name, which upload always sets to file.
			LFileInfo file = mreq.getFileInfo("file");
			LActionContext.setAttribute("resultTitle", data.getString("title"));
			LActionContext.setAttribute("resultFile", file.getFile().getName());
			LActionContext.setAttribute("resultText", Files.readString(file.getFile().toPath()));
		}
	}

	/** Moves the stored files to upload/moved, and publishes whether the file named is there. */
	public static class Move extends LAbstractCommand {
		public void execute() throws Exception {
			// The test creates the moved directory before posting, so this second createFile has
			// its destination in place.
			mreq.createFile(home.resolve("upload/moved").toString());
			LActionContext.setAttribute("resultMoved", String.valueOf(mreq.getFileInfo("file").getFile().exists()));
		}
	}

	/** A multipart post of the field title and one file, answered as text. */
	private static String upload(String action, String fileName, String content) throws Exception {
		String boundary = "----front2boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each part starts with two dashes plus the boundary, lines end in CRLF, and the closing
		// delimiter adds two trailing dashes. content is inserted unescaped, so it must not
		// contain the boundary.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nMemo\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n")
				.getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(http(action)))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		HttpResponse<String> reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(200, reply.statusCode());
		return reply.body();
	}

	@Test
	void uploadStoresTheFileAndHandsFieldsAndFileToTheCommand() throws Exception {
		String body = upload("/test/upload.do", "note.txt", "hello upload");

		assertTrue(body.contains("\"resultTitle\":\"Memo\""), body);
		assertTrue(body.contains("\"resultFile\":\"note.txt\""), body);
		assertTrue(body.contains("\"resultText\":\"hello upload\""), body);
		assertEquals("hello upload", Files.readString(home.resolve("upload/note.txt")));
	}

	@Test
	void filesMovedByASecondCreateFileAreNamedWhereTheyNowAre() throws Exception {
		Files.createDirectories(home.resolve("upload/moved"));
		String body = upload("/test/uploadMove.do", "moved.txt", "moved");

		assertTrue(body.contains("\"resultMoved\":\"true\""), body);
	}

	@Test
	void deniedExtensionIsRefusedWithItsMessage() throws Exception {
		String body = upload("/test/upload.do", "page.jsp", "<% %>");

		assertTrue(body.contains("alert(\"The file page.jsp matches the denied pattern"), body);
		assertFalse(Files.exists(home.resolve("upload/page.jsp")));
	}

	@Test
	void aRefusedFileLeavesNoTemporaryFile() throws Exception {
		Path tmp = Path.of(System.getProperty("java.io.tmpdir"));
		long before;
		try (var files = Files.list(tmp)) {
			// Counts temporary files named upload_ before and after a refused post; equal counts
			// mean that the refusal removed its temporary file.
			before = files.filter(f -> f.getFileName().toString().startsWith("upload_")).count();
		}
		// The .jsp name gets this post refused, and the reply is ignored because only the
		// temporary directory is checked.
		upload("/test/upload.do", "large.jsp", "x".repeat(5000));

		try (var files = Files.list(tmp)) {
			assertEquals(before, files.filter(f -> f.getFileName().toString().startsWith("upload_")).count());
		}
	}

	@Test
	void overSizeFileIsRefusedWithItsMessage() throws Exception {
		// 200 bytes exceed the small policy's file-maxsize of 100, so the file is refused and
		// never stored.
		String body = upload("/test/uploadSmall.do", "big.txt", "x".repeat(200));

		assertTrue(body.contains("alert(\"") && body.contains("exceeds its maximum permitted size"), body);
		assertFalse(Files.exists(home.resolve("upload/big.txt")));
	}

	@Test
	void deniedFileBeforeAnotherLeavesAStoredFileOfItsName() throws Exception {
		Files.createDirectories(home.resolve("upload"));
		Files.writeString(home.resolve("upload/kept.jsp"), "kept");
		// %<s reuses the previous argument, so one value fills both the field name after f and the
		// filename: kept.jsp gives field fkept.jsp with filename kept.jsp.
		String part = "--b\r\nContent-Disposition: form-data; name=\"f%s\"; filename=\"%<s\"\r\n\r\nx\r\n";
		HttpRequest request = HttpRequest.newBuilder(URI.create(http("/test/upload.do")))
				.header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers
						.ofString(String.format(part, "kept.jsp") + String.format(part, "next.txt") + "--b--\r\n")).build();
		HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());

		// The file already on disk with the denied name must keep its content through the refused
		// post and the allowed part that follows it.
		assertEquals("kept", Files.readString(home.resolve("upload/kept.jsp")));
	}
}
