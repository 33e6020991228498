package raltevan.service.control.concurrency;

import java.util.ArrayList;
import java.util.List;

/**
 * 서비스에 대해 concurrency 처리한 결과
 * 같은 패키지 내에서만 생성이 가능하다.<br><br>
 */
public class LConcurrencyResult {
	
	/**
	 * 요청된 서비스 식별자
	 */
	private String serviceId;
	
	/**
	 * 적용된 룰 명<br>
	 * 매칭되는 rule이 없을 시 null이 된다.
	 */
	private String appliedRuleName;
	
	/**
	 * 처리 가능 여부
	 */
	private boolean isAllowed;
	
	/**
	 * 각 서비스별(요청별) 적용(증가)된 rule명들 저장
	 * (차후 해당 서비스가 종료되면
	 * rule map size를 다시 감소시키기 위해서 저장해둔다.)
	 */
	private List<String> increasedRules;
	
	/**
	 * 기본 생성자로 생성하지 못하게 한다.
	 */
	private LConcurrencyResult() {
	}//end LConcurrencyResult()
	
	/**
	 * 객체를 초기화한다.
	 * 
	 * @param serviceId 요청한 서비스 식별자
	 * @param appliedRuleName 적용된 룰 명
	 * @param isAllowed 사용 가능 여부
	 * 
	 */
	LConcurrencyResult(String serviceId, String appliedRuleName, boolean isAllowed) {
		// Starts with an empty, non-null list, so releasing a result that raised no counts does
		// nothing.
		this.serviceId = serviceId;
		this.appliedRuleName = appliedRuleName;
		this.isAllowed = isAllowed;
		this.increasedRules = new ArrayList<String>();
	}//end LConcurrencyResult(String serviceId, String appliedRuleName, boolean isAllowed)
	
	/**
	 * 객체를 초기화한다.
	 * 
	 * @param serviceId 요청한 서비스 식별자
	 * @param appliedRuleName 적용된 rule 명
	 * @param isAllowed 사용 가능 여부
	 * @param increasedRules 각 서비스별(요청별) 적용(증가)된 rule명들 
	 * 
	 */
	LConcurrencyResult(String serviceId, String appliedRuleName, boolean isAllowed, List<String> increasedRules) {
		this.serviceId = serviceId;
		this.appliedRuleName = appliedRuleName;
		this.isAllowed = isAllowed;
		// Stores the caller's list itself, so later changes to that list show up here. It must not
		// be null if the result is allowed and is later released.
		this.increasedRules = increasedRules;
	}//end LConcurrencyResult(String serviceId, String appliedRuleName, boolean isAllowed, List<String> increasedRules)
	
	/**
	 * 서비스 식별자를 반환한다.
	 * @return 서비스 식별자
	 */
	public String getServiceId() {
		return serviceId;
	}//end getServiceId()

	/**
	 * 클라이언트가 서비스 처리 요청을 할 수 있는 상태인지 알려준다.
	 * @return 클라이언트가 서비스 처리 요청을 할 수 있는 상태이면 true
	 */
	public boolean isAllowed() {
		return isAllowed;
	}//end isAllowed()

	/**
	 * 적용된 rule이 있는지 여부.
	 * @return 적용된 rule이 있으면 true
	 */
	public boolean containsAppliedRule() {
		// In LConcurrencyControl only denied results name a rule, while allowed results keep null.
		if (appliedRuleName != null) {
			return true;
		} else {
			return false;
		}//end if
	}//end containsAppliedRule()
	
	/**
	 * 정보를 문자열로 반환한다.
	 * @return 문자열 형태 정보
	 */
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("serviceId        : ").append(serviceId).append("\n")
			.append("applied ruleName : ").append(appliedRuleName).append("\n")
			.append("isAllowed        : ").append(isAllowed).append("\n");
		return strbuf.toString();
	}//end toString()

	/**
	 * 각 서비스별(요청별) 적용(증가)된 rule명들 set
	 * 
	 * @param increasedRules 각 서비스별(요청별) 적용(증가)된 rule명들 list
	 */
	public void setIncreasedRules(List<String> increasedRules) {
		// Replaces the list, and release() uses whichever list is set at the time it is called.
		this.increasedRules = increasedRules;
	}//end setIncreasedRules(List<String> increasedRules)
	
	/**
	 * 각 서비스별(요청별) 적용(증가)된 rule들 명을 반환
	 * 
	 * @return 적용(증가)된 rule명들 list
	 */
	public List<String> getIncreasedRules() {
		return increasedRules;
	}//end getIncreasedRules()

	/**
	 * 적용된 룰 이름을 얻는다.
	 * 
	 * @return 적용된 룰 이름
	 */
	public String getAppliedRuleName() {
		return appliedRuleName;
	}//end getAppliedRuleName()
	
}//end LConcurrencyResult
