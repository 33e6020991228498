package raltevan.front.paging;

import devon.core.config.LConfiguration;

/**
 * Names and settings of the page-based paging (the page DAOs of raltevan.persistent.paging.dao
 * and the page tags). The request parameters are the same as those of the paging service
 * (devonTargetRow, devonRowSize, devonPageSize, devonOrderBy); the numbers of a page spec are
 * /devon/framework/paging/spec&lt;SPEC&gt;/row-size and page-size (default 10 each).
 * <p>
 * A page DAO's result is an LMultiData with one value under PAGE_RESULT (the LMultiData of the
 * rows) and one under PAGE_INDEX (an LData with TARGET_ROW, ROWS, PAGE_SPEC,
 * NUMBER_OF_ROWS_OF_PAGE and NUMBER_OF_PAGES_OF_INDEX).
 */
public class LPageConstants {

	/** the default page spec */
	public static final String DEFAULT = "default";

	/** set (true) in the request LData given to a page statement */
	public static final String REQUEST_DATA_SINGLE_MODE = "devonRequestDataSingleMode";

	/** the first row (1-based) of the page asked for */
	public static final String TARGET_ROW = "devonTargetRow";

	/** rows of a page */
	public static final String NUMBER_OF_ROWS_OF_PAGE = "devonRowSize";

	/** pages of an index (one block of page links) */
	public static final String NUMBER_OF_PAGES_OF_INDEX = "devonPageSize";

	/** the total row count */
	public static final String ROWS = "devonRows";

	public static final String PAGE_SPEC = "devonPageSpec";

	/** the order-by clause asked for ("order by COLUMN asc|desc") */
	public static final String DEVON_ORDER_BY = "devonOrderBy";

	public static final String PAGE_RESULT = "PAGE_RESULT";

	public static final String PAGE_INDEX = "PAGE_INDEX";

	/** the first and the last row of a page (DB2 statement) */
	public static final String PAGING_ROW_START = "PAGING_ROW_START";

	public static final String PAGING_ROW_END = "PAGING_ROW_END";

	private static final int DEFAULT_NUMBER = 10;

	/**
	 * /devon/framework/paging/spec&lt;pageSpec&gt;/row-size, 10 if absent.
	 */
	public static int getNumberOfRowsOfPage(String pageSpec) {
		return getInt("/devon/framework/paging/spec<" + pageSpec + ">/row-size");
	}

	/**
	 * /devon/framework/paging/spec&lt;pageSpec&gt;/page-size, 10 if absent.
	 */
	public static int getNumberOfPagesOfIndex(String pageSpec) {
		return getInt("/devon/framework/paging/spec<" + pageSpec + ">/page-size");
	}

	private static int getInt(String key) {
		return LConfiguration.getInstance().getInt(key, DEFAULT_NUMBER);
	}
}
