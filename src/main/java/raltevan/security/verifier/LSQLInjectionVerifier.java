/*
 * Checks strings against a configured set of forbidden characters (the sieve) and rewrites strings
 * through ordered from/to substitution pairs. loadConfig must run first, reading the sieve and
 * both pair arrays from the node path the manager passes. verify then throws a WARN-level
 * LSecurityException naming the offending characters, while substitute and substituteAll return
 * rewritten copies. The LData variants apply the single-string operation to the value of each key.
 */
package raltevan.security.verifier;

import devon.core.collection.LData;
import devon.core.config.LConfigurationException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.security.LSecurityException;

/**
 * 
 * SQL injection verification/substitution class
 * 
*/
class LSQLInjectionVerifier extends LAbstractSecurityVerifier {
	
	private static final String EMPTY_VALUE2 = "";
	
	private String sieve;
	private String[] fromValues;
	private String[] toValues;

	LSQLInjectionVerifier(String managerName, String verifierName)
	throws LSecurityException{
		super(managerName, verifierName);
	}
	

	protected void setSpec(String managerName, String verifierName){
		spec = "LSecurityVerifyingManager<'" + 
		        managerName +
                "'>.LSQLInjectionVerifier<'" +
                verifierName +
                "'>";
	}
	

	void loadConfig(String path)
	throws LSecurityException{
		try{
			
			// A missing sieve becomes the empty string, under which verify accepts every text.
			sieve = getConfigValue(path + "/sieve", EMPTY_VALUE2);

			fromValues = getConfigValues(path, "subst", "from");
			toValues   = getConfigValues(path, "subst", "to");

			// Pairs are matched by index, so the arrays must have equal length; otherwise loading
			// fails at ERROR level.
			if(fromValues.length != toValues.length){
				
				LLog.security.println(
	                    LLogUtils.toDefaultLogForm(
	                                getSpec(),
	                                "loadConfig",
	                                "FRM_SEC_000",
	                                "Fail to load class: 'from', 'to' tags are not pair."));
				
				throw new LSecurityException(
	                              LSecurityException.SECURITY_LEVEL_ERROR,
	                              "Fail to load " +
	                              getSpec() +
	                              ": 'from', 'to' tags are not pair.");
			}

			LLog.security.println(
                    LLogUtils.toDefaultLogForm(
                    		getSpec(),
                            "loadConfig",
                            "FRM_SEC_002",
                            "The class has been loaded successfully."));
		}catch(LConfigurationException e){
			
			LLog.security.println(
                    LLogUtils.toDefaultLogForm(
                    		getSpec(),
                            "loadConfig",
                            "FRM_SEC_000",
                            "Failed to load class: " + e));
			
			throw new LSecurityException(
					LSecurityException.SECURITY_LEVEL_ERROR,
					"Failed to load " +
					getSpec(),
					e);
		}
	}

	/**
	 * String injection Check.
	 * Check for invalid characters in a sql string.
	 * 
	 * @param text the string to check
	 * 
	 * @throws LSecurityException if the text contains any sieve character
	 **/
	void verify(String text)
	throws LSecurityException{
		StringBuffer invalidCharText = new StringBuffer();

		// Each distinct sieve character is recorded once, in order of first appearance: sieve
		// "';-" with text "a'b'--" gives "'-".
		for(int i = 0 ; i < text.length(); i++){
			char aChar = text.charAt(i);
			/*
			 * Collect each sieve character found, once
			 */
			if(invalidCharText.indexOf(String.valueOf(aChar)) == -1){
				if(sieve.indexOf(aChar) != -1){
					invalidCharText.append(aChar);
				}
			}
		}
		
		if(invalidCharText.length() > 0){
			
			LLog.security.println(
                    LLogUtils.toDefaultLogForm(
                    		getSpec(),
                    		"verify",
                    		"FRM_SEC_120",
                    		"Invalid sql: " + invalidCharText.toString()));
			
			// The whole text is stored as violated and the collected characters as violatedBy.
			throw new LSecurityException(
					LSecurityException.SECURITY_LEVEL_WARN,
					text,
					invalidCharText.toString(),
					"Invalid sql");
		}
	}


	void verify(LData data)
	throws LSecurityException{
		// The first value that fails stops the loop, so later keys are not checked.
		for(Object key : data.keySet()){
			verify(data.getString(key));
		}
	}
	
	String substitute(String text){
		StringBuffer substStrArray = new StringBuffer(text);
		
		// Pairs apply in configuration order, and each pair sees the output of the ones before it.
		for (int i=0; i < fromValues.length; i++) {
		  	int replacePos = -1;  	  	  	   	
		  	String fromValue = fromValues[i];
		  	replacePos = substStrArray.indexOf(fromValue);  
		  	  	    	
		  	while (replacePos != -1) {  	
		    	String toValue = toValues[i];
		    	substStrArray = substStrArray.replace(replacePos, replacePos + fromValue.length(), toValue);
		    	
		    	// Searching resumes after the inserted text, so a replacement containing its own
		    	// pattern is not rescanned: from "'" to "''" turns "a'b" into "a''b", and the next
		    	// search starts at index 3 and finds nothing.
		    	replacePos = substStrArray.indexOf(fromValue, replacePos + toValue.length()); 
		  	}    	    
		}
		  	
		return substStrArray.toString();
	}	
	
	LData substituteAll(LData data){
		// Builds a new LData with the same keys and substituted values; the argument's values are
		// only read here.
		LData substituteData = new LData();
		
		for(Object key : data.keySet()){
			substituteData.setString(key, substitute(data.getString(key)));
		}
		
		return substituteData;		
	}

}
