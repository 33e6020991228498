/*
 * Reloads navigation definitions in two phases. prepare and prepareAll ask LNavigation to load one
 * spec or all specs, park the result in the inherited tempDataMap under the spec name or "all",
 * and return the action count. confirm and confirmAll then install that parked result as
 * LNavigation's live navigation, global and URI template maps, so each confirm needs a prior
 * prepare under the same key. display and displayAll list live navigation keys with the names of
 * their actions. A failure in either phase sets the key's status back to "STANDBY".
 */
package raltevan.front.channel;

import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;

import raltevan.front.channel.model.LActionMap;
import raltevan.front.channel.model.LActionModel;
import raltevan.front.channel.model.LUriTemplateMap;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LNavigationRefresher extends LAbstractRefresher{

    private LNavigationRefresher(){}
    
	/**
	 * The single instance: the private constructor prevents a second one, and confirm and
	 * confirmAll lock on this object.
	 */
	private static LNavigationRefresher refresher = new LNavigationRefresher();
    
    public static LNavigationRefresher getInstance() {
        return refresher;
    }
    
    @Override
	public int prepare(String spec, Object args[]) throws DevonException {

		prepareStart(spec);

		int size = 0;

		try {
			Map map = new LinkedHashMap();
			// The loaded result is a map of named maps; the one under "devon.navigation.map" holds
			// one action map per navigation key.
			map = (Map) LNavigation.getInstance().load(spec, args);

			// Parked here until confirm(spec) installs it; a second prepare for the same spec
			// replaces the parked result.
			tempDataMap.put(spec, map);
			
	        Map tmpNavigation = (Map) map.get("devon.navigation.map");

	        Set keySet = tmpNavigation.keySet();
	        Iterator ir = keySet.iterator();
	        // The count is the total number of actions over all navigation keys; for example, keys
	        // with 3 and 4 actions give 7.
	        while(ir.hasNext()) {
	        	Object key = (Object) ir.next();
	        	
	        	Map tmpActionModel = (Map) tmpNavigation.get(key);
	        	
	            size += tmpActionModel.size();
	        }
			
			prepareEnd(spec);

		} catch (DevonException e){
			// A DevonException is rethrown with its own code, and any other exception is wrapped
			// under FRM_NAV_029 below.
			statusMap.put(spec, "STANDBY");
			throw e;
		} catch (Exception e) {
			statusMap.put(spec, "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NAV_029", getClass(), "prepare(String spec, Object[] args)", e);
		}
		
		return size;
	}
    
    @Override
	public int prepareAll() throws DevonException {
    	
    	prepareAllStart();
    	
		int size = 0;
    	
		try {
			Map map = new LinkedHashMap();
			map = (Map) LNavigation.getInstance().loadAll();

			// This works like prepare but covers every spec, under the fixed key "all" that
			// confirmAll reads.
			tempDataMap.put("all", map);
			
	        Map tmpNavigation = (Map) map.get("devon.navigation.map");

	        Set navigationKeySet = tmpNavigation.keySet();
	        Iterator ir = navigationKeySet.iterator();
	        while(ir.hasNext()) {
	        	Object key = (Object) ir.next();
	        	
	        	Map tmpActionModel = (Map) tmpNavigation.get(key);
	        	
	            size += tmpActionModel.size();
	        }

	        prepareAllEnd();
	
		} catch (DevonException e){
			statusMap.put("all", "STANDBY");
			throw e;
		} catch (Exception e) {
			statusMap.put("all", "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NAV_029", getClass(), "prepareAll()", e);
		}
		
		return size;
	}
    
    @Override
	public int confirm(String spec) throws DevonException {
    	
    	confirmStart(spec);
    	
    	int size = 0;
    	try {
			Map map = new LinkedHashMap();
			map = (Map) tempDataMap.get(spec);

	        Map<String, LActionMap> tmpNavigation = (Map) map.get("devon.navigation.map");

	        // Live entries go in first and loaded ones second, so a loaded key overrides the live
	        // one while keys of other specs survive: live {a, b} and loaded {b', c} give {a, b',
	        // c}.
	        Map<String, LActionMap> newNavi = new LinkedHashMap<String, LActionMap>();
	        newNavi.putAll(LNavigation.getInstance().getNavigation());
	        newNavi.putAll(tmpNavigation);

	        Map<String, LActionModel> tmpGlobal = (Map) map.get("devon.global.map");
	        
	        // The global actions get the same merge here, and the URI templates get it below.
	        Map<String, LActionModel> newGlobal = new LinkedHashMap<String, LActionModel>();
	        newGlobal.putAll(LNavigation.getInstance().getGlobal());
	        newGlobal.putAll(tmpGlobal);
	        
	        Map<String, LUriTemplateMap> tmpUriTemplate = (Map) map.get("devon.uriTemplate.map");
	        
	        Map<String, LUriTemplateMap> newUriTemplate = new LinkedHashMap<String, LUriTemplateMap>();
	        newUriTemplate.putAll(LNavigation.getInstance().getUriTemplate());
	        newUriTemplate.putAll(tmpUriTemplate);
	        // The @Action actions go into the reloaded maps; through copies, so those of maps not
	        // reloaded stay as they are. A map the parser adds anew joins the live maps.
	        Map<String, LActionMap> navigationCopy = new LinkedHashMap<String, LActionMap>(tmpNavigation);
	        Map<String, LUriTemplateMap> uriTemplateCopy = new LinkedHashMap<String, LUriTemplateMap>(tmpUriTemplate);
	        LNavigationAnnotationParser.parseStartUrls(navigationCopy, uriTemplateCopy);
	        // putIfAbsent adds only the keys the parser created; keys already present keep the
	        // value merged above.
	        navigationCopy.forEach(newNavi::putIfAbsent);
	        uriTemplateCopy.forEach(newUriTemplate::putIfAbsent);
	        
	        // The three setters run under the singleton's lock, so two confirm or confirmAll calls
	        // cannot interleave their setter calls.
	        synchronized(this) {
	        	LNavigation.getInstance().setNavigation(newNavi);
	        	LNavigation.getInstance().setGlobal(newGlobal);
		    	LNavigation.getInstance().setUriTemplate(newUriTemplate);
	        }

	        Set<String> keySet = tmpNavigation.keySet();
	        Iterator<String> ir = keySet.iterator();
	        // Only the actions of the loaded navigation map are counted, so actions the parser
	        // added to the copy are left out.
	        while(ir.hasNext()) {
	        	Object key = (Object) ir.next();
	        	
	        	LActionMap tmpActionModel = (LActionMap) tmpNavigation.get(key);
	        	
	            size += tmpActionModel.size();
	        }
			
			confirmEnd(spec);

		} catch (Exception e) {
			// Every exception here, a DevonException included, is wrapped as FRM_NAV_030.
			statusMap.put(spec, "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NAV_030", getClass(), "prepare(String spec, Object[] args)", e);
		}
		
		return size;
    }
    
    @Override
	public int confirmAll() throws DevonException {
    	
    	confirmAllStart();
    	
    	int size = 0;
    	
		try {
			Map map = (Map) tempDataMap.get("all");

			Map tmpNavigation = (Map) map.get("devon.navigation.map");

	        // Unlike confirm, the loaded maps replace the live ones outright. Entries absent from
	        // the full load are dropped, so the @Action actions are added to it first.
	        LNavigationAnnotationParser.parseStartUrls(tmpNavigation, (Map) map.get("devon.uriTemplate.map"));
	        synchronized(this) {
	        	LNavigation.getInstance().setNavigation(tmpNavigation);
	        	LNavigation.getInstance().setGlobal((Map) map.get("devon.global.map"));
		    	LNavigation.getInstance().setUriTemplate((Map) map.get("devon.uriTemplate.map"));
	        }
	        
	        // The count comes after the parser ran on this same map, so unlike confirm it includes
	        // any actions the parser added.
	        Set keySet = tmpNavigation.keySet();
	        Iterator ir = keySet.iterator();
	        while(ir.hasNext()) {
	        	Object key = (Object) ir.next();
	        	
	        	Map tmpActionModel = (Map) tmpNavigation.get(key);
	        	
	            size += tmpActionModel.size();
	        }

	        confirmAllEnd();
	        
		} catch (Exception e) {
			// As in confirm, every exception is wrapped as FRM_NAV_030 once the status of "all" is
			// reset.
			statusMap.put("all", "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_NAV_030", getClass(), "prepareAll()", e);
		}
		
		return size;
	}
    
    @Override
	public LMultiData display(String spec, Object[] args) throws DevonException {
    	checkStatus("CONFIRM");
    	
    	String filePath = "";

    	// This reads the live map as last installed by confirm or confirmAll.
    	Map data = LNavigation.getInstance().getNavigation();

    	LMultiData mdata = new LMultiData();
        Set keySet = data.keySet();
        Iterator ir = keySet.iterator();
    	
        // case1: no arguments, list every navigation key of the spec
        if(args == null || args.length == 0) {
	        while (ir.hasNext()) {
	            String key = (String) ir.next();
	            
	            // The spec is the part of the key before its first slash, so "board/list" gives
	            // "board"; a key with no slash, or one that starts with a slash, is compared
	            // whole.
	            String splitSpec = key.substring(0, (key.indexOf("/") > 0) ? key.indexOf("/") : key.length());
	            
	            LActionMap actionMap = (LActionMap) data.get(key);
	            
	            if (splitSpec.equals(spec)) {
	                // Each matching key is added just before its set of action names, which keeps
	                // the "key" and "value" entries in step.
	                mdata.add("key", key);
	                Set actionMapEntry = actionMap.keySet();
	
	                mdata.add("value", actionMapEntry);
	            }
	
	        }

            return mdata;
        // case2: one argument, list only the key generated from the given file path
        } else if(args != null && args.length == 1) {
        	
        	// The argument is a path that starts with the spec name; only the part after the spec
        	// is appended to the spec's configured directory.
        	filePath = (String)args[0];
        	
        	LConfiguration conf = LConfiguration.getInstance();
    		
    		String directory = conf.get("/devon/framework/front/navigation<" + spec + ">/directory");

    		StringBuffer tempPath = new StringBuffer();
    		tempPath.append(directory);
    		// For spec "board" and path "board/list" this gives directory + "/list.xml"; a path
    		// shorter than the spec makes substring throw.
    		tempPath.append(filePath.substring(spec.length()));
    		tempPath.append(".xml");
    		
    		File file = new File(tempPath.toString());
    		
    		// A missing file, or a path naming a directory, fails with FRM_NAV_024, which reports
    		// the directory joined with the path as given.
    		if(!file.exists() || !file.isFile()) {
    			String tempStr = directory + filePath;
    			LExceptionPitcher.throwDevonException("FRM_NAV_024", new String[]{tempStr, spec}, getClass(), "display(String spec, Object[] args)");
    		}

        	// This is the key LNavigation derives for this file, and only the entry stored under
        	// exactly that key is listed.
        	String generateKey = (String) LNavigation.getInstance().generateKey(spec, file);	
        	
        	 while (ir.hasNext()) {
 	            String key = (String) ir.next();
 	
 	            LActionMap actionMap = (LActionMap) data.get(key);
 	            
 	            if (actionMap != null && key.equals(generateKey)) {
 	                mdata.add("key", key);
 	                Set actionMapEntry = actionMap.keySet();
 	
 	                mdata.add("value", actionMapEntry);
 	            }
 	
 	        }
 	        return mdata;
        } else {
        	// Two or more arguments are rejected with FRM_NAV_031.
        	LExceptionPitcher.throwDevonException("FRM_NAV_031", new String[]{"0(or null) or 1"}, this.getClass(), "display(String spec, Object[] args)");
        }

        return mdata;
	}
    
    @Override
	public LMultiData displayAll() throws DevonException {
    	checkStatus("CONFIRM");
    	
    	Map data = LNavigation.getInstance().getNavigation();
    	
    	LMultiData mdata = new LMultiData();
        
        Set keySet = data.keySet();
        
        Iterator ir = keySet.iterator();
        
        // Unlike display there is no spec filter, so every live key is listed with its action
        // names.
        while (ir.hasNext()) {
            String key = (String) ir.next();
            
            LActionMap actionMap = (LActionMap) data.get(key);
            
            mdata.add("key", key);
            Set actionMapEntry = actionMap.keySet();
            mdata.add("value", actionMapEntry);
        }
        
        return mdata;
        
    }
    
}
