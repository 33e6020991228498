package raltevan.service.excel.util;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.dao.LConnectionManager;
import raltevan.persistent.dao.LDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 이 클래스는 원시 쿼리를 실행시켜서 그 결과를 돌려주는 용도로 사용한다.
 */
public class LSQLQuery extends LDao {

	/**
	 * Passed to prepareStatement unchanged; set it before execute.
	 */
	private String sql;

	/** Creates a new LSQLQuery object. */
	public LSQLQuery() {
	}

	/** Creates a new LSQLQuery object. */
	public LSQLQuery(String sql) {
		this.sql = sql;
	}

	/**
	 * 쿼리를 실행한다.
	 * 
	 * @return 실행결과
	 * @exception SQLException
	 *                쿼리 실행 중 오류
	 */
	public LSQLResult execute() throws SQLException {
		// -1, -1 means start at the first row with no row limit.
		return execute(-1, -1);
	}

	public LSQLResult execute(String connection_name) throws SQLException {
		return execute(-1, -1, connection_name);
	}

	/**
	 * 쿼리를 실행한다.
	 * 
	 * @return 실행결과
	 * @exception SQLException
	 *                쿼리 실행 중 오류
	 */
	public LSQLResult execute(int maxRows) throws SQLException {
		return execute(-1, maxRows);
	}

	/**
	 * 쿼리를 실행한다.<br>
	 * 결과중에서 MaxRows만큼 리턴한다.<br>
	 * 
	 * @return 실행결과
	 * @exception SQLException
	 *                쿼리 실행 중 오류
	 */
	public LSQLResult execute(final int startRow, final int maxRows)
			throws SQLException {
		Connection conn = null;
		PreparedStatement query_pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {

			conn = LConnectionManager.getConnection();
			query_pstmt = conn.prepareStatement(sql);
			int temp_startRow = startRow;
			if (temp_startRow < 0)
				temp_startRow = 0;

			if (maxRows > 0) {
				// The driver limit counts from the first row, so it must cover the skipped rows
				// too: startRow 20, maxRows 10 sets 30, and LSQLResult then drops rows 0 to 19.
				query_pstmt.setMaxRows(temp_startRow + maxRows);
			}
			// The alias lets finally close the statement through close(pstmt, rs).
			pstmt = query_pstmt;
			rs = pstmt.executeQuery();
			// LSQLResult copies every row in its constructor, so the result stays usable after
			// finally closes rs and the connection.
			return new LSQLResult(rs, temp_startRow, maxRows);
		} catch (SQLException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"execute(int startRow, int maxRows)", e.toString()));
			throw e;
		} finally {
			close(pstmt, rs); // 작업 완료 후 pstmt 종료
			LConnectionManager.closeConnection(conn);
		}
	}

	/**
	 * 쿼리를 실행한다.<br>
	 * 결과중에서 MaxRows만큼 리턴한다.<br>
	 * 
	 * @return 실행결과
	 * @exception SQLException
	 *                쿼리 실행 중 오류
	 */
	public LSQLResult execute(final int startRow, final int maxRows,
			final String connection_name) throws SQLException {
		Connection conn = null;
		PreparedStatement query_pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {

			// Same as execute(startRow, maxRows) but on the named connection.
			conn = LConnectionManager.getConnection(connection_name);
			query_pstmt = conn.prepareStatement(sql);
			int temp_startRow = startRow;
			if (temp_startRow < 0)
				temp_startRow = 0;

			if (maxRows > 0) {
				query_pstmt.setMaxRows(temp_startRow + maxRows);
			}
			pstmt = query_pstmt;
			rs = pstmt.executeQuery();
			return new LSQLResult(rs, temp_startRow, maxRows);
		} catch (SQLException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"execute(int startRow, int maxRows)", e.toString()));
			throw e;
		} finally {
			close(pstmt, rs); // 작업 완료 후 pstmt 종료
			LConnectionManager.closeConnection(conn);
		}
	}

	/**
	 * sql 문자열을 설정한다.
	 * 
	 * @param sql sql
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}
}
