/*
 * Runs the socket service end to end on loopback. Each test gets a temporary config home whose
 * shipped user config is edited so that server "echo" listens on a fresh free port, and an extra
 * server "nav" runs the navigation interceptors before it echoes. Tests bind servers through the
 * singleton LSocketServerManager and talk to them with plain sockets or LSocketClient. Answers are
 * read from queues that Netty threads fill, each with a five-second limit. The manager and the
 * static seen queue outlive each test, so every test ends with all servers closed and the shipped
 * config restored.
 */
package raltevan.service.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.config.LConfigTestHome;
import devon.core.exception.DevonException;

import raltevan.front.channel.LNavigation;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LAbstractInterceptor;
import raltevan.front.channel.interceptor.LInterceptorChain;
import raltevan.service.socket.handler.LAcceptedChannelHandler;
import raltevan.service.socket.handler.LInterceptorChainHandler;
import raltevan.service.socket.listener.LRunSocketServerListener;
import raltevan.service.socket.pipeline.LServerPipelineFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S1-S5: socket servers and clients on free loopback ports, with the shipped socket settings.
 */
public class LSocketTest {

	/** what RecordInterceptor saw: the action, then the action name */
	static final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();

	@TempDir
	Path home;

	private int port;

	/**
	 * This singleton is shared by all tests, so a server bound here stays registered until
	 * closeServers runs.
	 */
	private final LSocketServerManager manager = LSocketServerManager.getInstance();

	@BeforeEach
	void useFreePorts() throws Exception {
		port = freePort();
		Path nav = Files.createDirectories(home.resolve("nav"));
		Files.write(nav.resolve("app.xml"), "<navigation>\n <action name=\"ping\">\n  <interceptor>record</interceptor>\n </action>\n</navigation>\n".getBytes(StandardCharsets.UTF_8));
		// The same actions under navigation.xml serve single-segment names, which the last part of
		// S5 expects to see as /navigation/ping.sock.
		Files.copy(nav.resolve("app.xml"), nav.resolve("navigation.xml"));
		// Server nav gets a second free port that is not kept, so S5 reads its port back from the
		// bound channel; the front block points navigation sock at the temporary nav folder.
		String extra = "<socket><server name=\"nav\"><address>127.0.0.1:" + freePort() + "</address>"
				+ "<pipeline>" + NavPipeline.class.getName() + "</pipeline></server></socket>\n"
				+ "<front><navigation name=\"sock\"><directory>" + nav + "</directory><type>default</type></navigation>"
				+ "<saxhandler><class>raltevan.front.channel.LNavigationSaxHandler</class></saxhandler>"
				+ "<interceptors><interceptor name=\"record\">" + RecordInterceptor.class.getName() + "</interceptor></interceptors></front>\n";
		// The shipped echo address becomes the free port, and the extra settings go just before
		// the closing framework tag, so both strings must be present in the shipped devon.xml.
		String user = read("devon.xml").replace("127.0.0.1:19250", "127.0.0.1:" + port).replace("\t</framework>", extra + "\t</framework>");
		LConfigTestHome.use(home, read("devon-default.xml"), user);
	}

	@AfterEach
	void closeServers() throws Exception {
		// This runs after each test, even a failing one, so no bound port or registered server
		// carries over into the next test.
		manager.closeAllServers();
		LConfigTestHome.useShipped();
	}

	/** S1: the listener binds the servers of devon.socket.server; a plain client gets its line back. */
	@Test
	void listenerStartsTheServerAndAClientGetsTheAnswer() throws Exception {
		// Every getInitParameter call, whatever its name, answers " echo " with its spaces, and
		// every other method answers null.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
				(proxy, method, args) -> "getInitParameter".equals(method.getName()) ? " echo " : null);
		LRunSocketServerListener listener = new LRunSocketServerListener();
		listener.contextInitialized(new ServletContextEvent(context));
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write("hello\n");
			out.flush();
			socket.setSoTimeout(5000);
			assertEquals("hello", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
		}
		listener.contextDestroyed(new ServletContextEvent(context));
		// After contextDestroyed nothing listens on the port, so a connect is refused.
		assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
	}

	/** S3: LSocketClient connects with the client settings and exchanges lines with the server. */
	@Test
	void clientExchangesLinesWithTheServer() throws Exception {
		manager.bindServer("echo");
		LSocketClient client = new LSocketClient("echo");
		try {
			BlockingQueue<String> lines = receive(client);
			// Hangul and ASCII in one line check that multi-byte characters survive the string
			// encoding; awaitUninterruptibly waits until the write is done.
			client.getClientChannel().write("안녕 hello").awaitUninterruptibly();
			assertEquals("안녕 hello", lines.poll(5, TimeUnit.SECONDS));
		} finally {
			client.close();
		}
	}

	/** S2: a push by key reaches each of two clients; an unknown or departed key is an error. */
	@Test
	void pushReachesTwoClients() throws Exception {
		manager.bindServer("echo");
		LSocketClient one = new LSocketClient("echo");
		LSocketClient two = new LSocketClient("echo");
		try {
			BlockingQueue<String> linesOne = receive(one);
			BlockingQueue<String> linesTwo = receive(two);
			// Keys are taken only once the server has registered each client, because sendToClient
			// with an unknown key fails with FRM_NTW_035, as checked below.
			String keyOne = awaitKey(one);
			String keyTwo = awaitKey(two);
			manager.getServer("echo").sendToClient(keyOne, "notice");
			manager.getServer("echo").sendToClient(keyTwo, "notice");
			assertEquals("notice", linesOne.poll(5, TimeUnit.SECONDS));
			assertEquals("notice", linesTwo.poll(5, TimeUnit.SECONDS));

			assertCode("FRM_NTW_035", () -> manager.getServer("echo").sendToClient("no-such-key", "x"));
			one.close();
			// The server drops key one only after it sees the close, so this polls up to 100 times
			// 50 ms, five seconds in all, before expecting the same error.
			for (int i = 0; i < 100 && manager.getServer("echo").getChannelIdMap().containsKey(keyOne); i++)
				Thread.sleep(50);
			assertCode("FRM_NTW_035", () -> manager.getServer("echo").sendToClient(keyOne, "x"));
		} finally {
			two.close();
		}
	}

	/** S4: prepareAll/confirmAll rebind the running servers, which then serve clients again. */
	@Test
	void refreshRebindsTheRunningServers() throws Exception {
		manager.bindServer("echo");
		LSocketServer before = manager.getServer("echo");
		LSocketRefresher refresher = LSocketRefresher.getInstance();
		// Only echo is bound, so prepare and confirm each count one server.
		assertEquals(1, refresher.prepareAll());
		assertEquals(1, refresher.confirmAll());
		assertNotSame(before, manager.getServer("echo"));
		assertEquals("echo", refresher.displayAll().getString("key", 0));
		LSocketClient client = new LSocketClient("echo");
		try {
			BlockingQueue<String> lines = receive(client);
			client.getClientChannel().write("again");
			assertEquals("again", lines.poll(5, TimeUnit.SECONDS));
		} finally {
			client.close();
		}
	}

	/** S5: a line names the action whose navigation interceptors run on the Netty thread. */
	@Test
	void messageRunsTheInterceptorsOfItsAction() throws Exception {
		// Loads navigation from the test config so that lookups find app.xml and navigation.xml;
		// seen is cleared because the queue is static.
		LNavigation.getInstance().preLoad();
		seen.clear();
		try {
			manager.bindServer("nav");
			InetSocketAddress address = (InetSocketAddress) manager.getServer("nav").getChannel().getLocalAddress();
			try (Socket socket = new Socket(address.getAddress(), address.getPort())) {
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				out.write("/app/ping.sock\n");
				out.flush();
				socket.setSoTimeout(5000);
				assertEquals("/app/ping.sock", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
			}
			// RecordInterceptor adds the action first and the action name second, so they are
			// polled in that order.
			assertEquals("/app/ping.sock", seen.poll(5, TimeUnit.SECONDS));
			assertEquals("ping", seen.poll(5, TimeUnit.SECONDS));

			// a single-segment action is looked up under /navigation, as for HTTP
			try (Socket socket = new Socket(address.getAddress(), address.getPort())) {
				socket.getOutputStream().write("/ping.sock\n".getBytes(StandardCharsets.UTF_8));
				socket.setSoTimeout(5000);
				assertEquals("/ping.sock", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
			}
			assertEquals("/navigation/ping.sock", seen.poll(5, TimeUnit.SECONDS));
		} finally {
			// Servers are closed before the shipped config returns, and navigation is reloaded
			// from it so later tests do not see the test actions.
			manager.closeAllServers();
			LConfigTestHome.useShipped();
			LNavigation.getInstance().preLoad();
		}
	}

	/** A taken port fails the bind with a DevonException and leaves no server registered. */
	@Test
	void bindOnATakenPortFailsAndRegistersNothing() throws Exception {
		try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			assertCode("FRM_NTW_060", () -> manager.bindServer("echo"));
		}
		// After the failed bind, asking for echo gives FRM_NTW_031, which shows that nothing was
		// registered.
		assertCode("FRM_NTW_031", () -> manager.getServer("echo"));
	}

	/** the pipeline of server "nav": the interceptor chain before the echoing handler */
	public static class NavPipeline extends LServerPipelineFactory {
		public NavPipeline(String spec) {
			super(spec);
		}

		/**
		 * Puts the interceptor chain just ahead of the parent's handler named "handler", so each
		 * message passes its action's interceptors before it is echoed; Netty throws if no handler
		 * has that name.
		 */
		public ChannelPipeline createPipeline() {
			ChannelPipeline pipeline = super.createPipeline();
			pipeline.addBefore("handler", "interceptors", new LInterceptorChainHandler());
			return pipeline;
		}
	}

	/** records the action of the thread's context */
	public static class RecordInterceptor extends LAbstractInterceptor {
		/**
		 * The framework makes this interceptor from its class name, so it reports through the
		 * static seen queue. It records the context of the Netty thread that runs the chain, then
		 * passes control on.
		 */
		public void doIntercept(LInterceptorChain chain) throws Exception {
			seen.add(LActionContext.get(LActionContext.ACTION));
			seen.add(LActionContext.get(LActionContext.ACTION_NAME));
			chain.doIntercept();
		}
	}

	private interface Call {
		void run() throws Exception;
	}

	private static void assertCode(String code, Call call) {
		DevonException e = assertThrows(DevonException.class, call::run);
		// The exception's toString becomes the failure message when the code differs.
		assertEquals(code, e.getCode(), e.toString());
	}

	private static BlockingQueue<String> receive(LSocketClient client) {
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// The handler is added last, so the cast holds only if earlier handlers turn bytes into
		// String. A Netty thread fills the queue and the test thread polls it.
		client.getClientChannel().getPipeline().addLast("test", new SimpleChannelUpstreamHandler() {
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
				lines.add((String) e.getMessage());
			}
		});
		return lines;
	}

	/** waits until the server has registered the client, and returns its key */
	private String awaitKey(LSocketClient client) throws Exception {
		// The key comes from the client's local address, which is the remote address the server
		// sees; after five seconds the key is returned even if it never appeared.
		String key = LAcceptedChannelHandler.getKey((InetSocketAddress) client.getClientChannel().getLocalAddress());
		for (int i = 0; i < 100 && !manager.getServer("echo").getChannelIdMap().containsKey(key); i++)
			Thread.sleep(50);
		return key;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a port; the socket closes before the number is returned,
		// so nothing holds the port until the test binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(LConfigTestHome.SHIPPED.resolve("config").resolve(name)), StandardCharsets.UTF_8);
	}
}
