/*
 * Entry point for XSS and SQL-injection checks, each backed by a verifier configured under the
 * /devon/security node, and construction fails unless that node exists. Each public call picks a
 * verifier by a configuration name, using 'default' when none is given, and builds the key
 * sql-injection[@name='...'] or xss[@name='...']. On first use it creates the verifier, loads its
 * settings from /devon/security/<key> and caches it in a Hashtable; later calls reuse the cached
 * object. The manager's own name appears only in log and error texts and in the verifiers' spec
 * labels, never in configuration paths.
 */
package raltevan.security.verifier;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.config.LConfigurationException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.security.LSecurityException;

import java.util.Hashtable;

public class LSecurityVerifyingManager {

	private static final String SPEC_ROOT = 
		                "/devon/security";
	private static final String XSS_PREFIX =
		                "xss[@name='";
	private static final String XSS_SUFFIX =
		                "']";
	private static final String SQL_PREFIX =
		                "sql-injection[@name='";
	private static final String SQL_SUFFIX =
		                "']";
	private static final String DEFAULT_NAME =
		                "default";
	
	private Hashtable verifiers = new Hashtable();

	private String name;

	private LSecurityVerifyingManager(){
	}

	/**
	 * 
	 * NOTE
	 * 
	 * This constructor throws LSecurityException if the security
	 * configuration root doesn't exist in configuration.
	 * 
	 */
	public LSecurityVerifyingManager(String name) 
	throws LSecurityException{
		// The name is set first because both the failure message and the log lines below read it.
		setName(name);

		try {
			//verification whether the security configuration root exists or not
			validateSpec();

			LLog.security.println(
                    LLogUtils.toDefaultLogForm(
                    		"LSecurityVerifyingManager<'" +
                    		name +
                            "'>",
                            "constructor",
                            "FRM_SEC_002",
                            "The class has been loaded successfully."));
		}catch(LSecurityException e){
			// The failure is logged here and rethrown unchanged, so LSecurityFactory caches
			// nothing and callers must handle it.
			LLog.security.println(
                    LLogUtils.toDefaultLogForm(
                    		"LSecurityVerifyingManager<'" +
                    		name +
                            "'>",
                    		"constructor",
                            "FRM_SEC_000",
                            "Failed to load class: " + "Couldn't find the spec, <'" + 
                            name + 
                            "'> in configuration file."));
			throw e;
		}
	}

	private void setName(String name){		
		this.name = name;
	}

	private String getName(){
		return name;
	}
	
	private String getSpecRoot(){
		return SPEC_ROOT;
	}

	public void refresh()
	throws LSecurityException{
		synchronized(this){
		}
	}
	
	/**
	 * Validate whether the security configuration root exists or not
	 */
	private void validateSpec() throws LSecurityException{
		try{
			// Only the root node is checked; individual verifier sections are not looked at until
			// they are first registered.
			if(LConfiguration.getInstance().getNode(getSpecRoot()) == null){
				/*
				 * 
				 * NOTE
				 * 
				 * The caller who uses this manager must catch exceptions
				 * and handle the errors. 
				 * 
				 */
				throw new LSecurityException(
		                      "Failed to load LSecurityVerifyingManager" + 
		                      " <'" +
		                      getName() +
		                      "'> - Couldn't find the spec, <'" + 
		                      getName() + 
		                      "'> in configuration file.");
			}
		}catch(LConfigurationException e){
			// Configuration read errors are folded into the message text rather than kept as the
			// cause, and get the default level.
			throw new LSecurityException(
	                              "Failed to load LSecurityVerifyingManager" +
	                              " <'" +
	                              getName() +
	                              "'> - " +
	                              e);
		}
	}

	private LAbstractSecurityVerifier register(String path, 
			                                   LAbstractSecurityVerifier verifier) 
	throws LSecurityException{
		// Settings are loaded before the verifier is cached, so a verifier whose loadConfig throws
		// is never stored and the next call retries it.
		verifier.loadConfig(getSpecRoot() + "/" + path);

		// The key is the path without the root, e.g. sql-injection[@name='default'].
		verifiers.put(path, verifier);

		return verifier;
	}

	private LAbstractSecurityVerifier getVerifier(String path){
		LAbstractSecurityVerifier verifier =
			                         null;

		if(verifiers.containsKey(path)){
			verifier = (LAbstractSecurityVerifier)verifiers.get(path);
		}

		return verifier;
	}

	/*
	 * 
	 * XSS VERIFICATION/REMOVING
	 * 
	 */
	private LXSSVerifier getXSSVerifier(String name)
	throws LSecurityException{
		// The xss and sql-injection prefixes never produce the same key, so whatever is found
		// under an xss key is the LXSSVerifier registered for it and the cast holds.
		String      path = XSS_PREFIX + name + XSS_SUFFIX;
		LXSSVerifier verifier = 
			(LXSSVerifier)getVerifier(path);

		if(verifier == null){
			verifier = 
				(LXSSVerifier)register(
						path,
						new LXSSVerifier(getName(), name));
		}

		return verifier;
	}

	public void verifyXSS(String text)
	throws LSecurityException{
		verifyXSS(text, DEFAULT_NAME);
	}

	public void verifyXSS(String text, String name)
	throws LSecurityException{
		// Delegates to the cached or newly registered verifier; its exception propagates
		// unchanged.
		getXSSVerifier(name).verify(text);
	}

	public void verifyXSS(LData data)
	throws LSecurityException{
		verifyXSS(data, DEFAULT_NAME);
	}
	
	public void verifyXSS(LData data, String name)
	throws LSecurityException{
		getXSSVerifier(name).verify(data);
	}

	public String clearXSS(String text)
	throws LSecurityException{
		return clearXSS(text, DEFAULT_NAME);
	}

	public String clearXSS(String text, String name)
	throws LSecurityException{
		// Clearing maps to the verifier's removeTags and replacing maps to escapeTags; the LData
		// forms use removeAllTags and escapeAllTags.
		return getXSSVerifier(name).removeTags(text);
	}
	
	public LData clearXSS(LData data)
	throws LSecurityException{
		return clearXSS(data, DEFAULT_NAME);
	}
	
	public LData clearXSS(LData data, String name)
	throws LSecurityException{
		return getXSSVerifier(name).removeAllTags(data);
	}

	public String replaceXSS(String text)
	throws LSecurityException{
		return replaceXSS(text, DEFAULT_NAME);
	}
	
	public String replaceXSS(String text, String name)
	throws LSecurityException{
		return getXSSVerifier(name).escapeTags(text);
	}

	public LData replaceXSS(LData data)
	throws LSecurityException{
		return replaceXSS(data, DEFAULT_NAME);
	}

	public LData replaceXSS(LData data, String name)
	throws LSecurityException{
		return getXSSVerifier(name).escapeAllTags(data);
	}

	/*
	 * 
	 * SQL INJECTION VERIFICATION/REMOVING
	 * 
	 */
	private LSQLInjectionVerifier getSQLVerifier(String name)
	throws LSecurityException{
		// Example: name "default" gives the key sql-injection[@name='default'] and the
		// configuration path /devon/security/sql-injection[@name='default'].
		String      path = SQL_PREFIX + name + SQL_SUFFIX;
		LSQLInjectionVerifier verifier = 
			(LSQLInjectionVerifier)getVerifier(path);

		if(verifier == null){
			verifier = 
				(LSQLInjectionVerifier)register(
						path,
						new LSQLInjectionVerifier(getName(), name));
		}

		return verifier;
	}

	public void verifySQL(String text)
	throws LSecurityException{
		verifySQL(text, DEFAULT_NAME);
	}

	public void verifySQL(String text, String name)
	throws LSecurityException{
		// Throws a WARN-level LSecurityException when the text contains a character from that
		// configuration's sieve.
		getSQLVerifier(name).verify(text);
	}

	public void verifySQL(LData data)
	throws LSecurityException{
		verifySQL(data, DEFAULT_NAME);
	}
	
	public void verifySQL(LData data, String name)
	throws LSecurityException{
		getSQLVerifier(name).verify(data);
	}

	public String replaceSQL(String text)
	throws LSecurityException{
		return replaceSQL(text, DEFAULT_NAME);
	}
	
	public String replaceSQL(String text, String name)
	throws LSecurityException{
		// Returns the text rewritten by the configuration's from/to pairs; nothing is rejected on
		// this path.
		return getSQLVerifier(name).substitute(text);
	}

	public LData replaceSQL(LData data)
	throws LSecurityException{
		return replaceSQL(data, DEFAULT_NAME);
	}

	public LData replaceSQL(LData data, String name)
	throws LSecurityException{
		// Returns a new LData; the substitution does not modify the argument.
		return getSQLVerifier(name).substituteAll(data);
	}
}
