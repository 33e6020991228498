package raltevan.service.message;

import devon.core.config.LConfiguration;
import devon.core.config.LConfigurationException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.Locale;
import java.util.Vector;

/**
 * The <code>LMessageSource</code> is a class to generate messages to be displayed to users.
 * 
 * <pre>
 * messages.properties sample
 * 
 * idCheckID=@:사용하실 ID를 입력해주세요.
 * idCheckLimit=@가 사용할 수 있는 아이디가 아닙니다.
 * idCheckChar=사용자 ID는 특수문자를 포함할 수 없습니다.
 * idCheckExist=사용자 ID가 이미 존재해서 사용할 수 없습니다.
 * </pre>
 * The above text is saved in the properties file. 
 * If it is shown with <code>LMessageSource</code> later, each @ mark will be replaced
 * by a parameter. A mark written as \@ is kept as a literal @.
 * 
 * <pre>
 * LMessageSource messageSrc = 
 *     new LMessageSource("sample/account/messages");
 *     System.out.println(messageSrc.getMessage("idCheckID", "John"));
 *     System.out.println(messageSrc.getMessage("idCheckLimit", "10"));
 *     System.out.println(messageSrc.getMessage("idCheckChar"));
 *     System.out.println(messageSrc.getMessage("idCheckExist"));
 * </pre>
 * 
 * Inputting parameters can be done by one of the following ways; 
 * 
 * <pre>
 * a) pass up to 4 String parameters in a same order as the sequence in the properties 
 *     messageSrc.getMessage("idCheckID", "John");
 * b) pass a Vector of String parameters
 * 
 * 	 Parameters will be parsed in the orders they appear.
 * </pre>
 */
public class LMessageSource {
	/**
	 * Parameters for the current parse. parseMessage2 removes each one as it is used, so
	 * afterwards the Vector holds only unused leftovers.
	 */
	private Vector parameters = null;

	/**
	 * Set only by initialize from the configured class name; every other public method delegates
	 * to it.
	 */
	private LMessageIF messageIF = null;

	/**
	 * The always used empty constructor.
	 * @throws LMessageException
	 */
	public LMessageSource() throws LMessageException {
		// An unset module or charset is passed as "" and an unset locale as null; the backend's
		// initialize decides whether that combination is accepted.
		initialize("", null, "");
	}

	/**
	 * A constructor with the module name
	 * @param module
	 * @throws LMessageException
	 */
	public LMessageSource(String module) throws LMessageException {
		initialize(module, null, "");
	}

	/**
	 * A constructor with the locale value.
	 * @param locale
	 * @throws LMessageException
	 */
	public LMessageSource(Locale locale) throws LMessageException {
		initialize("", locale, "");
	}

	/**
	 * A constructor with two parameters; a module name and a locale.
	 * @param module
	 * @param locale
	 * @throws LMessageException
	 */
	public LMessageSource(String module, Locale locale) throws LMessageException {
		initialize(module, locale, "");
	}

	/**
	 * A constructor with two parameters; a locale and a charsetName
	 * @param locale
	 * @param charsetName
	 * @throws LMessageException
	 */
	public LMessageSource(Locale locale, String charsetName) throws LMessageException {
		initialize("", locale, charsetName);
	}

	/**
	 * A constructor with all three parameters; a module name, a locale, and a
	 * charsetName.
	 * @param module
	 * @param locale
	 * @param charsetName
	 * @throws LMessageException
	 */
	public LMessageSource(String module, Locale locale, String charsetName) throws LMessageException {
		initialize(module, locale, charsetName);
	}

	/* A method for functional processing. */

	/*
	 * Methods(include Overloading methods) to process a given message and parse
	 * the parameters.
	 */
	/**
	 * Get a message corresponding to a given key.
	 * @param key
	 * @return
	 * @throws LMessageException
	 */
	public String getMessage(String key) throws LMessageException {

		String msg = messageIF.getMessage(key);

		// A result equal to the key is returned unparsed, skipping '@' substitution and all
		// parameter checks.
		if (key.equals(msg)) {
			return key;
		}
		// parameters is reset to null here, so an unescaped '@' then throws FRM_MSG_004.
		parameters = null;
		return parseMessage2(msg);
	}

	/**
	 * Get a message corresponding to a given key with parsing a single
	 * parameter.
	 * @param key
	 * @param param1
	 * @return
	 * @throws LMessageException
	 */
	public String getMessage(String key, String param1) throws LMessageException {
		String msg = messageIF.getMessage(key);

		if (key.equals(msg)) {
			return key;
		}
		// A fresh Vector for each call. addParameter turns null into "", so the substituted text
		// is empty rather than "null".
		parameters = new Vector(1);
		addParameter(param1);
		return parseMessage2(msg);
	}

	/**
	 * A modified getMessage method to parse two parameters.
	 * @param key
	 * @param param1
	 * @param param2
	 * @return
	 * @throws LMessageException
	 */
	public String getMessage(String key, String param1, String param2) throws LMessageException {
		String msg = messageIF.getMessage(key);

		if (key.equals(msg)) {
			return key;
		}
		parameters = new Vector(2);
		addParameter(param1);
		addParameter(param2);
		return parseMessage2(msg);
	}

	/**
	 * A modified getMessage method to parse three parameters.
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @return
	 * @throws LMessageException
	 */
	public String getMessage(String key, String param1, String param2, String param3) throws LMessageException {
		String msg = messageIF.getMessage(key);

		if (key.equals(msg)) {
			return key;
		}
		parameters = new Vector(3);
		addParameter(param1);
		addParameter(param2);
		addParameter(param3);
		return parseMessage2(msg);
	}

	/**
	 * A modified getMessage method to parse four parameters as maximum.
	 * @param key
	 * @param param1
	 * @param param2
	 * @param param3
	 * @param param4
	 * @return
	 * @throws LMessageException
	 */
	public String getMessage(String key, String param1, String param2, String param3, String param4) throws LMessageException {
		String msg = messageIF.getMessage(key);

		if (key.equals(msg)) {
			return key;
		}
		parameters = new Vector(4);
		addParameter(param1);
		addParameter(param2);
		addParameter(param3);
		addParameter(param4);
		return parseMessage2(msg);
	}

	/**
	 * A modified getMessage method to parse multiple parameters from a
	 * Vector, which may contain multiple parameters as needed
	 * in the message. The given Vector is consumed while parsing.
	 * @param key
	 * @param paramVector
	 * @return
	 * @throws LMessageException
	 */
	public String getMessage(String key, Vector paramVector) throws LMessageException {
		String msg = messageIF.getMessage(key);

		if (key.equals(msg)) {
			return key;
		}
		// The caller's Vector is used directly and emptied as placeholders are filled. Elements
		// must be Strings, and a null element is appended as "null".
		parameters = paramVector;
		return parseMessage2(msg);
	}

	/**
	 * A method called by all kinds of getMessage methods.
	 * @param msg The message corresponding to the getMessage method.
	 * @return A parsed message
	 * @throws LMessageException
	 */
	private String parseMessage2(String msg) throws LMessageException {
		// Fills each unescaped '@' with the next parameter in order. Example: "@ has @ left" with
		// ["A","3"] gives "A has 3 left", and "a\@b" with none gives "a@b".
		int paramnum = 0; // current parsed parameter number
		int paramlen = 0; // total parameter number
		int offset = 0;
		int idx = 0;
		String partmsg = ""; // the remaining part of the message
		String retval = msg;
		StringBuffer msgBuffer = new StringBuffer(); // buffer for the parsed message

		// Counted before the loop because the loop removes parameters as it uses them.
		if (this.parameters != null)
			paramlen = parameters.size();

		// A null message yields "" and surplus parameters are not reported.
		if (msg == null) {
			return "";
		}

		// find the parameter which inserted with '@'.
		while (true) {
			if (msg.length() > 0) {
				idx = msg.indexOf("@");
				offset = idx - 1;
			} else {
				msgBuffer.append(msg);
				break;
			}

			if (idx != -1) {
				// The idx != 0 test keeps charAt(offset) from being charAt(-1) when '@' is the
				// first character.
				if (idx != 0) { // in case template letter is not start of string
					// an escaped '@' is kept as it is
					if (msg.charAt(offset) == '\\') {
						// The backslash is dropped and the '@' kept literally; no parameter is
						// consumed.
						msgBuffer.append(msg.substring(0, idx - 1)); // append the text before '\'
						msgBuffer.append("@"); // append '@' character
						msg = msg.substring(idx + 1);
						continue;
					}

					msgBuffer.append(msg.substring(0, idx)); // append the text before '@'
				}

				// With no parameters left the '@' stays in partmsg so the error path appends it;
				// otherwise it is skipped.
				if (parameters == null || parameters.size() == 0) {
					partmsg = msg.substring(idx);
				} else {
					partmsg = msg.substring(idx + 1);
				}

				// if parameters are given continue.
				// else, print the message and go out.
				if (parameters == null || parameters.size() == 0) {
					msgBuffer.append(partmsg);
					LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
							"parseMessage(String msg)", "FRM_MSG_004", new StringBuffer().append(
									"Parameter Setting ERROR : ").append(msg)
									.toString()));
					// Fewer parameters than placeholders. The message shows msg from the current
					// position onward, not the whole template.
					throw new LMessageException("FRM_MSG_004", new StringBuffer().append("Parameter Setting ERROR : ").append(msg).toString());
				}
				String param = (String) parameters.firstElement();
				// removeElement drops the first element equal to param, which is the one just
				// read, even when values repeat.
				parameters.removeElement(param);
				msgBuffer.append(param);

				paramnum++;
				msg = partmsg;
			} else {
				msgBuffer.append(msg);
				break;
			}
		}

		// More parameters than placeholders. The leftovers stay in the Vector, and the exception
		// carries only the remaining tail of the message.
		if (paramnum < paramlen) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"parseMessage(String msg)", "MSG_ERR_04", msg));
			
			throw new LMessageException("MSG_ERR_04", msg);
		}

		return msgBuffer.toString();
	}

	/**
	 * Add a parameter for preparation of parsing. A null parameter is added
	 * as an empty string.
	 * @param parameter
	 */
	private void addParameter(String parameter) {
		if (parameter == null)
			parameter = "";
		this.parameters.addElement(parameter);
	}

	/**
	 * Set the locale value of this class.
	 * @param locale
	 */
	public void changeLocale(Locale locale) {
		messageIF.changeLocale(locale);
	}

	/**
	 * Set the locale and charset to use.
	 * This method helps to keep consistencies between locale and charset.
	 * @param locale
	 * @param charsetName
	 */
	public void changeLocale(Locale locale, String charsetName) {
		messageIF.changeLocale(locale, charsetName);
	}

	/**
	 * Set the name of module for searching message.
	 * @param moduleName
	 */
	public void changeModule(String moduleName) {
		messageIF.changeModule(moduleName);
	}

	/**
	 * Set the locale, the name of module, and charset name at the same time.
	 * @param moduleName
	 * @param locale
	 * @param charsetName
	 * @throws LMessageException
	 */
	public void initialize(String moduleName, Locale locale, String charsetName) throws LMessageException {

		try {

			LConfiguration configuration = LConfiguration.getInstance();

			String type = null;

			// Names the LMessageIF implementation to instantiate.
			type = configuration.get("/devon/framework/message/resource-type");

			// Resolved with the thread's context class loader and a no-argument constructor; a
			// class that is not an LMessageIF fails the cast and ends as FRM_MSG_003.
			messageIF = (LMessageIF) Thread.currentThread()
					.getContextClassLoader().loadClass(type).newInstance();
			// messageIF is already replaced when this runs, so if it throws the field keeps the
			// new instance.
			messageIF.initialize(moduleName, locale, charsetName);
		} catch (LConfigurationException e) {
			// Unlike the other failures, this one is not logged before being thrown.
			throw new LMessageException("FRM_MSG_001", "error occurred while getting a message resource type from configuration file", e);
		} catch (ClassNotFoundException exception) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"initialize(String module, Locale locale, String charsetName)",
					"FRM_MSG_002", new StringBuffer().append(
							"message resource type class not found error : ")
							.append(exception).toString()));
			throw new LMessageException("FRM_MSG_002", "message resource type class not found error",
					exception);
		} catch (LMessageException exception) {
			// Rethrown as is, so errors from the backend's initialize keep their own code instead
			// of being wrapped as FRM_MSG_003 below.
			throw exception;
		} catch (Exception exception) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"initialize(String module, Locale locale, String charsetName)",
					"FRM_MSG_003", new StringBuffer().append(
							"error occurred while doing message operation : ")
							.append(exception).toString()));
			throw new LMessageException("FRM_MSG_003", "error occurred while doing message operation", exception);
		}
	}

	/**
	 * Load message files.
	 * @throws LMessageException
	 */
	public void loadMessage() throws LMessageException {
		messageIF.loadMessage();
	}

	/**
	 * Refresh already set up in memory objects.
	 * Then, message files are loaded again.
	 * @throws LMessageException
	 */
	public void refresh() throws LMessageException {
		messageIF.refresh();
	}

}
