/*
 * Reloads the whole navigation in two phases through one shared refresher instance. prepareAll
 * builds new navigation, global and URI template maps from a fresh LNavigation.loadAll plus the
 * annotated actions, and parks them under the "all" key of the inherited temporary store.
 * confirmAll then installs those maps into LNavigation, so prepareAll must run first. Both return
 * the total number of actions across all action maps, and both set the "all" status to STANDBY
 * before throwing. display and displayAll read the live navigation once the status check for
 * CONFIRM passes.
 */
package raltevan.front.channel;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;

import raltevan.front.channel.model.LActionMap;
import raltevan.front.channel.model.LActionModel;
import raltevan.front.channel.model.LUriTemplateMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LNavigationAnnotationRefresher extends LAbstractRefresher {

	/**
	 * Private so that getInstance's single static instance is the only refresher.
	 */
	private LNavigationAnnotationRefresher() {
	}

	private static LNavigationAnnotationRefresher refresher = new LNavigationAnnotationRefresher () ;

	public static LNavigationAnnotationRefresher getInstance() {
		return refresher;
	}

	/**
	 * The per-spec operations are deprecated: refresh(spec) does nothing, the others only return
	 * -1. Reloading happens only through prepareAll and confirmAll.
	 */
	@Deprecated
	public synchronized void refresh(String spec) throws DevonException {
	}
	
	@Deprecated
	public synchronized int refresh(String spec, String key) throws DevonException {
		return -1;
	}
	

	@Deprecated
	public int prepare(String spec, Object[] args) throws DevonException {
		return -1;
	}
	
	public int prepareAll() throws DevonException {
		
		prepareAllStart();
		int size =0;
		
		try {
			// The annotated actions are parsed onto a fresh load of the navigation files, so the
			// live maps stay untouched until confirmAll and no action is met twice.
			Map<String, Map<String, ?>> tmpMap = new LinkedHashMap<String, Map<String, ?>>();
			Map<String, LActionMap> tmpNavigation = new LinkedHashMap<String, LActionMap>();
			Map<String, LActionModel> tmpGlobal = new LinkedHashMap<String, LActionModel>();
			Map<String, LUriTemplateMap> tmpUriTemplate = new LinkedHashMap<String, LUriTemplateMap>();
			
			// The loaded result is keyed by the LNavigationConstants map identifiers, the same
			// keys used to store the prepared maps below.
			Map<String, Map<String, ?>> loaded = (Map<String, Map<String, ?>>) LNavigation.getInstance().loadAll();

			tmpNavigation.putAll((Map<String, LActionMap>) loaded.get(LNavigationConstants.NAVIGATION_MAP));

			tmpGlobal.putAll((Map<String, LActionModel>) loaded.get(LNavigationConstants.GLOBAL_MAP));

			tmpUriTemplate.putAll((Map<String, LUriTemplateMap>) loaded.get(LNavigationConstants.URI_TEMPLATE_MAP));

			LNavigationAnnotationParser parser = new LNavigationAnnotationParser(tmpNavigation, tmpUriTemplate) ;
			// Called with no arguments, so the scan receives an empty URL array. The parser adds
			// its models into tmpNavigation and tmpUriTemplate in place.
			parser.parse();

			tmpMap.put(LNavigationConstants.NAVIGATION_MAP, tmpNavigation);			
			tmpMap.put(LNavigationConstants.GLOBAL_MAP, tmpGlobal);
			tmpMap.put(LNavigationConstants.URI_TEMPLATE_MAP, tmpUriTemplate);

			// Stored under "all", the only key confirmAll reads back.
			tempDataMap.put("all", tmpMap);

			// The returned size is the sum of actions over all action maps, e.g. maps holding 3
			// and 4 actions give 7.
			Set<String> navigationKeySet = tmpNavigation.keySet();
			for(Iterator<String> ir = navigationKeySet.iterator();ir.hasNext();) {
				Object key = ir.next();
				LActionMap tmpActionModel = tmpNavigation.get(key);
				size += tmpActionModel.size() ;
			}
			prepareAllEnd();
		} catch (DevonException e) {
			statusMap.put("all", "STANDBY");
			throw e;
		} catch (Exception e) {
			statusMap.put("all", "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NAV_029", this.getClass(), "prepareAll()", e);
		}

		return size;
	}
	

	@Deprecated
	public int confirm(String spec) throws DevonException {
		return -1;
	}
	
	public int confirmAll() throws DevonException {

		confirmAllStart();
		int size = 0;
		
		try {
			// Relies on prepareAll having stored the prepared maps under "all".
			Map<String, Map<String, ?>> map = (Map<String, Map<String, ?>>)tempDataMap.get("all");
			Map<String, LActionMap> tmpNavigation = (Map<String, LActionMap>) map.get(LNavigationConstants.NAVIGATION_MAP);
			// The three setters run under one lock on the refresher, so two confirmAll calls
			// cannot interleave their swaps.
			synchronized (this) {
			    LNavigation.getInstance().setNavigation(tmpNavigation);
			    LNavigation.getInstance().setGlobal((Map<String, LActionModel>)map.get(LNavigationConstants.GLOBAL_MAP));
			    LNavigation.getInstance().setUriTemplate((Map<String, LUriTemplateMap>)map.get(LNavigationConstants.URI_TEMPLATE_MAP));
			}
			
			// Counts actions in the maps just installed, the same way prepareAll counts.
			Set<String> keySet = tmpNavigation.keySet();
			for(Iterator<String> ir = keySet.iterator();ir.hasNext();) {
				Object key = ir.next();
				LActionMap tmpActionModel = tmpNavigation.get(key);
				size += tmpActionModel.size() ;
			}

			confirmAllEnd();
		} catch (Exception e) {
			statusMap.put("all", "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NAV_030", this.getClass(), "prepareAll()", e);
		}

		return size;
	}

	@SuppressWarnings("unchecked")
	public LMultiData display(String spec, Object[] args) throws DevonException {

		// Reads the live navigation, so it is only allowed while the status check for CONFIRM
		// passes.
		checkStatus("CONFIRM");

		Map<String, LActionMap> data = (Map<String, LActionMap>) LNavigation.getInstance().getNavigation(); 
		LMultiData mdata = new LMultiData();

		Set<String> keySet = data.keySet();
		
		Iterator<String> ir = keySet.iterator();

		// Without arguments a key matches when its part before the first slash equals the spec,
		// e.g. "do/user" matches spec "do". A REST key with no slash is compared whole.
		if(args == null || args.length==0) {
			while(ir.hasNext()) {
				String key = ir.next();
				String splitSpec = key.substring(0, (key.indexOf("/")>0) ? key.indexOf("/"): key.length());
				LActionMap actionMap = data.get(key);
				if(splitSpec.equals(spec)) {
					mdata.add("key", key);
					Set<?> actionMapEntry = actionMap.keySet();
					mdata.add("value", actionMapEntry);
				}
			}
			
		} else if(args!=null && args.length==1) {
			// With one argument only the key equal to that path is listed.
			String path = (String) args[0];
			while(ir.hasNext()) {
				String key = ir.next();
				LActionMap actionMap = data.get(key);
				if(actionMap!=null && key.equals(path)) {
					mdata.add("key", key);
					Set<?> actionMapEntry = actionMap.keySet();
					mdata.add("value", actionMapEntry);
				}
			}
			
		} else {
			// More than one argument is rejected with FRM_NAV_031.
			LExceptionPitcher.throwDevonException( "FRM_NAV_031", new String[] {"0(or null) or 1"}, this.getClass(), "display(String spec, Object[] args)") ;
		}

		return mdata;
		
	}
	
	/**
	 * Lists every map name in the live navigation with the set of action names it holds,
	 * regardless of spec.
	 */
	public LMultiData displayAll() throws DevonException {

		checkStatus("CONFIRM");

		Map<?, ?> data = LNavigation.getInstance().getNavigation(); 
		LMultiData mdata = new LMultiData();

		Set<?> keySet = data.keySet();
		
		Iterator<?> ir = keySet.iterator();

		while(ir.hasNext()) {
			String key = (String) ir.next();
			LActionMap actionMap = (LActionMap) data.get(key);
			mdata.add("key", key);
			Set<?> actionMapEntry = actionMap.keySet();
			mdata.add("value", actionMapEntry);
		}
		
		return mdata;
	}
	
}
