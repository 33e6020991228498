/*
 * Tests LMailReceiver against GreenMail on loopback, which runs IMAP, IMAPS, POP3 and POP3S on
 * ports it picks itself. One mailbox is preloaded with three messages. startMailServer makes a
 * PKCS12 key pair with the JDK's keytool, points GreenMail's TLS at it, and installs a default
 * SSLContext whose trust material is that same store, so the SSL forms can connect. stopMailServer
 * restores the earlier context. Each test opens a receiver on a folder, reads counts, pages,
 * contents or attachments, and closes it in finally. Saved attachments land in the working
 * directory and are deleted afterward.
 */
package raltevan.service.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.SubjectTerm;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J17 against GreenMail on loopback (IMAP, IMAPS, POP3, POP3S on free ports). The mailbox holds
 * "Hello 1", "Hello 2" and "Report" (a text with the attachment note.txt). The client trusts
 * a keytool certificate for 127.0.0.1, which GreenMail serves, through the JVM's default SSL context.
 */
class LMailReceiverTest {

	private static GreenMail greenMail;

	/**
	 * Holds the JVM's default context from before the test replaced it, for restoring after all
	 * tests.
	 */
	private static SSLContext savedSslContext;

	@BeforeAll
	static void startMailServer() throws Exception {
		// createTempFile supplies a unique path. The file is then deleted so that keytool creates
		// the store itself instead of finding an empty file there.
		File keyStore = File.createTempFile("greenmail", ".p12");
		keyStore.delete();
		keyStore.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "greenmail", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start();
		// Any nonzero exit code stops the setup here, before GreenMail starts without a key store.
		assertEquals(0, keytool.waitFor());
		// Both properties are set before GreenMail is built and started, so its SSL servers load
		// this key store.
		System.setProperty("greenmail.tls.keystore.file", keyStore.getPath());
		System.setProperty("greenmail.tls.keystore.password", "changeit");
		greenMail = new GreenMail(new ServerSetup[] { server("imap"), server("imaps"), server("pop3"), server("pop3s") });
		greenMail.start();
		// The mailbox login is "user". Messages are delivered straight into it, without SMTP.
		com.icegreen.greenmail.user.GreenMailUser user = greenMail.setUser("user@localhost", "user", "secret");
		user.deliver(message("Hello 1", "first body", null));
		user.deliver(message("Hello 2", "second body", null));
		// Only this third message has an attachment, which makes it the multipart case.
		user.deliver(message("Report", "see the note", "note text"));

		// Loads the same store again, this time as trust material for the client side.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			trusted.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		savedSslContext = SSLContext.getDefault();
		// Sockets built from the default factory after this use the new context. That is how the
		// receiver's SSL connections accept GreenMail's certificate.
		SSLContext.setDefault(context);
	}

	@AfterAll
	static void stopMailServer() {
		SSLContext.setDefault(savedSslContext);
		greenMail.stop();
	}

	private static ServerSetup server(String protocol) {
		// Port 0 with dynamicPort lets GreenMail choose a free port. The tests read it back
		// through getImap().getPort() and its siblings.
		return new ServerSetup(0, "127.0.0.1", protocol).dynamicPort();
	}

	/**
	 * With a null attachment the message is a single text body. Otherwise it is a two-part
	 * multipart: the text, then a part named note.txt.
	 */
	private static MimeMessage message(String subject, String body, String attachment) throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(new java.util.Properties()));
		msg.setFrom(new InternetAddress("kim@localhost", "Kim"));
		msg.setRecipient(Message.RecipientType.TO, new InternetAddress("user@localhost"));
		msg.setSubject(subject);
		if (attachment == null) {
			msg.setText(body);
		} else {
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			MimeBodyPart file = new MimeBodyPart();
			file.setText(attachment);
			file.setFileName("note.txt");
			msg.setContent(new MimeMultipart(text, file));
		}
		// saveChanges writes the MIME headers the content needs before the message is delivered.
		msg.saveChanges();
		return msg;
	}

	/**
	 * Callers close the receiver they get back. Every read below needs the folder opened first.
	 */
	private static LMailReceiver open(String protocol, int port, boolean ssl) {
		LMailReceiver receiver = new LMailReceiver("127.0.0.1", "user", "secret", protocol, String.valueOf(port), ssl);
		receiver.open("INBOX");
		return receiver;
	}

	@Test
	void readsTheMailboxOverImapPop3AndTheirSslForms() throws Exception {
		// The same mailbox is read four ways: plain and SSL for each protocol. The port is passed
		// as a string.
		LMailReceiver[] receivers = { open("imap", greenMail.getImap().getPort(), false),
				open("imap", greenMail.getImaps().getPort(), true),
				open("pop3", greenMail.getPop3().getPort(), false),
				open("pop3", greenMail.getPop3s().getPort(), true) };
		for (LMailReceiver receiver : receivers) {
			try {
				assertEquals(3, receiver.getMessageCount());
				// Message numbers start at 1, so message 1 is the first one delivered, "Hello 1".
				LData content = receiver.getMesssageContent(receiver.getMessage(1));
				assertEquals("Hello 1", content.getString("subject"));
				// A sender with a display name is rendered as "Name <address>".
				assertEquals("Kim <kim@localhost>", content.getString("from"));
				// trim because the stored body may end in a line break.
				assertEquals("first body", ((LMultiData) content.get("content")).getString("contentBody", 0).trim());
			} finally {
				receiver.close();
			}
		}
	}

	@Test
	void listsSearchesAndReadsBodiesAndAttachments() throws Exception {
		LMailReceiver receiver = open("imap", greenMail.getImap().getPort(), false);
		// Attachments are saved under their own name in the working directory. The expected value
		// at the second save shows the receiver then uses a "1_" prefix instead of overwriting.
		File saved = new File("note.txt");
		File again = new File("1_note.txt");
		try {
			assertTrue(Arrays.asList(receiver.getMessageBoxList()).contains("INBOX"));
			// getRecentMessages(2) returns the last two messages, newest first.
			Message[] recent = receiver.getRecentMessages(2);
			assertEquals("Report", recent[0].getSubject());
			assertEquals("Hello 2", recent[1].getSubject());

			// Two hits with two rows a page: the one page holds both, newest first.
			LData input = new LData();
			// devonRowSize sets the number of rows per page. A page of two fits both "Hello" hits.
			input.setInt("devonRowSize", 2);
			LMultiData page = receiver.getMessagesForPage(input, "mail", new SubjectTerm("Hello"));
			assertEquals(2, page.getDataCount());
			// Newest first puts "Hello 2" at row 0. The sender is split into fromName and
			// fromAddress columns.
			assertEquals("Hello 2", page.getString("subject", 0));
			assertEquals("Kim", page.getString("fromName", 0));
			assertEquals("kim@localhost", page.getString("fromAddress", 1));

			Message report = receiver.getMessage(3);
			LData content = receiver.getMesssageContent(report);
			assertEquals("see the note", ((LMultiData) content.get("content")).getString("contentBody", 0).trim());
			LMultiData files = (LMultiData) content.get("files");
			assertEquals("note.txt", files.getString("fileName", 0));
			assertEquals(0, files.getInt("fileIndex", 0));

			// Saves attachment index 0 of the report, which the listing reported under fileIndex
			// 0, and returns the written file.
			assertEquals(saved.getAbsoluteFile(), receiver.getAttachedFile("note.txt", 0, report).getAbsoluteFile());
			// The saved bytes equal the part's plain ASCII text.
			assertArrayEquals("note text".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(saved.toPath()));
			// a second save without listing again
			assertEquals(again.getAbsoluteFile(), receiver.getAttachedFile("note.txt", 0, report).getAbsoluteFile());
		} finally {
			again.delete();
			saved.delete();
			receiver.close();
		}
	}

	/** a UTF-8 text attachment is saved with its own bytes */
	@Test
	void savesAUtf8TextAttachmentAsItIs() throws Exception {
		// A part built in memory is passed directly. The receiver is never opened, and saving
		// still works.
		MimeBodyPart memo = new MimeBodyPart();
		memo.setText("회의 메모", "UTF-8");
		memo.setFileName("memo.txt");
		File saved = new File("memo.txt");
		try {
			new LMailReceiver("127.0.0.1", "user", "secret", "imap", "143", false).getAttachedFile("memo.txt", 0, memo);
			// The saved bytes are the UTF-8 encoding of the text, so the part's charset is kept
			// rather than re-encoded.
			assertArrayEquals("회의 메모".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
		} finally {
			saved.delete();
		}
	}

	/** a sender without a display name and a mail without a Subject header are listed and read */
	@Test
	void plainSenderAndNoSubjectAreListedAndRead() throws Exception {
		// This message has no Subject header and a sender address with no display name.
		MimeMessage plain = new MimeMessage(Session.getInstance(new java.util.Properties()));
		plain.setFrom(new InternetAddress("bob@example.test"));
		plain.setText("plain body");
		plain.saveChanges();
		// A separate user keeps the shared mailbox at the three messages the other tests count.
		greenMail.setUser("plain@localhost", "plain", "secret").deliver(plain);
		LMailReceiver receiver = new LMailReceiver("127.0.0.1", "plain", "secret", "imap",
				String.valueOf(greenMail.getImap().getPort()), false);
		receiver.open("INBOX");
		try {
			// Empty input and a null search term list the whole folder. An unnamed sender gives an
			// empty fromName, not null.
			LMultiData page = receiver.getMessagesForPage(new LData(), "mail", null);
			assertEquals("bob@example.test", page.getString("fromAddress", 0));
			assertEquals("", page.getString("fromName", 0));
			LData content = receiver.getMesssageContent(receiver.getMessage(1));
			// Without a display name, "from" is the bare address.
			assertEquals("bob@example.test", content.getString("from"));
			assertEquals("plain body", ((LMultiData) content.get("content")).getString("contentBody", 0).trim());
		} finally {
			receiver.close();
		}
	}

	@Test
	void unknownProtocolAndWrongPasswordFail() {
		// The four-argument constructor rejects "smtp" at once, with FRM_MAL_010.
		DevonException e = assertThrows(DevonException.class,
				() -> new LMailReceiver("127.0.0.1", "user", "secret", "smtp"));
		assertEquals("FRM_MAL_010", e.getCode());

		LMailReceiver receiver = new LMailReceiver("127.0.0.1", "user", "wrong", "imap",
				String.valueOf(greenMail.getImap().getPort()), false);
		// Construction succeeds. A rejected login shows up only at open, as FRM_MAL_013.
		e = assertThrows(DevonException.class, () -> receiver.open("INBOX"));
		assertEquals("FRM_MAL_013", e.getCode());
	}
}
