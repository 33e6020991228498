/*
 * Starts an embedded Apache FtpServer for the FTP client tests. The constructor builds a loopback
 * listener and a user with write permission whose home is the given folder, starts the server
 * before returning, and then reads back the bound port. Tests create one server per class, put
 * getPort into their client settings and call stop when done.
 */
package raltevan.service.ftp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache FtpServer on loopback, on a free port, with the user devon/devon whose home is the
 * given folder. main runs one by hand: arguments port and home folder.
 */
public class FtpTestServer {

	/**
	 * The tests log in with these same values.
	 */
	static final String USER = "devon";
	static final String PASSWORD = "devon";

	private final FtpServer server;
	private final int port;

	/**
	 * args[0] is the port and args[1] the home folder, which is created if missing.
	 */
	public static void main(String[] args) throws Exception {
		Path home = Paths.get(args[1]);
		Files.createDirectories(home);
		FtpTestServer server = new FtpTestServer(home, Integer.parseInt(args[0]));
		System.out.println("FTP server on 127.0.0.1:" + server.getPort() + ", user devon/devon, home " + home.toAbsolutePath());
	}

	FtpTestServer(Path home) throws Exception {
		// Port 0 lets the operating system pick a free port.
		this(home, 0);
	}

	FtpTestServer(Path home, int listenPort) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(listenPort);
		serverFactory.addListener("default", listenerFactory.createListener());

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.toAbsolutePath().toString());
		// Without WritePermission the user could only read, and the upload, rename, delete and mkd
		// calls in the tests would be refused.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		serverFactory.setUserManager(users);

		server = serverFactory.createServer();
		server.start();
		// Read from the listener after start, because with port 0 the real port is known only
		// then.
		port = serverFactory.getListener("default").getPort();
	}

	int getPort() {
		return port;
	}

	void stop() {
		server.stop();
	}
}
