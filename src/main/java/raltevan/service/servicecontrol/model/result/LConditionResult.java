package raltevan.service.servicecontrol.model.result;

import devon.core.util.converter.LStringConverter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * [설명] : 조건결과 정보 모델 객체
 */
public class LConditionResult {

	/**
	 * 조건 이름
	 */
	private String conditionRefName;
	
	private String title;

	/**
	 * 파라메터 값 맵
	 */
	private Map paramMap = new LinkedHashMap();
	
	/**
	 * 입력값 맵
	 */
	private Map currentValueMap = new LinkedHashMap();
	
	/**
	 * 조건 검사 성공 유무
	 */
	private boolean isValid;
	
	/**
	 * 오류메세지 전환시 사용자 지정 메세지 
	 */	
	private String message;
	
	/**
	 * [설명] : 조건결과 명 조회
	 * @return conditionRefName 
	 */	
	public String getConditionRefName(){
		return conditionRefName;
	}

	/**
	 * [설명] : 조건결과 명 셋팅
	 * @param conditionRefName
	 */
	public void setConditionRefName(String conditionRefName){
		this.conditionRefName = conditionRefName;
	}

	/**
	 * [설명] : param map 조회
	 * @return paramMap
	 */
	public Map getParamMap(){
		return paramMap;
	}

	/**
	 * [설명] : param map 셋팅
	 * @param paramMap
	 */
	public void setParamMap(Map paramMap){
		// This replaces the default LinkedHashMap. A null map prints as "null" in toString.
		this.paramMap = paramMap;
	}

	/**
	 * [설명] : currentValueMap 조회
	 * @return currentValueMap
	 */
	public Map getCurrentValueMap(){
		return currentValueMap;
	}

	/**
	 * [설명] : currentValueMap 셋팅
	 * @param currentValueMap
	 */
	public void setCurrentValueMap(Map currentValueMap){
		this.currentValueMap = currentValueMap;
	}

	/**
	 * [설명] : 검사 결과 조회
	 * @return boolean 유무
	 */
	public boolean isValid(){
		return isValid;
	}

	/**
	 * [설명] : 검사 결과 셋팅
	 * @param isValid
	 */
	public void setValid(boolean isValid){
		this.isValid = isValid;
	}
	
	/**
	 * [설명] : 타이틀 셋팅
	 * @param title
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * [설명] : 타이틀 조회 
	 * @return 타이틀
	 */
	public String getTitle(){
		return title;
	}
	
	/**
	 * [설명] : 메세지 셋팅 
	 * @param message
	 */
	public void setMessage(String message){
		this.message = message;
	}
	
	/**
	 * [설명] : 메세지 조회
	 * @return message
	 */
	public String getMessage(){
		return message;
	}

	public String toString(){
		return toString(0);
	}

	/**
	 * The "- title" line shows conditionRefName and the validity, e.g. "age : false". The title
	 * and message fields are not printed.
	 */
	public String toString(int indentLength ){
		String indent = "";
		if(indentLength > 0){
			indent = LStringConverter.makeRepeatString(" ", indentLength);
		}

		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(indent).append("********** Condition Information **********\n");
		strBuffer.append(indent).append("- title :").append(getConditionRefName())
		.append(" : ").append(isValid())
		.append("\n");
		// Maps print through Map.toString. The default LinkedHashMap keeps insertion order, e.g.
		// {min=1, max=9}.
		strBuffer.append(indent).append("- param :").append(getParamMap()).append("\n");
		strBuffer.append(indent).append("- input :").append(getCurrentValueMap()).append("\n");

		return strBuffer.toString();
	}
}
