package raltevan.persistent.util;

/**
 * 기본 이름 변경 규칙 (LNamingFactory의 기본값).
 * <p />
 * 칼럼(속성) 이름을 그대로 필드명으로 쓰고, setter/getter는 "set"/"get" 뒤에 첫 글자를 대문자로 바꾼
 * 필드명을 붙인다. 예: name -&gt; name, setName, getName
 */
public class LDefaultNaming implements LNamingIF {

	public String getAttributeName(String xmlTagName) {
		return xmlTagName;
	}

	public String getSetMethodName(String attributeName) {
		return "set" + capitalize(attributeName);
	}

	public String getGetMethodName(String attributeName) {
		return "get" + capitalize(attributeName);
	}

	private String capitalize(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
