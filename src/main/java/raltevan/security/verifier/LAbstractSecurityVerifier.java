/*
 * Base for the verifiers that LSecurityVerifyingManager builds. A subclass fixes its spec label in
 * the constructor, then loadConfig reads its settings before verify is used. The static helpers
 * read a single text value from the LConfiguration node at a path and coerce it, falling back to a
 * default when the value is empty.
 */
package raltevan.security.verifier;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.config.LConfigurationException;

import raltevan.security.LSecurityException;

import org.w3c.dom.Node;

abstract class LAbstractSecurityVerifier {
	private static final String EMPTY_VALUE = "";

	protected String spec;

	private LAbstractSecurityVerifier(){
	}

	LAbstractSecurityVerifier(String managerName, String verifierName)
	throws LSecurityException{
		// setSpec runs during superclass construction, before subclass field initializers, so
		// implementations should use only their arguments.
		setSpec(managerName, verifierName);
	}

	protected abstract void setSpec(String managerName, String verifierName);
	
	protected String getSpec(){
		return spec;
	}

	abstract void loadConfig(String path)
	throws LSecurityException;

	abstract void verify(String text)
	throws LSecurityException;

	abstract void verify(LData data)
	throws LSecurityException;

	/*
	 * 
	 * PROTECTED CONFIGURATION METHODS
	 * 
	 */
	protected static String getConfigValue(String path)
	throws LConfigurationException{
		String value = EMPTY_VALUE; 
		
		Node node = LConfiguration.getInstance().getNode(path);
		
		// A missing node, or one with no child, yields the empty string, which the typed overloads
		// treat as 'use the default'.
		if(node != null && node.getFirstChild() != null){
			value = node.getFirstChild().getNodeValue();
		}		
		
		return value;
	}
	
	protected static String getConfigValue(String path, String defaultValue)
	throws LConfigurationException{
		String value = null;
		
		String configValue = getConfigValue(path);
		
		if(EMPTY_VALUE.equals(configValue)){
			value = defaultValue;
		}else{
			value = configValue;
		}
		
		return value;
	}
	
	protected static int getConfigValue(String path, int defaultValue)
	throws LConfigurationException{
		int value = 0;
		
		String configValue = getConfigValue(path);
		
		if(EMPTY_VALUE.equals(configValue)){
			value = defaultValue;
		}else{
			// A non-empty value that isn't a decimal integer makes parseInt throw
			// NumberFormatException, which is not caught here.
			value = Integer.parseInt(configValue);
		}
		
		return value;
	}
	
	protected static boolean getConfigValue(String path, boolean defaultValue)
	throws LConfigurationException{
		boolean value = defaultValue;
		
		// Matching is case-insensitive: "TRUE" gives true, while anything else, such as "yes",
		// keeps the default.
		String configValue = getConfigValue(path).toLowerCase();
		
		if("true".equals(configValue) || "false".equals(configValue)){
			value = new Boolean(configValue).booleanValue();
		}
		
		return value;
	}
	
    protected static String[] getConfigValues(String path, String filter,
                                              String extraValue)
    throws LConfigurationException{
    	return LConfiguration.getInstance().getArray(path, filter, extraValue);
    }
}
