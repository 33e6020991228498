package raltevan.service.servicecontrol.condition.concurrency.type;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 동시호출 제약 조건을 메모리 기반으로 지원하는 클래스.
 */
public class LMemoryType implements LManagedTypeIF {

	/**
	 * Static, so all instances share one count per service id. The ref name is not part of the
	 * key, so two conditions on one service share a count. Counts last only for the life of the
	 * JVM.
	 */
	private static Map map = new LinkedHashMap();
	
	public LMemoryType() {}

	/**
	 * 동시호출 제약정보를 메모리에 생성하고 동시호출의 횟수를 증가시킨다.
	 * @param serviceId 서비스아이디
	 * @param maxRequestCount 동시호출제한 수
	 * @param conditionRefName condition ref name
	 * @return 동기화 처리 결과
	 * @exception DevonException  
	 */
	@Override
	public LConcurrencyResult start(final String serviceId, final int maxRequestCount, final String conditionRefName) throws DevonException {

		LConcurrencyResult result = new LConcurrencyResult();
		
		try {
			int currentRequestCount = 1;
			boolean isValid = true;
			Object value = map.get(serviceId);
			// The first call for a service starts at 1; later calls add one to the stored count.
			if (value != null) {
				currentRequestCount = ((Integer)value).intValue();
				currentRequestCount++;
			}			

			if (currentRequestCount <= maxRequestCount) {
				isValid = false;
			}
			
			// Stored even when the call is not valid, so each start needs a matching end.
			map.put(serviceId, new Integer(currentRequestCount));
			result.setCurrentRequestCount(currentRequestCount);
			result.setValid(isValid);
		}
		catch(Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CTR_002", new String[]{serviceId}, getClass(), "start(String serviceId, int maxRequestCount, String conditionRefName)", e);
		}
		return result;
	}
	
	/**
	 * 동시호출 제약정보의 카운트를 감소시킨다.
	 * @param serviceId 서비스아이디
	 * @param conditionRefName condition ref name
	 * @exception DevonException 
	 */
	@Override
	public void end(final String serviceId, final String conditionRefName) throws DevonException {

		try {
			Object value = map.get(serviceId);
			// Ending an unknown service does nothing. The count has no floor at 0, e.g. two ends
			// after one start leave -1.
			if (value != null) {
				int currentRequestCount = ((Integer)value).intValue();
				currentRequestCount--;
				map.put(serviceId, new Integer(currentRequestCount));
			}
		}
		catch(Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CTR_003", new String[]{serviceId}, getClass(), "end(String serviceId, String conditionRefName)", e);
		}
	}

	/**
	 * 현재 동시호출 카운트 반환 한다.(정보가 없거나 실패할 경우 -1 반환)
	 * @param serviceId 서비스아이디
	 * @param conditionRefName condition ref name
	 * @return 동시호출 횟수 
	 */
	@Override
	public int getCurrentRequestCount(String serviceId, String conditionRefName) {

		int currentRequestCount = -1;
		
		try {
			Object value = map.get(serviceId);
			// -1 means no entry; unlike LDBType, it is not turned into 0.
			if (value != null) {
				currentRequestCount = ((Integer)value).intValue();
			}
		}
		catch(Exception e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getCurrentRequestCount(String serviceId, String conditionRefName)", "FRM_CTR_004", LLogUtils.format("FRM_CTR_004", serviceId)+" : "+e));
		}
		return currentRequestCount;
	}
}
