package raltevan.service.socket.pipeline;

import raltevan.service.socket.handler.LAcceptedChannelHandler;

import org.jboss.netty.channel.ChannelPipeline;

/**
 * 소켓 서버의 기본 파이프라인. Lines as in LLinePipelineFactory, then LAcceptedChannelHandler
 * under the name "handler" (a subclass may add its own handlers before it).
 */
public class LServerPipelineFactory extends LLinePipelineFactory {

	public LServerPipelineFactory(String sChannelSpec) {
		super(sChannelSpec);
	}

	public ChannelPipeline createPipeline() {
		ChannelPipeline pipeline = super.createPipeline();
		pipeline.addLast("handler", new LAcceptedChannelHandler(channelSpec));
		return pipeline;
	}
}
