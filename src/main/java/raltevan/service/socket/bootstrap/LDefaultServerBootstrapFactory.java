package raltevan.service.socket.bootstrap;

import java.util.concurrent.Executors;

import org.jboss.netty.channel.socket.ServerSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * Server 소켓 부트스트랩 디폴트 팩토리 클래스
 * @see raltevan.service.socket.bootstrap.LAbstractServerBootstrapFactory
 */
public class LDefaultServerBootstrapFactory extends LAbstractServerBootstrapFactory {

	/**
	 * Server Channel Factory를 생성하여 반환한다.
	 * @return 서버 채널 팩토리
	 */
	public ServerSocketChannelFactory createServerChannelFactory() {
        // The first pool accepts connections and the second handles channel I/O. Both grow without
        // a fixed bound until releaseExternalResources is called.
        return new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
	}

}
