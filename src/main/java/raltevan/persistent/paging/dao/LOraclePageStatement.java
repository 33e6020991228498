package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.paging.LPageConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Page statement for Oracle: the rownum of the query between the first and the last row of the page.
 */
public class LOraclePageStatement extends LAbstractPageStatement {

	public LOraclePageStatement(LDataProtocol dp) {
		super(dp);
	}

	public LOraclePageStatement(String pageName, LDataProtocol dp) {
		super(pageName, dp);
	}

	/**
	 * Counts the rows using the mapped count query ("SQL -count- COUNT_SQL"), or a count(*)
	 * subquery of the query without its order by clause.
	 */
	protected int getLastRow(Connection conn, String sql, LData paramData) throws SQLException, LPageException {
		LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
		String countSql = pageSqlMap == null
				? "select count(*) from (" + LSqlManager.removeOrderByClause(sql) + ") devonSubQuery"
				: pageSqlMap.getCountSql();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(countSql);
			setParamData(ps, paramData);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException se) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getLastRow(Connection conn, String sql, LData paramData)", se + ""));
			throw se;
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The rows numbered start to start + count - 1 by rownum, the bounds as parameters.
	 */
	protected String makePageSql(String sql, LData paramData, int start, int count) throws SQLException {
		LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
		if (pageSqlMap != null) {
			sql = pageSqlMap.getSql();
		}
		// The page bounds are written into paramData under the paging keys, for the two trailing
		// placeholders.
		paramData.setInt(LPageConstants.PAGING_ROW_START, start);
		paramData.setInt(LPageConstants.PAGING_ROW_END, start + count - 1);
		return "select * from (select devoninlineview1.*, rownum as devonrownum from (" + sql
				+ ") devoninlineview1) where devonrownum between ? and ?";
	}
}
