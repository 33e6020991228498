package raltevan.front.channel;

import devon.core.exception.DevonException;

/**
 * channel 모듈에서 navigation과 관련한 에러 발생시 호출하는 클래스 
 * 
 *
 */
public class LNavigationNotFoundException extends DevonException {

	/**
	 * A fixed id keeps serialized instances compatible across builds of this class.
	 */
	private static final long	serialVersionUID	= -2110012045070859286L;

	
	
	/**
	 * 빈 생성자
	 */
	public LNavigationNotFoundException(){
		super();
	}
	
	/**
	 * Message를 넘겨주는 방식
	 * @param message message
	 */
	public LNavigationNotFoundException(String message) {
		super(message);
	}

	/**
	 * 에러의 코드와 메세지를 넘겨주는 방식
	 * @param code code
	 * @param msg message
	 */
	public LNavigationNotFoundException(String code, String msg) {
		super(code, msg);
	}

}
