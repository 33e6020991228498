package raltevan.service.servicecontrol.condition.concurrency;

import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;

import raltevan.service.servicecontrol.condition.concurrency.type.LManagedTypeIF;
import raltevan.service.servicecontrol.condition.concurrency.type.LMemoryType;

/**
 * 서비스 동시 호출 제한 관리자로 실제 동시호출제한을 지원한다.
 * <p> 내부에서 서비스접근제어 환경파일을 참조해서 등록된 managed type 정보에 따라 
 * 실제 제한을 지원할 클래스를 생성해서 작업을 위임 한다.
 * 현재 동시호출 횟수 조회 시 managed type 클래스를 생성하지 못한 경우 기본 메모리 형식을 사용한다.
 * 내부적으로 구체클래스의 생성을 cache 하도록 되어 있고 수정될 경우 어플리케이션을 재기동 시켜서 
 * 반영해야 한다.
 * <p>
 * 내부적인 사용을 제어하기 위해 singleton 형태로 설계한다.
 */

public class LConcurrencyManager {

	/**
	 * Created eagerly. The managed type chosen below is then held for the life of this class, so a
	 * configuration change needs a restart.
	 */
	private static LConcurrencyManager manager = new LConcurrencyManager();
	private LManagedTypeIF type;
	
	private LConcurrencyManager() {}
	
	/**
	 * LConcurrencyManager instance 를 반환한다.
	 * @return LConcurrencyManager
	 */
	public static LConcurrencyManager getInstance() {
		return manager;
	}
	
	/**
	 * 서비스 요청을 동시호출제한에 따라 카운트 한다.
	 * @param serviceId 서비스아이디
	 * @param maxRequestCount 동시호출제한 수
	 * @param conditionRefName condition ref name 
	 * @return 동기화 처리 결과
	 * @exception DevonException 
	 */
	public synchronized LConcurrencyResult start(String serviceId, int maxRequestCount, String conditionRefName) throws DevonException {
		
		// The managed type comes from the first ref name seen. It is then reused for every service
		// and ref name, whatever type they configure.
		if (type == null) {
			type = (LManagedTypeIF)LClassUtils.getInstance(LConcurrencyConfig.getManagedType(conditionRefName), LManagedTypeIF.class);
		}
		LConcurrencyResult result = type.start(serviceId, maxRequestCount, conditionRefName);
		return result;
	}

	/**
	 * 서비스 동시호출제한으로 부터 카운트를 감소시킨다.
	 * @param serviceId 서비스아이디 
	 * @param conditionRefName condition ref name 
	 * @exception DevonException 
	 */
	public synchronized void end(String serviceId, String conditionRefName) throws DevonException {
		
		if (type == null) {
			type = (LManagedTypeIF)LClassUtils.getInstance(LConcurrencyConfig.getManagedType(conditionRefName), LManagedTypeIF.class);
		}
		
		type.end(serviceId, conditionRefName);
	}
	
	/**
	 * 서비스의 실제 동시호출 횟수를 반환한다.
	 * 
	 * @param serviceId 서비스아이디 
	 * @param conditionRefName condition ref name 
	 * @return 동시호출 횟수 
	 */
	public synchronized int getCurrentRequestCount(String serviceId, String conditionRefName) {

		// Unlike start and end, this path falls back to LMemoryType when the configured class
		// cannot be created, so it does not throw for that.
		if (type == null) {
			try {
				type = (LManagedTypeIF)LClassUtils.getInstance(LConcurrencyConfig.getManagedType(conditionRefName), LManagedTypeIF.class);
			}
			catch (DevonException e) {
				type = new LMemoryType();
			}
		}

		return type.getCurrentRequestCount(serviceId, conditionRefName);
	}
}
