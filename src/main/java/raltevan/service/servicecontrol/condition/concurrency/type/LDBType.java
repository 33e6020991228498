/*
 * Keeps each service's concurrent call count in a database table, using the datasource and SQL
 * text configured under the condition ref name. start and end each open their own connection with
 * auto-commit off. start runs a select and then an insert or an increase through LConcurrencyDao,
 * while end runs a decrease; both commit, and on SQLException they roll back and rethrow it as a
 * DevonException. getCurrentRequestCount reads without a transaction and logs failures instead of
 * throwing. The finally blocks close the connection on success and on failure.
 */
package raltevan.service.servicecontrol.condition.concurrency.type;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.dao.LConnectionManager;
import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyConfig;
import raltevan.service.servicecontrol.condition.concurrency.LConcurrencyResult;
import raltevan.service.servicecontrol.condition.concurrency.dao.LConcurrencyDao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 동시호출 제약 조건을 DB 기반으로 지원하는 클래스.
 */
public class LDBType implements LManagedTypeIF {

	public LDBType() {}
	
	/**
	 * 동시호출 제약정보를 DB 생성하고 동시호출의 횟수를 증가시킨다.
	 * @param serviceId 서비스아이디
	 * @param maxRequestCount 동시호출제한 수
	 * @param conditionRefName condition ref name
	 * @return 동기화 처리 결과
	 * @exception DevonException  
	 */
	@Override
	public LConcurrencyResult start(final String serviceId, final int maxRequestCount, final String conditionRefName) throws DevonException {

		LConcurrencyResult result = new LConcurrencyResult();
		
		// getDatasourceRef returns null when the config lookup fails, and that null is handed to
		// getConnection unchanged.
		String datasource = LConcurrencyConfig.getDatasourceRef(conditionRefName);
		Connection conn = null;
		int currentRequestCount = -1;
		boolean isValid = true;
		try {
			conn  = LConnectionManager.getConnection(datasource);
			// With auto-commit off, the select and the insert or increase that follows run in one
			// transaction, which is committed together or rolled back on failure.
			conn.setAutoCommit(false);
			LConcurrencyDao dao = new LConcurrencyDao(conn, conditionRefName);
			currentRequestCount = dao.select(serviceId);
			// The DAO returns -1 when there is no row, so the first call for a service inserts a
			// row and sets the local count to 1 without reading it back; a row holding 3 is
			// instead increased, and the local count becomes 4.
			if (currentRequestCount == -1) {
				dao.insert(serviceId);
				currentRequestCount = 1;
			}
			else {
				dao.increase(serviceId);
				currentRequestCount++;
			}
			
			if (currentRequestCount <= maxRequestCount) {
				isValid = false;
			}
			
			conn.commit();
			result.setCurrentRequestCount(currentRequestCount);
			result.setValid(isValid);
		}
		catch(SQLException e) {
			try {
				conn.rollback();
			}
			catch (SQLException e1) {
				e1.printStackTrace(LLog.devon);
			}
			LExceptionPitcher.throwDevonException("FRM_CTR_002", new String[]{serviceId}, getClass(), "start(String serviceId, int maxRequestCount, String conditionRefName)", e);
		}
		finally {
			LConnectionManager.closeConnection(conn);
		}
		return result;
	}
	
	/**
	 * 동시호출 제약정보의 카운트를 감소시킨다.
	 * @param serviceId 서비스아이디
	 * @param conditionRefName condition ref name
	 * @exception DevonException 
	 */
	@Override
	public void end(final String serviceId, final String conditionRefName) throws DevonException {

		String datasource = LConcurrencyConfig.getDatasourceRef(conditionRefName);
		Connection conn = null;
		try {
			conn  = LConnectionManager.getConnection(datasource);
			conn.setAutoCommit(false);
			LConcurrencyDao dao = new LConcurrencyDao(conn, conditionRefName);			
			dao.decrease(serviceId);
			conn.commit();
		}
		catch(SQLException e) {
			try {
				conn.rollback();
			}
			catch (SQLException e1) {
				e1.printStackTrace(LLog.devon);
			}
			LExceptionPitcher.throwDevonException("FRM_CTR_003", new String[]{serviceId}, getClass(), "end(String serviceId, String conditionRefName)", e);
		}
		finally {
			LConnectionManager.closeConnection(conn);
		}
	}

	/**
	 * 현재 동시호출 카운트 반환 한다.(실패할 경우 -1 반환)
	 * @param serviceId 서비스아이디
	 * @param conditionRefName condition ref name
	 * @return 동시호출 횟수 
	 */
	@Override
	public int getCurrentRequestCount(String serviceId, String conditionRefName) {

		String datasource = LConcurrencyConfig.getDatasourceRef(conditionRefName);
		Connection conn = null;
		int currentRequestCount = -1;
		try {
			conn  = LConnectionManager.getConnection(datasource);
			LConcurrencyDao dao = new LConcurrencyDao(conn, conditionRefName);
			currentRequestCount = dao.select(serviceId);
			// A missing row means no calls are in flight, so 0 is returned; -1 is left only when
			// the lookup throws.
			if (currentRequestCount == -1) {
				currentRequestCount = 0;
			}
		}
		catch(Exception e) {
			// Failures are logged rather than thrown, so the caller gets -1.
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getCurrentRequestCount(String serviceId, String conditionRefName)", "FRM_CTR_004", LLogUtils.format("FRM_CTR_004", serviceId)+" : "+e));
		}
		finally {
			LConnectionManager.closeConnection(conn);
		}
		return currentRequestCount;
	}
}
