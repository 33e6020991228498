// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers (LRequisiteUtility reads getInputName) and the rule file
// shape in LRequisiteJsonConverter's javadoc: one <data> entry of a <Rule id=".."> in the rule file.
// Attributes: name (the input name), type (String, Integer, Long, Number, Boolean; others such as
// List are not checked), length (the most characters), nullable (false: required; default true),
// eregex (a regular expression the whole value must match), validator (the id of a <validator>
// plugin), title (the name shown in messages; default the name), exparam (passed to the
// validator), ref (the id of a Rule whose entries apply below this input). Nested <data> entries
// apply below this input (e.g. "header", "body" of a JSON message).
package requisite.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Rule {

	private final String method;
	private final String inputName;
	private final String type;
	private final int length;
	private final boolean nullable;
	private final Pattern eregex;
	private final String validator;
	private final String title;
	private final String exparam;
	private final String ref;
	private final List<Rule> children = new ArrayList<Rule>();

	/**
	 * Reads one <data> element; method: the method attribute of its <Rule> (null for all).
	 */
	public Rule(Element data, String method) {
		this.method = method;
		inputName = data.getAttribute("name");
		type = data.getAttribute("type");
		length = data.getAttribute("length").trim().length() == 0 ? 0 : Integer.parseInt(data.getAttribute("length").trim());
		nullable = !"false".equalsIgnoreCase(data.getAttribute("nullable").trim());
		eregex = data.getAttribute("eregex").length() == 0 ? null : Pattern.compile(data.getAttribute("eregex"));
		validator = attribute(data, "validator");
		title = data.getAttribute("title").length() == 0 ? inputName : data.getAttribute("title");
		exparam = attribute(data, "exparam");
		ref = attribute(data, "ref");
		for (Node child = data.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "data".equals(child.getNodeName())) {
				children.add(new Rule((Element) child, method));
			}
		}
	}

	private static String attribute(Element data, String name) {
		return data.getAttribute(name).length() == 0 ? null : data.getAttribute(name);
	}

	public String getInputName() {
		return inputName;
	}

	/** the method attribute of the <Rule>, or null when it applies to every method */
	public String getMethod() {
		return method;
	}

	public String getType() {
		return type;
	}

	/** the most characters, 0 for no limit */
	public int getLength() {
		return length;
	}

	public boolean isNullable() {
		return nullable;
	}

	/** null when the rule has no eregex */
	public Pattern getEregex() {
		return eregex;
	}

	/** the id of the validator plugin, or null */
	public String getValidator() {
		return validator;
	}

	public String getTitle() {
		return title;
	}

	public String getExparam() {
		return exparam;
	}

	/** the id of the Rule that applies below this input, or null */
	public String getRef() {
		return ref;
	}

	/** the nested entries */
	public List<Rule> getChildren() {
		return children;
	}

	/** true when inputs sit below this one (nested entries or ref) */
	public boolean isGroup() {
		return !children.isEmpty() || ref != null;
	}
}
