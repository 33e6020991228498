package raltevan.service.message.typehandler;

import raltevan.service.message.LMessageException;

import java.util.Locale;

/**
 * The <code>LManageType</code> is an abstract class supports message manage types
 * supported by ralteVan.
 * 
 */
public abstract class LManageType {

	/**
	 * Abstract method to support initialization required for manage type
	 * implementation from sub-classes.
	 * 
	 * @param moduleName module name
	 * @param locale locale information for message selection
	 * @param charsetName charset name
	 * @throws LMessageException when the given parameters include exceptional situations
	 */
	public abstract void initialize(String moduleName, Locale locale,
			String charsetName) throws LMessageException;

	/**
	 * Abstract method to obtain module name from sub-classes.
	 * 
	 * @return moduleName a String value containing a module name
	 */
	public abstract String getModuleName();

	/**
	 * Abstract method to obtain a locale value from sub-classes.
	 * 
	 * @return locale locale information for message selection
	 */
	public abstract Locale getLocale();

	/**
	 * Abstract method to set a locale value into sub-classes.
	 * 
	 * @param locale locale information for message selection
	 */
	public abstract void setLocale(Locale locale);

	/**
	 * Abstract method to set a module name into sub-classes.
	 * 
	 * @param moduleName module name
	 */
	public abstract void setModule(String moduleName);

	/**
	 * Checks whether the given string is null or empty.
	 * 
	 * @param param the string to check
	 * @return true or false
	 */
	public boolean isEmpty(String param) {
		// Only null and "" count as empty. A whitespace-only string does not, so a blank module
		// name passes the non-empty checks in the subclasses.
		if (param == null || param.equals("")) {
			return true;
		}

		return false;
	}

	/**
	 * Abstract method to set a charset value into sub-classes.
	 * 
	 * @param charsetName charset name
	 */
	public abstract void setCharset(String charsetName);

	/**
	 * Abstract to obtain a charset value from sub-classes.
	 * 
	 * @return charsetName charset name
	 */
	public abstract String getCharset();

}
