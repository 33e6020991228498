package raltevan.front.command;

/**
 * LCommandIF.java
 * 명령어 실행을 나타내는 Command Pattern을 구현한 인터페이스
 */
public interface LCommandIF {

	/**
	 * Any exception thrown here stops the action's remaining commands.
	 */
	public void execute() throws Exception;
	
}
