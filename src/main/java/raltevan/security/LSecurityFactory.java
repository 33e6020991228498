/*
 * Keeps one process-wide registry of LSecurityVerifyingManager objects keyed by name, creating
 * each on its first request and reusing it afterwards. At class load it subscribes itself to
 * LConfiguration as an observer. Any configuration change empties the registry, so managers are
 * rebuilt against the new settings on their next request. Lookups and clearing share the instance
 * lock.
 */
package raltevan.security;

import devon.core.config.LConfiguration;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.security.verifier.LSecurityVerifyingManager;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class LSecurityFactory implements Observer {
	private static final String DEFAULT_NAME = "default";

	/**
	 * Declared before the static block, so it is already constructed when the block registers it
	 * as an observer.
	 */
	private static LSecurityFactory instance = new LSecurityFactory();
	
	private HashMap managers = new HashMap();

	private LSecurityFactory(){
	}

	static{
		try{
			LConfiguration.getInstance().addObserver(instance);			  
		}catch(Exception e){
			System.err.println(LLogUtils.toDefaultLogForm(
                    "LSecurityFactory",
                    "static block",
                    "FRM_SEC_001",
                    "Failed to initialize class: " + 
                    e.getMessage()));
		}
	}

	public static LSecurityFactory getInstance(){
		return instance;
	}

	public LSecurityVerifyingManager getVerifyingManager()
	throws LSecurityException{
		return getVerifyingManager(DEFAULT_NAME);
	}

	public LSecurityVerifyingManager getVerifyingManager(String name)
	throws LSecurityException{
		LSecurityVerifyingManager manager = null;

		// If the constructor throws because the security root is missing, nothing is stored and
		// the next call for that name tries again.
		synchronized(this){
			if(managers.containsKey(name)){
				manager = (LSecurityVerifyingManager)managers.get(name);
			}else{
				manager = new LSecurityVerifyingManager(name);
				managers.put(name, manager);
			}
		}

		return manager;
	}

	public void update(Observable target, Object arg){
		synchronized(this){
			// Drop cached managers so they are rebuilt from the new configuration
			managers.clear();
			
			LLog.security.println(
                    LLogUtils.toDefaultLogForm(
                            "LSecurityFactory",
                            "update",
                            "FRM_SEC_003",
                            "The class has been updated."));

		}
	}
}
