package raltevan.security.verifier;

import devon.core.collection.LData;
import devon.core.config.LConfigurationException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.security.LSecurityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>SVerifier</code> which verify if XSS such as scripting tag
 * has been contained in string.
 */
class LXSSVerifier extends LAbstractSecurityVerifier {
	/** Wildcard string. */
	private static final String WILDCARD = "*";
	
	/** Separator character for tag definition. */
	private static final String TAG_SEPARATOR = ";";
	
	/** Tag string for all allowance. */
	private static final String ALLOW_ALL_TAG = WILDCARD;

	/** Tag string for all denying. */
	private static final String DENY_ALL_TAG = WILDCARD;
	
	/** <i>regex Pattern</i> for tag definition. */
	private static final Pattern TAG_PATTERN =
		Pattern.compile("<(/?(\\w+)([^>]*))>", Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
	
	/** Matching group index for tag body in <code>TAG_PATTERN</code>. */
	private static final int GROUP_TAG_BODY = 1;
	
	/** Matching group index for tag name in <code>TAG_PATTERN</code>. */
	private static final int GROUP_TAG_NAME = 2;
	
	/** Matching group index for tag attributes in <code>TAG_PATTERN</code>. */
	private static final int GROUP_TAG_ATTRS = 3;
	
	/** <i>regex Pattern</i> for event-handler attributes (an "on" name after a blank, "/" or quote,
	 * so a value such as "?online=1" is not one) or script URLs. */
	private static final Pattern SCRIPT_ATTR_PATTERN =
		Pattern.compile("[\\s/\"']on\\w+\\s*=|script\\s*:", Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
	
	/** List of denied tags. */
	private List denyTags;
	
	/** List of allowed tags. */
	private List allowTags;
	
	
	/**
	 * Constructor.
	 * 
	 * @param managerName name of <code>LSecurityVerifyingManager</code>
	 * @param verifierName name of <code>LXSSVerifier</code>
	 * @throws LSecurityException
	 */
	LXSSVerifier(String managerName, String verifierName) throws LSecurityException {
		super(managerName, verifierName);
	}
	
	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#setSpec(java.lang.String, java.lang.String)
	 */
	protected void setSpec(String managerName, String verifierName) {
		// Builds the identity used in log lines, e.g. managerName "m" and verifierName "v" give
		// "LSecurityVerifyingManager<'m'>.LXSSVerifier<'v'>".
		spec = new StringBuffer().
			append("LSecurityVerifyingManager").append("<'").append(managerName).
			append("'>.LXSSVerifier<'").append(verifierName).append("'>").toString();
	}

	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#loadConfig(java.lang.String)
	 */
	void loadConfig(String cfgBasePath) throws LSecurityException {
		try {
			// Whitespace is stripped and names are lowercased, so "Script ; IFRAME" becomes
			// "script" and "iframe". An absent setting falls back to "*".
			String deny  = getConfigValue(cfgBasePath+"/deny-tag",  WILDCARD).replaceAll("\\s", "").toLowerCase();
			String allow = getConfigValue(cfgBasePath+"/allow-tag", WILDCARD).replaceAll("\\s", "").toLowerCase();
			
			denyTags = new ArrayList();
			// Splitting on ";" gives one entry per tag. "a;;b" yields an empty entry, which never
			// equals a matched tag name.
			String[] tmpDenyTags = deny.split(TAG_SEPARATOR);
			for (int i = 0; i < tmpDenyTags.length; i++) {
				denyTags.add(i, tmpDenyTags[i]);
			}
			
			allowTags = new ArrayList();
			String[] tmpAllowTags = allow.split(TAG_SEPARATOR);
			for (int i = 0; i < tmpAllowTags.length; i++) {
				allowTags.add(i, tmpAllowTags[i]);
			}

			// Exactly one side must be "*", and that side sets the mode. With "*" in deny, only
			// the listed allow tags pass; with "*" in allow, only the listed deny tags are caught.
			// If neither key is configured, both default to "*" and loading fails here.
			if (denyTags.contains(DENY_ALL_TAG) && allowTags.contains(ALLOW_ALL_TAG)) {
				LLog.security.println(LLogUtils.toDefaultLogForm(
					getSpec(), "loadConfig", "FRM_SEC_000",
					"Failed to load class: Both allowed & denied tag cannot be '"+WILDCARD+"'"
				));
				throw new LSecurityException(
					LSecurityException.SECURITY_LEVEL_ERROR, "Failed to load "+getSpec()
				);
			}
			if (!denyTags.contains(DENY_ALL_TAG) && !allowTags.contains(ALLOW_ALL_TAG)) {
				LLog.security.println(LLogUtils.toDefaultLogForm(
					getSpec(), "loadConfig", "FRM_SEC_000",
					"Failed to load class: Either allowed or denied tag should be '"+WILDCARD+"'"
				));
				throw new LSecurityException(
					LSecurityException.SECURITY_LEVEL_ERROR, "Failed to load "+getSpec()
				);
			}
			LLog.security.println(LLogUtils.toDefaultLogForm(
				getSpec(), "loadConfig", "FRM_SEC_002",
				"The class has been loaded successfully."
			));
		} catch (LConfigurationException e) {
			LLog.security.println(LLogUtils.toDefaultLogForm(
				getSpec(), "loadConfig", "FRM_SEC_000",
				"Failed to load class: "+e
			));
			throw new LSecurityException(
				LSecurityException.SECURITY_LEVEL_ERROR, "Failed to load "+getSpec(), e
			);
		}
	}
	
	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#verify(java.lang.String)
	 */
	void verify(String input) throws LSecurityException {
		// Keys record the order of first appearance, so each offending tag is reported once, in
		// input order. tagMapIndex counts the entries.
		SortedMap tagMap = new TreeMap();
		// Closing tags match too, because group 2 skips a leading "/"; "</iframe>" is judged as
		// "iframe".
		Matcher tagMatcher = TAG_PATTERN.matcher(input);
		int tagMapIndex = 0;
		if (denyTags.contains(DENY_ALL_TAG)) {
			while (tagMatcher.find()) {
				// Lowercased to match the lowercased config, so "<SCRIPT>" is checked as "script".
				String tagName = tagMatcher.group(GROUP_TAG_NAME).toLowerCase(); 
				if (!tagMap.containsValue(tagName) && (!allowTags.contains(tagName) || hasScriptAttribute(tagMatcher))) {
					tagMap.put(new Integer(tagMapIndex++), tagName);
				}
			}
		} else {
			while (tagMatcher.find()) {
				String tagName = tagMatcher.group(GROUP_TAG_NAME).toLowerCase(); 
				if (!tagMap.containsValue(tagName) && (denyTags.contains(tagName) || hasScriptAttribute(tagMatcher))) {
					tagMap.put(new Integer(tagMapIndex++), tagName);
				}
			}
		}
		// Example: with deny "*", allow "b;i" and input "<b><Script></script><img>", this throws
		// with "script, img".
		if (tagMapIndex > 0) {
			StringBuffer tagNames = new StringBuffer();
			Iterator iter = tagMap.keySet().iterator();
			
			tagNames.append(tagMap.get(iter.next()));
			while (iter.hasNext()) {
				tagNames.append(", ").append(tagMap.get(iter.next()));
			}
			LLog.security.println(LLogUtils.toDefaultLogForm(
				getSpec(), "verify", "FRM_SEC_130",
				"Invalid tag: "+tagNames.toString()
			));
			throw new LSecurityException(
				LSecurityException.SECURITY_LEVEL_WARN, input, tagNames.toString(), "Invalid tag"
			);
		}
	}

	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#verify(devon.core.collection.LData)
	 */
	void verify(LData input) throws LSecurityException {
		Iterator iter = input.keySet().iterator();
		while (iter.hasNext()) {
			// Stops at the first value that fails; later entries are not checked.
			verify(input.getString(iter.next()));
		}
	}

	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#escapeTags(java.lang.String)
	 */
	String escapeTags(String input) {
		StringBuffer escapedInput = new StringBuffer();
		Matcher tagMatcher = TAG_PATTERN.matcher(input);
		if (denyTags.contains(DENY_ALL_TAG)) {
			while (tagMatcher.find()) {
				String tagName = tagMatcher.group(GROUP_TAG_NAME).toLowerCase(); 
				if (!allowTags.contains(tagName) || hasScriptAttribute(tagMatcher)) {
					// Group 1 is the text between the brackets, so "<img src=x>" becomes "&lt;img
					// src=x&gt;". Tags that pass are not replaced; the next appendReplacement or
					// appendTail copies them unchanged.
					tagMatcher.appendReplacement(escapedInput, "&lt;$1&gt;");
				}
			}
		} else {
			while (tagMatcher.find()) {
				String tagName = tagMatcher.group(GROUP_TAG_NAME).toLowerCase(); 
				if (denyTags.contains(tagName) || hasScriptAttribute(tagMatcher)) {
					tagMatcher.appendReplacement(escapedInput, "&lt;$1&gt;");
				}
			}
		}
		tagMatcher.appendTail(escapedInput);
		return escapedInput.toString();
	}
	
	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#escapeAllTags(devon.core.collection.LData)
	 */
	LData escapeAllTags(LData input) {
		// Results go into a new LData under the same keys, and the input is only read.
		LData escapedInput = new LData();
		Iterator iter = input.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			escapedInput.setString(key, escapeTags(input.getString(key)));
		}
		return escapedInput;
	}
	
	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#removeTags(java.lang.String)
	 */
	String removeTags(String input) {
		StringBuffer escapedInput = new StringBuffer();
		Matcher tagMatcher = TAG_PATTERN.matcher(input);
		if (denyTags.contains(DENY_ALL_TAG)) {
			while (tagMatcher.find()) {
				String tagName = tagMatcher.group(GROUP_TAG_NAME).toLowerCase(); 
				if (!allowTags.contains(tagName) || hasScriptAttribute(tagMatcher)) {
					// Only the tag itself is dropped and the text between tags stays, so
					// "<b>hi</b>" with b denied gives "hi".
					tagMatcher.appendReplacement(escapedInput, "");
				}
			}
		} else {
			while (tagMatcher.find()) {
				String tagName = tagMatcher.group(GROUP_TAG_NAME).toLowerCase(); 
				if (denyTags.contains(tagName) || hasScriptAttribute(tagMatcher)) {
					tagMatcher.appendReplacement(escapedInput, "");
				}
			}
		}
		tagMatcher.appendTail(escapedInput);
		return escapedInput.toString();
	}
	
	/* (non-Javadoc)
	 * @see raltevan.security.verifier.LAbstractSecurityVerifier#removeAllTags(devon.core.collection.LData)
	 */
	LData removeAllTags(LData input) {
		LData escapedInput = new LData();
		Iterator iter = input.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			escapedInput.setString(key, removeTags(input.getString(key)));
		}
		return escapedInput;
	}
	
	/**
	 * Checks whether the matched tag carries an event-handler or script attribute.
	 */
	private static boolean hasScriptAttribute(Matcher tagMatcher) {
		String attrs = tagMatcher.group(GROUP_TAG_ATTRS);
		return attrs != null && SCRIPT_ATTR_PATTERN.matcher(attrs).find();
	}

}
