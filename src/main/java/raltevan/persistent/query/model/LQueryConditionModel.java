/*
 * Holds the attributes and text of one dynamic part as unchecked strings.
 * LAbstractQueryManagedType.toModel fills it through the setters, and the object keeps no state
 * beyond these fields.
 */
package raltevan.persistent.query.model;

/**
 * 쿼리 레포지토리 statement 안의 동적 부분 하나(&lt;append&gt; 또는 &lt;replace&gt; 요소).
 * <p />
 * 값이 없는 속성은 condition이 "true", where가 "false", 나머지가 빈 문자열이다.
 * 
 * @see raltevan.persistent.query.type.LAbstractQueryManagedType
 */
public class LQueryConditionModel {

	private String type = "";

	/**
	 * The parser calls setCondition only when the element has a condition attribute, so a part
	 * without one keeps this default.
	 */
	private String condition = "true";

	private String id = "";

	/**
	 * Holds the element's whole text content, including text inside nested nodes, trimmed by the
	 * parser.
	 */
	private String value = "";

	private String iterate = "";

	private String startswith = "";

	private String endswith = "";

	private String conjunction = "";

	/**
	 * The parser sets this only when the element has a where attribute, and it stores the
	 * attribute text without parsing it.
	 */
	private String where = "false";

	/**
	 * @return append 또는 replace
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIterate() {
		return iterate;
	}

	public void setIterate(String iterate) {
		this.iterate = iterate;
	}

	public String getStartswith() {
		return startswith;
	}

	public void setStartswith(String startswith) {
		this.startswith = startswith;
	}

	public String getEndswith() {
		return endswith;
	}

	public void setEndswith(String endswith) {
		this.endswith = endswith;
	}

	public String getConjunction() {
		return conjunction;
	}

	public void setConjunction(String conjunction) {
		this.conjunction = conjunction;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}
}
