/*
 * Builds LGroupRuleModel objects from a group-rules XML file into a map supplied by the caller,
 * keyed by prefix plus rule name. The handler tracks the absolute element path, gathers text in
 * characters, and at each endElement assigns that text to the open model according to the path. By
 * default every group-rule is stored. After setOneGroupRule, only the rule with that name is
 * stored, and every later element is ignored. setOneGroupRule therefore has to be called before
 * parsing starts.
 */
package raltevan.service.servicecontrol;

import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLogUtils;

import raltevan.service.servicecontrol.model.LGroupRuleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LServiceControlSaxHandler extends DefaultHandler {
	/**
	 * Filled in place. An id already present, whether from an earlier file or from earlier in this
	 * one, is rejected as a duplicate.
	 */
	private final Map groupRuleMap;
	private StringBuffer nodeValue;
	private final StringBuffer path = new StringBuffer();
	private Locator loc;

	/**
	 * loadAllFlag selects store-everything mode; stopFlag, once set in single-rule mode,
	 * short-circuits both element handlers.
	 */
	private boolean loadAllFlag = true;
	private boolean stopFlag = false;
	private String oneGroupRuleName;

	private static final String GROUP_RULE_PATH = "/group-rules/group-rule";
	private static final String GROUP_RULE_ENABLED_PATH = "/group-rules/group-rule/enabled";
	private static final String GROUP_RULE_DURA_PATH = "/group-rules/group-rule/duration";
	private static final String GROUP_RULE_METHOD_PATH = "/group-rules/group-rule/method";
	private static final String GROUP_RULE_RREF_PATH = "/group-rules/group-rule/rule-ref";
	private static final String GROUP_RULE_GREF_PATH = "/group-rules/group-rule/group-ref";

	private LGroupRuleModel groupRuleModel = null;
	private final String prefix, filePath;

	public LServiceControlSaxHandler(String prefix, String filePath, Map groupRuleMap) {
		this.prefix = prefix;
		this.filePath = filePath;
		this.groupRuleMap = groupRuleMap;
	}

	public void setDocumentLocator(Locator locator) {
		this.loc = locator;
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (this.stopFlag) {
			return;
		}

		// The location text feeds error messages and needs setDocumentLocator to have run first.
		String location = LLogUtils.toString("FRM_CTR_022",
				this.loc.getSystemId(), Integer.toString(this.loc
						.getLineNumber()));

		// The path grows by one segment per element and shrinks in endElement;
		// <group-rules><group-rule> yields "/group-rules/group-rule". The constants only match
		// when group-rules is the document root.
		this.path.append("/").append(name);

		String pathStr = this.path.toString();

		if (GROUP_RULE_PATH.equals(pathStr)) {
			String groupRuleName = attributes.getValue("name");
			// With prefix "p." and name "g1" the id is "p.g1"; a clash raises FRM_CTR_023 with the
			// name and location.
			String groupRuleId = this.prefix + groupRuleName;
			if (this.groupRuleMap.containsKey(groupRuleId)) {
				LExceptionPitcher.throwSAXException("FRM_CTR_023",
						new String[] { groupRuleName, location }, getClass(),
						"startElement(String uri, String localName, String name, Attributes attributes)");
			}
			this.groupRuleModel = new LGroupRuleModel();
			this.groupRuleModel.setName(groupRuleName);
			this.groupRuleModel.setId(groupRuleId);
			this.groupRuleModel.setFilePath(this.filePath);
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (this.stopFlag) {
			return;
		}

		String location = LLogUtils.toString("FRM_CTR_022",
				this.loc.getSystemId(), Integer.toString(this.loc
						.getLineNumber()));

		String pathStr = this.path.toString();
		// an element without text content leaves nodeValue unset
		String value = this.nodeValue == null ? "" : this.nodeValue.toString().trim();

		if (GROUP_RULE_PATH.equals(pathStr)) {
			if (this.loadAllFlag) {
				this.groupRuleMap.put(this.groupRuleModel.getId(),
						this.groupRuleModel);
			}
			// In single-rule mode only a name match is stored, and stopFlag then leaves the rest
			// of the document unprocessed.
			if (!this.loadAllFlag
					&& (this.groupRuleModel.getName().equals(this.oneGroupRuleName))) {
				this.groupRuleMap.put(this.groupRuleModel.getId(),
						this.groupRuleModel);
				this.stopFlag = true;
			}
			// Clearing the model makes any child value found outside a group-rule fail
			// checkGroupRuleModel.
			this.groupRuleModel = null;
		} else if (GROUP_RULE_ENABLED_PATH.equals(pathStr)) {
			checkGroupRuleModel();
			this.groupRuleModel.setEnabled(value);
		} else if (GROUP_RULE_DURA_PATH.equals(pathStr)) {
			checkGroupRuleModel();
			this.groupRuleModel.setDuration(value);
		} else if (GROUP_RULE_METHOD_PATH.equals(pathStr)) {
			checkGroupRuleModel();
			// After trimming, the method must be exactly "allow" or "deny" (case-sensitive);
			// anything else raises FRM_CTR_024.
			if (("allow".equals(value)) || ("deny".equals(value))) {
				this.groupRuleModel.setMethod(value);
			} else {
				LExceptionPitcher.throwSAXException("FRM_CTR_024",
						new String[] { value, location }, getClass(),
						"endElement(String uri, String localName, String name)");
			}
		} else if (GROUP_RULE_RREF_PATH.equals(pathStr)) {
			checkGroupRuleModel();
			this.groupRuleModel.setRuleRef(value);

			// The raw string is kept, and the split list holds trimmed parts: " a ; b " gives [a,
			// b]. An empty value gives a single "" entry.
			String[] ruleRefs = value.trim().split(";");
			for (int i = 0; i < ruleRefs.length; i++) {
				ruleRefs[i] = ruleRefs[i].trim();
			}
			ArrayList ruleRefsList = new ArrayList(Arrays.asList(ruleRefs));
			this.groupRuleModel.setRuleRefs(ruleRefsList);
		} else if (GROUP_RULE_GREF_PATH.equals(pathStr)) {
			checkGroupRuleModel();
			this.groupRuleModel.setGroupRef(value);

			String[] groupRefs = value.trim().split(";");
			for (int i = 0; i < groupRefs.length; i++) {
				groupRefs[i] = groupRefs[i].trim();
			}
			ArrayList groupRefsList = new ArrayList(Arrays.asList(groupRefs));
			this.groupRuleModel.setGroupRefs(groupRefsList);
		}
		// Pops one segment; "/group-rules/group-rule/enabled" becomes "/group-rules/group-rule".
		this.nodeValue = null;
		this.path.delete(this.path.lastIndexOf("/"), this.path.length());
	}

	/**
	 * Reports FRM_CTR_025 with the file path when a known child element closes while no group-rule
	 * is open.
	 */
	private void checkGroupRuleModel() throws SAXException {
		if (this.groupRuleModel == null) {
			LExceptionPitcher.throwSAXException("FRM_CTR_025",
					new String[] { this.filePath }, getClass(),
					"endElement(String uri, String localName, String name)");
		}
	}

	/**
	 * A parser may deliver one element's text in several calls, so the pieces are appended. Text
	 * is not cleared at startElement, so whitespace before a child's start tag joins the child's
	 * value until the trim in endElement.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (length == 0) {
			return;
		}
		String text = new String(ch, start, length);
		if (this.nodeValue == null) {
			this.nodeValue = new StringBuffer(text);
		} else {
			this.nodeValue.append(text);
		}
	}

	/**
	 * Switches to single-rule mode for the given name; it has no effect on elements already
	 * processed.
	 */
	public void setOneGroupRule(String groupRuleName) {
		this.loadAllFlag = false;
		this.oneGroupRuleName = groupRuleName;
	}
}
