package raltevan.service.socket;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.refresh.LRefreshIF;
import devon.core.util.xml.LXPathUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.jboss.netty.channel.Channel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 서버 소켓들을 관리한다. 만일 서버 소켓이 여러개라면 여러개의 LSocketServer 를 가지고 있는 것으로 한다.
 * 클라이언트 소켓을 관리해야할 경우 Manager 단에서 바로 처리하지 않고, 해당 서버소켓에 처리를 넘기도록 한다. 
 * 이 서버 소켓 매니저에서는 주로 서버소켓의 생성, 변경을 담당하도록 한다. 
 * @see raltevan.service.socket.LSocketServer
 */
public class LSocketServerManager implements Observer, LRefreshIF {
	
    /**
     * Created eagerly when the class loads. The constructor registers it for configuration changes
     * and runs refresh once.
     */
    private static LSocketServerManager instance = new LSocketServerManager();
	
	/** Socket Server Map **/
	private Map<String,LSocketServer> socketServerMap = null;
    
	public Map<String,LSocketServer> getSocketServerMap() {
		return socketServerMap;
	}

	/**
	 * Constructor. 설정 변경을 감시하도록 등록하고 refresh 한다. 
	 */
	private LSocketServerManager() {
		// A failure during refresh is logged and not rethrown. The singleton still exists,
		// possibly with no servers.
		try {
			socketServerMap = new LinkedHashMap<String,LSocketServer>();
	        
	        LConfiguration conf = LConfiguration.getInstance();
	        // Registering before refresh means a configuration change triggers update, which
	        // rebuilds the servers.
	        conf.addObserver(this);
			refresh();
			
		} catch (DevonException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "LSocketServerManager()", LLogUtils.getBundleMessage("FRM_NTW_056") + " : " + e));
		}
	}
	
	/**
	 * Server Manager의 Singleton 객체 리턴 
	 * @return
	 */
	public static LSocketServerManager getInstance() {
		return instance;
	}
    
	/**
	 * 해당 스펙으로 등록된 서버가 없으면 새로 생성하여 등록한다. 동일한 키로 등록되는 서버는 하나뿐이다.
	 * 일단 서버가 등록되면 다음과 같이 사용하면 된다.  
	 * socketServerManager.getServer("serverSpecKey").sendToClient(189, message)
	 * socketServerManager.getServer("serverSpecKey").sendToClient("abcdef", message)
	 * @param channelSpec
	 * @throws DevonException
	 */
	public synchronized void bindServer(String channelSpec) throws DevonException {
		// Binding is done only once per spec. A second call with the same spec keeps the existing
		// server.
		LSocketServer server = (LSocketServer)socketServerMap.get(channelSpec);
		if(server == null) {
			createServer(channelSpec);
		}
	}
	
	/**
	 * 새로운 소켓 서버를 생성하여 서버 맵에 등록한다.
	 * @param channelSpec
	 * @throws DevonException
	 */
	private void createServer(String channelSpec) throws DevonException {
		// If the LSocketServer constructor throws, put is never reached, so a failed server is not
		// registered.
		LSocketServer server = new LSocketServer(channelSpec);
		socketServerMap.put(channelSpec, server);
	}
	
	/**
	 * ChannelSpec 으로부터 해당 서버를 찾아서 리턴한다. 
	 * @param channelSpec
	 * @return
	 * @throws DevonException
	 */
	public synchronized LSocketServer getServer(String channelSpec) throws DevonException {
		LSocketServer server = (LSocketServer)socketServerMap.get(channelSpec);
		if(server == null) {
			LExceptionPitcher.throwDevonException("FRM_NTW_031", new String[]{channelSpec}, this.getClass(), "getServer(String channelSpec)");
		}
		return server;
	}
	
	/** 
	 * 서버 리스트로부터 해당 서버의 정보를 삭제한다.
	 * @param channelSpec
	 */
	private synchronized void removeServer(String channelSpec) {
		socketServerMap.remove(channelSpec);
	}
	
    /**
     * 서버를 종료한다. 
     * @throws DevonException
     */
    public void closeServer(String channelSpec) throws DevonException {
    	// Close runs before removal. If close throws, the entry stays in the map.
    	getServer(channelSpec).close();
    	removeServer(channelSpec);
    }
    
    /**
     * 리스트에 등록된 소켓서버를 모두 close 하고, 리스트도 비워준다.  
     * @throws DevonException
     */
    public void closeAllServers() throws DevonException {
    	// Every server is closed before the map is cleared. If any close throws, the loop stops:
    	// later servers stay open and the map is not cleared. The servers are closed outside the
    	// lock, since their network threads take it while the close waits for them.
    	Set<String> keySet;
    	synchronized (this) {
    		keySet = new LinkedHashSet<String>(socketServerMap.keySet());
    	}
		Iterator<String> iterator = keySet.iterator();
		
		while(iterator.hasNext()) {
			String key = iterator.next();
			getServer(key).close();
		}
		
		synchronized (this) {
			socketServerMap.clear();
		}
    }

    /**
     * 클라이언트 소켓을 리스트에 추가한다. 
     * @param channelSpec
     * @param channel
     * @throws DevonException
     */
    public void addAcceptedSocketChannel(String channelSpec, Channel channel) throws DevonException {
    	getServer(channelSpec).addAcceptedSocketChannel(channel);
    }
    
    /**
     * 클라이언트 소켓을 리스트에 추가한다. 이때, 키를 지정할 수 있다. 이렇게 사용자가 지정한 키
     * 값을 나중에 접근시 활용하면 해당 채널을 선택하기 쉽다.
     * @param channelSpec
     * @param channel
     * @param key
     * @throws DevonException 
     */
    public void addAcceptedSocketChannel(String channelSpec, Channel channel, String key) throws DevonException {
    	getServer(channelSpec).addAcceptedSocketChannel(channel, key);	
    }
    
    /**
     * 클라이언트 소켓을 리스트로부터 삭제한다.
     * @param channelSpec
     * @param channel
     * @throws DevonException
     */
    public void removeAcceptedSocketChannel(String channelSpec, Channel channel) throws DevonException {
    	getServer(channelSpec).removeAcceptedSocketChannel(channel);
    }
    
    /**
     * 클라이언트 소켓을 리스트로부터 삭제한다. 
     * @param channelSpec
     * @param key
     * @throws DevonException
     */
    public void removeAcceptedSocketChannel(String channelSpec, String key) throws DevonException {
    	getServer(channelSpec).removeAcceptedSocketChannel(key);
    }
    
    /**
     * 해당 ID(Integer)값을 가지고 있는 accepted 소켓의 채널을 리턴한다.
     * @param channelSpec
     * @param channelId
     * @return Channel 해당 ID를 가지고 있는 accepted 소켓의 채널
     * @throws DevonException
     */
    public Channel getAcceptedSocketChannel(String channelSpec, int channelId) throws DevonException {
    	return getServer(channelSpec).getAcceptedSocketChannel(channelId);
    }
    
    /**
     *  해당 채널 키 값을 가지고 있는 accepted 소켓의 채널을 리턴한다.
     * @param channelSpec
     * @param key
     * @return Channel 해당 채널
     * @throws DevonException
     */
    public Channel getAcceptedSocketChannel(String channelSpec, String key) throws DevonException {
    	return getServer(channelSpec).getAcceptedSocketChannel(key);
    }
    
    /**
     * 전체 서버의 채널키를 조회한 후, 해당 채널키에 해당하는 채널값을 이용해 삭제한다.
     * @param targetChannelId 
     * @throws DevonException
     */
    public synchronized void removeChannelId(int targetChannelId) throws DevonException {
		// Servers are searched in registration order, and the search stops at the first matching
		// key. Only that one key is removed, even if other keys or servers share the id.
		boolean isSearched = false;
		Set<String> serverKeySet = socketServerMap.keySet();
		
		Iterator<String> serverIterator = serverKeySet.iterator();
		while(!isSearched && serverIterator.hasNext()){
			Object serverKey = serverIterator.next();
			Map<String,Integer> channelMap = getServer((String)serverKey).getChannelIdMap();
			
			Set<String> channelKeySet = channelMap.keySet();
			Iterator<String> channelIterator = channelKeySet.iterator();
			String targetKey = null;
			
			while(!isSearched && channelIterator.hasNext()){
				String channelKey = channelIterator.next();
				int channelId = channelMap.get(channelKey);
				
				if(channelId == targetChannelId){
					targetKey = channelKey;
					isSearched = true;
				}
			}
			
			if(targetKey != null){
				getServer((String)serverKey).removeAcceptedSocketChannel(targetKey);
			}
		}
	}

	public synchronized Object loadAll() throws DevonException {
		
		Map<String,LSocketServer> tempMap = new LinkedHashMap<String,LSocketServer>();
		
		NodeList stacks = getSocketServerNodeList();
		
		for(int i=0; i<stacks.getLength(); i++) {
			Node stack = stacks.item(i);
			
            // Every server node must have a name attribute. Without it, getNamedItem returns null
            // and this line throws NullPointerException.
            String channelSpec = stack.getAttributes().getNamedItem("name").getNodeValue();
			
			// Returns only servers that are both configured and currently registered. Nothing is
			// created here.
			LSocketServer tempServer = socketServerMap.get(channelSpec);
			if(tempServer != null) {
				tempMap.put(channelSpec, tempServer);
			}
		}
		
		return tempMap;
	}

	public Object load(String spec, Object[] args) throws DevonException {
		
		Map<String,Object> tempMap = new LinkedHashMap<String,Object>();
		// The spec is mapped to null; no server is looked up or created.
		tempMap.put(spec, null);
		return tempMap;
	}

	public void update(Observable obs, Object arg) {
		try {				
			refresh();
		} catch (DevonException e) {
			// The DevonException is turned into a runtime exception so it can leave the Observer
			// callback.
			LExceptionPitcher.throwRuntimeException("FRM_NTW_039", this.getClass(), "update(Observable o, Object arg)");
		}
	}

	public void refresh() throws DevonException {

		
		// The snapshot must be taken before closeAllServers clears the map. It is the only record
		// of which servers existed.
		Map<String,LSocketServer> tempMap;
		synchronized (this) {
			tempMap = (LinkedHashMap<String,LSocketServer>)((LinkedHashMap<String,LSocketServer>)socketServerMap).clone();
		}

		closeAllServers();
		
		NodeList stacks = getSocketServerNodeList();
		
		for(int i=0; i<stacks.getLength(); i++) {
			Node stack = stacks.item(i);
			
            String channelSpec = stack.getAttributes().getNamedItem("name").getNodeValue();
			
			LSocketServer tempServer = tempMap.get(channelSpec);
			if(tempServer != null) {
				// A server is only re-created if it existed before and is still configured. A
				// newly configured spec waits for bindServer. On the constructor's first call the
				// map is empty, so nothing is created.
				bindServer(channelSpec);
			}
		}
		
	}
	
	
	/**
	 * Socket Server 부분을 모두 반환한다.
	 * @return
	 * @throws DevonException
	 */
	private NodeList getSocketServerNodeList() throws DevonException {
        
		Document dom = LConfiguration.getInstance().getUserDoc();
		NodeList stacks = null;
		try {
			stacks = LXPathUtils.evalToNodeList(dom, "/devon/framework/socket/server");
		} catch(TransformerException e) {
			// A malformed XPath evaluation raises FRM_NTW_033 instead of the TransformerException.
			LExceptionPitcher.throwDevonException("FRM_NTW_033", this.getClass(), "checkSpec()");
		}
		
		return stacks;		
	}
}
