// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers in raltevan.service.security.requisite and
// LRequisiteInterceptor: checks one input value against the rule of its name (requisite.rule.Rule)
// in the rule file loaded by requisite.core.Requisite.
package requisite;

import devon.core.collection.LMultiData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import requisite.core.Requisite;
import requisite.exception.RuleValidationException;
import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.rule.Rule;
import requisite.rule.RuleMapper;
import requisite.validator.AbstractValidator;

public class RequisiteUtility {

	private RequisiteUtility() {
	}

	/**
	 * The rules of ruleId without a method attribute only.
	 */
	public static String validate(String ruleId, String name, String value) {
		return validate(ruleId, null, name, value, null);
	}

	/**
	 * A top input of ruleId for method (see RuleMapper.getRules(ruleId, method)).
	 */
	public static String validate(String ruleId, String method, String name, String value) {
		return validate(ruleId, method, name, value, null);
	}

	/**
	 * Checks value against the rule of name and returns the value to keep (the value itself, or
	 * what the rule's validator plugin makes of it); a name without a rule passes unchecked.
	 * parentPath: the slash path of the inputs around name (e.g. "/body" or "/item"); each step
	 * that names a group entry (nested entries or ref) goes down into it, other steps are passed
	 * over; a step or name not found at its level is looked for in the nested entries there (so
	 * the body of a header+body message, converted without its "body" step, still finds its
	 * rules). The checks, in order: nullable (null and "" pass when nullable, else fail), length,
	 * type, eregex, validator.
	 *
	 * @throws RuleValidationException with name and the message of the first check failed
	 */
	public static String validate(String ruleId, String method, String name, String value, String parentPath) {
		Rule[] top = RuleMapper.getRules(ruleId, method);
		if (top == null) {
			return value;
		}
		List<Rule> level = Arrays.asList(top);
		if (parentPath != null) {
			for (String step : parentPath.split("/")) {
				Rule group = findNested(level, step);
				if (group != null && group.isGroup()) {
					level = group.getRef() != null ? Arrays.asList(RuleMapper.getRules(group.getRef())) : group.getChildren();
				}
			}
		}
		Rule rule = findNested(level, name);
		if (rule == null || rule.isGroup()) {
			return value;
		}
		return check(rule, name, value);
	}

	private static Rule find(List<Rule> rules, String name) {
		for (Rule rule : rules) {
			if (rule.getInputName().equals(name)) {
				return rule;
			}
		}
		return null;
	}

	/** name at this level, else in the nested entries of its groups (e.g. "body" of a header+body message) */
	private static Rule findNested(List<Rule> rules, String name) {
		Rule rule = find(rules, name);
		for (int i = 0; rule == null && i < rules.size(); i++) {
			rule = findNested(rules.get(i).getChildren(), name);
		}
		return rule;
	}

	private static String check(Rule rule, String name, String value) {
		MessageIF message = Requisite.getMessagePlugin();
		String title = rule.getTitle();
		if (value == null || value.length() == 0) {
			if (!rule.isNullable()) {
				throw new RuleValidationException(name, message.getMessage("nullable", title));
			}
			return value;
		}
		if (rule.getLength() > 0 && value.length() > rule.getLength()) {
			throw new RuleValidationException(name, message.getMessage("length", title, String.valueOf(rule.getLength())));
		}
		if (!typeMatches(rule.getType(), value)) {
			throw new RuleValidationException(name, message.getMessage("type", title, rule.getType()));
		}
		if (rule.getEregex() != null && !rule.getEregex().matcher(value).matches()) {
			throw new RuleValidationException(name, message.getMessage("eregex", title));
		}
		if (rule.getValidator() != null) {
			AbstractValidator validator = Requisite.getValidator(rule.getValidator());
			try {
				return validator.validate(value, title, rule.getExparam());
			} catch (ValidationException e) {
				throw new RuleValidationException(name, e.getMessage());
			}
		}
		return value;
	}

	private static boolean typeMatches(String type, String value) {
		if ("Integer".equalsIgnoreCase(type) || "Long".equalsIgnoreCase(type)) {
			return value.matches("[+-]?\\d+");
		}
		if ("Number".equalsIgnoreCase(type) || "Double".equalsIgnoreCase(type) || "Float".equalsIgnoreCase(type)) {
			return value.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
		}
		if ("Boolean".equalsIgnoreCase(type)) {
			return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
		}
		return true;
	}

	/**
	 * prev with next's failures added (next when prev is null).
	 */
	public static RuleValidationException mergeExceptionInfos(RuleValidationException prev, RuleValidationException next) {
		if (prev == null) {
			return next;
		}
		if (next != null && next != prev) {
			prev.addInfos(next);
		}
		return prev;
	}

	/**
	 * Checks with a null value each top input of ruleId for method that the request does not
	 * carry, so a required input that never arrived fails.
	 */
	public static void validateOnNullKey(HttpServletRequest req, String ruleId, String method) {
		RuleValidationException e = null;
		for (Rule rule : topInputs(ruleId, method)) {
			if (req.getParameter(rule.getInputName()) == null) {
				e = checkNull(e, ruleId, method, rule);
			}
		}
		if (e != null) {
			throw e;
		}
	}

	/**
	 * Same as validateOnNullKey(HttpServletRequest, ..) for the keys of mdata.
	 */
	public static void validateOnNullKey(LMultiData mdata, String ruleId, String method) {
		RuleValidationException e = null;
		for (Rule rule : topInputs(ruleId, method)) {
			if (!mdata.containsKey(rule.getInputName())) {
				e = checkNull(e, ruleId, method, rule);
			}
		}
		if (e != null) {
			throw e;
		}
	}

	private static RuleValidationException checkNull(RuleValidationException e, String ruleId, String method, Rule rule) {
		try {
			validate(ruleId, method, rule.getInputName(), null);
		} catch (RuleValidationException r) {
			e = mergeExceptionInfos(e, r);
		}
		return e;
	}

	/** the named top entries that are no group */
	private static List<Rule> topInputs(String ruleId, String method) {
		List<Rule> list = new ArrayList<Rule>();
		Rule[] rules = RuleMapper.getRules(ruleId, method);
		if (rules != null) {
			for (Rule rule : rules) {
				if (rule.getInputName().length() > 0 && !rule.isGroup()) {
					list.add(rule);
				}
			}
		}
		return list;
	}
}
