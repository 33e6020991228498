package raltevan.service.servicecontrol.model.result;

import java.util.ArrayList;
import java.util.List;

/**
 * [설명] : 서비스별 검사 결과를 저장하는 객체
 */ 
public class LServiceResult {
	
	
	/**
	 * service key 값
	 */
	private String serviceId;
	
	/**
	 * 그룹규칙 결과 리스트
	 * groupRuleResult 객체 리스트
	 */
	private List groupRuleResultList = new ArrayList();

	private LGroupRuleResult lastGroupResult;
	
	private boolean restulYn;
	
	private boolean allowYn;

	public String getServiceId(){
		return serviceId;
	}

	public void setServiceId(String serviceId){
		this.serviceId = serviceId;
	}

	/**
	 * [설명] : 그룹규칙 결과 리스트 조회
	 * @return groupRuleResultList
	 */
	public List getGroupRuleResultList(){
		return groupRuleResultList;
	}

	/**
	 * [설명] : 그룹규칙 결과 리스트 셋팅
	 * @param groupRuleResultList
	 */
	public void setGroupRuleResultList(List groupRuleResultList){
		this.groupRuleResultList = groupRuleResultList;
	}
	
	/**
	 * allow 설정에 따른 결과값 조회.
	 * @return String
	 */
	public String getResultMethod(){
		// The result depends only on allowYn: true gives "allow", false gives "deny". The restulYn
		// flag has no effect here.
		if(allowYn){
			return "allow";
		} else {
			return "deny";
		}
	}

	public LGroupRuleResult getLastGroupResult(){
		return lastGroupResult;
	}
	
	public void setLastGroupResult(LGroupRuleResult lastGroupResult){
		this.lastGroupResult = lastGroupResult;
	}
	
	
	/**
	 * This reads the restulYn field, which is written only through setRestulYn.
	 */
	public boolean isResultYn(){
		return restulYn;
	}

	public void setRestulYn(boolean restulYn){
		this.restulYn = restulYn;
	}
	
	public boolean isAllowYn(){
		return allowYn;
	}

	public void setAllowYn(boolean allowYn){
		this.allowYn = allowYn;
	}



	/**
	 * Only the service id and the allowYn-derived result are printed. The group results and
	 * lastGroupResult are left out.
	 */
	public String toString(){
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("\n").append("********** Service Control Result **********\n");
		strBuffer.append("- service : ").append(serviceId).append("\n");
		strBuffer.append("- result  : ").append(getResultMethod()).append("\n");
		return strBuffer.toString();
	}
}
