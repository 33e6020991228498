package raltevan.control.ejb;

import devon.core.exception.DevonException;

/**
 * Remote 객체 생성시 발생하는 예외
 * 
 */

public class LRemoteProxyException extends DevonException {

	private static final long serialVersionUID = 1L;

	/**
	 * Default 생성자
	 */
	public LRemoteProxyException(){
		super();
	}

	/**
	 * 메시지 코드와 자세한 발생 메시지를 처리하는 생성자
	 * @param messageCd -메시지 코드
	 * @param detailMessage - 상태 메시지
	 */
	public LRemoteProxyException(String messageCd, String detailMessage){
		super(messageCd, detailMessage);
	}

	/**
	 * 메시지 코드와 자세한 발생 메시지 및 포함된 Throwable 클래스를 처리하는 생성자
	 * @param messageCd - 메시지 코드
	 * @param detailMessage - 상태 메시지
	 * @param target - 포함된 Throwable 클래스
	 */
	public LRemoteProxyException(String messageCd,
			String detailMessage,
			Throwable target){
		// LRemoteProxy uses this with codes FRM_EJB_001 to 003 and passes the NamingException as
		// target.
		super(messageCd, detailMessage, target);
	}

}
