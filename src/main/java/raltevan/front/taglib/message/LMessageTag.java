/*
 * JSP tag that prints a looked-up message, filled with arguments that nested LMessageArgTag tags
 * add through addArg before this tag's doEndTag runs. The code comes from the attribute or,
 * failing that, from the trimmed body text, and spec falls back to "default". After printing,
 * release clears code, spec, message and args so the next use starts empty.
 */
package raltevan.front.taglib.message;

import devon.core.util.LNullUtils;

import raltevan.front.taglib.LTag;
import raltevan.service.message.LMessage;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspTagException;

public class LMessageTag extends LTag {
	private static final long serialVersionUID = -695970459171517421L;

	private String code = null;
	/**
	 * Raw list that addArg fills only with Strings, which lets listConvertToStringArray cast each
	 * element back.
	 */
	private List args = new ArrayList();
	private String spec = "";
	private String message = "";
	protected LMessage messagesource = null;

	@Override
	public void release() {
		super.release();
		code = "";
		message = "";
		spec = "";
		args.clear();
	}

	/**
	 * Looks up the message for the code (or the tag body) and prints it.
	 */
	@Override
	public int doEndTag() throws JspTagException {

		/////////////////////////////////////////////////////
		// 메시지 코드 설정 처리
		/////////////////////////////////////////////////////
		String tmdCode = getCode();

		// Without a code attribute the trimmed body is used; a body of "  MSG_001 " gives code
		// "MSG_001".
		if (tmdCode == null || tmdCode.length() == 0) {
			setCode(bodyContent.getString().trim());
		}

		/////////////////////////////////////////////////////
		// 메시지 조회 및 출력
		/////////////////////////////////////////////////////
		message = LMessage.getInstance().getMessage(getSpec(), code, this.listConvertToStringArray(args));
		printTagString(message);

		/////////////////////////////////////////////////////
		// Tag 멤버변수 초기화
		/////////////////////////////////////////////////////
		release();

		return EVAL_PAGE;
	}

	/**
	 * Keeps the list order; an empty list gives an empty array.
	 */
	public String[] listConvertToStringArray(List args) {
		String[] stringArray = new String[args.size()];

		for (int i = 0; i < args.size(); i++) {
			stringArray[i] = (String) args.get(i);
		}

		return stringArray;
	}

	public void addArg(String arg) {
		args.add(arg);
	}

	public List getArg() {
		return args;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getCode() {
		return this.code;
	}

	public String getSpec() {
		// A none spec is replaced by "default" and stored, so later calls return it too.
		if (LNullUtils.isNone(this.spec)) {
			this.spec = "default";
		}

		return this.spec;
	}
}
