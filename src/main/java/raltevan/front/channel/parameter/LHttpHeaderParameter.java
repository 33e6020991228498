package raltevan.front.channel.parameter;

import devon.core.collection.LData;

import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * <PRE>
 * 1. Function : Http header 안에 있는 값들을 저장할 수 있는 저장 객체
 * 2. FileName : LHttpHeaderParameter.java
 * 3. Comment  : Http header 값이나 오류 코드 및 메시지를 Key-Value 형태로 저장하는 역할을 함.
 * </PRE>
 */
public class LHttpHeaderParameter {
	private LData headerData = null;
	
	// headerData의 key값으로 이미 사용중인 값들 
	public static final String ERROR_CODE = "errorCode";
	public static final String ERROR_MESSAGE = "errorMessage";
	
	public static final int DEFAULT_ERROR_CODE = 500;
	
	/**
	 * Reuses the LData already held in the action context, so every instance in the same context
	 * shares one map. A fresh LData is only stored once a setter runs.
	 */
	public LHttpHeaderParameter(){
		Object header = LActionContext.getAttribute("devon.header.parameter");
		if(header != null) {
			this.headerData = (LData) header;
		}
		else {
			this.headerData = new LData();
		}
	}

	public String getHeaderParameter(String key) {
		return this.headerData.getString(key);
	}

	public void setHeaderParameter(String key, Object value) {
		this.headerData.set(key, value);
		// Stored again so that a newly created map becomes visible to get() and to later
		// instances.
		LActionContext.setAttribute("devon.header.parameter", this.headerData);
	}

	/**
	 * Http Header에 가져온 값을 추가해주는 메소드.
	 * @param data 이미 Http Header에 가져온 데이터가 있을 경우 담아둔 LData
	 */
	public void setHeaderParameter(LData data) {
		this.headerData.putAll(data);
		LActionContext.setAttribute("devon.header.parameter", this.headerData);
	}

	public LData getHeaderParameter() {
		return this.headerData;
	}

	/**
	 * The request argument is not read. Returns null until some setter has stored the map.
	 */
	public static LData get(HttpServletRequest req) {
		return (LData) LActionContext.getAttribute("devon.header.parameter");
	}
}
