package raltevan.persistent.util;

/**
 * xml 속성 명의 이름과 클래스의 필드 명간에 대해
 * 이름 변경 규칙을 정의 하는 인터페이스를 제공한다.<br><br>
 */
public interface LNamingIF {
	
	/**
	 * xml 속성 명으로부터 클래스의 필드명을 획득한다.
	 * @param xmlTagName xml 속성명
	 * @return 변환 규칙에 의해 변경된 필드명
	 */
	public String getAttributeName(String xmlTagName);
	
	/**
	 * 클래스의 필드명으로부터 setter 메소드명을 획득한다.
	 * @param attributeName 클래스의 필드명
	 * @return setter 메소드명
	 */
	public String getSetMethodName(String attributeName);
	
	/**
	 * 클래스의 필드명으로부터 getter 메소드명을 획득한다.
	 * @param attributeName 클래스의 필드명
	 * @return getter 메소드명
	 */
	public String getGetMethodName(String attributeName);
	
}//end LNamingIF
