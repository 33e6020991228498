package raltevan.service.servicecontrol.condition.concurrency.dao;

import raltevan.persistent.dao.LDao;
import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DB 동시호출 처리를 위한 DAO 클래스
 * 
 */

public class LConcurrencyDao extends LDao {

	/**
	 * Selects which configured SQL statements this DAO runs. Each statement is read from
	 * configuration on every call.
	 */
	private String conditionRefName;

	public LConcurrencyDao(Connection conn, String conditionRefName) {

		super(conn);
		this.conditionRefName = conditionRefName;
	}

	/**
	 * 서비스 아이디로 현재 동시호출 횟수를 조회한다.
	 * @param serviceId  서비스아이디
	 * @return 현재 동시 호출 횟수 (정보가 없으면 -1)
	 * @exception SQLException
	 */
	public int select(String serviceId) throws SQLException {

		String selectSql = LConcurrencyConfig.getSelectSql(conditionRefName);
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		// -1 marks "no row for this service", which LDBType uses to choose between insert and
		// increase.
		int count = -1;
		try {
			pstmt = createPreparedStatement(selectSql);
			pstmt.setString(1, serviceId);
			resultSet = pstmt.executeQuery();
			if (resultSet.next()) {
				// Only the first row is read; further rows for the same service id are ignored.
				count = resultSet.getInt(1);
			}
		}
		finally {
			// Statement and result set are handed to close even when execution throws. The
			// connection itself stays open and belongs to the caller.
			close(pstmt, resultSet);
		}

		return count;
	}

	/**
	 * 서비스를 등록한다.
	 * @param serviceId 서비스 아이디
	 * @return insert 결과
	 * @exception SQLException
	 */
	public int insert(String serviceId) throws SQLException {

		String insertSql = LConcurrencyConfig.getInsertSql(conditionRefName);
		PreparedStatement pstmt = null;
		int count = -1;
		try {
			pstmt = createPreparedStatement(insertSql);
			pstmt.setString(1, serviceId);		
			// Returns the affected row count; the callers shown here ignore it.
			count = pstmt.executeUpdate();
		}
		finally {
			close(pstmt);
		}
		return count;
	}
	
	/**
	 * 서비스의 현재 동시호출 횟수를 증가시킨다.
	 * @param serviceId 서비스아이디
	 * @return update 결과
	 * @exception SQLException
	 */
	public int increase(String serviceId) throws SQLException {

		String increaseSql = LConcurrencyConfig.getIncreaseSql(conditionRefName);
		PreparedStatement pstmt = null;
		int count = -1;
		try {
			pstmt = createPreparedStatement(increaseSql);
			pstmt.setString(1, serviceId);			
			count = pstmt.executeUpdate();
		}
		finally {
			close(pstmt);
		}
		return count;
	}

	/**
	 * 서비스의 현재 동시호출 횟수를 감소시킨다.
	 * @param serviceId 서비스아이디
	 * @return update 결과
	 * @exception SQLException
	 */
	public int decrease(String serviceId) throws SQLException {

		String decreaseSql = LConcurrencyConfig.getDecreaseSql(conditionRefName);
		PreparedStatement pstmt = null;
		int count = -1;
		try {
			pstmt = createPreparedStatement(decreaseSql);
			pstmt.setString(1, serviceId);			
			count = pstmt.executeUpdate();
		}
		finally {
			close(pstmt);
		}
		return count;
	}
}
