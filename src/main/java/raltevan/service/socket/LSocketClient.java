package raltevan.service.socket;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.socket.bootstrap.LAbstractClientBootstrapFactory;

import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

/**
 * [설명] netty 기반의 tcp 소켓 서버 접속
 */
public class LSocketClient extends LAbstractSocket {
	
	/**
	 * [설명] : socket client 와 서버 접속
	 * @param channelSpec : 접속 설정 스펙
	 * @throws DevonException : 소캣 서버 접속 실패 시 오류
	 */

	public LSocketClient(String channelSpec) throws DevonException {
		// false selects the client config paths and the server-address key.
		super(channelSpec , false);
	}
	
	/**
	 * [설명] : bootstrap 생성
	 * @throws DevonException
	 */
	protected void createBootstrap() throws DevonException{
		// The class comes from the spec's bootstrap entry or default-client-bootstrap, and must
		// extend LAbstractClientBootstrapFactory.
		LAbstractClientBootstrapFactory factory = (LAbstractClientBootstrapFactory)getBootstrapFactory("default-client-bootstrap");
		bootstrap = factory.createClientBootstrap();
	}
	
	/**
	 * [설명] : 서버에 접속하여 채널 생성
	 * @return Channel
	 */
	protected Channel createChannel() throws DevonException {
		// This blocks until the connect completes, ignoring interrupts. On failure the bootstrap's
		// resources are released before FRM_NTW_029 is raised, so the instance is unusable
		// afterwards.
		ChannelFuture future = ((ClientBootstrap)bootstrap).connect(new InetSocketAddress(host, port));
		Channel channel = future.awaitUninterruptibly().getChannel();
		if (!future.isSuccess()) {
			bootstrap.releaseExternalResources();
			LExceptionPitcher.throwDevonExceptionSystemError("FRM_NTW_029",  new String[] {channelSpec}, LSocketClient.class  , "connect(String channelSpec, Map optionMap)");
		}
		return channel;
	}
	
	/* (non-Javadoc)
	 * @see raltevan.service.socket.LAbstractSocket#close()
	 */
	public void close() throws DevonException{
		// The channel is closed and awaited before the bootstrap's external resources are
		// released.
		channel.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}
	
	/**
	 * [설명] : clientBootstrap 조회
	 * @return clientBootstrap
	 */	
	public ClientBootstrap getClientBootstrap(){
		return(ClientBootstrap)getBootstrap();
	}
	
	/**
	 * [설명] : 채널 조회
	 * @return channel
	 */	
	public Channel getClientChannel(){
		return getChannel();
	}

}
