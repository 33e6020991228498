package raltevan.service.paging;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;

/**
 * Contract for paging UI classes. LPagingUtility.getUIClass creates implementations by reflection
 * with a (LMultiData, String uiSpec) constructor, so every implementation needs one.
 */
public abstract interface LPagingUIIF {

	public void setPagingData(LMultiData pagingData);
	
	/**
	 * Each show method returns a String to place on the page; the getters report the sizes behind
	 * it.
	 */
	public String showJavaScript();
	public String showHiddenParam();
	public String showHiddenParam(String name);
	public String showHiddenParam(LData param);
	public String showHiddenParam(String name, LData param);
	public String showSelectIndex();
	public String showCountFrame();
	public String showIndexFrame();
	public String showSortField(String label, String orderBY);
	public String showMoveFirstPage();
	public String showMoveEndPage();
	public String showMoveBeforeIndex();
	public String showMoveNextIndex();
	public String showMoveBeforePage();
	public String showMoveNextPage();
	public String showIndex();
	
	/**
	 * Return row size of one page.
	 * @return
	 */
	public int getRows();
	
	/**
	 * Return page size of one index.
	 * @return
	 */
	public int getPages();
	
	/**
	 * Return index size of total.
	 * @return
	 */
	public int getIndexes();
	
	/**
	 * Set UISpec 
	 * @param uiSpec
	 */
	public void setUiSpec(String uiSpec);
	
	/**
	 * Return UISpec
	 * @return
	 */
	public String getUiSpec();
	
	/**
	 * Return current index
	 * @return
	 */
	public int getCurrentIndex();
}
