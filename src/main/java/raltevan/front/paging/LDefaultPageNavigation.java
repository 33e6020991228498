package raltevan.front.paging;

import devon.core.collection.LData;
import devon.core.collection.LPagingData;

import raltevan.service.paging.LPagingHelper;
import raltevan.service.paging.LPagingUI;

/**
 * The page navigation of the page tags over the index data of a page DAO (the LData under
 * LPageConstants.PAGE_INDEX). Its HTML is that of the paging UI (LPagingUI): links that call
 * devonPagingMove(row) and devonPagingSort(orderBy) of showJavaScript().
 */
public class LDefaultPageNavigation implements LPageNavigationIF {

	private final LPagingData pagingData = new LPagingData();

	private final LPagingUI pagingUI;

	/**
	 * @param pageIndex TARGET_ROW, ROWS, NUMBER_OF_ROWS_OF_PAGE, NUMBER_OF_PAGES_OF_INDEX and
	 *            PAGE_SPEC of the page
	 * @param orderBy the order by of the request ("order by COLUMN asc|desc"), or null
	 */
	public LDefaultPageNavigation(LData pageIndex, String orderBy) {
		pagingData.setTargetRow(pageIndex.getInt(LPageConstants.TARGET_ROW));
		pagingData.setRows(pageIndex.getInt(LPageConstants.ROWS));
		pagingData.setRowSize(pageIndex.getInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE));
		pagingData.setPageSize(pageIndex.getInt(LPageConstants.NUMBER_OF_PAGES_OF_INDEX));
		pagingData.setCurrentPage(pagingData.getTargetRow(), pagingData.getRowSize());
		pagingData.setOrderBy(orderBy);
		pagingUI = new LPagingUI(pagingData, pageIndex.getString(LPageConstants.PAGE_SPEC));
	}

	public int getCurrentPage() {
		return pagingData.getCurrentPage();
	}

	/**
	 * The first row of the current page.
	 */
	public int getCurrentRow() {
		return pagingData.getTargetRow();
	}

	/**
	 * The number of pages.
	 */
	public int getPages() {
		return LPagingHelper.getPageOfRow(getRows(), pagingUI.getRows());
	}

	/**
	 * The number of rows of all pages.
	 */
	public int getRows() {
		return pagingData.getRows();
	}

	public String showIndex() {
		return pagingUI.showIndex();
	}

	public String showMoveBeforeIndex() {
		return pagingUI.showMoveBeforeIndex();
	}

	public String showMoveBeforePage() {
		return pagingUI.showMoveBeforePage();
	}

	public String showMoveNextPage() {
		return pagingUI.showMoveNextPage();
	}

	public String showMoveNextIndex() {
		return pagingUI.showMoveNextIndex();
	}

	public String showMoveFirstPage() {
		return pagingUI.showMoveFirstPage();
	}

	public String showMoveEndPage() {
		return pagingUI.showMoveEndPage();
	}

	public String showSelectIndex() {
		return pagingUI.showSelectIndex();
	}

	/**
	 * @param name the title
	 * @param title the column to sort by
	 */
	public String showSortField(String name, String title) {
		return pagingUI.showSortField(name, title);
	}

	public String showJavaScript() {
		return pagingUI.showJavaScript();
	}

	/**
	 * Hidden fields devonTargetRow and devonOrderBy.
	 */
	public String showHiddenParam() {
		return pagingUI.showHiddenParam(LPageConstants.TARGET_ROW + "," + LPageConstants.DEVON_ORDER_BY);
	}

	public void setSpec(String name) {
		pagingUI.setUiSpec(name);
	}

	public String getSpec() {
		return pagingUI.getUiSpec();
	}
}
