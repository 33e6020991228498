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
 * Page statement for MySQL and MariaDB: LIMIT with the rows before the page and the rows of the page as parameters.
 */
public class LMySqlPageStatement extends LAbstractPageStatement {

	/** the parameters of the LIMIT clause, added after the query's own */
	private static final String LIMIT_OFFSET = "devonLimitOffset";

	private static final String LIMIT_COUNT = "devonLimitCount";

	public LMySqlPageStatement(LDataProtocol dp) {
		super(dp);
	}

	public LMySqlPageStatement(String pageName, LDataProtocol dp) {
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
	 * The query followed by "limit ?, ?": start - 1 rows skipped, count rows taken.
	 */
	protected String makePageSql(String sql, LData paramData, int start, int count) throws SQLException {
		LPageSqlMap pageSqlMap = LPageSqlMap.getLMutableSqlMap(sql);
		if (pageSqlMap != null) {
			sql = pageSqlMap.getSql();
		}
		paramData.setInt(LIMIT_OFFSET, start - 1);
		paramData.setInt(LIMIT_COUNT, count);
		return sql + " limit ?, ?";
	}
}
