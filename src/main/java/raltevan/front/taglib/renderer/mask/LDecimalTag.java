package raltevan.front.taglib.renderer.mask;

import devon.core.util.LHtmlUtils;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * Body 데이터를 format 속성에 지정된 형식의 소수로 변환하여 출력하는 태그.
 *
 */
public class LDecimalTag extends LTag {

	private static final long serialVersionUID = 1L;
	private String format = null;
	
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
		
		printTagBody(LHtmlUtils.decimal(value,format));

		return SKIP_BODY;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.EndTag#doEndTag()
	 */
	public int doEndTag() throws JspTagException {
		
		release();
		
		return EVAL_PAGE;
	}
	
	public String getFormat(){
		return format;
	}
	
	public void setFormat(String format){
			this.format = format;
	}
}
