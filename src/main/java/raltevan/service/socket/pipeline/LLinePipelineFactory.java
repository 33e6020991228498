package raltevan.service.socket.pipeline;

import devon.core.util.LConfigUtil;

import java.nio.charset.Charset;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;

/**
 * 한 줄을 한 메시지(String)로 주고받는 파이프라인. A received line comes up without its line end,
 * and a String written down gets "\n" appended. Used as is by socket clients.
 */
public class LLinePipelineFactory extends LAbstractPipelineFactory {

	/** longest line accepted, in bytes */
	private static final int MAX_LINE = 8192;

	public LLinePipelineFactory(String sChannelSpec) {
		super(sChannelSpec);
	}

	public ChannelPipeline createPipeline() {
		Charset charset = Charset.forName(LConfigUtil.getEncoding());
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("frame", new DelimiterBasedFrameDecoder(MAX_LINE, Delimiters.lineDelimiter()));
		pipeline.addLast("decoder", new StringDecoder(charset));
		pipeline.addLast("encoder", new StringEncoder(charset));
		// Downstream runs from the last handler to the first, so the line end is added before the
		// String is encoded.
		pipeline.addLast("line", new OneToOneEncoder() {
			protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
				return msg instanceof String ? msg + "\n" : msg;
			}
		});
		return pipeline;
	}
}
