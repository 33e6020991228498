package raltevan.service.socket.bootstrap;

import java.util.concurrent.Executors;

import org.jboss.netty.channel.socket.ClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * Client 소켓 부트스트랩 디폴트 팩토리 클래스
 * @see raltevan.service.socket.bootstrap.LAbstractClientBootstrapFactory
 */
public class LDefaultClientBootstrapFactory extends LAbstractClientBootstrapFactory {

	/**
	 * Client Channel Factory를 생성하여 반환한다.
	 * @return 클라이언트 채널 팩토리
	 */
	public ClientSocketChannelFactory createClientChannelFactory() {
        // The first pool runs the boss threads and the second the worker threads. Cached pools
        // grow on demand and are shut down through releaseExternalResources.
        return new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
	}

}
