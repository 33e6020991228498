/*
 * Holds the outcome of checking one group rule: its name, the per-rule results, the result method,
 * a yes/no flag and the last rule result, all filled in by callers through setters. toString
 * prints the group header and then appends each LRuleResult, rendered at twice the given indent.
 */
package raltevan.service.servicecontrol.model.result;

import java.util.ArrayList;
import java.util.List;

/**
 * [설명] : 그룹결과 정보 객체
 */
public class LGroupRuleResult {

	/**
	 * 그룹 규칙 이름
	 */
	private String groupRuleName;

	/**
	 * 규칙 검사 결과 리스트
	 */
	private List ruleResultList = new ArrayList();

	private String resultMethod;
	
	private boolean resultYn;

	private LRuleResult lastRuleResult;

	/**
	 * Returns the stored list itself, so anything a caller adds to it shows up in this object and
	 * in toString.
	 */
	public List getRuleResultList(){
		return ruleResultList;
	}

	public void setRuleResultList(List ruleResultList){
		this.ruleResultList = ruleResultList;
	}

	public String getResultMethod(){
		return resultMethod;
	}

	public void setResultMethod(String resultMethod){
		this.resultMethod = resultMethod;
	}

	/**
	 * [설명] : groupRuleName 셋팅
	 * @param groupRuleName
	 */
	public void setGroupRuleName(String groupRuleName){
		this.groupRuleName = groupRuleName;
	}

	/**
	 * [설명] : groupRuleName 조회
	 * @return groupRuleName
	 */
	public String getGroupRuleName(){
		return this.groupRuleName;
	}
	
	public LRuleResult getLastRuleResult(){
		return lastRuleResult;
	}
	
	public void setLastRuleResult(LRuleResult lastRuleResult){
		this.lastRuleResult = lastRuleResult;
	}
	
	public boolean isResultYn(){
		return resultYn;
	}
	
	public void setResultYn(boolean resultYn){
		this.resultYn = resultYn;
	}
	

	public String toString(){
		return toString(0);
	}

	/**
	 * The indent only reaches the nested rules: the group lines are never indented, and each rule
	 * gets indendLength*2 spaces, so toString() with 0 leaves the rules unindented as well.
	 */
	public String toString(int indendLength){
		StringBuffer strBuffer = new StringBuffer();

		strBuffer.append("\n").append("********** Group-Rule Information **********\n");
		strBuffer.append("- name :").append(groupRuleName).append("\n");
		strBuffer.append("- method :").append(resultMethod).append("\n");
		strBuffer.append("- rules >> ");
		LRuleResult ruleResult = null;
		// The null check covers setRuleResultList(null); each element is cast to LRuleResult, so
		// an element of any other type throws ClassCastException while rendering.
		if(ruleResultList != null){
			for(int inx = 0 ; inx < ruleResultList.size() ; inx ++){
				ruleResult = (LRuleResult)ruleResultList.get(inx);
				strBuffer.append(ruleResult.toString(indendLength*2));
			}
		}

		return strBuffer.toString();
	}
	
}
