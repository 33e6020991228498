// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers in LRequisiteUtility: the rules (top <data> entries) of a
// rule id, from the rule file loaded by requisite.core.Requisite.
package requisite.rule;

import java.util.ArrayList;
import java.util.List;

import requisite.core.Requisite;

public class RuleMapper {

	private RuleMapper() {
	}

	/**
	 * The top entries of every <Rule> with this id, whatever its method; empty when there are none.
	 */
	public static Rule[] getRules(String ruleId) {
		return Requisite.getRuleList(ruleId).toArray(new Rule[0]);
	}

	/**
	 * The top entries of the <Rule>s with this id that apply to method (those without a method
	 * attribute, and those whose method equals it ignoring case; a null method takes only the
	 * former); null when there are none.
	 */
	public static Rule[] getRules(String ruleId, String method) {
		List<Rule> rules = new ArrayList<Rule>();
		for (Rule rule : Requisite.getRuleList(ruleId)) {
			if (rule.getMethod() == null || rule.getMethod().equalsIgnoreCase(method)) {
				rules.add(rule);
			}
		}
		return rules.isEmpty() ? null : rules.toArray(new Rule[0]);
	}
}
