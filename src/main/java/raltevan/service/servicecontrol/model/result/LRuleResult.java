package raltevan.service.servicecontrol.model.result;

import devon.core.util.converter.LStringConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * [설명] : 규칙별 검사 결과 정보 객체
 */
public class LRuleResult {

	/**
	 * rule refName
	 */
	private String ruleName;
	
	/**
	 * groupRuleName 명
	 */
	private String groupRuleName;

	/**
	 * 규칙 내 각 조건의 결과값들
	 * conditionResult 객체리스트
	 */
	private List conditionResultList = new ArrayList();

	/**
	 * resultMethod and method are separate fields. Only resultMethod is printed, under "- result".
	 */
	private String resultMethod;
	
	public String getMethod(){
		return method;
	}
	
	public void setMethod(String method){
		this.method = method;
	}

	private String method;
	
	
	/**
	 * 검사 성공 유무
	 */
	private boolean isValid;

	/**
	 * [설명] : rule 명 조회
	 */
	public String getRuleName(){
		return ruleName;
	}

	/**
	 * [설명] : rule 명 셋팅
	 */
	public void setRuleName(String ruleName){
		this.ruleName = ruleName;
	}
	
	/**
	 * [설명] : ruleGroup refName 명 조회
	 * @return String groupRuleName
	 */
	public String getGroupruleName(){
		return groupRuleName;
	}

	/**
	 * [설명] : ruleGroup refName 명 셋팅
	 * @param groupRuleName
	 */
	public void setGroupRuleName(String groupRuleName){
		this.groupRuleName = groupRuleName;
	}
	
	/**
	 * [설명] : 조건검사 리스트 조회 
	 * @return List
	 */
	public List getConditionResultList(){
		return this.conditionResultList;
	}

	/**
	 * [설명] : 조건검사 리스트 설정
	 * @param conditionResultList
	 */
	public void setConditionResultList(ArrayList conditionResultList){
		// This accepts only an ArrayList, while the getter exposes a List.
		this.conditionResultList = conditionResultList;
	}

	public String getResultMethod(){
		return resultMethod;
	}
	public void setResultMethod(String resultMethod){
		this.resultMethod = resultMethod;
	}

	/**
	 * [설명] : 검사 결과를 조회
	 * @return boolean 결과 
	 */
	public boolean isValid(){
		return isValid;
	}	

	/**
	 * [설명] : 검사 결과를 설정
	 * @param isValid
	 */
	public void setValid(boolean isValid){
		this.isValid = isValid;
	}

	public String toString(){
		return toString(0);
	}

	/**
	 * Zero or a negative value means no indent. Conditions are nested at twice the indent: indent
	 * 4 gives 8 spaces. A null list is skipped.
	 */
	public String toString(int indentLength ){
		String indent = "";
		if(indentLength > 0){
			indent = LStringConverter.makeRepeatString(" ", indentLength);
		}

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("\n").append(indent).append("********** Rule Information **********\n");
		strBuffer.append(indent).append("- name :").append(ruleName).append("\n");
		strBuffer.append(indent).append("- result :").append(resultMethod).append("\n");
		strBuffer.append(indent).append("- conditions >>\n");
		LConditionResult conditionResult = null;
		if(conditionResultList != null){
			for(int inx = 0 ; inx < conditionResultList.size() ; inx ++){
				// Elements must be LConditionResult, or the cast throws ClassCastException.
				conditionResult = (LConditionResult)conditionResultList.get(inx);
				strBuffer.append(conditionResult.toString(indentLength*2));
			}
		}
		return strBuffer.toString();
	}
}
