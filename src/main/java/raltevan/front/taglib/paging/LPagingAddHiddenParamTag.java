package raltevan.front.taglib.paging;

import devon.core.collection.LData;
import devon.core.collection.LPagingData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;
import raltevan.service.paging.LPagingUIIF;
import raltevan.service.paging.util.LPagingUtility;

import javax.servlet.jsp.JspTagException;

/**
 * <p>
 * 메뉴 간 이동할 때 사용되는 페이징 관련 정보를 페이징(Paging) 정보를 JSP Page에 자동으로 입력 Tag를 담당한다.
 * </p>
 * <br/>
 * <p>
 * 예) <br/>
 * <LTag:page value="keyset" /> <br/>
 * <LTag:pagingAddHiddenParam /><br/>
 * <LTag:pagingAddHiddenParam value="searchInput"/><br/>
 * </p>
 * 
 */
public class LPagingAddHiddenParamTag extends LTag {

	private static final long serialVersionUID = 1L;

	private LPagingTag parent = null;
	private LPagingData pagingData = null;
	private String pagingUiSpec = null;
	private String includes = null;
	private String value = null;
	private LData inputData = null;

	@Override
	public void release() {

		super.release();

	}

	@Override
	public int doStartTag() throws JspTagException {

		// 부모 Tag를 찾아서 설정한다.
		this.parent = (LPagingTag) this.findAncestorWithClass(this,
				LPagingTag.class);

		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspTagException {

		LPagingUIIF pageUi = null;
		StringBuffer hiddenParam = new StringBuffer(
				"\n<!-- START OF LPAGE HIDDEN PARAMETER -->");

		// A request attribute named by "value" takes precedence, and the parent paging tag is only
		// required when no such attribute was found.
		if (LNullUtils.isNull(this.inputData)) {
			if (LNullUtils.isNull(this.parent)) {
				LLog.devon.write(LLogUtils.toDefaultLogForm((this.getClass()
						.getName()), "doStartTag()", "FRM_TLD_003",
						"'LTag:pagingAddHiddenParamTag' cannot be used without its parent tag 'LTag:paging'"));
				throw new LTagException(
						"FRM_TLD_003",
						"'LTag:pagingAddHiddenParamTag' cannot be used without its parent tag 'LTag:paging' and pagingData(type:LMultiData&LPagingData).");
			}

			// The paging data and UI spec are read at end-tag time, while the enclosing paging tag
			// still holds them.
			this.pagingData = this.parent.getPagingData();
			this.pagingUiSpec = this.parent.getUispec();
			pageUi = LPagingUtility.getUIClass(pagingData, pagingUiSpec);
			// A null "includes" emits every paging field, otherwise only the listed ones.
			hiddenParam
					.append(LNullUtils.isNull(includes) ? pageUi
							.showHiddenParam()
							: pageUi.showHiddenParam(includes));

		} else {
			// An empty LPagingData is used only to pick the UI class, and the hidden fields are
			// taken from inputData.
			pageUi = LPagingUtility.getUIClass(new LPagingData());
			hiddenParam
					.append(LNullUtils.isNull(includes) ? pageUi
							.showHiddenParam(inputData) : pageUi
							.showHiddenParam(includes, inputData));
		}

		hiddenParam.append("\n<!-- END OF LPAGE HIDDEN PARAMETER -->");
		this.printTagString(hiddenParam.toString());

		return EVAL_PAGE;
	}

	/**
	 * 페이지에 추가할 페이징 정보의 제한
	 * @return
	 */
	public String getIncludes() {
		return includes;
	}

	/**
	 * 모든 페이징 정보가 아닌 특정 페이징 정보만을 추가 할 수 있는 속성
	 * @param includes
	 */
	public void setIncludes(String includes) {
		this.includes = includes;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * 페이징 정보를 담은 객체의 이름 설정
	 * @param inputdataStr
	 */
	public void setValue(String inputdataStr) {
		this.value = inputdataStr;

		try {
			// The lookup runs when the attribute is set, so the attribute must already be in the
			// request. A missing or non-LData attribute leaves inputData null, which falls back to
			// the parent path.
			this.inputData = (LData) this.pageContext.getRequest()
					.getAttribute(inputdataStr);
		} catch (Exception e) {
			this.inputData = null;
		}
	}

}
