package raltevan.front.taglib.renderer.combolist;

import devon.core.collection.LMultiData;
import devon.core.util.LHtmlUtils;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * LMultiData List 형태 처리 Tag.
 *
 */
public class LComboListTag extends LTag {
	
	private static final long serialVersionUID = 1L;

	/**
	 * dataset
	 */
	private LMultiData mData = null;
	
	/**
	 * 선택된 코드값
	 */
	private String selectedCode = null;
	
	/**
	 * 기본 코드키 설정
	 */
	private String codeKey = "code";
	
	/**
	 * 기본 값 키 설정
	 */
	private String valueKey = "value";
	
	
	/** 
	 * 리소스 초기화
	 */ 
	public void release(){
		super.release();
		mData = null;
		selectedCode = null;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody()
	 */
	public int doAfterBody() throws JspTagException {
		return SKIP_BODY;
	}

	/**
	 * 태그를 마무리한다.
	 */
	public int doEndTag() throws JspTagException {
		
		//LMultiData에 저장되어 있는 처리대상 데이터 카운트
		int rowSize = (mData == null) ? 0 : mData.getDataCount(getCodeKey());
		
		
		//데이터가 없다면 공백을 출력한다.
		if(rowSize == 0){
			printBlankString();
		}
		
		StringBuffer optionString = new StringBuffer();
		
		for (int inx = 0; inx < rowSize; inx++) {
			//코드
			String code = mData.getString(getCodeKey(), inx);
			//값
			String value = mData.getString(getValueKey(), inx);
			
			String codeText = LHtmlUtils.escape(code);
			String valueText = (value == null) ? "" : LHtmlUtils.escape(value);
			
			//선택된 코드이면
			if(code.equals(selectedCode)){
				optionString.append("<option value=\"").append(codeText).append("\" selected=\"selected\">");
			}else{
				optionString.append("<option value=\"").append(codeText).append("\">");
			}
			optionString.append(valueText);
			optionString.append("</option>\n");
		}
		
		//HTML 출력
		printTagString(optionString.toString());
		
		//처리된 리소스 초기화
		release();

		return EVAL_PAGE;
	}
	
	/**
	 * 처리대상 데이터 설정
	 * @param value LMultiData
	 */
	public void setValue(LMultiData value) {
		this.mData = value;
	}
	
	/**
	 * 처리대상 데이터 반환
	 * @return LMultiData
	 */
	public LMultiData getValue() {
		return mData;
	}
	
	/**
	 * 선택된 코드값 반환
	 * @return
	 */
	public String getSelectedCode() {
		return selectedCode;
	}
	
	/**
	 * 선택된 코드값 설정
	 * @param selectedCode
	 */
	public void setSelectedCode(String selectedCode) {
		this.selectedCode = selectedCode;
	}
	
	
	/**
	 * 코드 키명 반환
	 * @return
	 */
	public String getCodeKey() {
		return codeKey;
	}
	
	/**
	 * 코드 키명 지정
	 * @param codeKey
	 */
	public void setCodeKey(String codeKey) {
		this.codeKey = codeKey;
	}
	
	
	/**
	 * 값 키명 반환
	 * @return
	 */
	public String getValueKey() {
		return valueKey;
	}
	
	/**
	 * 값 키명 지정
	 * @param valueKey
	 */
	public void setValueKey(String valueKey) {
		this.valueKey = valueKey;
	}
	
	
}
