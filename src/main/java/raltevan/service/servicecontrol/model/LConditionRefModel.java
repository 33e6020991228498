package raltevan.service.servicecontrol.model;

import devon.core.util.converter.LStringConverter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * [설명] : rule 의 condition-ref 정보객체
 * <p>
 * A rule's reference to a condition: the condition name, the message shown when the rule denies,
 * and the parameters given to the condition's check (e.g. "value").
 * </p>
 */
public class LConditionRefModel {

	/**
	 * 참조하는 condition 명
	 */
	private String name;

	/**
	 * 거부시 메세지
	 */
	private String message;

	/**
	 * 파라메터 맵, 설정 순서를 유지한다
	 */
	private Map paramMap = new LinkedHashMap();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A repeated name replaces the earlier value.
	 */
	public void addParam(String name, String value) {
		paramMap.put(name, value);
	}

	/**
	 * Returns the live map, which the conditions read.
	 */
	public Map getParamMap() {
		return paramMap;
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Zero or a negative value means no indent.
	 */
	public String toString(int indentLength) {
		String indent = "";
		if (indentLength > 0) {
			indent = LStringConverter.makeRepeatString(" ", indentLength);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(indent).append("********** Condition Ref Information **********\n");
		sb.append(indent).append("- name :").append(name).append("\n");
		sb.append(indent).append("- message :").append(message).append("\n");
		sb.append(indent).append("- param :").append(paramMap).append("\n");
		return sb.toString();
	}
}
