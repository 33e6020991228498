package raltevan.front.command;

/**
 * LCommandPrePostIF.java
 * LCommandIF 실행 전/후에 수행할 Pre, Post Command 가 선언된 인터페이스   
 */
public interface LCommandPrePostIF {

	/**
	 * Used only together with LCommandIF; post runs only when pre and execute succeed.
	 */
	public void pre()  throws Exception;
	
	public void post() throws Exception;
	
}
