package raltevan.front.taglib.renderer.combolist;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;

/**
 * LComboListTag의 자식, 현재 선택되어진 코드값을 설정하는 Tag.
 *
 * Client가 직접 setSelectedCode를 하면 오버라이딩해버려서 무용지물임.
 *
 */
public class LComboListSelectedCodeTag extends LTag {

	private static final long serialVersionUID = 2779278815103906114L;

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.EndTag#doEndTag()
	 */
	public int doEndTag() throws LTagException {
		LComboListTag parent =
			(LComboListTag) findAncestorWithClass(this, LComboListTag.class);

		String code = bodyContent.getString();

		if (code != null) {
			parent.setSelectedCode(code);
		}

		return SKIP_BODY;
	}
}
