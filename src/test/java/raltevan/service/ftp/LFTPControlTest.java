/*
 * Tests LFTPControl over LFTPService, the FTP client that works on its own sockets, against
 * FtpTestServer. One server runs on the remote folder for the whole class. Each test builds an
 * LFTPServiceEntity through entity, wraps it and calls ftpConnect. It then issues commands on that
 * one session and checks their boolean results and the last reply text from getReplyMessage.
 */
package raltevan.service.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The raw-socket FTP client (LFTPControl + LFTPService) against an Apache FtpServer on loopback.
 */
class LFTPControlTest {

	@TempDir
	static Path dir;

	static FtpTestServer server;

	static Path remote;

	@BeforeAll
	static void start() throws Exception {
		remote = Files.createDirectories(dir.resolve("remote"));
		server = new FtpTestServer(remote);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Every setting but the password is fixed, so the refused-login test can pass a wrong one.
	 */
	static LFTPServiceEntity entity(String password) {
		LFTPServiceEntity entity = new LFTPServiceEntity();
		entity.setServerIP("127.0.0.1");
		entity.setFTP_Port(server.getPort());
		entity.setUserID(FtpTestServer.USER);
		entity.setUserPassword(password);
		return entity;
	}

	/** J10: mkd, upload, ls, rename, download, dele and quit on one session */
	@Test
	void transfersFilesOnOneSession() throws Exception {
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		Path blob = Files.write(dir.resolve("blob.bin"), data);

		LFTPControl ftp = new LFTPControl(new LFTPService(entity(FtpTestServer.PASSWORD)));
		assertTrue(ftp.ftpConnect());
		// The folder name has a dot, so later paths hold two dots and only the last one should
		// decide the transfer type.
		assertTrue(ftp.mkd("/v1.2"));
		assertTrue(ftp.upload(blob.toString(), "/v1.2/blob.bin"));
		assertEquals(1, ftp.ls("/v1.2").size());
		assertTrue(ftp.existFile("/v1.2/blob.bin"));
		assertTrue(ftp.rename("/v1.2/blob.bin", "/v1.2/moved.bin"));

		Path back = Files.write(dir.resolve("back.bin"), new byte[1000]); // a longer file is replaced
		assertTrue(ftp.download("/v1.2/moved.bin", back.toString()));
		// Equal only if the 744 trailing bytes of the old 1000-byte file are gone.
		assertArrayEquals(data, Files.readAllBytes(back));
		assertTrue(ftp.dele("/v1.2/moved.bin"));
		assertTrue(ftp.quit());
	}

	/** the transfer type comes from the last dot of the path: text as ASCII, the rest binary */
	@Test
	void picksTransferTypeFromTheLastDot() throws Exception {
		// Two dots in the name; the last gives txt, so ASCII is expected.
		Path text = Files.write(dir.resolve("notes.v2.txt"), "a\nb\n".getBytes("US-ASCII"));
		// txt is not after the last dot, so binary is expected; the newline byte between 1 and 2
		// shows that no line-end conversion took place.
		Path archive = Files.write(dir.resolve("pack.txt.gz"), new byte[] { 1, '\n', 2 });

		LFTPControl ftp = new LFTPControl(new LFTPService(entity(FtpTestServer.PASSWORD)));
		assertTrue(ftp.ftpConnect());
		assertTrue(ftp.upload(text.toString(), "notes.v2.txt"));
		assertTrue(ftp.getReplyMessage().startsWith("TYPE A"));
		assertTrue(ftp.upload(archive.toString(), "pack.txt.gz"));
		assertTrue(ftp.getReplyMessage().startsWith("TYPE I"));
		assertArrayEquals(new byte[] { 1, '\n', 2 }, Files.readAllBytes(remote.resolve("pack.txt.gz")));
		ftp.quit();
	}

	/** a refused transfer command keeps the session: existFile on a missing path, then more work */
	@Test
	void missingPathKeepsTheSession() {
		LFTPControl ftp = new LFTPControl(new LFTPService(entity(FtpTestServer.PASSWORD)));
		assertTrue(ftp.ftpConnect());
		// A failed existFile and download still leave the session usable: pwd answers and quit
		// succeeds.
		assertFalse(ftp.existFile("/none/such"));
		assertFalse(ftp.download("/none.bin", dir.resolve("none.bin").toString()));
		// The user's home is the server root, shown as /.
		assertEquals("/", ftp.pwd());
		assertTrue(ftp.quit());
	}

	@Test
	void refusedLoginAndClosedPortAreReported() throws Exception {
		LFTPControl ftp = new LFTPControl(new LFTPService(entity("wrong")));
		// The result is not asserted, only the server's refusal text kept in the reply.
		ftp.ftpConnect();
		assertTrue(ftp.getReplyMessage().contains("Wrong User password"));

		int closedPort;
		// Binds a free port and closes it at once, so nothing listens there when the client tries.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		LFTPServiceEntity entity = entity(FtpTestServer.PASSWORD);
		entity.setFTP_Port(closedPort);
		// Two attempts with a short interval keep the test quick; the message is expected to name
		// the port and show the last attempt as 2/2.
		entity.setRetryCount(2);
		entity.setIntervalTime(10);
		LFTPControl closed = new LFTPControl(new LFTPService(entity));
		assertFalse(closed.ftpConnect());
		assertTrue(closed.getReplyMessage().contains(":" + closedPort + ")"));
		assertTrue(closed.getReplyMessage().contains("( 2/2)"));
	}
}
