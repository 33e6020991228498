package raltevan.front.channel.exception;

import devon.core.exception.LRuntimeException;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.exception</li>
 * <li>설  명: Command에서 오류 발생 시에 예외가 발생할 경우(예, DB컨넥션 연결 오류) 부합 할수 있는 exception</li>
 * </ul>
 */
public class LCommandInterruptException extends LRuntimeException {
	private static final long serialVersionUID = -5144206703569874745L;

	/**
	 * Carries no message or cause; callers signal the interruption by the exception type alone.
	 */
	public LCommandInterruptException() {
		super();
	}
	
}
