package raltevan.service.socket.handler;

import raltevan.service.socket.LSocketServer;
import raltevan.service.socket.LSocketServerManager;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * 접속한 클라이언트를 서버에 등록하고, 받은 메시지를 그대로 돌려준다.
 * <p>
 * A client is registered under the key "address:port" of its end, e.g. "127.0.0.1:50123", so
 * LSocketServerManager.getInstance().getServer(spec).sendToClient(key, message) pushes to it. It
 * is taken out again when it disconnects.
 * </p>
 */
public class LAcceptedChannelHandler extends SimpleChannelUpstreamHandler {

	private String channelSpec;

	public LAcceptedChannelHandler(String channelSpec) {
		this.channelSpec = channelSpec;
	}

	/**
	 * 클라이언트의 키 ("address:port")
	 */
	public static String getKey(InetSocketAddress address) {
		return address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		LSocketServerManager.getInstance().addAcceptedSocketChannel(channelSpec, e.getChannel(), getKey((InetSocketAddress) e.getChannel().getRemoteAddress()));
		ctx.sendUpstream(e);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		e.getChannel().write(e.getMessage());
	}

	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// A server being closed may already be out of the manager; its lists are cleared anyway.
		LSocketServerManager manager = LSocketServerManager.getInstance();
		LSocketServer server;
		synchronized (manager) {
			server = manager.getSocketServerMap().get(channelSpec);
		}
		if (server != null) {
			server.removeAcceptedSocketChannel(e.getChannel());
		}
		ctx.sendUpstream(e);
	}
}
