package raltevan.service.paging;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.util.LHtmlUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The default paging UI (/devon/framework/paging/ui&lt;SPEC&gt;/class): HTML of the page links,
 * the sort titles and the hidden paging fields of one LPagingData.
 * <p>
 * A link calls the JavaScript of showJavaScript(): devonPagingMove(row) puts the first row of the
 * page into the form field devonTargetRow and submits its form, devonPagingSort(orderBy) puts the
 * order by into devonOrderBy, goes back to row 1 and submits. The form gets these fields from
 * showHiddenParam() (tag pagingAddHiddenParam).
 * <p>
 * Pages and rows are 1-based: with 10 rows a page, page 3 starts at row 21; with 10 pages an
 * index, page 13 is in index 2 (pages 11 to 20).
 */
public class LPagingUI implements LPagingUIIF {

	private static final String[] PAGING_FIELDS = { "devonTargetRow", "devonRowSize", "devonPageSize",
			"devonOrderBy" };

	private LPagingData pagingData = null;

	private String uiSpec = null;

	public LPagingUI(LMultiData pagingData, String uiSpec) {
		setPagingData(pagingData);
		this.uiSpec = uiSpec;
	}

	/**
	 * Data that is no LPagingData gives an empty page.
	 */
	public void setPagingData(LMultiData pagingData) {
		this.pagingData = pagingData instanceof LPagingData ? (LPagingData) pagingData : new LPagingData();
	}

	public String showJavaScript() {
		return "\n<script type=\"text/javascript\">\n"
				+ "function devonPagingField(name) { return document.getElementsByName(name)[0]; }\n"
				+ "function devonPagingMove(row) {\n"
				+ "\tvar field = devonPagingField('devonTargetRow');\n"
				+ "\tfield.value = row;\n"
				+ "\tfield.form.submit();\n"
				+ "}\n"
				+ "function devonPagingSort(orderBy) {\n"
				+ "\tvar field = devonPagingField('devonOrderBy');\n"
				+ "\tfield.value = orderBy;\n"
				+ "\tdevonPagingField('devonTargetRow').value = 1;\n"
				+ "\tfield.form.submit();\n"
				+ "}\n"
				+ "</script>\n";
	}

	/**
	 * Hidden fields devonTargetRow, devonRowSize, devonPageSize and devonOrderBy of this page.
	 */
	public String showHiddenParam() {
		return showHiddenParam(String.join(",", PAGING_FIELDS));
	}

	/**
	 * The hidden paging fields named in includes (comma-separated).
	 */
	public String showHiddenParam(String name) {
		LData fields = new LData();
		fields.setInt("devonTargetRow", getCurrentRow());
		fields.setInt("devonRowSize", getRows());
		fields.setInt("devonPageSize", getPages());
		fields.setString("devonOrderBy", pagingData.getOrderBy() == null ? "" : pagingData.getOrderBy());
		return showHiddenParam(name, fields);
	}

	/**
	 * A hidden field for every value of param.
	 */
	public String showHiddenParam(LData param) {
		return showHiddenParam(null, param);
	}

	/**
	 * A hidden field for the values of param named in name (comma-separated; null: all).
	 */
	public String showHiddenParam(String name, LData param) {
		List includes = name == null ? null : Arrays.asList(name.replaceAll("\\s", "").split(","));
		StringBuffer html = new StringBuffer();
		for (Iterator it = param.keySet().iterator(); it.hasNext();) {
			String key = String.valueOf(it.next());
			if (includes == null || includes.contains(key)) {
				Object value = param.get(key);
				html.append("\n<input type=\"hidden\" name=\"").append(LHtmlUtils.escape(key)).append("\" value=\"")
						.append(value == null ? "" : LHtmlUtils.escape(value.toString())).append("\" />");
			}
		}
		return html.toString();
	}

	/**
	 * A select of all pages, the current one selected; choosing one moves to it.
	 */
	public String showSelectIndex() {
		StringBuffer html = new StringBuffer(
				"<select class=\"devonPagingSelect\" onchange=\"devonPagingMove(this.value)\">");
		for (int page = 1; page <= getTotalPages(); page++) {
			html.append("<option value=\"").append(getFirstRow(page)).append("\"")
					.append(page == getCurrentPage() ? " selected=\"selected\"" : "").append(">").append(page)
					.append("</option>");
		}
		return html.append("</select>").toString();
	}

	/**
	 * The row count and the current page of all pages.
	 */
	public String showCountFrame() {
		return "<span class=\"devonPagingCount\">Total " + pagingData.getRows() + " rows, page "
				+ (getTotalPages() == 0 ? 0 : getCurrentPage()) + " / " + getTotalPages() + "</span>";
	}

	/**
	 * First page, previous index, the pages of this index, next index and last page.
	 */
	public String showIndexFrame() {
		return "<span class=\"devonPagingIndex\">" + showMoveFirstPage() + " " + showMoveBeforeIndex() + " "
				+ showIndex() + " " + showMoveNextIndex() + " " + showMoveEndPage() + "</span>";
	}

	/**
	 * The title as a link that sorts by orderBY (a column): ascending, or descending when the
	 * page is sorted ascending by it now. The current direction is marked with an arrow.
	 */
	public String showSortField(String label, String orderBY) {
		String ascending = "order by " + orderBY + " asc";
		String descending = "order by " + orderBY + " desc";
		String current = pagingData.getOrderBy() == null ? "" : pagingData.getOrderBy().trim();
		String mark = "";
		String next = ascending;
		if (current.equalsIgnoreCase(ascending)) {
			mark = " &#9650;";
			next = descending;
		} else if (current.equalsIgnoreCase(descending)) {
			mark = " &#9660;";
		}
		return "<a class=\"devonPagingSort\" href=\"javascript:devonPagingSort('" + LHtmlUtils.escape(next)
				+ "')\">" + label + mark + "</a>";
	}

	public String showMoveFirstPage() {
		return moveTo(getCurrentPage() > 1, 1, "[First]", "First");
	}

	public String showMoveEndPage() {
		return moveTo(getCurrentPage() < getTotalPages(), getTotalPages(), "[Last]", "Last");
	}

	/**
	 * To the last page of the index before this one.
	 */
	public String showMoveBeforeIndex() {
		return moveTo(getCurrentIndex() > 1, LPagingHelper.getFirstPageOfIndex(getCurrentIndex(), getPages()) - 1,
				"[Prev " + getPages() + "]", "BeforeIndex");
	}

	/**
	 * To the first page of the index after this one.
	 */
	public String showMoveNextIndex() {
		return moveTo(getCurrentIndex() < getIndexes(),
				LPagingHelper.getFirstPageOfIndex(getCurrentIndex() + 1, getPages()), "[Next " + getPages() + "]",
				"NextIndex");
	}

	public String showMoveBeforePage() {
		return moveTo(getCurrentPage() > 1, getCurrentPage() - 1, "[Prev]", "BeforePage");
	}

	public String showMoveNextPage() {
		return moveTo(getCurrentPage() < getTotalPages(), getCurrentPage() + 1, "[Next]", "NextPage");
	}

	/**
	 * The pages of the current index: links, and the current page in bold.
	 */
	public String showIndex() {
		StringBuffer html = new StringBuffer();
		int first = LPagingHelper.getFirstPageOfIndex(getCurrentIndex(), getPages());
		int last = Math.min(first + getPages() - 1, getTotalPages());
		for (int page = first; page <= last; page++) {
			if (page > first) {
				html.append(" ");
			}
			if (page == getCurrentPage()) {
				html.append("<strong class=\"devonPagingCurrent\">").append(page).append("</strong>");
			} else {
				html.append(moveTo(true, page, String.valueOf(page), "Page"));
			}
		}
		return html.toString();
	}

	/**
	 * Rows of one page (at least 1).
	 */
	public int getRows() {
		return Math.max(pagingData.getRowSize(), 1);
	}

	/**
	 * Pages of one index (at least 1).
	 */
	public int getPages() {
		return Math.max(pagingData.getPageSize(), 1);
	}

	/**
	 * Indexes of all pages.
	 */
	public int getIndexes() {
		return LPagingHelper.getIndexOfPage(getTotalPages(), getPages());
	}

	public void setUiSpec(String uiSpec) {
		this.uiSpec = uiSpec;
	}

	public String getUiSpec() {
		return uiSpec;
	}

	public int getCurrentIndex() {
		return LPagingHelper.getIndexOfPage(getCurrentPage(), getPages());
	}

	/**
	 * The current page (at least 1).
	 */
	private int getCurrentPage() {
		return Math.max(pagingData.getCurrentPage(), 1);
	}

	/**
	 * The first row of the current page.
	 */
	private int getCurrentRow() {
		return getFirstRow(getCurrentPage());
	}

	private int getTotalPages() {
		return LPagingHelper.getPageOfRow(pagingData.getRows(), getRows());
	}

	private int getFirstRow(int page) {
		return LPagingHelper.getFirstRowIndex(page, getRows());
	}

	/**
	 * A link to page, or the label alone when enabled is false.
	 */
	private String moveTo(boolean enabled, int page, String label, String kind) {
		if (!enabled) {
			return "<span class=\"devonPaging" + kind + "\">" + label + "</span>";
		}
		return "<a class=\"devonPaging" + kind + "\" href=\"javascript:devonPagingMove(" + getFirstRow(page) + ")\">"
				+ label + "</a>";
	}
}
