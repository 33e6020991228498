package raltevan.service.servicecontrol.model;

import devon.core.util.converter.LStringConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * [설명] :
 * - condition group 정보객체
 */
public class LRuleModel {
	
	/**
	 * 결과 처리 명
	 */
	private String method;
	
	/**
	 * rule 명
	 */
	private String name;
	
	/**
	 * condition ref list
	 */
	private List conditionRefList = new ArrayList();
	
	/**
	 * [설명] : 결과 처리 명 조회
	 * @return String
	 */
	public String getMethod(){
		return method;
	}
	
	/**
	 * [설명] : 결과 처리 명 셋팅
	 * @param method
	 */
	public void setMethod(String method){
		this.method = method;
	}
	
	/**
	 * [설명] : rule 명 조회
	 * @return String
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * [설명] : rule 명 셋팅
	 * @param name
	 */
	public void setName(String name){
		this.name = name;
	}
	
	/**
	 * [설명] : condition ref 조회
	 * @return List
	 */
	public List getConditionRefList(){
		// This returns the live list, so changes made by a caller alter this rule.
		return conditionRefList;
	}

	/**
	 * [설명] : condition ref 추가
	 * @param conditionRefModel
	 */
	public void addConditionRefModel(LConditionRefModel conditionRefModel){
		conditionRefList.add(conditionRefModel);
	}

	public String toString(){
		return toString(0);
	}

	/**
	 * Zero or a negative value means no indent. Conditions are nested at twice the indent: indent
	 * 2 puts them at 4 spaces, and indent 0 leaves them at 0.
	 */
	public String toString(int indentLength ){
		String indent = "";
		if(indentLength > 0){
			indent = LStringConverter.makeRepeatString(" ", indentLength);
		}
		StringBuffer sb = new StringBuffer();

		sb.append("\n").append(indent).append("********** Rule Information **********\n");
		sb.append(indent).append("- name :").append(name).append("\n");
		sb.append(indent).append("- method :").append(method).append("\n");
		sb.append(indent).append("- conditions >>\n");
		LConditionRefModel conditionRefModel = null;
		if(conditionRefList != null){
			for(int inx = 0 ; inx < conditionRefList.size() ; inx ++){
				conditionRefModel = (LConditionRefModel)conditionRefList.get(inx);
				// Elements must be LConditionRefModel, or the cast throws ClassCastException.
				sb.append(conditionRefModel.toString(indentLength*2));
			}
		}
		return sb.toString();
	}
	
}
