package raltevan.service.message;

import devon.core.exception.DevonException;

import raltevan.service.message.typehandler.LDefaultType;
import raltevan.service.message.typehandler.LLangType;
import raltevan.service.message.typehandler.LManageType;
import raltevan.service.message.typehandler.LModuleLangType;
import raltevan.service.message.typehandler.LModuleType;
import raltevan.service.message.typehandler.LPerfectType;

import java.util.Locale;

/**
 * The <code>LMessageIF</code> of <code>LMessageSource</code> (/devon/framework/message/resource-type):
 * the message files of spec "default" read by <code>LMessageFile</code>. The module names the
 * bundle in the spec's directory (none: the spec's resource-name), for the locale (none: the
 * bundle without a locale) and charset (none: the spec's) kept by the manage type that accepts
 * what initialize is given. An unknown id is answered with the id itself.
 */
public class LMessageFileSource implements LMessageIF {

	private LManageType manageType;

	/**
	 * Made anew by loadMessage; changeModule drops it, so the next getMessage reads the new module.
	 */
	private LMessageFile messageFile;

	public String getMessage(String id) throws LMessageException {
		if (messageFile == null) {
			loadMessage();
		}
		return messageFile.getOriginalMessage(id, manageType.getLocale(), manageType.getCharset());
	}

	public void changeLocale(Locale locale) {
		manageType.setLocale(locale);
	}

	public void changeLocale(Locale locale, String charset) {
		manageType.setLocale(locale);
		manageType.setCharset(charset);
	}

	public void changeModule(String module) {
		manageType.setModule(module);
		messageFile = null;
	}

	/**
	 * Module and locale: LModuleLangType; locale only: LLangType; a charset without a locale:
	 * LPerfectType (the default locale); module only: LModuleType; nothing: LDefaultType.
	 */
	public void initialize(String moduleName, Locale locale, String charset) throws LMessageException {
		if (locale != null) {
			manageType = isEmpty(moduleName) ? (LManageType) new LLangType() : new LModuleLangType();
		} else if (!isEmpty(charset)) {
			manageType = new LPerfectType();
		} else {
			manageType = isEmpty(moduleName) ? (LManageType) new LDefaultType() : new LModuleType();
		}
		manageType.initialize(moduleName, locale, charset);
		loadMessage();
	}

	public void loadMessage() throws LMessageException {
		try {
			messageFile = new LMessageFile("default");
		} catch (DevonException e) {
			throw new LMessageException(e.getCode(), e.getMessage(), e);
		}
		if (!isEmpty(manageType.getModuleName())) {
			messageFile.baseName = manageType.getModuleName();
		}
	}

	public void refresh() throws LMessageException {
		loadMessage();
	}

	private static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}
}
