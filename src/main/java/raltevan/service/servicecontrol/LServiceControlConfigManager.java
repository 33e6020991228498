/*
 * Reads the service-control settings from the shared LConfiguration instance once, during
 * construction, and keeps them for the life of the object. Global scalar settings go into fields.
 * Condition, rule and group entries under /devon/service-control become models or strings, stored
 * in insertion-ordered maps keyed by each entry's name attribute. Rules nest condition references,
 * which nest named params, and each value is fetched through a path that names every enclosing
 * entry in angle brackets. Lookups by name through getCondition and getRule report an error for
 * any name that was never loaded.
 */
package raltevan.service.servicecontrol;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.servicecontrol.model.LConditionModel;
import raltevan.service.servicecontrol.model.LConditionRefModel;
import raltevan.service.servicecontrol.model.LRuleModel;
import raltevan.service.servicecontrol.result.LDefaultServiceControlResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LServiceControlConfigManager {
	private static final String BASE_PATH = "/devon/service-control";
	private static final String GLOBAL_PATH = BASE_PATH + "/global";
	private static final String GLOBAL_ENABLED_PATH = GLOBAL_PATH
			+ "/enabled";
	private static final String GLOBAL_TARGET_PATH = GLOBAL_PATH + "/target";
	private static final String GLOBAL_METHOD_PATH = GLOBAL_PATH + "/method";
	private static final String GLOBAL_DIRECTORY_PATH = GLOBAL_PATH
			+ "/directory";
	private static final String GLOBAL_LOG_LEVEL_PATH = GLOBAL_PATH
			+ "/log-level";
	private static final String GLOBAL_DENY_LOGGER_PATH = GLOBAL_PATH
			+ "/deny-logger";
	private static final String GLOBAL_ALLOW_LOGGER_PATH = GLOBAL_PATH
			+ "/allow-logger";
	private static final String GLOBAL_RESULT_CLASS_PATH = GLOBAL_PATH
			+ "/result-class";
	private static final String GLOBAL_MESSAGE_REF_PATH = GLOBAL_PATH
			+ "/message-ref";
	private static final String GLOBAL_DEFAULT_MESSAGE_PATH = GLOBAL_PATH
			+ "/default-message";
	private static final String CONDITION_PATH = BASE_PATH
			+ "/conditions/condition";
	/**
	 * Relative suffixes appended after a named entry's selector, such as "<name>".
	 * CONDITION_REF_PATH and PARAM_PATH, without their leading slash, also serve as child element
	 * names in getChildNodes.
	 */
	private static final String CLASS_PATH = "/class";
	private static final String TITLE_PATH = "/title";
	private static final String RULE_PATH = BASE_PATH + "/rules/rule";
	private static final String METHOD_PATH = "/method";
	private static final String CONDITION_REF_PATH = "/condition-ref";
	private static final String PARAM_PATH = "/param";
	private static final String MESSAGE_PATH = "/message";
	private static final String GROUP_PATH = BASE_PATH + "/groups/group";
	private static final String SERVICE_PATH = "/service";

	private boolean globalEnabled;
	private String globalTarget;
	private String globlMethod;
	private String globalDirectory;
	private String globalLogLevel;
	private String globalAllowLogger;
	private String globalDenyLogger;
	private String globalResultClass;
	private String globalMessageRef;
	private String globalDefaultMessage;

	/**
	 * LinkedHashMap keeps the configuration order. A repeated name replaces the earlier value but
	 * keeps its original position.
	 */
	private final Map conditionMap = new LinkedHashMap();
	private final Map ruleMap = new LinkedHashMap();
	private final Map groupMap = new LinkedHashMap();

	/**
	 * Everything is loaded here, so any configuration problem surfaces as a DevonException from
	 * the constructor.
	 */
	public LServiceControlConfigManager() throws DevonException {
		initialize();
	}

	private void initialize() throws DevonException {
		readProperty();
	}

	private void readProperty() throws DevonException {
		try {
			LConfiguration conf = LConfiguration.getInstance();

			// Only enabled, log-level and result-class have defaults (false, "1" and the class
			// name of LDefaultServiceControlResult); the other settings are read with get and no
			// default.
			this.globalEnabled = conf.getBoolean(GLOBAL_ENABLED_PATH, false);
			this.globlMethod = conf.get(GLOBAL_METHOD_PATH);
			this.globalTarget = conf.get(GLOBAL_TARGET_PATH);
			this.globalDirectory = conf.get(GLOBAL_DIRECTORY_PATH);
			this.globalLogLevel = conf.getString(GLOBAL_LOG_LEVEL_PATH, "1");

			this.globalAllowLogger = conf.get(GLOBAL_ALLOW_LOGGER_PATH);
			this.globalDenyLogger = conf.get(GLOBAL_DENY_LOGGER_PATH);
			this.globalResultClass = conf.getString(GLOBAL_RESULT_CLASS_PATH,
					LDefaultServiceControlResult.class.getName());
			this.globalMessageRef = conf.get(GLOBAL_MESSAGE_REF_PATH);
			this.globalDefaultMessage = conf.get(GLOBAL_DEFAULT_MESSAGE_PATH);

			// Condition elements without a name attribute are skipped. For a condition named "c1"
			// the class is read from ".../conditions/condition<c1>/class", and the title falls
			// back to "c1" when absent.
			NodeList conditions = conf.getNodeList(CONDITION_PATH);
			for (int i = 0; i < conditions.getLength(); i++) {
				Node condition = conditions.item(i);
				Node conditionNode = condition.getAttributes()
						.getNamedItem("name");
				if (conditionNode != null) {
					String conditionName = conditionNode.getNodeValue();
					String conditionClass = conf.get(CONDITION_PATH + "<"
							+ conditionName + ">" + CLASS_PATH);
					String conditionTitle = conf.getString(CONDITION_PATH
							+ "<" + conditionName + ">" + TITLE_PATH,
							conditionName);

					LConditionModel conditionModel = new LConditionModel();
					conditionModel.setName(conditionName);
					conditionModel.setTitle(conditionTitle);
					conditionModel.setClassName(conditionClass);
					this.conditionMap.put(conditionName, conditionModel);
				}
			}

			NodeList rules = conf.getNodeList(RULE_PATH);
			for (int i = 0; i < rules.getLength(); i++) {
				Node rule = rules.item(i);
				Node ruleNode = rule.getAttributes().getNamedItem("name");
				if (ruleNode != null) {
					String ruleName = ruleNode.getNodeValue();
					LRuleModel ruleModel = new LRuleModel();
					ruleModel.setName(ruleName);
					String method = conf.get(RULE_PATH + "<" + ruleName + ">"
							+ METHOD_PATH);
					ruleModel.setMethod(method);

					// Condition references are taken from the rule's DOM node itself, so only
					// direct children named condition-ref count, in document order. Their values
					// are still read back through configuration paths.
					List conditionRefs = getChildNodes(rule,
							CONDITION_REF_PATH.substring(1));
					for (int j = 0; j < conditionRefs.size(); j++) {
						Node conditionRef = (Node) conditionRefs.get(j);
						Node conditionRefNode = conditionRef.getAttributes()
								.getNamedItem("name");
						if (conditionRefNode != null) {
							String conditionRefName = conditionRefNode
									.getNodeValue();

							LConditionRefModel conditionRefModel = new LConditionRefModel();
							conditionRefModel.setName(conditionRefName);

							String message = conf.get(RULE_PATH + "<" + ruleName
									+ ">" + CONDITION_REF_PATH + "<"
									+ conditionRefName + ">" + MESSAGE_PATH);
							conditionRefModel.setMessage(message);

							List params = getChildNodes(conditionRef,
									PARAM_PATH.substring(1));
							for (int k = 0; k < params.size(); k++) {
								Node param = (Node) params.get(k);
								Node paramNode = param.getAttributes()
										.getNamedItem("name");
								if (paramNode != null) {
									String paramName = paramNode.getNodeValue();

									// The param path carries all three names; rule r1, reference
									// c1 and param max give
									// ".../rules/rule<r1>/condition-ref<c1>/param<max>".
									String paramValue = conf.get(RULE_PATH
											+ "<" + ruleName + ">"
											+ CONDITION_REF_PATH + "<"
											+ conditionRefName + ">"
											+ PARAM_PATH + "<" + paramName
											+ ">");
									conditionRefModel.addParam(paramName,
											paramValue);
								}
							}
							// A reference is added even when it has no params or no message; only
							// a missing name attribute drops it.
							ruleModel.addConditionRefModel(conditionRefModel);
						}
					}
					this.ruleMap.put(ruleName, ruleModel);
				}
			}

			// Groups are kept as a plain name-to-service string without a model, so any splitting
			// of the service value is left to whoever reads groupMap.
			NodeList groups = conf.getNodeList(GROUP_PATH);
			for (int i = 0; i < groups.getLength(); i++) {
				Node group = groups.item(i);
				Node groupNode = group.getAttributes().getNamedItem("name");
				if (groupNode != null) {
					String groupName = groupNode.getNodeValue();
					String groupValue = conf.get(GROUP_PATH + "<" + groupName
							+ ">" + SERVICE_PATH);
					groupMap.put(groupName, groupValue);
				}
			}
		} catch (DevonException e) {
			// A DevonException passes through unchanged so its own code is kept. Any other
			// exception is wrapped as a system error with code FRM_CTR_019.
			throw e;
		} catch (Exception e) {
			LExceptionPitcher.throwDevonExceptionSystemError("FRM_CTR_019",
					getClass(), "readProperty()", e);
		}
	}

	public boolean getGlobalEnabled() {
		return this.globalEnabled;
	}

	public String getGlobalTarget() {
		return this.globalTarget;
	}

	public String getGloblMethod() {
		return this.globlMethod;
	}

	public String getGlobalDirectory() {
		return this.globalDirectory;
	}

	public String getGlobalLogLevel() {
		return this.globalLogLevel;
	}

	public String getGlobalAllowLogger() {
		return this.globalAllowLogger;
	}

	public String getGlobalDenyLogger() {
		return this.globalDenyLogger;
	}

	public String getGlobalResultClass() {
		return this.globalResultClass;
	}

	public String getGlobalMessageRef() {
		return this.globalMessageRef;
	}

	public String getGlobalDefaultMessage() {
		return this.globalDefaultMessage;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers alter this manager's
	 * state.
	 */
	public Map getConditionMap() {
		return this.conditionMap;
	}

	public Map getRuleMap() {
		return this.ruleMap;
	}

	/**
	 * An unknown name is reported through FRM_CTR_020, with the name as the message argument,
	 * rather than yielding null.
	 */
	public LConditionModel getCondition(String conditionName)
			throws DevonException {
		if (!this.conditionMap.containsKey(conditionName)) {
			LExceptionPitcher
					.throwDevonException(
							"FRM_CTR_020",
							new String[] { conditionName },
							getClass(),
							"getCondition(String conditionName)");
		}
		return (LConditionModel) this.conditionMap.get(conditionName);
	}

	/**
	 * An unknown rule name is reported through FRM_CTR_021 with the name as argument.
	 */
	public LRuleModel getRule(String ruleName) throws DevonException {
		if (!this.ruleMap.containsKey(ruleName)) {
			LExceptionPitcher.throwDevonException("FRM_CTR_021",
					new String[] { ruleName }, getClass(),
					"getCondition(String conditionName)");
		}
		return (LRuleModel) this.ruleMap.get(ruleName);
	}

	public Map getGroupMap() {
		return this.groupMap;
	}


	/**
	 * Matches node names exactly and only among immediate children. Text and comment nodes, named
	 * "#text" or "#comment", never match. The result is an empty list when nothing matches.
	 */
	private List getChildNodes(Node parentNode, String nodeName) {
		List result = new ArrayList();
		NodeList childList = parentNode.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node childNode = childList.item(i);
			if (nodeName.equals(childNode.getNodeName())) {
				result.add(childNode);
			}
		}
		return result;
	}
}
