package raltevan.service.socket.handler;

import raltevan.front.channel.LNavigationInfo;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;
import raltevan.service.socket.LSocketServerManager;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * 수신된 메시지에 대해 액션의 인터셉터 체인을 실행한다
 * 
 */
public class LInterceptorChainHandler extends SimpleChannelUpstreamHandler {
	@Override
	public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// The channel id is removed from the manager before the event is passed on, so handlers
		// further up already see it unregistered.
		LSocketServerManager.getInstance().removeChannelId(e.getChannel().getId());
		ctx.sendUpstream(e);
	}

	/*
	 * (non-Javadoc)
	 * @see org.jboss.netty.channel.SimpleChannelUpstreamHandler#messageReceived(org.jboss.netty.channel.ChannelHandlerContext, org.jboss.netty.channel.MessageEvent)
	 */
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		// The message names the action (e.g. "/user/list.sock"). LActionContext is per thread, so
		// the navigation info is set on this Netty thread before the action is read back.
		LNavigationInfo.setSocketNavigationInfo((String) e.getMessage());
		String sAction = (String) LActionContext.get("raltevan.LActionContext.Action");

		// 액션에 대한 인터셉터 세팅
		LInterceptorChain chain = new LInterceptorChain(sAction,
				LNavigationMapper.getInterceptors(sAction),
				LNavigationMapper.getInterceptorsParams(sAction));

		// 인터셉터 체인 실행
		chain.doIntercept();

		// The message is passed on only after doIntercept returns; if an interceptor throws, later
		// handlers never receive it.
		ctx.sendUpstream(e);
	};
}
