package raltevan.front.taglib.renderer.mask;

import devon.core.util.LHtmlUtils;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * Body 데이터를 Html Escape 하여 출력하기 위한 Tag
 *
 */
public class LEscapeTag extends LTag {

	private static final long serialVersionUID = 1L;
	
	/**
	 * escape 속성 값을 저장한다. (기본값 "false")
	 */
	private String escape = "false";
	
	/**
	 * escape 속성이 "true"로 지정되었는지를 저장한다. (기본값 false)
	 */
	private boolean isEscape = false;

	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTag#release()
	 */
	public void release(){
		super.release();
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody()
	 */
	public int doAfterBody() throws JspTagException {
		String value = bodyContent.getString().trim();
		
		printTagBody(LHtmlUtils.escape(value));
		
		return SKIP_BODY;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.EndTag#doEndTag()
	 */
	public int doEndTag() throws JspTagException {
		
		release();
		
		return EVAL_PAGE;
	}
	
	/**
	 * escape 속성을 지정한다.
	 * "true"이면 isEscape도 true가 된다.
	 */
	public void setEscape(String escape){
		this.escape = escape;
		
		if(this.escape.equals("true")) isEscape = true;
	}
	
	/**
	 * escape 속성 값을 반환한다.
	 */
	public String getEscape(){
		return escape;
	}
	
	/**
	 * escape 속성이 "true"로 지정되었는지를 반환한다.
	 * Boolean, not boolean: a boolean is-getter would make escape a boolean property, and JSP
	 * would find no setter for it beside setEscape(String).
	 */
	public Boolean isEscape(){
		return isEscape;
	}
}
