package raltevan.service.servicecontrol.model;

import devon.core.util.LNullUtils;

/**
 * [설명] : LConditionConfig 조회 결과를 담기위한 정보 객체
 */
public class LConditionModel {

	/**
	 * 조건 class 명칭
	 */
	private String className;
	
	/**
	 * 조건 이름
	 */
	private String name;
	
	/**
	 * 조건 설명
	 */
	private String title;

	public void setClassName(String className){
		this.className = className;
	}

	public String getClassName(){
		return className;
	}


	/**
	 * [설명] : 이름 셋팅
	 * @param name
	 */
	public void setName(String name){
		this.name = name;
	}

	/**
	 * [설명] : 이름 조회
	 * @return String
	 */
	public String getName(){
		return name;
	}

	/**
	 * [설명] : title 셋팅
	 * @param title
	 */
	public void setTitle(String title){
		this.title = title;
	}

	/**
	 * [설명] : title 조회, title 이 없으면 이름을 돌려준다
	 * @return String
	 */
	public String getTitle(){
		// When LNullUtils.isNone reports no title, the name is returned instead, so a caller
		// always gets a label.
		if( LNullUtils.isNone(title)){
			return name;	
		}
		return title;
	}

	/**
	 * This prints the raw title field, without the name fallback.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("********** Condition Information **********\n");
		sb.append("- name :").append(name).append("\n");
		sb.append("- title :").append(title).append("\n");
		sb.append("- className :").append(className).append("\n");
		return sb.toString();
	}
}
