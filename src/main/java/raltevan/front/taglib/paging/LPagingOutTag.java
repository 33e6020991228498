/*
 * Prints one piece of the paging UI, chosen by the tag's value attribute: the current page or row,
 * page and row counts, navigation links, index frames or the paging script. The constructor fills
 * a table that maps each accepted value string to an integer code. doStartTag finds the enclosing
 * LPagingTag and copies its paging data and UI spec, then prints what getUIString returns.
 * getUIString looks the value up in the table, asks LPagingUtility for a UI object and switches on
 * the code. Only showJavaScript may be used without an enclosing paging tag; every other value
 * throws LTagException.
 */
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
 * 페이징UI를 출력하는 LPagingUI(All In One) 기능을 개별기능별로 분리하여 화면에 출력하는 Tag를 담당한다.
 * </p>
 * <br/>
 * <p>
 * 예) <br/>
 * <LTag:page value="keyset" /> <br/>
 * <LTag:pagingOut value="showJavaScript" /> <br/>
 * <table> <br/>
 * 		<tr> <br/>
 * 			<td><LTag:pagingOut value="showSelectIndex" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td><LTag:pagingOut value="showMoveBeforeIndex" /> <br/>
 * 				<LTag:pagingOut value="showIndex" /> <br/>
 * 				<LTag:pagingOut value="showMoveNextIndex" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td><LTag:pagingOut value="showIndexFrame" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td><LTag:pagingOut value="showCountFrame" /></td> <br/>
 * 		</tr> <br/>
 * 		<tr> <br/>
 * 			<td><LTag:pagingOut value="showMoveFirstPage" /> <br/>
 * 				<LTag:pagingOut value="showMoveBeforePage" /> <br/>
 * 				<LTag:pagingOut value="showMoveNextPage" /> <br/>
 * 				<LTag:pagingOut value="showMoveEndPage" /></td> <br/>
 * 		</tr> <br/>
 * </table> <br/>
 * </p>
 * 
 */
public class LPagingOutTag extends LTag {

	private static final long serialVersionUID = 6570026109676247475L;

	/**
	 * Looked up again on every doStartTag call; it is the only source of pagingData and
	 * pagingUiSpec.
	 */
	private LPagingTag parent = null;

	private LPagingData pagingData = null;

	private String pagingUiSpec = null;

	/**
	 * Maps each value attribute string to one of the codes below; doStartTag and getUIString read
	 * it with getInt(this.value).
	 */
	private LData pageUITypeKey = null;
	private String value = null;

	/**
	 * The codes 1 to 15 are distinct and serve as switch labels in getUIString, so a new value
	 * needs its constant, a table entry in the constructor and a case.
	 */
	private static final int GET_CURRENT_PAGE = 1;
	private static final int GET_CURRENT_ROW = 2;
	private static final int GET_PAGES = 3;
	private static final int GET_ROWS = 4;
	private static final int SHOW_INDEX = 5;
	private static final int SHOW_JAVA_SCRIPT = 6;
	private static final int SHOW_MOVE_BEFORE_INDEX = 7;
	private static final int SHOW_MOVE_BEFORE_PAGE = 8;
	private static final int SHOW_MOVE_END_PAGE = 9;
	private static final int SHOW_MOVE_FIRST_PAGE = 10;
	private static final int SHOW_MOVE_NEXT_INDEX = 11;
	private static final int SHOW_MOVE_NEXT_PAGE = 12;
	private static final int SHOW_SELECT_INDEX = 13;

	private static final int SHOW_COUNT_FRAME_INDEX = 14;
	private static final int SHOW_INDEX_FRAME_INDEX = 15;

	public LPagingOutTag() {
		// Each tag instance builds its own table here, holding the lock on itself while it does
		// so.
		synchronized (this) {
			// pageUITypeKey 초기화
			if (this.pageUITypeKey == null) {
				this.pageUITypeKey = new LData("PageNavigationKey");
				this.pageUITypeKey.setInt("getCurrentPage", GET_CURRENT_PAGE);
				this.pageUITypeKey.setInt("getCurrentRow", GET_CURRENT_ROW);
				this.pageUITypeKey.setInt("getPages", GET_PAGES);
				this.pageUITypeKey.setInt("getRows", GET_ROWS);
				this.pageUITypeKey.setInt("showIndex", SHOW_INDEX);
				this.pageUITypeKey.setInt("showJavaScript", SHOW_JAVA_SCRIPT);
				this.pageUITypeKey.setInt("showMoveBeforeIndex",
						SHOW_MOVE_BEFORE_INDEX);
				this.pageUITypeKey.setInt("showMoveBeforePage",
						SHOW_MOVE_BEFORE_PAGE);
				this.pageUITypeKey
						.setInt("showMoveEndPage", SHOW_MOVE_END_PAGE);
				this.pageUITypeKey.setInt("showMoveFirstPage",
						SHOW_MOVE_FIRST_PAGE);
				this.pageUITypeKey.setInt("showMoveNextIndex",
						SHOW_MOVE_NEXT_INDEX);
				this.pageUITypeKey
						.setInt("showMoveNextPage", SHOW_MOVE_NEXT_PAGE);
				this.pageUITypeKey
						.setInt("showSelectIndex", SHOW_SELECT_INDEX);
				this.pageUITypeKey.setInt("showCountFrame",
						SHOW_COUNT_FRAME_INDEX);
				this.pageUITypeKey.setInt("showIndexFrame",
						SHOW_INDEX_FRAME_INDEX);
			}
		}
	}

	@Override
	public int doStartTag() throws JspTagException {
		this.parent = (LPagingTag) this.findAncestorWithClass(this,
				LPagingTag.class);

		if (this.parent == null) { // parent 가 없는 경우 오류발생
			// When there is no parent, showJavaScript is the only value allowed to go on; its
			// fields are set to null so that getUIString asks LPagingUtility for a UI with null
			// data and a null spec.
			if (this.pageUITypeKey.getInt(this.value) == SHOW_JAVA_SCRIPT) {
				// showJavaScript만 parent 없이 실행 가능 함.
				this.pagingData = null;
				this.pagingUiSpec = null;
			} else {
				LLog.devon.write(LLogUtils.toDefaultLogForm((this.getClass()
						.getName()), "doStartTag()", "FRM_TLD_003",
						"'LTag:PagingOut' cannot be used without its parent tag 'LTag:Paging'"));
				// Any other value without an enclosing paging tag stops page rendering with error
				// code FRM_TLD_003.
				throw new LTagException("FRM_TLD_003",
						"'LTag:pagingOut' cannot be used without its parent tag 'LTag:paging'");
			}
		} else { // parent 가 있는 경우 실행
			// The parent has already resolved its value attribute into paging data, so this tag
			// reuses that object rather than reading the request itself.
			this.pagingData = this.parent.getPagingData();
			this.pagingUiSpec = this.parent.getUispec();
		}

		// All output is written at the start tag, and SKIP_BODY means any body content is never
		// evaluated.
		this.printTagString(this.getUIString());

		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspTagException {
		return EVAL_PAGE;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * For example, value="showIndex" maps to 5, so the SHOW_INDEX case returns pageUi.showIndex().
	 * A value that matches no case leaves uiString null, and that null is returned to doStartTag.
	 */
	private String getUIString() {
		int uiTypeKey = this.pageUITypeKey.getInt(this.value);

		String uiString = null;
		LPagingUIIF pageUi = LPagingUtility.getUIClass(this.pagingData,
				this.pagingUiSpec);

		switch (uiTypeKey) {
		// The two get-current cases read pagingData directly and yield an empty string when
		// LNullUtils.isNone reports no data; the other cases go through pageUi.
		case GET_CURRENT_PAGE:
			uiString = LNullUtils.isNone(this.pagingData) ? ""
					: this.pagingData.getCurrentPage() + "";
			break;
		case GET_CURRENT_ROW:
			uiString = LNullUtils.isNone(this.pagingData) ? ""
					: this.pagingData.getTargetRow() + "";
			break;
		case GET_PAGES:
			// The page count and row count are turned into strings by concatenating them with an
			// empty string.
			uiString = pageUi.getPages() + "";
			break;
		case GET_ROWS:
			uiString = pageUi.getRows() + "";
			break;
		case SHOW_INDEX:
			uiString = pageUi.showIndex();
			break;
		case SHOW_JAVA_SCRIPT:
			uiString = pageUi.showJavaScript();
			break;
		case SHOW_MOVE_BEFORE_INDEX:
			uiString = pageUi.showMoveBeforeIndex();
			break;
		case SHOW_MOVE_BEFORE_PAGE:
			uiString = pageUi.showMoveBeforePage();
			break;
		case SHOW_MOVE_END_PAGE:
			uiString = pageUi.showMoveEndPage();
			break;
		case SHOW_MOVE_FIRST_PAGE:
			uiString = pageUi.showMoveFirstPage();
			break;
		case SHOW_MOVE_NEXT_INDEX:
			uiString = pageUi.showMoveNextIndex();
			break;
		case SHOW_MOVE_NEXT_PAGE:
			uiString = pageUi.showMoveNextPage();
			break;
		case SHOW_SELECT_INDEX:
			uiString = pageUi.showSelectIndex();
			break;
		case SHOW_COUNT_FRAME_INDEX:
			uiString = pageUi.showCountFrame();
			break;
		case SHOW_INDEX_FRAME_INDEX:
			uiString = pageUi.showIndexFrame();
			break;
		}
		return uiString;
	}

}
