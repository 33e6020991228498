// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers in raltevan.service.security.requisite: loads the rule file
// and its plugins and gives them to the rest of the library.
//
// The rule file is the one devon.xml names at /devon/framework/requisite/rule-file (default
// #home/config/requisite.xml). It is read on first use and again when that setting or the file's
// time changes; a reload that fails keeps the rules loaded before and is written to the error
// logger. Its shape:
//   <requisite>
//     <validation-logger class="a LogIF"><option name="..">..</option></validation-logger>
//     <error-logger class="a LogIF">..</error-logger>
//     <message class="a MessageIF">..</message>
//     <validator id=".." class="an AbstractValidator">..</validator>   (any number)
//     <Rule id=".." [method="POST"]> <data .../> ... </Rule>            (see Rule)
//   </requisite>
// Loggers left out write to System.err; a message plugin left out gives built-in English texts.
package requisite.core;

import devon.core.config.LConfiguration;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import requisite.exception.RequisiteException;
import requisite.log.LogIF;
import requisite.message.MessageIF;
import requisite.rule.Rule;
import requisite.validator.AbstractValidator;

public class Requisite {

	/** the devon.xml key naming the rule file */
	public static final String RULE_FILE_KEY = "/devon/framework/requisite/rule-file";

	private static final String DEFAULT_RULE_FILE = "#home/config/requisite.xml";

	private static Requisite current;

	private final File file;
	private final long modified;
	private final LogIF validationLogger;
	private final LogIF errorLogger;
	private final MessageIF messagePlugin;
	private final Map<String, AbstractValidator> validators = new HashMap<String, AbstractValidator>();
	private final Map<String, List<Rule>> rules = new HashMap<String, List<Rule>>();

	private Requisite(File file) throws RequisiteException {
		this.file = file;
		this.modified = file.lastModified();
		if (!file.isFile()) {
			throw new RequisiteException("Requisite rule file not found: " + file);
		}
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new RequisiteException("Requisite rule file cannot be read: " + file, e);
		}
		validationLogger = (LogIF) plugin(root, "validation-logger", LogIF.class);
		errorLogger = (LogIF) plugin(root, "error-logger", LogIF.class);
		messagePlugin = (MessageIF) plugin(root, "message", MessageIF.class);
		for (Element element : children(root, "validator")) {
			String id = element.getAttribute("id");
			try {
				validators.put(id, (AbstractValidator) Class.forName(element.getAttribute("class"))
						.getConstructor(String.class, Map.class, MessageIF.class)
						.newInstance(id, options(element), getMessage()));
			} catch (Exception e) {
				throw new RequisiteException("Requisite validator " + id + " cannot be created", e);
			}
		}
		for (Element element : children(root, "Rule")) {
			String method = element.getAttribute("method").length() == 0 ? null : element.getAttribute("method");
			List<Rule> list = rules.get(element.getAttribute("id"));
			if (list == null) {
				list = new ArrayList<Rule>();
				rules.put(element.getAttribute("id"), list);
			}
			try {
				for (Element data : children(element, "data")) {
					Rule rule = new Rule(data, method);
					checkValidators(rule);
					list.add(rule);
				}
			} catch (RuntimeException e) {
				throw new RequisiteException("Requisite rule " + element.getAttribute("id") + " is wrong", e);
			}
		}
	}

	private void checkValidators(Rule rule) throws RequisiteException {
		if (rule.getValidator() != null && !validators.containsKey(rule.getValidator())) {
			throw new RequisiteException("No validator " + rule.getValidator() + " for " + rule.getInputName());
		}
		for (Rule child : rule.getChildren()) {
			checkValidators(child);
		}
	}

	/** the plugin element's class, initialized with its options; null when absent */
	private static Object plugin(Element root, String name, Class<?> type) throws RequisiteException {
		List<Element> elements = children(root, name);
		if (elements.isEmpty()) {
			return null;
		}
		try {
			Object plugin = type.cast(Class.forName(elements.get(0).getAttribute("class")).getDeclaredConstructor().newInstance());
			Map<String, String> options = options(elements.get(0));
			if (plugin instanceof LogIF) {
				((LogIF) plugin).initialize(options);
			} else {
				((MessageIF) plugin).initialize(options);
			}
			return plugin;
		} catch (RequisiteException e) {
			throw e;
		} catch (Exception e) {
			throw new RequisiteException("Requisite plugin " + name + " cannot be created", e);
		}
	}

	private static Map<String, String> options(Element element) {
		Map<String, String> options = new HashMap<String, String>();
		for (Element option : children(element, "option")) {
			options.put(option.getAttribute("name"), option.getTextContent().trim());
		}
		return options;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				list.add((Element) child);
			}
		}
		return list;
	}

	/** the loaded rule file, (re)loaded when the setting or the file changed */
	private static synchronized Requisite get() {
		File file = new File(LConfiguration.getInstance().getString(RULE_FILE_KEY, DEFAULT_RULE_FILE));
		if (current == null || !current.file.equals(file) || current.modified != file.lastModified()) {
			try {
				current = new Requisite(file);
			} catch (RequisiteException e) {
				if (current == null) {
					throw new IllegalStateException(e.getMessage(), e);
				}
				current.getError().println(e.toString() + (e.getCause() == null ? "" : " caused by " + e.getCause()));
			}
		}
		return current;
	}

	public static LogIF getValidationLogger() {
		Requisite requisite = get();
		return requisite.validationLogger == null ? SystemErrLog.INSTANCE : requisite.validationLogger;
	}

	/** the logger of the library's own errors */
	public static LogIF getErrorLogger() {
		return get().getError();
	}

	private LogIF getError() {
		return errorLogger == null ? SystemErrLog.INSTANCE : errorLogger;
	}

	public static MessageIF getMessagePlugin() {
		return get().getMessage();
	}

	private MessageIF getMessage() {
		return messagePlugin == null ? DefaultMessage.INSTANCE : messagePlugin;
	}

	/** the validator plugin of this id, or null */
	public static AbstractValidator getValidator(String id) {
		return get().validators.get(id);
	}

	/** the top <data> entries of every <Rule> with this id */
	public static List<Rule> getRuleList(String ruleId) {
		List<Rule> list = get().rules.get(ruleId);
		return list == null ? Collections.<Rule>emptyList() : list;
	}

	/** the logger used when the rule file names none */
	private static final class SystemErrLog implements LogIF {
		static final SystemErrLog INSTANCE = new SystemErrLog();
		private final PrintWriter writer = new PrintWriter(System.err, true);

		public void initialize(Map config) {
		}

		public void println() {
			writer.println();
		}

		public void println(String str) {
			writer.println(str);
		}

		public PrintWriter getWriter() {
			return writer;
		}
	}

	/** the texts used when the rule file names no message plugin: "[t]" = [title], "@" = next argument */
	private static final class DefaultMessage implements MessageIF {
		static final DefaultMessage INSTANCE = new DefaultMessage();
		private static final Map<String, String> TEXTS = new HashMap<String, String>();
		static {
			TEXTS.put("nullable", "[t] is required");
			TEXTS.put("length", "[t] must be at most @ characters long");
			TEXTS.put("type", "[t] is not a valid @");
			TEXTS.put("eregex", "[t] is not in the allowed form");
		}

		public void initialize(Map config) {
		}

		public String getMessage(String code, String title) {
			return format(code, title);
		}

		public String getMessage(String code, String title, String arg1) {
			return format(code, title, arg1);
		}

		public String getMessage(String code, String title, String arg1, String arg2) {
			return format(code, title, arg1, arg2);
		}

		public String getMessage(String code, String title, String arg1, String arg2, String arg3) {
			return format(code, title, arg1, arg2, arg3);
		}

		private static String format(String code, String title, String... args) {
			String text = TEXTS.containsKey(code) ? TEXTS.get(code) : code;
			StringBuilder sb = new StringBuilder();
			int arg = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '@' && arg < args.length) {
					sb.append(args[arg++]);
				} else {
					sb.append(c);
				}
			}
			return sb.toString().replace("[t]", "[" + title + "]");
		}
	}
}
