package raltevan.front.taglib.renderer.mask;

import devon.core.util.LHtmlUtils;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * 입력된 데이터에 포함된 개행문자를 <br/>로 변환하기 위한 태그.
 *
 */
public class LN2BrTag extends LTag {

	private static final long serialVersionUID = 1L;
	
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
		
		printTagBody(LHtmlUtils.N2Br(value));

		return SKIP_BODY;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.EndTag#doEndTag()
	 */
	public int doEndTag() throws JspTagException {
		
		release();
		
		return EVAL_PAGE;
	}
}
