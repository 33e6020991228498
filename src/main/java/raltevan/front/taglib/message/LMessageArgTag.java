/*
 * Nested JSP tag that supplies one argument to the enclosing LMessageTag. At its end tag it finds
 * the nearest LMessageTag ancestor and adds either the message looked up for code or the literal
 * value. If there is no such parent, or neither attribute is set, a tag exception is raised.
 * Because addArg appends, the arguments follow the order in which these tags appear.
 */
package raltevan.front.taglib.message;

import devon.core.util.LNullUtils;

import raltevan.front.taglib.LExceptionPitcher;
import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;
import raltevan.service.message.LMessage;

import javax.servlet.jsp.JspTagException;

public class LMessageArgTag extends LTag {
	private static final long serialVersionUID = 2779278815103906114L;
	private String value = "";
	private String code = null;
	private String message = "";
	private LMessageTag parent = null;

	/**
	 * Clears code and message so a later use of this instance does not pick up the previous code.
	 */
	@Override
	public void release() {
		super.release();
		code = "";
		message = "";
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The body of this tag is not evaluated.
	 */
	@Override
	public int doStartTag() throws JspTagException {
		return SKIP_BODY;
	}

	/**
	 * Adds the resolved message or the value as an argument to the enclosing message tag.
	 */
	@Override
	public int doEndTag() throws LTagException {
		parent = (LMessageTag) findAncestorWithClass(this, LMessageTag.class);

		/////////////////////////////////////////////////////
		// 부모 체크
		/////////////////////////////////////////////////////
		if (LNullUtils.isNull(parent)) {
			LExceptionPitcher.throwTagException("FRM_TLD_003", new String[] { "messageArg",
					"message" }, getClass(), "doEndTag()");
		}

		/////////////////////////////////////////////////////
		// 설정 체크
		/////////////////////////////////////////////////////
		else if (!LNullUtils.isNone(code)) {
			message = LMessage.getInstance().getMessage(code);
			parent.addArg(message);
		} else if (!LNullUtils.isNone(value)) {
			parent.addArg(getValue());
		} else {
			LExceptionPitcher.throwTagException("FRM_TLD_005", getClass(), "doEndTag()");
		}

		release();

		return SKIP_BODY;
	}
}
