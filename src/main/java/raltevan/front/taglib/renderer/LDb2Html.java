package raltevan.front.taglib.renderer;

import devon.core.util.LHtmlUtils;
import devon.core.util.converter.LStringConverter;

import raltevan.front.taglib.LTag;

import javax.servlet.jsp.JspTagException;

/**
 * Body Content로 넘겨 받은 Db의 문자열을 HTML로 출력하기 위한 Tag
 *
 * Body Content를 escape 한 뒤 \n을 &lt;br&gt;로, 공백을 &amp;nbsp;로 바꾸어 준다.
 *
 */
public class LDb2Html extends LTag {

	private static final long serialVersionUID = 5408732459505943803L;

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody()
	 */
	public int doAfterBody() throws JspTagException {

		String text = bodyContent.getString().trim();
		if (text == null || text.length() == 0) {
			return EVAL_PAGE;
		}
		else {
			String result = LHtmlUtils.escape(text);
			result = LHtmlUtils.N2Br(result);
			result = LStringConverter.replace(result," ","&nbsp;");
			printTagBody(result);
		}

		return EVAL_PAGE;
	}
}
