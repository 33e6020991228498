package raltevan.service.socket.bootstrap;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.socket.ServerSocketChannelFactory;

/**
 * Server 소켓 부트스트랩 팩토리 추상 클래스
 * @see raltevan.service.socket.bootstrap.LDefaultServerBootstrapFactory
 */

public abstract class LAbstractServerBootstrapFactory {
	
	/**
	 * 서버 소켓 부트스트랩 객체를 생성한다.
	 * @return ServerBootstrap
	 */
	public ServerBootstrap createServerBootstrap() {
		// Each call builds a new bootstrap on a fresh channel factory from the subclass. Servers
		// therefore never share thread pools.
		ServerSocketChannelFactory serverSocketChannelFactory = createServerChannelFactory();
        return new ServerBootstrap(serverSocketChannelFactory);
	}
	
	/**
	 * 서버 전용 채널 팩토리를 생성한다. 전문의 masking 처리, 몇개의 thread pool을 사용할 것인가, 
	 * 메시지의 tracing을 출력할 것인가 등에 따라 특성을 가진 서버 채널 팩토리를 구현해야 한다.
	 * @return 서버 소켓 채널 팩토리
	 * @see LDefaultServerBootstrapFactory#createServerChannelFactory()
	 */
	public abstract ServerSocketChannelFactory createServerChannelFactory();

}
