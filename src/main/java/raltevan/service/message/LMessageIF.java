package raltevan.service.message;

import java.util.Locale;

/**
 * <code>LMessageIF</code> declares methods to support message processing required
 * abstraction for handling changing user interfaces.
 * 
 */
public interface LMessageIF {
	/**
	 * Returns the message prepared by a given message id.
	 * @param id an message id as a key
	 * @return a message prepared by a given message id
	 * @throws LMessageException when files are not found or an error is
	 * occurred during the execution
	 */
	public String getMessage(String id) throws LMessageException;

	/**
	 * Set the locale value of this class.
	 * @param locale a locale
	 */
	public void changeLocale(Locale locale);

	/**
	 * Set the locale and charset to use.
	 * This method helps to keep consistencies between locale and charset.
	 * @param locale a locale
	 * @param charset a charset
	 */
	public void changeLocale(Locale locale, String charset);

	/**
	 * Set the name of module for searching message.
	 * @param module a module name
	 */
	public void changeModule(String module);

	/**
	 * Set the locale, the name of module, and charset name at the same time.
	 * @param moduleName a module name
	 * @param locale a locale
	 * @param charset charset name
	 * @throws LMessageException if files are not found or an error is
	 * occurred during the execution
	 */
	public void initialize(String moduleName, Locale locale, String charset)
		throws LMessageException;

	/**
	 * Load message files.
	 * @throws LMessageException if files are not found or an error is
	 * occurred during the execution
	 */
	public void loadMessage() throws LMessageException;

	/**
	 * Refresh already set up in memory objects.
	 * Then, message files are loaded again.
	 * @throws LMessageException if files are not found or an error is
	 * occurred during the execution
	 */
	public void refresh() throws LMessageException;

}
