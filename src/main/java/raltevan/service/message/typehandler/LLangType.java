package raltevan.service.message.typehandler;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.message.LMessageException;

import java.util.Locale;

/**
 * The {@code LLangType} class holds locale information specified by
 * the abstract class {@link LManageType}.
 *
 */
public class LLangType extends LManageType {

	/**
	 * Both stay null until initialize succeeds.
	 */
	private Locale locale = null;
	private String charset = null;

	/**
	 * The method is called for setting values of locale and charset value.
	 *
	 * @param moduleName module name
	 * @param locale locale information for message selection
	 * @param charsetName charset name
	 * @throws LMessageException if locale value is not inserted or module name is not empty,
	 * an exception will be thrown.
	 */
	public void initialize(String moduleName, Locale locale, String charsetName)
			throws LMessageException {
		// Module must be null or "" and locale non-null; charset is stored as given, including
		// null or "". Otherwise FRM_MSG_015.
		if (isEmpty(moduleName) && !(locale == null)) {
			this.locale = locale;
			this.charset = charsetName;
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
	 * It is a null method to keep consistencies.
	 * 
	 * @return moduleName empty string
	 */
	public String getModuleName() {
		// Always "", whatever setModule receives.
		return "";
	}

	/**
	 * Returns a locale value without any logic in it.
	 * 
	 * @return locale locale value
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets a locale value as a given parameter.
	 * 
	 * @param locale locale value
	 */
	public void setLocale(Locale locale) {
		// No null check here, unlike initialize, so getLocale can return null after
		// setLocale(null).
		this.locale = locale;
	}

	/**
	 * It is a null method to keep consistencies.
	 * 
	 * @param moduleName module name
	 */
	public void setModule(String moduleName) {
	}

	/**
	 * Sets a charset value as a given parameter.
	 * 
	 * @param charsetName charset name
	 */
	public void setCharset(String charsetName) {
		this.charset = charsetName;
	}

	/**
	 * Returns a charset value without any logic in it.
	 * 
	 * @return charsetName charsetName
	 */
	public String getCharset() {
		return charset;
	}

}
