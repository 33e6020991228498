package raltevan.service.message.typehandler;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.message.LMessageException;

import java.util.Locale;

/**
 * The <code>LDefaultType</code> class is only for returning empty Strings
 * for a module name, a locale value, and a charset value.
 * 
 */
public class LDefaultType extends LManageType {

	/**
	 * The <code>initialize</code> method is called for verification purpose.
	 * 
	 * @param moduleName module name
	 * @param locale locale information for message selection
	 * @param charsetName charset name
	 * @throws LMessageException if either locale value or charset value are inserted or
	 * module name is not empty, an exception will be thrown
	 */
	public void initialize(String moduleName, Locale locale, String charsetName)
			throws LMessageException {
		// Accepts only the all-unset combination: null or "" module, null locale, null or ""
		// charset. Anything else is logged and thrown as FRM_MSG_015.
		if (!isEmpty(moduleName) || !(locale == null) || !isEmpty(charsetName)) {
			LLog.devon
					.write(LLogUtils
							.toDefaultLogForm(
									this.getClass().getName(),
									"initialize(String module, Locale locale, String charsetName)",
									"FRM_MSG_015",
									"message manage type is not valid... check your manage type and usage"));
			throw new LMessageException(
					"FRM_MSG_015",
					"message manage type is not valid... check your manage type and usage");
		}
	}

	/**
	 * Returns an empty string for module name.
	 * 
	 * @return moduleName an empty String
	 */
	public String getModuleName() {
		return "";
	}

	/**
	 * Returns an empty locale object for locale value.
	 * 
	 * @return a locale object for locale value
	 */
	public Locale getLocale() {
		// A new empty Locale on each call, never null; setLocale has no effect on it.
		return new Locale("", "");
	}

	/**
	 * Does nothing for this manage type.
	 * 
	 * @param locale locale information for message selection
	 */
	public void setLocale(Locale locale) {
	}

	/**
	 * Does nothing for this manage type.
	 * 
	 * @param moduleName module name
	 */
	public void setModule(String moduleName) {
	}

	/**
	 * Does nothing for this manage type.
	 * 
	 * @param charset charset name
	 */
	public void setCharset(String charset) {
	}

	/**
	 * Returns an empty string for charset name.
	 * 
	 * @return charsetName
	 */
	public String getCharset() {
		return "";
	}

}
