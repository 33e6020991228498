package raltevan.front.paging;

/**
 * 페이지 네비게이션 출력시 필요한 
 * 기본 정보를 설정하고,각 navigation을 구성하는
 * html 소스 출력을 돕는 Interface이다. 
 * 
 */
public interface LPageNavigationIF {
	
	public int getCurrentPage();
	
	public int getCurrentRow();
	
	public int getPages();
	
	public int getRows();

	/**
	 * Each show method returns HTML source for one navigation element, ready to be written into
	 * the page.
	 */
	public String showIndex();
	
	public String showMoveBeforeIndex();

	public String showMoveBeforePage();

	public String showMoveNextPage();
	
	public String showMoveNextIndex();

	public String showMoveFirstPage();

	public String showMoveEndPage();

	public String showSelectIndex();
	
	public String showSortField(String name,String title);
	
	public String showJavaScript();
	
	public String showHiddenParam();
	
	public void setSpec(String name);
	
	public String getSpec();
		
	
}
