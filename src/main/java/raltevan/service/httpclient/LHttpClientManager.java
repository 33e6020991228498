package raltevan.service.httpclient;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.refresh.LRefreshIF;

import raltevan.service.httpclient.client.LAbstractHttpClientWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.http.client.HttpClient;

/**
 * <p><b>Configuration</b></p>
 * 
 * "raltevan/service/httpclient"
 * 
 * We make this class be a singleton instance,
 * since HttpClient is thread safe one, and
 * manages its connection pool.
 * 
 * The HttpClients are pooled by their spec.
 * which is the alias of the HttpClients.
 * 
 *
 */
public class LHttpClientManager implements Observer,LRefreshIF {
	
	/**
	 * Created eagerly at class load. The constructor registers this manager as a configuration
	 * observer.
	 */
	private static LHttpClientManager instance = new LHttpClientManager();
	private Map<String, LAbstractHttpClientWrapper> httpClientMap = null;

	private LHttpClientManager() {
		initialize();
	}
	
	/**
	 * A configuration failure here is only logged as FRM_NTW_051, not thrown, so class loading
	 * still succeeds.
	 */
	private void initialize() {
		try {
			LConfiguration conf = LConfiguration.getInstance();
			conf.addObserver(this);
			refresh();
		} catch (DevonException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(),
					"initialize()",
					LLogUtils.getBundleMessage("FRM_NTW_051") + " : " + e));
		}
	}
	
	/**
	 * This method returns the singleton(only) instance
	 * of this class.
	 * 
	 * @return
	 */
	public static LHttpClientManager getInstance() {
		return instance;
	}
	
	/**
	 * This method returns the HttpClient if it
	 * exists in the client set, otherwise creates one.
	 * 
	 * @param clientSpec
	 * @return
	 * @throws DevonException
	 */
	public synchronized HttpClient getClient(String clientSpec) throws DevonException {
		// One wrapper per spec. It is created on the first request and reused until it is released
		// or the configuration changes.
		LAbstractHttpClientWrapper client = httpClientMap.get(clientSpec);
		if (client == null) {
			client = createClient(clientSpec);
			httpClientMap.put(clientSpec, client);
		}
		
		return client.getHttpClient();
	}

	/**
	 * This method creates an LHttpClient instance.
	 * 
	 * @param clientSpec
	 * @return
	 * @throws DevonException
	 */
	private LAbstractHttpClientWrapper createClient(String clientSpec) throws DevonException {
		LHttpClientFactory httpClientFactory = new LHttpClientFactory(clientSpec);
		LAbstractHttpClientWrapper client = httpClientFactory.createLHttpClient();
		return client;
	}

	/**
	 * This method releases the HttpClientWrapper
	 * based on the client specification,
	 * then removes that HttpClientWrapper from the
	 * HttpClientManager's client list.
	 * 
	 * @param clientSpec
	 * @throws DevonException
	 */
	public synchronized void releaseHttpClient(String clientSpec) throws DevonException {
		// An unknown spec throws FRM_NTW_050 and leaves the map unchanged.
		shutDownHttpClient(clientSpec);
		httpClientMap.remove(clientSpec);
	}
	
	/**
	 * This method shuts down the connection pool and
	 * releases underlying connection and so on.
	 * 
	 * But cannot reuse the HttpClientWrapper.
	 * 
	 * @param clientSpec
	 * @throws DevonException
	 */
	private void shutDownHttpClient(String clientSpec) throws DevonException {
		LAbstractHttpClientWrapper client = httpClientMap.get(clientSpec);
		if (client == null) {
			LExceptionPitcher.throwDevonException(
					"FRM_NTW_050",
					new String[] {clientSpec},
					this.getClass(),
					"releaseHttpClient(String clientSpec)");
		}
		client.releaseHttpClient();
	}
	
	/**
	 * This method releases all of the HttpClientWrappers in
	 * the client list of this HttpClientManager.
	 * 
	 * @throws DevonException
	 */
	public synchronized void releaseAllHttpClients() throws DevonException {
		// If one shutdown throws, the remaining clients are not shut down and the map is not
		// cleared.
		Set<String> keySet = httpClientMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		
		while(iterator.hasNext()) {
			String key = iterator.next();
			shutDownHttpClient(key);
		}
		httpClientMap.clear();
	}
	
	
	/**
	 * Replaces the map with an empty one, shutting down the old wrappers. The next getClient
	 * builds new ones from the current configuration.
	 */
	private void refresh() {
		setHttpClientMap(new LinkedHashMap<String, LAbstractHttpClientWrapper>());
	}

	/**
	 * Called when LConfiguration notifies observers of a change.
	 */
	@Override
	public void update(Observable obs, Object arg) {
		refresh();
	}
	
	@Override
	public Object loadAll() throws DevonException {
		return new LinkedHashMap<String, LAbstractHttpClientWrapper>();
	}
	
	/**
	 * Returns a copy of the current map without spec, leaving httpClientMap itself unchanged. The
	 * cast requires httpClientMap to be a LinkedHashMap, so setHttpClientMap must keep that type.
	 */
	@Override
	public synchronized Object load(String spec, Object[] args) throws DevonException {
		Map tempMap = null;
		tempMap = (LinkedHashMap<String, LAbstractHttpClientWrapper>)((LinkedHashMap<String, LAbstractHttpClientWrapper>)httpClientMap).clone();
		tempMap.remove(spec);
		return tempMap;
	}
	
	public Map getHttpClientMap() {
		return httpClientMap;
	}
	
	/**
	 * Wrappers of the old map that the new map does not hold are shut down, so their pools do
	 * not leak.
	 */
	public synchronized void setHttpClientMap(Map httpClientMap) {
		if (this.httpClientMap != null) {
			for (LAbstractHttpClientWrapper client : this.httpClientMap.values()) {
				if (!httpClientMap.containsValue(client)) client.releaseHttpClient();
			}
		}
		this.httpClientMap = httpClientMap;
	}
}
