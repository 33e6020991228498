/*
 * Runs a paged SQL query: it counts the rows, works out which page to show and records that in a
 * page index, then asks the subclass for SQL limited to that page and converts the rows into an
 * LMultiData. Subclasses supply the row count (getLastRow) and the page SQL (makePageSql).
 * Parameters come either from the named keys LSqlManager finds in the SQL or, in bind mode, from
 * ${name} markers rewritten into numbered '?' parameters. Each query call rebuilds pageIndexData,
 * so the index getters reflect only the latest call.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LPageConstants;
import raltevan.persistent.util.LResultSetConverter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class LAbstractPageStatement {
	/**
	 * Key used to look up default page sizes in LPageConstants when the request gives none.
	 */
	protected String pageSpec = null;
	/**
	 * Request data holding the target row, page sizes and order-by clause; when an LData is passed
	 * it is the caller's own object, so the setters here change the caller's data.
	 */
	protected LData pageData = null;
	/**
	 * Built anew by preparePageIndex and null before the first query, so the index getters only
	 * make sense after one.
	 */
	protected LData pageIndexData = null;
	/**
	 * When true, execute rewrites ${name} markers into '?' parameters before querying; false by
	 * default.
	 */
	protected boolean bindEnabled = false;

	public LAbstractPageStatement(LDataProtocol pageData) {
		this(LPageConstants.DEFAULT, pageData);
	}

	public LAbstractPageStatement(String pageSpec, LDataProtocol pageData) {
		this.pageSpec = pageSpec;
		// A single LData is flagged as single-mode in place, whereas an LMultiData is converted
		// into a new LData, so only the first case alters the passed object.
		if (pageData instanceof LData) {
			((LData) pageData).setBoolean(LPageConstants.REQUEST_DATA_SINGLE_MODE, true);
			this.pageData = (LData) pageData;
		} else {
			// multidata-ldata 호환성 처리.
			this.pageData = LSqlManager
					.convertLMultiDataToLData((LMultiData) pageData);
		}
	}

	/**
	 * Builds the parameter set for the named keys LSqlManager finds in the SQL, taking their
	 * values from paramData.
	 */
	private LData getSqlParameters(LData paramData, String sql) throws LPageException {
		LSqlManager manager = new LSqlManager(sql);
		return manager.getParameters(paramData);
	}

	/**
	 * string으로된 숫자를 Integer로 바꾸어 준다.
	 * 
	 * @return int
	 * @throws LPageException
	 */
	private int parseInt(String value, int defInt) throws LPageException {
		// Null or empty text yields defInt; text that is not a whole number, such as "abc", is
		// logged and rethrown as LPageException FRM_PAG_004.
		int retval = defInt;
		try {
			if (value == null || value.equals("")) {
			} else {
				retval = Integer.parseInt(value);
			}
		} catch (NumberFormatException ne) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "getInt(String intExpectedStr, int defaultVal)", "FRM_PAG_004",
					"Error Type-Converting Config Key[" + value + "] : " + ne));
			throw new LPageException("FRM_PAG_004", "Error Type-Converting Config Key["
					+ value + "]", ne);
		}
		return retval;
	}

	/**
	 * Fills pageIndexData with the clamped first row, the total from getLastRow, the page size and
	 * the index width; values given in pageData win over the configured defaults for pageSpec.
	 */
	private void preparePageIndex(Connection conn, String sql,LData paramData) throws SQLException, LPageException {
		// 입력값으로부터 첫번째 결과 구함.
		String tRstValue = pageData.getString(LPageConstants.TARGET_ROW);
		// Set below by parseInt from TARGET_ROW, defaulting to row 1 when none is given.
		int targetRow = 0;

		int numOfRowsOfPage = 0;
		int numOfPagesOfIndex = 0;
		// page 설정 정보.(입력값이 있으면 입력값 우선)
		String rpStr = pageData.getString(LPageConstants.NUMBER_OF_ROWS_OF_PAGE);
		// The raw string is checked so an absent or blank value falls back to the configured size
		// instead of being read as a number.
		if (rpStr == null || rpStr.equals("")) {
			numOfRowsOfPage = LPageConstants.getNumberOfRowsOfPage(pageSpec);
		} else {
			numOfRowsOfPage = pageData.getInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE);
		}
		// 그리고 이동을 가능하게한 서브 페이지 수
		rpStr = pageData.getString(LPageConstants.NUMBER_OF_PAGES_OF_INDEX);
		if (rpStr == null || rpStr.equals("")) {
			numOfPagesOfIndex = LPageConstants.getNumberOfPagesOfIndex(pageSpec);
		} else {
			numOfPagesOfIndex = pageData.getInt(LPageConstants.NUMBER_OF_PAGES_OF_INDEX);
		}

		// 첫번째 Row를 전달 받았을 때.
		targetRow = parseInt(tRstValue, 1);

		// 마지막 ROW구함.
		int lastRow = getLastRow(conn, sql,paramData);

		// A negative page size means everything on one page: the size becomes the row count and is
		// also written back into pageData.
		if (numOfRowsOfPage < 0) {
			setNumOfRowsOfPage(lastRow);
			numOfRowsOfPage = lastRow;
		}

		// 첫번째 Row 설정
		// 최대 Roe보다 큰 경우에는 FirstRow를 재정의.
		if (lastRow == 0) {
			// With no rows the page always starts at row 1.
			targetRow = 1;
		} else if (targetRow > lastRow) {
			// targetRow = n * numOfRowsOfPage + 1; | (n - 1) =
			// (lastRow / numOfRowsOfPage) ;
			int nn = (lastRow / numOfRowsOfPage);
			// A target past the end moves to the first row of the last page: 25 rows at 10 per
			// page gives nn 2 and targetRow 21; with 30 rows the remainder is 0, so nn drops from
			// 3 to 2 and targetRow is again 21.
			if (lastRow % numOfRowsOfPage == 0)
				nn--;
			targetRow = nn * numOfRowsOfPage + 1;
		}

		/**
		 * <PRE>
		 * ===============================
		 * &lt; [ Regarding targetRow &amp; lastRow ] &gt;
		 * ===============================
		 * targetRow and lastRow mean first row for current page and last row for
		 * this table, respectively.
		 * 
		 * ===============================
		 * &lt; [ 기본 수식 ] &gt; 
		 * ===============================
		 * n &isin; [0,1,2,5,...], 
		 * 
		 *   >= : + 
		 *   <= : - 
		 *          
		 * 첫번째 row      : x번째 row가 입력된다..
		 * 
		 * 1. 첫번째 row   : n * numOfRowsOfPage + 1;
		 * 2. 마지막 row   : numOfRowsOfPage + (n * numOfRowsOfPage);
		 * 
		 * 3. 첫번째 row   : numOfRowsOfPage > x >= n      * numOfRowsOfPage + 1;
		 * 4. 마지막 row   : numOfRowsOfPage > x >= (n + 1) * numOfRowsOfPage;
		 * 
		 * 5. 첫번째 row    : n * numOfRowsOfPage + 1;
		 * 6. 첫번째 row위치 : x / numOfRowsOfPage = n
		 * 
		 * 7. 마지막 row    : numOfRowsOfPage + ((n-1) * numOfRowsOfPage);
		 * 8. 마지막 row위치 : x / numOfRowsOfPage = n -1
		 * 
		 * ====================================================
		 * &lt; [ 마지막 row, 첫번째 row 위치 조정 ] &gt;
		 * ====================================================
	
		 * 첫번째 row      : x번째 row. 
		 * 
		 * 9. 첫번째 row    : n * numOfRowsOfPage + 1; 
		 *                        : x -1) / numOfRowsOfPage = n
		 * 
		 * 10. 마지막 row    :  numOfRowsOfPage + ((n-1) * numOfRowsOfPage);
		 *                          : x -1) / numOfRowsOfPage = n
		 * 
		 * 11. 첫번째 row    : (x -1) / numOfRowsOfPage = n 결과 + 1
		 * 12. 마지막 row    : (x -1) / numOfRowsOfPage = n 결과
		 * 
		 * [단, x가 존재 할 경우]
		 *           
		 * 13. _n * numOfRowsOfPage + 1 = x
		 * 14. 첫번째 row    : (x -1) / numOfRowsOfPage = n 결과 + 1
		 * </PRE>
		 */

		pageIndexData = new LData("PAGE_INDEX");
		// These values are what the index getters return and what queryPage passes on as first row
		// and page size.
		pageIndexData.setInt(LPageConstants.TARGET_ROW, targetRow);
		pageIndexData.setInt(LPageConstants.ROWS, lastRow);
		pageIndexData.setString(LPageConstants.PAGE_SPEC, pageSpec);
		pageIndexData.setInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE, numOfRowsOfPage);
		pageIndexData.setInt(LPageConstants.NUMBER_OF_PAGES_OF_INDEX, numOfPagesOfIndex);
	}
	
	/**
	 * Replaces the order-by clause with the request's DEVON_ORDER_BY value; it is applied only to
	 * the page query, not to the count in preparePageIndex.
	 */
	private String applyOrderBy(String sql) throws SQLException, LPageException{
		String orderByClause = pageData.getString(LPageConstants.DEVON_ORDER_BY);

		LSqlManager manager = new LSqlManager(sql);
		sql = manager.replaceOrderByClause(orderByClause);

		return sql; 
	}
	
	private boolean isEmptyResult() throws SQLException, LPageException{
		// ROWS holds the total from getLastRow, so any count below 1 is treated as empty.
		if (pageIndexData.getInt(LPageConstants.ROWS) < 1) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs a page result with the current index under PAGE_RESULT and PAGE_INDEX; pageIndexData
	 * must already be built.
	 */
	public LMultiData getPageIndexLMultiData(Object pageResult) {
		LMultiData lmd = new LMultiData("RESULT_INDEX");
		lmd.add(LPageConstants.PAGE_RESULT, pageResult);
		lmd.addLData(LPageConstants.PAGE_INDEX, pageIndexData);
		
		return lmd;
	}
	public LData getPageIndexLData() {
		return pageIndexData;
	}

	/**
	 * Entry point for callers with their own parameters; bindEnabled decides whether ${name}
	 * markers are rewritten first.
	 */
	public LMultiData execute(Connection conn, String sql,LData paramData) throws SQLException, LPageException {
		return executeBound(conn, sql, paramData, this.bindEnabled);
	}
	private LMultiData queryPage(Connection conn, String sql, LData paramData) 
	throws SQLException, LPageException {
		// Counting first fixes TARGET_ROW and the page size that the page query below needs.
		preparePageIndex(conn, sql,paramData);
		
		// With no rows the order-by step and the page query are skipped and an empty LPAGE_RESULT
		// is returned with the index.
		if(isEmptyResult()){
			return getPageIndexLMultiData(new LMultiData("LPAGE_RESULT"));
		}else{
			sql = this.applyOrderBy(sql);
		}
		
		return getPageIndexLMultiData(
				execute(conn, sql, paramData,
						pageIndexData.getInt(LPageConstants.TARGET_ROW), pageIndexData
								.getInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE)));
	}
	
	
	// Replaces ${name} expressions with '?' markers and collects their values as numbered parameters.
	private LMultiData executeBound(Connection conn, String sql, LData paramData, boolean flag) throws SQLException, LPageException{
		// Without bind mode the SQL and parameters go to queryPage unchanged.
		if(!flag){
			return queryPage (conn, sql, paramData);
		}
				
		char viewBuffer1[] = sql.toCharArray();

		int len = viewBuffer1.length;
		boolean needFlush = false;
		boolean needEval = false;
		StringBuffer buf1 = new StringBuffer();
		StringBuffer ebuf = null;
		// Next '?' position; each parameter is stored under its text, "1", "2" and so on.
		int pcnt = 1;
		
		LData paramNew = new LData();
		
		for (int i = 0; i < len; i++){
			char ch = viewBuffer1[i];
			// buffering(ebuf)
			if (needFlush){
				ebuf.append(ch);
			}

			// wokring with 1st buffer.
			if (ch == '$') {
				// A '$' is never copied on its own; a '$' right after another puts one '$' in the
				// output, and either way a following '{' opens a marker.
				if (i != 0 && viewBuffer1[i-1] == '$'){ // encounter '$$'(escape '$' char)  
					buf1.append('$');
				}
				needEval = true;
			} else {
				if (ch == '{' && needEval) {
					ebuf = new StringBuffer();
					needFlush = true;
					needEval = false;
				}else{
					if (ch == '}' && needFlush) {
						needFlush = false;
						String exp = ebuf.toString();
						// Drops the '}' appended at the top of the loop; any text after ':' is
						// then cut, so ${id:X} reads key id.
						exp = exp.substring(0, exp.length() - 1);
	
						int s = exp.indexOf(":");
	
						if (s != -1)
							exp = exp.substring(0, s);
	
						Object obj = paramData.get(exp);
	
						// A list expands into one '?' per element joined by " , ", so ${ids}
						// holding three values becomes "? , ? , ?" with three numbered parameters;
						// an empty list adds neither a marker nor a parameter.
						if(obj instanceof ArrayList){
							ArrayList list = (ArrayList)obj;
							for (int j=0; j<list.size(); j++) {
								paramNew.set(pcnt+""
										, list.get(j));
								
								if (j == 0) {
									buf1.append("?");
								}else{
									buf1.append(" , ?");
								}
								
								pcnt ++;
							}
							
						}else{				
							// Any other value becomes a single '?', and a null value is later
							// bound as a VARCHAR null.
							paramNew.set(pcnt+""
									, obj);
							buf1.append("?");
							pcnt ++;				
						}
					}else{				
						// 그외의 string 일 경우에.... (중복 replacement안되게 차단)
						if ( ! needFlush){
							buf1.append(ch);
						}
					}
				}
			}
		}

		// When the original SQL holds LPageSqlMap.DELIMETER, only the first half of the numbered
		// parameters is kept: with 6 collected, keys "6", "5" and "4" are removed; with 5, keys
		// "5", "4" and "3" go.
		if(sql.indexOf(LPageSqlMap.DELIMETER) > -1){
			
			int dataSizeLeftCount = paramNew.size();
			
			for(int i = dataSizeLeftCount; i > (dataSizeLeftCount/2); i--){
				paramNew.remove(String.valueOf(i));
			}
		}
		// The rewritten SQL now holds only '?' markers, matched to the numbered parameters.
		return queryPage(conn, buf1.toString(), paramNew);
	}

	/**
	 * Takes parameter values from pageData for the named keys LSqlManager finds in the SQL, then
	 * goes through the bind-mode check.
	 */
	public LMultiData execute(Connection conn, String sql) throws SQLException, LPageException {
		return execute(conn, sql, getSqlParameters(pageData, sql));
	}

	/**
	 * Chooses the setter by the value's exact class, so subclasses of the listed types are
	 * rejected; most values are re-read from data by key, while Double uses obj directly.
	 */
	private void bindParameter(PreparedStatement psmt, int inx, String key, Object obj, LData data) throws SQLException, LPageException {
		//null
		
		if (obj == null) {
			// A null value is bound as SQL NULL typed VARCHAR.
			psmt.setNull(inx, java.sql.Types.VARCHAR);
		//object		
		} else {
			Class cls = obj.getClass();
			
			if (cls == String.class) {
				psmt.setString(inx, data.getString(key));
			}else if (cls == Integer.class) {
				psmt.setInt(inx, data.getInt(key));
			}else if (cls == Long.class) {
				psmt.setLong(inx, data.getLong(key));
			}else if (cls == Float.class) {
				psmt.setFloat(inx, data.getFloat(key));
			}else if(cls == Double.class){
				psmt.setDouble(inx, ((Double) obj).doubleValue());
			} else if (cls == Date.class) {
				psmt.setDate(inx, (Date) data.get(key));
			} else if (cls == Timestamp.class) {
				psmt.setTimestamp(inx, (Timestamp) data.get(key));
			} else if (cls == BigDecimal.class) {
				psmt.setBigDecimal(inx, (BigDecimal) data.get(key));
			} else {
				// Any type not listed above is logged and rejected with FRM_PAG_008.
				LLog.devon.write(LLogUtils.toDefaultLogForm(
						this.getClass().getName(), 
						"callSetMethod(PreparedStatement pstmt, int inx, String key, Object paramObj, LData paramData)", 
						"FRM_PAG_008",
						"Error Unsupported Type - [" + cls + "]"));
				throw new LPageException("FRM_PAG_008", 
						"Error Unsupported Type - ["
						+ cls + "]");
			}
		}	
	}

	protected void setParamData(PreparedStatement psmt, LData paramData) throws SQLException, LPageException {
		setParamData(psmt, paramData, 1);
	}

	/**
	 * Binds every entry of paramData starting at position inx, one position per entry, in the
	 * iteration order of its entry set.
	 */
	protected void setParamData(PreparedStatement psmt, LData paramData, int inx) throws SQLException, LPageException {
		/*
		 * Null Check Otherwise, NullPointerException now
		 */
		if (paramData == null) {
			// A null parameter set is rejected with FRM_PAG_010 before any binding.
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "setParamData(PreparedStatement pstmt, LData paramData, int startInx)", 
					"FRM_PAG_010",
					"Error Unsupported Type - [ Parameter Data ] IS NULL"));
			throw new LPageException("FRM_PAG_010", 
					"Error "
					+ "Unsupported Type - [ Parameter Data ] IS NULL");
		}

		int i = inx; 
		Set set = paramData.entrySet();

		for (Iterator j = set.iterator(); j.hasNext();) {
			Map.Entry me = (Map.Entry) j.next();
			bindParameter(psmt, i, (String) me.getKey(), me.getValue(), paramData);
			i++;
		}
	}

	/**
	 * Returns a statement for the subclass's page SQL with parameters bound from position 1; the
	 * caller must close it.
	 */
	protected PreparedStatement getPagedPreparedStatement(Connection conn, String sql, LData paramData, int row, int pageSize) throws SQLException, LPageException {
		PreparedStatement psmt = null;
		boolean bound = false;
		try {
			psmt = conn.prepareStatement(makePageSql(sql, paramData, row,pageSize));

			setParamData(psmt, paramData);
			bound = true;

		} catch (SQLException se) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "getPagedPreparedStatement(Connection conn, String sql, LData paramData, int row, int size)", 
					se + ""));
			throw se;
		} finally {
			// If preparing or binding failed, the statement is closed here, and a close error is
			// dropped so the first failure propagates.
			if (!bound) {
				try {
					close(psmt);
				} catch (SQLException ignore) {
				}
			}
		}
		return psmt;
	}

	/**
	 * Runs the page query and converts the rows; the result set and statement are closed in
	 * finally whether or not the query succeeds.
	 */
	protected LMultiData execute(Connection conn, String sql, LData paramData, int row, int size) throws LPageException, SQLException {
		LMultiData lmd = new LMultiData("LPAGE_RESULT");

		PreparedStatement psmt = null;
		ResultSet rs = null;
		try {
			psmt = getPagedPreparedStatement(conn, sql, paramData, row, size);
			rs = psmt.executeQuery();

			lmd = LResultSetConverter.toMultiData(rs);
		} catch (SQLException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "execute(Connection conn, String sql, LData paramData, int row, int size)", 
					e + ""));
			throw e;
		} finally {
			close(rs);
			close(psmt);
		}
		return lmd;
	}

	/**
	 * Like the three-argument form, but the parameter values come from pageData for the keys named
	 * in the SQL.
	 */
	public PreparedStatement getPagedPreparedStatement(Connection conn, String sql) throws LPageException, SQLException {
		return getPagedPreparedStatement(conn, sql, getSqlParameters(pageData, sql));
	}

	/**
	 * Computes the page index and order-by as queryPage does but has no empty-result shortcut,
	 * returning an unexecuted statement the caller must run and close.
	 */
	public PreparedStatement getPagedPreparedStatement(Connection conn, String sql, LData paramData) throws LPageException, SQLException {
		preparePageIndex(conn, sql,paramData);

		return getPagedPreparedStatement(conn, applyOrderBy(sql), paramData, pageIndexData
				.getInt(LPageConstants.TARGET_ROW), pageIndexData
				.getInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE));
	}

	/**
	 * Its result becomes ROWS in the index and the last row used to clamp targetRow.
	 */
	protected abstract int getLastRow(Connection conn, String sql,LData paramData)
			throws SQLException, LPageException;

	/**
	 * Receives the 1-based first row of the page and the page size; setParamData then binds the
	 * same parameters from position 1 to the returned SQL.
	 */
	protected abstract String makePageSql(String sql, LData paramData,
			int first, int pageSize) throws SQLException;

	/**
	 * Null-tolerant, so finally blocks can call it before a statement exists.
	 */
	protected final void close(PreparedStatement psmt) throws SQLException {
		if (psmt != null)
			psmt.close();
	}

	protected final void close(ResultSet rs) throws SQLException {
		if (rs != null)
			rs.close();
	}

	/**
	 * Sets the num of rows of page.
	 * 
	 * @param numOfRowsOfPage
	 *            The number of rows of page to set
	 */
	public void setNumOfRowsOfPage(int numOfRowsOfPage) {
		// Writes into pageData, which preparePageIndex reads before the configured default; this
		// also changes the caller's LData when one was passed in.
		pageData.setInt(LPageConstants.NUMBER_OF_ROWS_OF_PAGE, numOfRowsOfPage);
	}
	/**
	 * Sets the numberOfPagesOfIndex
	 * 
	 * @param numberOfPagesOfIndex
	 *            The numberOfPagesOfIndex to set
	 */
	public void setNumberOfPagesOfIndex(int numberOfPagesOfIndex) {
		// Also stored in pageData, where it overrides the configured index width on the next
		// query.
		pageData.setInt(LPageConstants.NUMBER_OF_PAGES_OF_INDEX,
				numberOfPagesOfIndex);
	}
	
	/**
	 * Gets the bindEnabled
	 * @return Returns a boolean
	 */
	public boolean getBindEnabled() {
		return bindEnabled;
	}
	/**
	 * Sets the bindEnabled
	 * @param bindEnabled The bindEnabled to set
	 */
	public void setBindEnabled(boolean bindEnabled) {
		// Takes effect on the next execute(conn, sql, paramData) call.
		this.bindEnabled = bindEnabled;
	}
}
