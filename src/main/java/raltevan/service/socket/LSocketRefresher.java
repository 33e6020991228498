/*
 * Runs a two-phase refresh of socket servers on top of LAbstractRefresher. The prepare methods
 * load server configuration from LSocketServerManager into tempDataMap, under "default" for
 * everything or under a spec name. The confirm methods later rebind servers from that staged data,
 * and the display methods report the servers currently registered. On failure the status entry is
 * reset so the phase can be retried: prepare failures return to STANDBY and confirm failures
 * return to PREPARED.
 */
package raltevan.service.socket;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;
import devon.core.util.LNullUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * [설명] : Socket Refresh Manager
 */
public class LSocketRefresher extends LAbstractRefresher{
	
    /**
     * Created eagerly when the class loads; getInstance always returns this one instance.
     */
    private static final LSocketRefresher SINGLETON = new LSocketRefresher();

	/**
	 * [설명] : 인스턴스 조회
	 */
	public static LSocketRefresher getInstance(){
		return SINGLETON;
	}

	/**
	 * [설명] : 전체 소캣 관련 설정정보를 갱신한다.
	 * @return int 
	 */
	public int prepareAll()throws DevonException{

		prepareAllStart();
		
		int size = 0;
		try{
			// Staged under "default", the key confirmAll reads back; the returned count is the
			// number of entries loaded.
			Map localMap  = (LinkedHashMap)LSocketServerManager.getInstance().loadAll();
			tempDataMap.put("default", localMap);
			prepareAllEnd();
			size = localMap.size();
		}catch(DevonException e){
			// Both branches reset "all" to STANDBY; a DevonException is rethrown unchanged,
			// anything else is wrapped as FRM_NTW_053.
			statusMap.put("all" ,"STANDBY");
			throw e;
		}catch(Exception e){
			statusMap.put("all" ,"STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NTW_053", getClass(), "prepareAll()", e);
		}	
		return size;	
	}

	/**
	 * [설명] : 특정 소캣 관련 설정정보를 갱신한다.
	 * @param String , Object[]
	 * @return int 
	 */
	public int prepare(String spec, Object[] args)throws DevonException{
		// A null or empty spec becomes "default", the same key prepareAll stages under.
		if(LNullUtils.isNone(spec)){
			spec = "default";
		}
		
		prepareStart(spec);
		
		int size = 0;
		try{
			// Only calls without arguments are accepted; any args raise FRM_NTW_054, which the
			// DevonException handler below also turns into STANDBY before rethrowing.
			if(args == null || args.length == 0){	
				Map localMap  = null;
				localMap  = (LinkedHashMap)LSocketServerManager.getInstance().load(spec, args);
				tempDataMap.put(spec, localMap);
				size = localMap.size();
				prepareEnd(spec);
			} else {
				LExceptionPitcher.throwDevonException("FRM_NTW_054", new String[] {}, getClass(), "prepare(String spec, Object[] args)");
			}
		}catch(DevonException e){
			statusMap.put(spec ,"STANDBY");
			throw e;
		}catch(Exception e){
			statusMap.put(spec ,"STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NTW_047", getClass(), "prepare(String spec, Object[] args)", e);
		}		
		return size;			
	}

	/**
	 * [설명] : 현재 등록된 소캣 서버 정보를 리턴 한다.
	 * @return LMultiData
	 */
	public LMultiData displayAll()throws DevonException{
		checkStatus("CONFIRM");

		Map socketServerMap = LSocketServerManager.getInstance().getSocketServerMap();
		LMultiData displayData = new LMultiData();
		Set keySet = socketServerMap.keySet();
		Iterator iterator = keySet.iterator();
		// Each server adds one "key" and one "value" entry, so entries at the same position in the
		// LMultiData belong together.
		while(iterator.hasNext()){
			Object key = (Object)iterator.next();
			LSocketServer value = (LSocketServer)socketServerMap.get(key);
			displayData.add("key", key);
			displayData.add("value", value);
		}
		return displayData;
	}

	/**
	 * [설명] : 현재 등록된 특정 소캣 서버 정보를 리턴 한다.
	 * @param String , Object[]
	 * @return LMultiData
	 */
	public LMultiData display(String spec, Object[] args)throws DevonException{
		if(LNullUtils.isNone(spec)){
			spec = "default";
		}
		if(args != null && args.length > 0){
			LExceptionPitcher.throwDevonException("FRM_NTW_055", getClass(), "display(String spec, Object[] args)");
		}
		// The spec must be in CONFIRM status; an unregistered spec yields an empty LMultiData
		// rather than an error.
		checkStatus(spec, "CONFIRM");

		LSocketServer socketServer = LSocketServerManager.getInstance().getServer(spec);
		LMultiData mdata = new LMultiData();

		if(socketServer != null){
			mdata.add("key", spec);
			mdata.add("value", socketServer);
		}
		return mdata;
	}

	/**
	 * [설명] : 갱신된 모든 소캣 정보를 교체한다.
	 * @return int 
	 */
	public int confirmAll()throws DevonException{
		confirmAllStart();
		int size = 0;
		try{
			Map tempData = (LinkedHashMap)tempDataMap.get("default");
			// 전체 소캣 서버 종료
			LSocketServerManager.getInstance().closeAllServers();
			Set<String> keySet = tempData.keySet();
			Iterator<String> iterator = keySet.iterator();
			while(iterator.hasNext()){
				String channelSpec = (String)iterator.next();
				// Specs bind in the LinkedHashMap's insertion order; a failure partway leaves the
				// earlier ones bound and status "all" back at PREPARED.
				LSocketServerManager.getInstance().bindServer(channelSpec);
			}
			confirmAllEnd();
			size = tempData.size();
		}catch(Exception e){
			statusMap.put("all" ,"PREPARED");
			LExceptionPitcher.throwDevonException("FRM_NTW_052", getClass(), "confirmAll()", e);
		}
		return size;
	}

	/**
	 * [설명] : 갱신된 특정 소캣 정보를 교체한다.
	 * @param String 
	 * @return int 
	 */
	@SuppressWarnings("unchecked")
	public int confirm(String spec)throws DevonException{	
		if( LNullUtils.isNone(spec)){
			spec = "default";
		}
		confirmStart(spec);
		int size = 0;
		try{
			// Unlike confirmAll, only the staged specs are touched: each one already running is
			// closed and then rebound, and other servers keep running.
			Map tempData = (LinkedHashMap)tempDataMap.get(spec);
			Set keySet = tempData.keySet();
			Iterator keyIterator = keySet.iterator();
			while(keyIterator.hasNext()){
				String serverSpec = (String)keyIterator.next();
				LSocketServer server = (LSocketServer)LSocketServerManager.getInstance().getSocketServerMap().get(serverSpec);
				if(server != null){
					LSocketServerManager.getInstance().closeServer(serverSpec);
				}
				LSocketServerManager.getInstance().bindServer(serverSpec);
			}		
			confirmEnd(spec);
			size = tempData.size();
		}catch(Exception e){
			// Any failure, including nothing staged under spec, resets that spec to PREPARED and
			// is wrapped as FRM_NTW_048.
			statusMap.put(spec ,"PREPARED");
			LExceptionPitcher.throwDevonException("FRM_NTW_048", getClass(), "confirm(String spec)", e);
		}

		return size;
	}
}
