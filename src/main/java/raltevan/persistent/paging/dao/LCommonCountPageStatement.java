/*
 * Counts a paged query's rows by having the database compute count(*) over the query as a derived
 * table, instead of reading every row. Fetching the page itself is inherited from the common
 * statement, which reads the whole result and keeps only the requested rows.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LCommonCountPageStatement extends LCommonPageStatement {
	
	public LCommonCountPageStatement(LDataProtocol dp) {
		super(dp);
	}	
	
	public LCommonCountPageStatement(String pageName, LDataProtocol dp) {
		super(pageName, dp);		
	}	
	

	/**
	 * Counts the rows of the query by wrapping it in a count(*) subquery.
	 */
	protected int getLastRow(Connection conn, String sql, LData data)
		throws SQLException, LPageException {
			
		int count = 0;
		StringBuffer sb = new StringBuffer();
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		// For example, "select a from t" becomes "select count(*) from (select a from t) as
		// devonSubQuery", and the same parameters bind as for the plain query.
		sb.append("select count(*) from (").append(sql).append(") as devonSubQuery");
		
		try {
			ps = conn.prepareStatement(sb.toString());
			setParamData(ps, data);
			rs = ps.executeQuery();
			// An empty result leaves the count at 0.
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch(SQLException se) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getLastRow(java.sql.Connection conn, String sql, LData paramData)", se + ""));
			throw se;
		} finally {
			close(rs);
			close(ps);
		}
		
		return count;	
	}	
}
