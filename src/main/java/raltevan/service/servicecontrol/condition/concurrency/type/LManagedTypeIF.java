package raltevan.service.servicecontrol.condition.concurrency.type;

import devon.core.exception.DevonException;

import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyResult;

/**
 * 동시호출 제약 조건을 관리하기 위한 인터페이스
 * 구현클래스에서 이를 상속받아서 처리해야 한다.
 */

public interface LManagedTypeIF {

	/**
	 * 서비스의 동시호출을 처리한다.
	 * @param serviceId 서비스아이디
	 * @param maxRequestCount 동시호출제한 수
	 * @param conditionRefName condition ref name
	 * @return 동시호출 처리 결과
	 * @exception DevonException  
	 */
	public LConcurrencyResult start(String serviceId, int maxRequestCount, String conditionRefName) throws DevonException;

	/**
	 * 서비스 호출 시 정상처리된 경우 동시호출 카운트를 감소시킨다.
	 * @param serviceId 서비스아이디 
	 * @param conditionRefName condition ref name
	 * @exception DevonException 
	 */
	public void end(String serviceId, String conditionRefName) throws DevonException;
	
	/**
	 * 현재 동시호출 카운트 반환 한다.
	 * @param serviceId 서비스아이디
	 * @param conditionRefName condition ref name 
	 * @return 동시호출 횟수
	 */
	public int getCurrentRequestCount(String serviceId, String conditionRefName);
}
