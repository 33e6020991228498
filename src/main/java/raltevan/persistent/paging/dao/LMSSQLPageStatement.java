package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Page statement for SQL Server 2012 and later: OFFSET ... FETCH NEXT ... ROWS ONLY after the query's order by ("order by (select 1)" when it has none).
 */
public class LMSSQLPageStatement extends LAbstractPageStatement {

	/** the parameters of the OFFSET clause, added after the query's own */
	private static final String OFFSET_ROWS = "devonOffsetRows";

	private static final String FETCH_ROWS = "devonFetchRows";

	public LMSSQLPageStatement(LDataProtocol dp) {
		super(dp);
	}

	public LMSSQLPageStatement(String pageName, LDataProtocol dp) {
		super(pageName, dp);
	}

	/**
	 * Counts the rows using the mapped count query ("SQL -count- COUNT_SQL"), or a count(*)
	 * subquery of the query without its order by clause.
	 */
	protected int getLastRow(Connection conn, String sql, LData paramData) throws SQLException, LPageException {
		LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
		String countSql = pageSqlMap == null
				? "select count(*) from (" + LSqlManager.removeOrderByClause(sql) + ") as devonSubQuery"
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
	 * The query with "offset ? rows fetch next ? rows only": start - 1 rows skipped, count rows taken.
	 */
	protected String makePageSql(String sql, LData paramData, int start, int count) throws SQLException {
		LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
		if (pageSqlMap != null) {
			sql = pageSqlMap.getSql();
		}
		if (LSqlManager.removeOrderByClause(sql).equals(sql)) {
			sql = sql + " order by (select 1)";
		}
		paramData.setInt(OFFSET_ROWS, start - 1);
		paramData.setInt(FETCH_ROWS, count);
		return sql + " offset ? rows fetch next ? rows only";
	}
}
