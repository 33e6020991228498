package raltevan.service.servicecontrol.model;

import java.util.ArrayList;
import java.util.List;

/**
 * [설명] : 그룹 규칙 정보객체
 * <p>
 * One &lt;group-rule&gt; of a group-rules file, read by LServiceControlSaxHandler. The id is the
 * file's path under the global directory (without ".xml") plus "/" plus the name. The raw
 * rule-ref and group-ref texts are kept beside their ';'-split lists; the lists are empty until
 * set.
 * </p>
 */
public class LGroupRuleModel {

	private String name;

	private String id;

	private String filePath;

	/**
	 * "true" (ignoring case) switches the group rule on.
	 */
	private String enabled;

	/**
	 * yyyyMMddHHmm-yyyyMMddHHmm, or none.
	 */
	private String duration;

	/**
	 * allow or deny, used when no rule of the group rule is valid.
	 */
	private String method;

	private String ruleRef;

	private List ruleRefs = new ArrayList();

	private String groupRef;

	private List groupRefs = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setRuleRef(String ruleRef) {
		this.ruleRef = ruleRef;
	}

	public List getRuleRefs() {
		return ruleRefs;
	}

	public void setRuleRefs(ArrayList ruleRefs) {
		this.ruleRefs = ruleRefs;
	}

	public void setGroupRef(String groupRef) {
		this.groupRef = groupRef;
	}

	public List getGroupRefs() {
		return groupRefs;
	}

	public void setGroupRefs(ArrayList groupRefs) {
		this.groupRefs = groupRefs;
	}

	/**
	 * Shown by LServiceControlRefresher.display/displayAll.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("********** Group Rule Information **********\n");
		sb.append("- id :").append(id).append("\n");
		sb.append("- file :").append(filePath).append("\n");
		sb.append("- enabled :").append(enabled).append("\n");
		sb.append("- duration :").append(duration).append("\n");
		sb.append("- method :").append(method).append("\n");
		sb.append("- rule-ref :").append(ruleRefs).append("\n");
		sb.append("- group-ref :").append(groupRefs).append("\n");
		return sb.toString();
	}
}
