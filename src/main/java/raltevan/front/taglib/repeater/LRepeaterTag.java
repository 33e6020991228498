package raltevan.front.taglib.repeater;

import devon.core.collection.LMultiData;
import devon.core.util.LHtmlUtils;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;
import raltevan.front.taglib.paging.LPagingTag;

import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.servlet.jsp.JspTagException;

/**
 * 반복되는 LMultiData를 String 형식으로 변형하여 HTML로 내보내는 Tag.
 * 
 * 반복 시킬 문자열에 #{key}  형식으로 변수를 지정해준다.
 * <l:repeater value="list"><!-- startTag -->
 * 		<c:out value="#{key}" />
 * </l:repeater> <!-- endTag -->
 *
 */
public class LRepeaterTag extends LTag {

	private static final long serialVersionUID = -7371287943965510860L;
	private LPagingTag parent = null;
	private LMultiData repeatData = null;
	private String value = null;
	private String originalBodyString= null;	//기존 Body Text 데이터
	
	
	/**
	 * 태그를 시작, LPagingTag의 자식이면 페이징 데이터를, 아니면 request 속성의 데이터를 적용.
	 */
	public int doStartTag() throws JspTagException {
		
		//부모 찾기
		parent = 
			(LPagingTag)findAncestorWithClass(this, LPagingTag.class);
		
		//부모가 있을 때
		if(parent != null){
			repeatData = parent.getPagingData();
		}
		//없을 때
		else {
			repeatData = 
				(LMultiData)pageContext.getRequest().getAttribute(getValue());
		}

		
		if (repeatData == null) {
			return SKIP_BODY;
		}
		
		//레핏 검색한것이 없을 때
		if (repeatData.getDataCount() == 0) {
			//검색결과없음 메시지 출력
			printTagString(getNoDataFoundMessage());
			
			//리소스 초기화
			release();
			
			return SKIP_BODY;
		}
		
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Repeater의 body 부분을 출력한다.
	 */
	public int doAfterBody() throws JspTagException {
		
		return printTagBodyWithTemplate(repeatData);
	}
	
	/**
	 * 태그에 body 영역을 출력하기 위한 실제 부분
	 * @param repeatData
	 * @return
	 * @throws LTagException
	 */
	public int printTagBodyWithTemplate(LMultiData repeatData) throws LTagException {

		
		if (originalBodyString == null) {
			originalBodyString = getBodyContent().getString();
		}
		
		//변수 리스트 생성
		ArrayList variableList = makeVariableList(originalBodyString);
		
		//변수 사이즈
		int variableListSize = variableList.size();

		int size = repeatData.getDataCount();
		
		
		//첫번째 수행시
		if(loopIndex == 0){
			//변수 지정이 없을 때, 특정 변수가 없다면 원본 그대로 출력.
			if(variableListSize == 0){
				printTagBody(originalBodyString);
				originalBodyString = null;
				return SKIP_BODY;
			}

			//데이터가 없다면 검색결과없음을 알려줌.
			if(size == 0){
				printTagBody(getNoDataFoundMessage());
				return SKIP_BODY;
			}
		}
		
		//마지막 수행시
		if (loopIndex == (size - 1)) {
			StringBuffer newBodyStringList = new StringBuffer();
			
			for(int inx = 0; inx < size; inx++) {
				String newBodyString = originalBodyString;

				for (int iny = 0; iny < variableListSize; iny++) {
					String variable = (String) variableList.get(iny);
					
					String value = repeatData.getString(variable, inx);  

					if (value == null) {
						value = "";
					}
					value = LHtmlUtils.escape(value);
					newBodyString = newBodyString.replaceFirst("\\#\\{" + variable + "\\}", Matcher.quoteReplacement(value));
				}
				newBodyStringList.append(newBodyString);	
			}
			
			printTagBody(newBodyStringList.toString());
			originalBodyString = null;
			
			return SKIP_BODY;
		}

		loopIndex++;
		return EVAL_BODY_AGAIN;
	}

	/**
	 * 기존 문자열에서 변수명만을 추출해 리스트로 반환함.
	 * ex) #{category}#{level}/1.jpg
	 * @param originalBodyString
	 * @return
	 */
	public ArrayList makeVariableList(String originalBodyString) {
		
		int startIndex = 0;
		int endIndex = 0;	
		
		ArrayList returnArray = new ArrayList();  //변수들 
		
		do{
			startIndex = originalBodyString.indexOf("#{",endIndex);
			
			if (startIndex == -1) {
				return returnArray;
			}
			
			endIndex = originalBodyString.indexOf("}",startIndex);
			
			//닫는 괄호가 없으면 추출 종료
			if (endIndex == -1) {
				return returnArray;
			}
			
			returnArray.add(originalBodyString.substring(startIndex+2,endIndex));
			
		}while(++endIndex != 0);
		
		return returnArray;
	}
	
	
	/**
	 * 태그를 마무리한다.
	 */
	public int doEndTag() throws JspTagException {
		
		//특정 리소스를 초기화한다.
		release();
		
		return EVAL_PAGE;
	}
	
	/**
	 * 이 클래스에 특정된 멤버 변수 초기화
	 */
	public void release(){
		super.release();
		loopIndex = 0;
	}
	
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
