package raltevan.service.socket.bootstrap;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.socket.ClientSocketChannelFactory;

/**
 * Client 소켓 부트스트랩 팩토리 추상 클래스
 * @see raltevan.service.socket.bootstrap.LDefaultClientBootstrapFactory
 */
public abstract class LAbstractClientBootstrapFactory {
	
	/**
	 * Client 소켓 부트스트랩 객체를 생성한다.
	 * @return 클라이언트 소켓 부트스트랩 객체
	 */
	public ClientBootstrap createClientBootstrap() {
		// Template method: the subclass supplies the channel factory, and each call returns a new
		// bootstrap built on it. The same applies to the server factory.
		ClientSocketChannelFactory clientSocketChannelFactory = createClientChannelFactory();
        return new ClientBootstrap(clientSocketChannelFactory);
	}
	
	/**
	 * 클라이언트 전용 채널 팩토리를 생성한다. 전문의 masking 처리, 몇개의 thread pool을 사용할 것인가, 
	 * 메시지의 tracing을 출력할 것인가 등에 따라 특성을 가진 클라이언트 채널 팩토리를 구현해야 한다.
	 * @return channelFactory
	 *                  클라이언트용 채널 팩토리
	 * @see LDefaultClientBootstrapFactory#createClientChannelFactory()
	 */
	public abstract ClientSocketChannelFactory createClientChannelFactory();

}
