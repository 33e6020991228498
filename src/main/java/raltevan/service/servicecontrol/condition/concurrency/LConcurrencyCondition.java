package raltevan.service.servicecontrol.condition.concurrency;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.servicecontrol.condition.LAbstractCondition;
import raltevan.service.servicecontrol.condition.LAfterConditionCheckIF;
import raltevan.service.servicecontrol.model.result.LConditionResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 동시호출 제한 조건
 * <p>
 * 이 클래스를 사용해서 특정서비스의 동시호출제한을 지원할 수 있다.
 * 서비스접근제어 환경파일에 condition 설정으로 클레스를 등록한다.
 */
public class LConcurrencyCondition extends LAbstractCondition implements LAfterConditionCheckIF {

	/**
	 * 생성자
	 * @param serviceId 서비스실행 제어 대상 서비스 아이디
	 * @param conditionRefName condition ref name
	 */
	public LConcurrencyCondition(String serviceId, String conditionRefName) {

		super(serviceId, conditionRefName);
	}
	
	/**
	 * 전달된 서비스의 동시호출제한 조건을 체크한다.
	 * @param param 조건체크를 위한 입력정보 (value)
	 * @return 조건 체크 결과
	 */
	@Override
	public LConditionResult check(final Map param) {

		LConditionResult result = null;
		try {
			Map currentValueMap = new LinkedHashMap();
			boolean isValid = true;
			
			// The limit arrives as the "value" entry and must be a decimal string. A non-numeric
			// value makes parseInt throw, which the catch turns into runtime error FRM_CTR_005.
			String maxRequestCount = (String)param.get("value");
			
			// With no limit, the check fails and the counter is never incremented on this path.
			if (maxRequestCount == null) {
				
				currentValueMap.put("value", null);
				isValid = false;
				result = makeConditionResult(conditionRefName, param, currentValueMap, isValid);
				return result;
			}

			// The shared count is raised before validity is decided, so every call reaching this
			// line is counted, valid or not.
			LConcurrencyResult concurrencyResult = LConcurrencyManager.getInstance().start(serviceId, Integer.parseInt(maxRequestCount), conditionRefName);
			isValid = concurrencyResult.isValid();
			// The reported value includes this call.
			currentValueMap.put("value", new Integer(concurrencyResult.getCurrentRequestCount()));
			result = makeConditionResult(conditionRefName, param, currentValueMap, isValid);
		}
		catch (Exception e) {
			LExceptionPitcher.throwRuntimeException("FRM_CTR_005", new String[]{"ConcurrencyCondition"}, getClass(), "check(Map param)", e);
		}
		return result;
	}
	
	/**
	 * 서비스 호출 완료시 동시호출 카운트를 감소시킨다.(내부용으로 사용하지 마시오)
	 * @param param 조건체크를 위한 입력정보
	 */
	@Override
	public void afterCheck(final Map param) {

		try {
			// Takes back the count added in check. It must run once per counted call, or the
			// stored count keeps growing.
			LConcurrencyManager.getInstance().end(serviceId, conditionRefName);
		}
		catch (DevonException e) {
			LExceptionPitcher.throwRuntimeException("FRM_CTR_006", new String[]{"ConcurrencyCondition"}, getClass(), "afterCheck(Map param)", e);
		}
	}	
}
