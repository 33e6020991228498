package raltevan.front.taglib.paging;

import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * 페이징 관련 JSP Page 작성을 위한 페이징 처리 Tag를 담당한다.
 * </p>
 * <br />
 * <p>
 * 예) <br />
 * -기본 <br />
 * <LTag:page value="keyset_input" uispec="simple" /> -필요에 따라서 UI 를 별도로 설정할 수 있다.
 * </p>
 * 
 */
public class LPagingTag extends LTag {

	private static final long serialVersionUID = 7030760154227262638L;

	private String value = "";

	private LPagingData pagingData = null;

	private String uispec = null;

	@Override
	public void release() {

		super.release();
		this.pagingData = null;

	}

	@Override
	public int doStartTag() throws JspException {
		// The body is written straight into the page, where child paging tags read this tag's
		// data.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doAfterBody() throws JspTagException {
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		try {
			if (this.bodyContent != null) {
				this.bodyContent.writeOut(this.bodyContent.getEnclosingWriter());
			}
		} catch (IOException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					(this.getClass().getName()), "doEndTag()",
					"FRM_TLD_001", "IO Error: " + e.getMessage()));
			throw LTagException.getInstance("FRM_TLD_001", "IO Error: "
					+ e.getMessage(), e.getCause());
		} finally {
			// pagingData is cleared after every use, even after an IO failure, so child tags must
			// read it while the body runs.
			this.release();
		}

		return EVAL_PAGE;
	}

	public LPagingData getPagingData() {
		return this.pagingData;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String pagingDataStr) {
		this.value = pagingDataStr;
		// A missing attribute gives null, which is not an LPagingData, so pagingData is never null
		// after this setter. An attribute of another type fails the cast.
		LMultiData pagingMultiData = (LMultiData) this.pageContext.getRequest()
				.getAttribute(pagingDataStr);
		if (pagingMultiData instanceof LPagingData) {
			this.pagingData = (LPagingData) pagingMultiData;
		} else {
			this.pagingData = new LPagingData();
		}
	}

	public String getUispec() {
		return this.uispec;
	}

	/**
	 * 페이징 처리 UI 결정 웹페이지의 성격에 따라서 해당 UI를 결정한다. 이 속성을 별로도 설정하지 않으면 기본값을 따른다.
	 * @param uispec
	 */
	public void setUispec(String uispec) {
		// Left null, the default UI is used.
		this.uispec = uispec;
	}
}
