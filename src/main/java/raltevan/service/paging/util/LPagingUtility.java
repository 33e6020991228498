package raltevan.service.paging.util;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;

import raltevan.service.paging.LPagingHelper;
import raltevan.service.paging.LPagingUI;
import raltevan.service.paging.LPagingUIIF;

import java.lang.reflect.Method;
import java.net.URL;

/**
* Paging Class for preparing paging data and selecting the paging UI class.
* Default Paging Support is LPagingData & LPagingUI
*/
public final class LPagingUtility {

	private static final String PERSONAL_COMPUTER = "pc";
	
	private static final String TABLET = "tablet";
	
	private static final String PHONE = "phone";
	
	// flag for the multiscreen support module
	private static boolean isMultiScreen = false;

	// Reflected multiscreen method
	private static Method method;
	
	static {
		// check whether the multiscreen support module
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// The class file is looked up as a resource first, so the multiscreen class is only loaded
		// when present. Any failure in loading it or finding getScreenType leaves isMultiScreen
		// false.
		URL url = loader.getResource("devonmplus/front/multiscreen/LMultiScreen.class");
		if (url != null) {
			try {
				Class multiScreenUtil = LClassUtils.getClass("devonmplus.front.multiscreen.LMultiScreen");
				method = multiScreenUtil.getMethod("getScreenType");
				// The flag is set only after the method is found, so getRowSizeForConfig never
				// invokes a null method.
				isMultiScreen = true;
			} catch(Exception e) {
				isMultiScreen = false;
			}
		}
	}
	
	/**
	 * Return paging data which was included include paging data, target row, order by
	 * @param includePagingData - paging Data which included paging infomation<br>
	 *  (targetRow, rowSize, pageSize, orderBy ...).<br>
	 *  Default parameter name,value is<br>
	 *  devonTargetRow (Default Value: 1) <br> 
	 *  devonRowSize   (Default Value: 10)<br>
	 *  devonPageSize  (Default Value: 10)<br>
	 *  devonOrderBy (Default Value: "")<br>
	 * @param data - multi data which supported data matrix.<br> 
	 */
	public static LPagingData getPagingMultiData(LData includePagingData, LMultiData data) throws DevonException  {
		return getPagingMultiData(includePagingData, data, "default");
	}
	/**
	 * 
	 * @param includePagingData
	 * @param data
	 * @param pagingSpec multi paging could be defined in LFramework properties
	 * @return LPagingData
	 * @throws DevonException
	 */
	public static LPagingData getPagingMultiData(LData includePagingData, LMultiData data, String pagingSpec) throws DevonException  {
		LPagingData pagingData = initializePagingData(includePagingData, pagingSpec);		
		// Rows is set to the full record count before subPagingData takes out the requested page.
		pagingData.setRows(data.getDataCount());
		return LPagingHelper.subPagingData(data, pagingData);
	}
	
	/**
	 * Service Class preprocessing paging data include row size, page size, target row and order by
	 * @param includePagingData
	 * @param pagingSpec
	 * @return LPagingData
	 * @throws DevonException
	 */
	public static LPagingData initializePagingData(LData includePagingData, String pagingSpec) throws DevonException  {
		LPagingData pagingData = new LPagingData();
		int rowSize = getRowSize(includePagingData, pagingSpec);
		int pageSize = getPageSize(includePagingData, pagingSpec);
		int targetRow = getTargetRow(includePagingData);
		String orderBy = getOrderBy(includePagingData);

		// The order by is validated before it is stored. It is "" when devonOrderBy is absent.
		LPagingHelper.checkValidSQL(orderBy, LPagingUtility.class);
		LPagingHelper.checkOrderBySQL(orderBy, LPagingUtility.class);
		pagingData.setTargetRow(targetRow);
		pagingData.setPagingSpec(pagingSpec);
		// The current page is derived from targetRow and rowSize, so both are read before this
		// call.
		pagingData.setCurrentPage(targetRow, rowSize);
		pagingData.setRowSize(rowSize);
		pagingData.setPageSize(pageSize);
		pagingData.setInputData(includePagingData);
		pagingData.setOrderBy(orderBy);
		
		return pagingData;
	}

	/**
	 * Copies only the request settings into toData and returns it. Row count and data rows in
	 * toData are left as they are.
	 */
	public static LPagingData changePagingData(LPagingData toData, LPagingData fromPagingData) throws DevonException {
		toData.setTargetRow(fromPagingData.getTargetRow());
		toData.setPagingSpec(fromPagingData.getPagingSpec());
		toData.setCurrentPage(fromPagingData.getCurrentPage());
		toData.setRowSize(fromPagingData.getRowSize());
		toData.setPageSize(fromPagingData.getPageSize());
		toData.setInputData(fromPagingData.getInputData());
		toData.setOrderBy(fromPagingData.getOrderBy());
		return toData;
	}
	
	/**
	 * Set RowSize of One Page
	 * @param includePagingData
	 * @param rowSize
	 */
	public static void setRowSize(LData includePagingData, int rowSize) {
		includePagingData.setInt("devonRowSize", rowSize);
	}
	/**
	 * Default Row Size 10
	 * @return
	 * @throws DevonException
	 */
	public static int getRowSize() throws DevonException {
		return getRowSize("default");
	}
	/**
	 * Default Row Size 10
	 * @param pagingSpec
	 * @return
	 * @throws DevonException
	 */
	public static int getRowSize(String pagingSpec) throws DevonException {
		// 10 is the fallback passed to LPagingHelper.getInt for the configured value.
		int defaultRowSize = 10;
		String rowSizeForConfig = getRowSizeForConfig(pagingSpec);
		return LPagingHelper.getInt(rowSizeForConfig, defaultRowSize);
	}
	/**
	 * Get Row Size
	 * @param includePagingData
	 * @return
	 * @throws DevonException
	 */
	public static int getRowSize(LData includePagingData) throws DevonException {
		return getRowSize(includePagingData, "default");
	}
	/**
	 * Get Row Size
	 * @param includePagingData
	 * @param pagingSpec
	 * @return
	 * @throws DevonException
	 */
	public static int getRowSize(LData includePagingData, String pagingSpec) throws DevonException {
		int defaultRowSize = 10;
		String rowSizeInOnePage = includePagingData.getString("devonRowSize");
		// A request value takes precedence over the configuration. A non-numeric value makes
		// parseInt throw NumberFormatException rather than DevonException.
		if (LNullUtils.isNone(rowSizeInOnePage)) {
			String rowSizeForConfig = getRowSizeForConfig(pagingSpec);
			return LPagingHelper.getInt(rowSizeForConfig, defaultRowSize);
		} else {
			return Integer.parseInt(rowSizeInOnePage);
		}
	}
	
	/**
	 * private method for row size
	 * @param pagingSpec
	 * @return
	 * @throws DevonException
	 */
	private static String getRowSizeForConfig(String pagingSpec) throws DevonException {
		// Spec "default" gives "/devon/framework/paging/spec<default>/row-size". On a phone screen
		// it tries ".../row-size<phone>" first.
		String rowSizeForConfig = new StringBuilder("/devon/framework/paging/spec<").
		append(pagingSpec).append(">/row-size").toString();
		/*Start multiscreen support*/
		Object screenType = null;
		String multiScreenConfig = "";
		if (isMultiScreen) {
			try {
				// If the invocation fails or returns an unknown screen type, the suffix stays
				// empty.
				screenType = method.invoke(null, null);
			} catch(Exception e) {
				screenType = null;
			}
			if (PERSONAL_COMPUTER.equals(screenType)) {
				multiScreenConfig = "<pc>";
			} else if (TABLET.equals(screenType)) {
				multiScreenConfig = "<tablet>";
			} else if (PHONE.equals(screenType)) {
				multiScreenConfig = "<phone>";
			}
		}
		// The screen-specific key is used only when it is configured. Otherwise the plain spec key
		// applies.
		if (LConfiguration.getInstance().containsKey(rowSizeForConfig + multiScreenConfig)) {
			return rowSizeForConfig + multiScreenConfig;
		} else {
			return rowSizeForConfig;
		}
		/*End multiscreen support*/
	}
	
	/**
	 * Set Page size. Size of Index
	 * @param includePagingData
	 * @param pageSize
	 */
	public static void setPageSize(LData includePagingData, int pageSize) {
		includePagingData.setInt("devonPageSize", pageSize);
	}
	
	/**
	 * Get Page size. Size of Index
	 * @return
	 * @throws DevonException
	 */
	public static int getPageSize() throws DevonException {
		return getPageSize("default");
	}
	public static int getPageSize(String pagingSpec) throws DevonException {
		int defaultPageIndexSize = 10;
		// Page size has no multiscreen variant, unlike row size.
		String numberOfPagesOfIndexConfig = new StringBuilder("/devon/framework/paging/spec<").append(pagingSpec).append(">/page-size").toString();
		return LPagingHelper.getInt(numberOfPagesOfIndexConfig, defaultPageIndexSize);
	}

	/**
	 * Get Page size. Size of Index
	 * @param includePagingData
	 * @return
	 * @throws DevonException
	 */
	public static int getPageSize(LData includePagingData) throws DevonException {
		return getPageSize(includePagingData, "default");
	}
	public static int getPageSize(LData includePagingData, String pagingSpec) throws DevonException {
		int defaultPageIndexSize = 10;
		String pageIndexSize = includePagingData.getString("devonPageSize");
		if (LNullUtils.isNone(pageIndexSize)) {
			String numberOfPagesOfIndexConfig = new StringBuilder("/devon/framework/paging/spec<").append(pagingSpec).append(">/page-size").toString();
			return LPagingHelper.getInt(numberOfPagesOfIndexConfig, defaultPageIndexSize);
		} else {
			return Integer.parseInt(pageIndexSize);
		}
	}
	
	public static int getTargetRow(LData includePagingData) {
		String targetRow = includePagingData.getString("devonTargetRow");
		// Defaults to row 1 when devonTargetRow is absent or empty.
		return LNullUtils.isNone(targetRow) ? 1 : Integer.parseInt(targetRow);
	}
	
	public static String getOrderBy(LData includePagingData) {
		String orderBy = includePagingData.getString("devonOrderBy");
		return LNullUtils.isNull(orderBy) ? "" : orderBy;
	}
	
	/**
	 * @param includePagingData
	 * @param paramKey
	 * @param paramValue
	 */
	public static void setNewQueryParameter(LData includePagingData, String paramKey, Object paramValue)  {
		includePagingData.set(paramKey, paramValue);
	}
	
	/**
	 * @param pagingData - data included paging class
	 * @return LPagingUIIF
	 */
	public static LPagingUIIF getUIClass(LMultiData pagingData) {
		return getUIClass(pagingData, "default");
	}
	
	/**
	 * @param pagingData
	 * @param uiSpec However, the contents of the string can be defined in the configuration.
	 * @return
	 */
	public static LPagingUIIF getUIClass(LMultiData pagingData, String uiSpec) {
		LPagingUIIF pagingUIIF = null;
		try {
			// Non-LPagingData input is replaced by an empty LPagingData, and its rows are dropped.
			if (!(pagingData instanceof LPagingData))
				pagingData = new LPagingData();
			if (LNullUtils.isNone(uiSpec))
				uiSpec = "default";
			// The Paging UI class is looked up per uiSpec in the configuration
			String pageUIClassName = new StringBuilder("/devon/framework/paging/ui<").
			append(uiSpec).append(">/class").toString();
			// LPagingUI is used when no class is configured for this uiSpec.
			String uiClass = LPagingHelper.getStringFromConfig(pageUIClassName, "raltevan.service.paging.LPagingUI");
			pagingUIIF = (LPagingUIIF)LClassUtils.getInstance(uiClass, new Class[]{LMultiData.class, String.class}, new Object[]{pagingData, uiSpec}, LPagingUIIF.class); 
		} catch(DevonException de) {
			// Any failure in lookup or instantiation falls back to LPagingUI with the same data
			// and uiSpec.
			pagingUIIF = new LPagingUI(pagingData, uiSpec);
		} catch(Exception e) {
			pagingUIIF = new LPagingUI(pagingData, uiSpec);
		}
		return pagingUIIF;
	}
}
