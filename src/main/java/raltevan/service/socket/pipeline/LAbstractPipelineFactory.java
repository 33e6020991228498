package raltevan.service.socket.pipeline;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;

/**
 * @NAME : channelSpec
 * @DESC : 채널서버들의 정보를 담고있는 추상객체
 */
public abstract class LAbstractPipelineFactory implements ChannelPipelineFactory {
    protected String channelSpec = null;

    /**
     * LAbstractPipelineFactory.java의 생성자
     *
     * @param sChannelSpec - 채널서버들의 정보
     */
    public LAbstractPipelineFactory(String sChannelSpec) {
        // The spec is stored as given for subclasses; nothing here parses it.
        channelSpec = sChannelSpec;
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.channel.ChannelPipelineFactory#getPipeline()
     */
    public ChannelPipeline getPipeline() throws Exception {
        // Netty asks for a pipeline per new channel, so createPipeline should return a new
        // pipeline on every call.
        return createPipeline();
    }

    /**
     * 하위 클래스에서 정의
     *
     * @return
     */
    public abstract ChannelPipeline createPipeline();
}
