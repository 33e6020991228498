/*
 * Tests LFTPClient against FtpTestServer. start runs once: it makes the remote and local folders
 * and starts the server on remote. It then points the framework configuration at a home whose spec
 * named test names this server, the remote folder /in and the local folder. The tests build
 * LFTPClient by that spec name, and each one disconnects in finally so that a failed assertion
 * leaves no session open. stop restores the shipped configuration.
 */
package raltevan.service.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * LFTPClient (commons-net) against an Apache FtpServer on loopback, configured by a spec.
 */
class LFTPClientTest {

	@TempDir
	static Path dir;

	static FtpTestServer server;

	static Path remote;

	static Path local;

	@BeforeAll
	static void start() throws Exception {
		// remote is the FTP root, so the spec's remote-home /in is the in folder under it.
		remote = Files.createDirectories(dir.resolve("remote"));
		local = Files.createDirectories(dir.resolve("local"));
		Files.createDirectories(remote.resolve("in"));
		server = new FtpTestServer(remote);
		// The shipped default configuration is passed as is, together with a fragment that adds
		// the ftp spec; the fragment needs the port, so the server must already be running.
		String defaultXml = new String(Files.readAllBytes(LConfigTestHome.SHIPPED.resolve("config/devon-default.xml")), "UTF-8");
		LConfigTestHome.use(dir.resolve("home"), defaultXml,
				"<devon><framework><ftp><spec name=\"test\">"
				+ "<host>localhost</host><port>" + server.getPort() + "</port>"
				+ "<username>" + FtpTestServer.USER + "</username><password>" + FtpTestServer.PASSWORD + "</password>"
				+ "<remote-home>/in</remote-home><local-home>" + local + "</local-home>"
				+ "</spec></ftp></framework></devon>");
	}

	@AfterAll
	static void stop() {
		server.stop();
		// Undoes LConfigTestHome.use, so the shipped configuration applies to later test classes.
		LConfigTestHome.useShipped();
	}

	/** J9: upload, list, rename, download and delete through the configured spec */
	@Test
	void transfersFilesThroughTheSpec() throws Exception {
		// Every byte value from 0 to 255, so an ASCII-mode transfer that rewrote line ends would
		// change the bytes and fail the comparison.
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		data[10] = '\n';
		Files.write(local.resolve("blob.bin"), data);

		LFTPClient client = new LFTPClient("test");
		client.connect();
		try {
			// After connect, the working directory is the spec's remote-home.
			assertEquals("/in", client.getWorkingDirectory());
			// a bare local name is taken from local-home
			assertTrue(client.upload("blob.bin", "blob.bin"));
			LFTPFile info = client.getFileInfo("blob.bin");
			assertNotNull(info);
			assertEquals(256, info.getSize());
			// Exactly one file is in /in at this point.
			assertEquals(1, client.listFiles().length);

			// The rename is two raw commands on the same session, and they must come in this
			// order.
			client.doCommand("RNFR", "blob.bin");
			assertTrue(client.doCommand("RNTO", "renamed.bin"));
			// The old name is gone, looked up by absolute path.
			assertNull(client.getFileInfo("/in/blob.bin"));

			assertTrue(client.download("/in/renamed.bin", "back.bin"));
			// binary type: the bytes come back unchanged
			assertArrayEquals(data, Files.readAllBytes(local.resolve("back.bin")));

			assertTrue(client.deleteFile("renamed.bin"));
			// /in is empty again: the download wrote into the local folder, not the remote one.
			assertEquals(0, client.listNames().length);
		} finally {
			client.disconnect();
		}
	}

	@Test
	void missingRemoteFileFailsAndLeavesNoLocalFile() throws Exception {
		LFTPClient client = new LFTPClient("test");
		client.connect();
		try {
			assertFalse(client.download("/in/none.txt", "none.txt"));
			// A failed download must not leave an empty local file behind.
			assertFalse(Files.exists(local.resolve("none.txt")));
			// Deleting a missing file returns false rather than throwing.
			assertFalse(client.deleteFile("/in/none.txt"));
		} finally {
			client.disconnect();
		}
	}

	/** a file directly under the root is found while the working directory is elsewhere */
	@Test
	void findsAFileInTheRoot() throws Exception {
		// Written straight into the FTP root, outside /in, where the client starts.
		Files.write(remote.resolve("top.txt"), "top".getBytes());
		LFTPClient client = new LFTPClient("test");
		client.connect();
		try {
			assertNotNull(client.getFileInfo("/top.txt"));
		} finally {
			client.disconnect();
		}
	}

	@Test
	void refusedLoginIsReported() {
		// An LFTPEntity built by hand, without a spec, so the check does not depend on the
		// configuration; the wrong password makes connect throw a DevonException with code
		// FRM_NTW_057.
		LFTPEntity entity = new LFTPEntity();
		entity.setHost("localhost");
		entity.setPort(server.getPort());
		entity.setUsername(FtpTestServer.USER);
		entity.setPassword("wrong");
		LFTPClient client = new LFTPClient(entity);
		DevonException e = assertThrows(DevonException.class, client::connect);
		assertEquals("FRM_NTW_057", e.getCode());
	}
}
