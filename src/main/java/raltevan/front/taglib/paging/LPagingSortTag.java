package raltevan.front.taglib.paging;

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
 * 정렬 명령어를 포함하는 타이틀 명을 그리는 Tag를 담당한다.
 * </p>
 * <br/>
 * <p>
 * 예) <br/>
 * <LTag:page value="keyset" /> <br/>
 * <table> <br/>
 * 		<tr> <br/>
 * 			<td class="tableStyle_title1" width="10%"><LTag:pagingSort title="작성자" column="doc.EMP_ID" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td class="tableStyle_data" width="10%"><c:out value="${output['EMP_ID']}" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td class="tableStyle_data" width="10%"><c:out value="${output['EMP_ID']}" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td class="tableStyle_data" width="10%"><c:out value="${output['EMP_ID']}" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td class="tableStyle_data" width="10%"><c:out value="${output['EMP_ID']}" /></td> <br/>
 * 		</tr> <br/>
 * </table> <br/>
 * </p>
 */
public class LPagingSortTag extends LTag {

	private static final long serialVersionUID = -1585354156587517727L;

	private LPagingTag parent = null;

	private LPagingData pagingData = null;

	private String pagingUiSpec = null;

	private String title = null;

	private String column = null;

	@Override
	public int doStartTag() throws JspTagException {

		this.parent = (LPagingTag) this.findAncestorWithClass(this,
				LPagingTag.class);

		// A sort title needs the enclosing paging tag for its data and UI spec, so a missing
		// parent is logged and then rejected.
		if (this.parent == null) { // parent 가 없는 경우 오류발생
			LLog.devon
					.write(LLogUtils
							.toDefaultLogForm(
									(this.getClass().getName()),
									"doStartTag()",
									"FRM_TLD_003",
									"'LTag:pageSort' cannot be used without its parent tag 'LTag:paging'"));
			throw new LTagException(
					"FRM_TLD_003",
					"'LTag:pageSort' cannot be used without its parent tag 'LTag:paging'");
		} else { // parent 가 있는 경우 실행
			this.pagingData = this.parent.getPagingData();
			this.pagingUiSpec = this.parent.getUispec();
			String tagString = "";

			// Without paging data the title is printed as plain text, with no sort command
			// attached.
			if (LNullUtils.isNone(this.pagingData)) {
				tagString = this.title;
			} else {

				LPagingUIIF pageUi = LPagingUtility.getUIClass(this.pagingData,
						this.pagingUiSpec);

				// The column is handed to the UI class, which builds the sort command around the
				// title.
				tagString = pageUi.showSortField(this.title, this.column);

			}

			this.printTagString(tagString);

		}

		// Output is complete at start, so the body is skipped.
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getColumn() {
		return this.column;
	}
}
