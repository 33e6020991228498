package raltevan.service.servicecontrol.condition;

import java.util.Map;

/**
 * SO 내에서 서비스 실행 후에 실행 되어야 하는 것을 지원하기 위한 인터페이스
 */
public interface LAfterConditionCheckIF {
	
	/**
	 * Runs after the service call has finished. The concurrency condition uses it to release the
	 * count that check took.
	 */
	public void afterCheck(Map param);
}
