package raltevan.service.socket;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.socket.bootstrap.LAbstractServerBootstrapFactory;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;

/**
 * 서버 소켓을 관리한다. 실제로 관리하고 있는 서버 소켓은 여러개이다. 
 * @see LSocketServerManager 
 */
public class LSocketServer extends LAbstractSocket  {
	
    /** 접속한 클라이언트 노드들을 저장함. Made in createChannel, so it has no initializer. */
    private ChannelGroup clientChannelGroup;
	
	/**
	 * 등록한 키와, 접속한 클라이언트 노드의 아이디를 저장하는 맵. Made in createChannel.
	 */
	private Map<String, Integer> channelIdMap;
    
    /**
     * Starts with no accepted clients and no registered keys. Clients join later through
     * addAcceptedSocketChannel.
     */
    public LSocketServer(String channelSpec) throws DevonException {
        super(channelSpec, true);
    }
    
    public Map<String,Integer> getChannelIdMap() {
		return channelIdMap;
	}

	protected void createBootstrap() throws DevonException {
        LAbstractServerBootstrapFactory factory = (LAbstractServerBootstrapFactory)getBootstrapFactory("default-server-bootstrap");
        bootstrap = factory.createServerBootstrap();
    }
    
    protected Channel createChannel() throws DevonException {
        // Runs from the parent constructor. The client lists and the manager's entry exist before
        // the bind, so a client accepted at once can be registered. A failed bind drops the entry.
        clientChannelGroup = new DefaultChannelGroup("DevonAcceptedSocketChannelGroup");
        channelIdMap = new ConcurrentHashMap<String,Integer>();
        LSocketServerManager.getInstance().getSocketServerMap().put(channelSpec, this);
        Channel serverChannel = null;
        try {
            serverChannel = ((ServerBootstrap)bootstrap).bind(new InetSocketAddress(host,port));
        } catch (ChannelException e) {
            LSocketServerManager.getInstance().getSocketServerMap().remove(channelSpec);
            bootstrap.releaseExternalResources();
            LExceptionPitcher.throwDevonException("FRM_NTW_060", new String[] {channelSpec, host + ":" + port}, this.getClass(), "createChannel()", e);
        }
        return serverChannel;
    }

    /* 클라이언트 그룹을 먼저 닫은 뒤 서버 채널을 닫는다. */
    public void close() throws DevonException  {
        // The key map is cleared first, so no key can still point at a closing channel. Both the
        // client group close and the server channel close are awaited.
        channelIdMap.clear();
    	clientChannelGroup.close().awaitUninterruptibly();
    	channel.close().awaitUninterruptibly();
    	// This must run last. It shuts down the thread pools that the channels above still depend
    	// on.
    	bootstrap.releaseExternalResources();
    }
    
    /**
     * 클라이언트 접속 노드를 내부의 리스트에 저장한다.
     * @param channel
     */
    public void addAcceptedSocketChannel(Channel channel) {
    	clientChannelGroup.add(channel);	
    }
    
    /**
     * 클라이언트 접속 노드를 내부의 리스트에 저장한다. 이 때, 키를 같이 넣는 이유는 사용자가 지정한 키로
     * 해당 클라이언트를 추후 바로 접근하기 위한 것이다.  
     * @param channel
     * @param key
     */
    public void addAcceptedSocketChannel(Channel channel, String key) {
    	// A key that is already registered is overwritten with the new id. The earlier channel
    	// stays in the group, but that key no longer reaches it.
    	channelIdMap.put(key, channel.getId());
    	clientChannelGroup.add(channel);
    }
    
    /**
     * 클라이언트 접속 노드를 내부의 리스트에서 제거한다. 
     * @param channel
     */
    public void removeAcceptedSocketChannel(Channel channel) {
    	// A channel is only closed while it is still connected. Either way it is removed from the
    	// map and the group.
    	if(channel.isConnected()){
    		channel.close();
    	}
    	
    	// Only the first key that maps to this channel's id is removed.
    	Iterator<Map.Entry<String,Integer>> iterator = channelIdMap.entrySet().iterator();
    	Integer channelId =  channel.getId();
    	
    	while(iterator.hasNext()){
    		Map.Entry<String,Integer>  entry = iterator.next();
    		if(channelId.equals(entry.getValue())){
    			channelIdMap.remove(entry.getKey());
    			break;
    		}
    	}
    	
        clientChannelGroup.remove(channel);
    }
    
    /**
     * 클라이언트 접속 노드를 내부의 리스트에서 제거한다. 
     * @param key
     */
    public void removeAcceptedSocketChannel(String key) {
		// An unregistered key removes nothing.
		Integer channelId = channelIdMap.remove(key);
		if(channelId == null){
			return;
		}
		Channel channel = clientChannelGroup.find(channelId);
		
		// find returns null when the id is no longer in the group.
		if(channel != null && channel.isConnected()){
			channel.close();
		}
		
        clientChannelGroup.remove(channel);
        
    }
    
    /**
     * 해당 ID(Integer)값을 가지고 있는 accepted 소켓의 채널을 리턴한다.
     * @param channelId
     * @return Channel 해당 ID를 가지고 있는 accepted 소켓의 채널
     * @throws DevonException
     */
    public Channel getAcceptedSocketChannel(int channelId) throws DevonException {
    	// Only channels added to this server's group can be found. Any other id raises FRM_NTW_034
    	// with that id.
    	Channel channel = clientChannelGroup.find(channelId);
    	if(channel == null) {
    		LExceptionPitcher.throwDevonException("FRM_NTW_034", new String[]{Integer.toString(channelId)}, this.getClass(), "checkSpec()");
    	}
    	return channel;
    }
    
    /**
     * 클라이언트 노드를 등록시 사용자가 지정한 키를 이용해 해당하는 채널을 리턴한다.
     * @param key
     * @return Channel 해당 키를 가지고 있는 accepted 소켓의 채널
     * @throws DevonException
     */
    public Channel getAcceptedSocketChannel(String key) throws DevonException {
    	// An unregistered key, or a key whose channel has left the group, raises FRM_NTW_035.
    	Integer channelId = channelIdMap.get(key);
    	Channel channel = channelId == null ? null : clientChannelGroup.find(channelId);
    	if(channel == null) {
    		LExceptionPitcher.throwDevonException("FRM_NTW_035", new String[]{String.valueOf(channelId)}, this.getClass(), "checkSpec()");
    	}
    	return channel;
    }
    
    /**
     * 클라이언트에 메시지를 전달한다. 
     * @param channelId
     * @param message
     * @throws DevonException
     */
    public void sendToClient(int channelId, Object message) throws DevonException {
    	Channel channel = getAcceptedSocketChannel(channelId);
    	sendToClient(channel, message);
    }
    
    /**
     * 클라이언트에 메시지를 전달한다.
     * @param key
     * @param message
     * @throws DevonException
     */
    public void sendToClient(String key, Object message) throws DevonException {
    	Channel channel = getAcceptedSocketChannel(key);
    	sendToClient(channel, message);
	}
    
    /**
     * 클라이언트에 메시지를 전달한다.
     * @param channel 
     * @param message
     * @throws DevonException
     */
    public void sendToClient(Channel channel, Object message) throws DevonException {
    	// The write is blocking: the caller waits until Netty finishes it. A disconnected channel
    	// raises FRM_NTW_058, and a failed write raises FRM_NTW_059.
    	if(channel.isConnected()) {
    		ChannelFuture channelFuture = channel.write(message);
            channelFuture.awaitUninterruptibly();
            
            if(!channelFuture.isSuccess()) {
            	LExceptionPitcher.throwDevonException("FRM_NTW_059", this.getClass(), "sendToClient(String key, Object message)");
            }
    	}
    	else {
    		LExceptionPitcher.throwDevonException("FRM_NTW_058", this.getClass(), "sendToClient(String key, Object message)");
    	}
    }
    
    
    
}
