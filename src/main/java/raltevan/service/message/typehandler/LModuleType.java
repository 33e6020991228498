package raltevan.service.message.typehandler;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.message.LMessageException;

import java.util.Locale;

/**
 * The <code>LModuleType</code> class sets module information specified by
 * abstract class LManageType.
 * 
 */
public class LModuleType extends LManageType {

	/**
	 * Null until initialize succeeds.
	 */
	private String module = null;

	/**
	 * The method is called for setting values of the given module value.
	 * 
	 * @param moduleName module name
	 * @param locale locale information for message selection
	 * @param charsetName charset name
	 * @throws LMessageException if module name is empty, or a locale value or charset
	 * name is given, an exception will be thrown.
	 */
	public void initialize(String moduleName, Locale locale, String charsetName)
			throws LMessageException {
		// Only a module may be given: non-empty module, null locale, and null or "" charset. A
		// locale or charset here is FRM_MSG_015.
		if (!isEmpty(moduleName) && (locale == null) && isEmpty(charsetName)) {
			this.module = moduleName;
		} else {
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
	 * Returns the module name set by the initialize method.
	 * 
	 * @return moduleName a module name
	 */
	public String getModuleName() {
		return module;
	}

	/**
	 * It is a null method added to keep consistency.
	 * 
	 * @return locale The locale value. Always returns an empty locale.
	 */
	public Locale getLocale() {
		// A new empty Locale per call; setLocale is ignored, so this never reflects a value set
		// later.
		return new Locale("", "");
	}

	/**
	 * It is a null method added for consistency. No method body inside.
	 * 
	 * @param locale locale information for message selection
	 */
	public void setLocale(Locale locale) {
	}

	/**
	 * It is a null method added for consistency. No method body inside.
	 * 
	 * @param locale locale information for message selection
	 * @param charset charset name
	 */
	public void setLocale(Locale locale, String charset) {
	}

	/**
	 * Sets the given module name.
	 * 
	 * @param moduleName module name
	 */
	public void setModule(String moduleName) {
		// Unlike initialize, accepts null or "" without checks.
		this.module = moduleName;
	}

	/**
	 * It is a null method added for consistency. No method body inside.
	 * 
	 * @param charsetName charset name
	 */
	public void setCharset(String charsetName) {
	}

	/**
	 * It is a null method added for consistency.
	 * 
	 * @return charsetName always an empty string
	 */
	public String getCharset() {
		// Returns "" rather than null; setCharset ignores its argument.
		return "";
	}

}
