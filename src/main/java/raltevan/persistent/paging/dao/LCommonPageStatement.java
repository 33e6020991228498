/*
 * Pages a query without any database-specific SQL. makePageSql returns the query unchanged,
 * getLastRow finds the total by stepping through every row, and execute reads the full result,
 * copying only the rows from start to start+count-1 into an LMultiData keyed by attribute names.
 * Numeric columns are narrowed to int, long, float or double by their scale and size. Each method
 * closes its result set and statement in finally.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.util.LNamingFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class LCommonPageStatement extends LAbstractPageStatement {
	
	public LCommonPageStatement(LDataProtocol dp) {
		super(dp);
	}	
	
	public LCommonPageStatement(String pageName, LDataProtocol dp) {
		super(pageName, dp);		
	}
	

	/**
	 * Counts the rows by iterating over the whole result set.
	 */
	protected int getLastRow(Connection conn, String sql, LData paramData)
		throws SQLException, LPageException {


		int totalCount = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		String countSql = sql; 
		
		try {
			ps = conn.prepareStatement(countSql);
			setParamData(ps, paramData);
			rs = ps.executeQuery();			
			// Every row is fetched only to be counted, so the cost grows with the size of the full
			// result.
			while (rs.next()) {
				totalCount++;
			}
			
			return totalCount;
		} catch(SQLException sqle) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getLastRow(Connection conn, String sql, LData paramData)", sqle + ""));
			throw sqle;			
		} finally {
			close(rs);
			close(ps);
		}
	}
	
	
	protected String makePageSql(String sql, LData paramData, int start,
			int count) {
		// Paging happens in execute, so the SQL stays as given and start and count are ignored
		// here.
		return sql;
	}
	
	/**
	 * Runs the query and keeps only the rows of the requested page.
	 */
	protected LMultiData execute(Connection conn, String sql,
			LData paramData, int start, int count) throws SQLException,
			LPageException {
				
		int startCount = start;
		// The end is inclusive: start 11 and count 10 keep rows 11 to 20.
		int endCount = start + count - 1;			
		int curCount = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		LMultiData result = new LMultiData("LPAGE_RESULT");
		
		try {
			ps = conn.prepareStatement(sql);
			setParamData(ps, paramData);					
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();
			while (rs.next()) {
				// curCount is 1-based and increases on every row, including skipped ones, and the
				// loop keeps reading after endCount.
				if (++curCount >= startCount &&
					curCount <= endCount) {
												
					String attrName = "";
					int numToStr = 0;
					for(int i = 1; i <= cols; i++) {
						// Each column name is lowercased and then mapped by the naming factory,
						// and each kept row adds one value under that attribute name.
						attrName = LNamingFactory.getNaming().getAttributeName(rsmd.getColumnName(i).toLowerCase());
						numToStr = rsmd.getColumnType(i);
						if (numToStr == Types.CHAR || numToStr == Types.VARCHAR) {
							result.add(attrName, rs.getString(i));
						} else if (numToStr == Types.NUMERIC) {													
							BigDecimal decVal = rs.getBigDecimal(i);
							if (decVal == null) {
								// 데시멀 값이 널인 경우 스트링으로 처리
								result.addString(attrName, "0");
							} else if (decVal.scale() > 0) {
								// 소수부분이 있는 경우 더블로 처리
								double doubleVal = decVal.doubleValue();
								// A scaled value such as 12.50 is stored as float 12.5, and one at
								// or above Float.MAX_VALUE stays a double.
								if (doubleVal < Float.MAX_VALUE) {
									// 플로트범위를 넘지 않은 경우 플로트로 처리
									result.addFloat(attrName, decVal.floatValue());
								} else {
									// 플로트범위를 넘는 경우 더블로 처리
									result.addDouble(attrName, doubleVal);
								}
							} else {
								// 소수부분이 없는 경우 Integer로 처리
								long longVal = decVal.longValue();
								// For example, 42 is stored as an int and 3000000000 as a long;
								// Integer.MAX_VALUE itself also goes to long because the upper
								// bound is exclusive.
								if (longVal >= Integer.MIN_VALUE && longVal < Integer.MAX_VALUE) {
									// 정수 범위를 넘지 않읜 경우 puintInteger처리
									result.addInt(attrName, decVal.intValue());
								} else {
									// 정수 범위를 넘은 경우 puintLong 처리
									result.addLong(attrName, longVal);
								}
							}
						} else {
							// Any other column type is stored as the object the driver returns.
							result.add(attrName, rs.getObject(i));																						
						}												
					}
				}
			}
						
			return result;			
		} catch(SQLException sqle) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "execute(Connection conn, String sql, LData paramData, int row, int pageSize)", sqle + ""));
			throw sqle;
		} finally {
			close(rs);
			close(ps);
		}
	}
}
