package raltevan.service.message.typehandler;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.message.LMessageException;

import java.util.Locale;

/**
 * The {@code LModuleLangType} holds a module name and locale information specified
 * by the abstract class {@code LManageType}.
 * 
 */
public class LModuleLangType extends LManageType {

	/**
	 * Module starts as "" and locale and charset as null; initialize replaces all three only when
	 * it succeeds.
	 */
	private String module = "";
	private Locale locale = null;
	private String charset = null;
	
	/**
	 * The method is called for setting values of the given module and locale value. 
	 * It is called as an initialization method. 
	 * 
	 * @param moduleName module name
	 * @param locale locale information for message selection
	 * @param charsetName charset name
	 * @throws LMessageException if module name and locale value are not both specified,
	 * an exception will be thrown.
	 */
	
	public void initialize(String moduleName, Locale locale, String charsetName) throws LMessageException {		
		// Needs a non-empty module and a non-null locale; charset is stored unchecked, with null
		// allowed. Otherwise FRM_MSG_015.
		if(!isEmpty(moduleName) && !(locale == null)) {   
			this.module = moduleName;
			this.locale = locale;
			this.charset = charsetName;
		} else {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"initialize(String module, Locale locale, String charsetName)",
					"FRM_MSG_015", "message manage type is not valid... check your manage type and usage"));
			throw new LMessageException("FRM_MSG_015", "message manage type is not valid... check your manage type and usage");
		}
	}

	/**
	 * Returns the module name specified by the initialize method without any logic in it.
	 * 
	 * @return moduleName a module name
	 */
	public String getModuleName() {
		return module;
	}

	/**
	 * Returns the locale value specified by the setLocale() method.
	 * 
	 * @return locale locale information for message selection 
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the given locale information for message selection.
	 * 
	 * @param locale locale information for message selection
	 */
	public void setLocale(Locale locale) {
		// The setters skip the initialize checks, so a null locale or module is stored as given.
		this.locale = locale;
	}
	
	/**
	 * Sets the given module name.
	 * 
	 * @param moduleName module name
	 */
	public void setModule(String moduleName) {
		this.module = moduleName;
	}
	
	/**
	 * Sets the given charset name.
	 * 
	 * @param charset charset name
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Returns a charset value without any logic in it.
	 * 
	 * @return charsetName charset name
	 */
	public String getCharset() {
		return charset;
	}

}
