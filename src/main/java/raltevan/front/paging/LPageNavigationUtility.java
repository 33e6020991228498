/*
 * Static one-based paging arithmetic, where pages are grouped into indexes and rows into pages.
 */
package raltevan.front.paging;

public final class LPageNavigationUtility {
    

    private LPageNavigationUtility() {

    }
    
    public static int getFirstPageOfIndex(int index,int pagesPerIndex) {
		return ( (index - 1) * pagesPerIndex) + 1;
	}

	public static int getFirstRowOfPage(int page,int rowsPerPage) {
		return ( (page - 1) * rowsPerPage) + 1;
	}

	public static int getIndexOfPage(int page,int pagesPerIndex) {
		return (int) Math.ceil( ( (float) page) / pagesPerIndex);
	}

	public static int getPageOfRow(int row,int rowsPerPage) {
		// Rounds up, so row 25 at 10 rows per page is ceil(2.5), page 3, which starts at row 21.
		return (int) Math.ceil( ( (float) row) / rowsPerPage);
	}

}
