/*
 * Prints the trimmed body reformatted by LHtmlUtils.mask with the mask attribute. doEndTag calls
 * release after the output is written.
 */
package raltevan.front.taglib.renderer.mask;

import devon.core.util.LHtmlUtils;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * 입력된 데이터를 특정 패턴으로 변환하기 위한 태그.
 *
 */
public class LMaskTag extends LTag {

	private static final long serialVersionUID = 1L;
	/**
	 * release does not reset this field, so the last value given to setMask stays until it is set
	 * again.
	 */
	private String mask = null;
	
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
		
		printTagBody(LHtmlUtils.mask(value,mask));

		return SKIP_BODY;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.EndTag#doEndTag()
	 */
	public int doEndTag() throws JspTagException {
		
		release();
		
		return EVAL_PAGE;
	}
	
	public String getMask(){
		return mask;
	}
	
	public void setMask(String mask){
			this.mask = mask;
	}
}
