package raltevan.service.message.typehandler;

import raltevan.service.message.LMessageException;

import java.util.Locale;

/**
 * The {@code LPerfectType} is a class for getting all values of the module,
 * locale and charset information specified by the abstract class {@code LManageType}.
 * If no locale is given, the default locale of the current machine is used.
 * 
 */
public class LPerfectType extends LManageType {
	private String module = "";
	private Locale locale = null;
	private String charset = null;
	
	/**
	 * The method is called for setting values of the given module value. 
	 * If there is no Locale inside, it will be set to the default mode of current machine. 
	 * 
	 * @param moduleName module name
	 * @param locale locale information for message selection
	 * @param charsetName charset name
	 * @throws LMessageException
	 */
	public void initialize(String moduleName, Locale locale, String charsetName) throws LMessageException {
		
		// A null locale becomes the JVM default at initialize time; later changes to the default
		// do not affect this instance.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		
		// Module and charset are stored without checks, so either may be null; this type never
		// throws.
		this.module = moduleName;
		this.locale = locale;
		this.charset = charsetName;
	}

	/**
	 * It is a method to get a module name.
	 * 
	 * @return moduleName module name
	 */
	public String getModuleName() {
		return module;
	}

	/**
	 * It is a method to get a locale value.
	 * 
	 * @return locale locale information for message selection
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the locale value as a given locale.
	 * 
	 * @param locale locale information for message selection
	 */
	public void setLocale(Locale locale) {
		// setLocale(null) is stored as is; the default substitution happens only in initialize.
		this.locale = locale;
	}
	
	/**
	 * Sets the module name as a given name.
	 * 
	 * @param moduleName module name
	 */
	public void setModule(String moduleName) {
		this.module = moduleName;
	}
	
	/**
	 * Sets the charset name as a given one.
	 * 
	 * @param charsetName charset name  
	 */
	public void setCharset(String charsetName) {
		this.charset = charsetName;
	}

	/**
	 * Returns the charset name without any logic in it.
	 * 
	 * @return charsetName charset name
	 */
	public String getCharset() {
		return charset;
	}
}
