/*
 * Sits between callers and a driver PreparedStatement, storing each value bound by index in params
 * and timing the parameterless execute methods. Each timed method reads the clock before calling
 * the driver, then calls traceSql on success, or traceError on SQLException followed by a rethrow,
 * so the caller sees the driver's result or exception unchanged. addBatch logs the current params
 * on each call, while executeBatch logs only its time. The SQL-string execute overloads and every
 * other Statement method pass straight through untraced. params keeps its values across executions
 * until clearParameters runs or a new bind replaces a slot.
 */
package raltevan.persistent.connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * SQL trace용 PreparedStatement wrapper (LConnection.prepareStatement()가 만든다).
 * <p />
 * set*(index, value)로 바인드된 값을 모아 두었다가 execute 계열 메소드가 끝나면 수행 시간,
 * 값이 바인드된 SQL, 처리 건수를 LDBTracer를 통해 LTrace.per와 logger에 남긴다.
 * dbwrap이 false이면 아무것도 남기지 않는다. queryString(statement id)이 주어지면 로그에 함께
 * 남긴다.
 */
public class LPreparedStatement implements PreparedStatement {

	/**
	 * Private, so a subclass that needs the driver statement keeps its own reference to it, as
	 * LCallableStatement does.
	 */
	private final PreparedStatement pstmt;

	/**
	 * The SQL given at construction, passed with params to every LDBTracer call that logs a
	 * statement.
	 */
	protected final String sql;

	protected final String logger;

	/**
	 * Starts true, so a new statement is traced until setDbwrap(false) is called.
	 */
	private boolean dbwrap = true;

	/**
	 * While null, the LDBTracer overloads without a statement id are used.
	 */
	private String queryString = null;

	// index-1 위치에 바인드 값
	protected final ArrayList params = new ArrayList();

	LPreparedStatement(PreparedStatement pstmt, String sql, String logger) {
		this.pstmt = pstmt;
		this.sql = sql;
		this.logger = logger;
	}

	/**
	 * 이 statement의 SQL을 기록할지 정한다.
	 */
	public void setDbwrap(boolean dbwrap) {
		this.dbwrap = dbwrap;
	}

	/**
	 * 로그에 함께 남길 statement id
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/**
	 * The index is 1-based as in JDBC. Example: on an empty list, addParam(3, "x") adds three
	 * nulls and then sets slot 2, giving [null, null, "x"]; a later addParam(1, 5) only replaces
	 * slot 0. An index of 0 or less makes params.set throw IndexOutOfBoundsException before the
	 * driver is called.
	 */
	protected void addParam(int index, Object value) {
		while (params.size() < index) {
			params.add(null);
		}
		params.set(index - 1, value);
	}

	protected void traceSql(String cmd, long start, int result) {
		if (!dbwrap) {
			return;
		}
		// The elapsed time is taken once the driver call has returned. For executeQuery it
		// therefore excludes reading the ResultSet.
		long ltm = System.currentTimeMillis() - start;
		if (queryString == null) {
			LDBTracer.print_sql(cmd, ltm, sql, params, result, logger);
		} else {
			LDBTracer.print_sql(cmd, ltm, sql, params, result, logger, queryString);
		}
	}

	protected void traceError(String cmd, long start, SQLException e) {
		if (!dbwrap) {
			return;
		}
		// The exception reaches the tracer only as its toString text; the caller rethrows the
		// exception itself.
		long ltm = System.currentTimeMillis() - start;
		if (queryString == null) {
			LDBTracer.print_error(cmd, ltm, sql, params, e.toString(), logger);
		} else {
			LDBTracer.print_error(cmd, ltm, sql, params, e.toString(), logger, queryString);
		}
	}

	public ResultSet executeQuery() throws SQLException {
		long start = System.currentTimeMillis();
		try {
			ResultSet rs = pstmt.executeQuery();
			// 0 is passed as the count because no row count is known before the ResultSet is read.
			traceSql("executeQuery()", start, 0);
			return rs;
		} catch (SQLException e) {
			traceError("executeQuery()", start, e);
			throw e;
		}
	}

	public int executeUpdate() throws SQLException {
		long start = System.currentTimeMillis();
		try {
			int result = pstmt.executeUpdate();
			traceSql("executeUpdate()", start, result);
			return result;
		} catch (SQLException e) {
			traceError("executeUpdate()", start, e);
			throw e;
		}
	}

	public boolean execute() throws SQLException {
		long start = System.currentTimeMillis();
		try {
			boolean result = pstmt.execute();
			// A true result means a ResultSet came back, so 0 is logged; otherwise the driver's
			// update count is logged, for example 3 for three updated rows.
			traceSql("execute()", start, result ? 0 : pstmt.getUpdateCount());
			return result;
		} catch (SQLException e) {
			traceError("execute()", start, e);
			throw e;
		}
	}

	public void addBatch() throws SQLException {
		try {
			pstmt.addBatch();
			if (dbwrap) {
				// Logs the SQL with the params bound at this moment, once per batch entry, and
				// with no time because addBatch runs nothing.
				LDBTracer.print_sql("addBatch()", sql, params, logger);
			}
		} catch (SQLException e) {
			if (dbwrap) {
				LDBTracer.print_error("addBatch()", sql, params, e.toString(), logger);
			}
			throw e;
		}
	}

	public int[] executeBatch() throws SQLException {
		long start = System.currentTimeMillis();
		try {
			int[] result = pstmt.executeBatch();
			if (dbwrap) {
				// Only the elapsed time goes to the tracer. Neither the SQL nor params is passed,
				// and the per-entry counts in result are not logged.
				LDBTracer.print_sql("executeBatch()", System.currentTimeMillis() - start, logger);
			}
			return result;
		} catch (SQLException e) {
			if (dbwrap) {
				LDBTracer.print_error("executeBatch()", System.currentTimeMillis() - start, e.toString(), logger);
			}
			throw e;
		}
	}

	public void clearParameters() throws SQLException {
		// params is cleared before the driver call, so it is empty even if the driver's
		// clearParameters throws.
		params.clear();
		pstmt.clearParameters();
	}

	/*
	 * 이하 원래 PreparedStatement에 위임 (set*(index, value)는 값을 기록한다)
	 */
	public void addBatch(String arg0) throws SQLException {
		// addBatch(String) goes straight to the driver unlogged; only the parameterless addBatch
		// writes a trace.
		pstmt.addBatch(arg0);
	}

	public void cancel() throws SQLException {
		pstmt.cancel();
	}

	public void clearBatch() throws SQLException {
		pstmt.clearBatch();
	}

	public void clearWarnings() throws SQLException {
		pstmt.clearWarnings();
	}

	/**
	 * close does not clear params, so the wrapper still holds the last bound values after closing.
	 */
	public void close() throws SQLException {
		pstmt.close();
	}

	public void closeOnCompletion() throws SQLException {
		pstmt.closeOnCompletion();
	}

	/**
	 * The SQL-string execute overloads run on the driver with no timing or trace, and params plays
	 * no part in them.
	 */
	public boolean execute(String arg0, int[] arg1) throws SQLException {
		return pstmt.execute(arg0, arg1);
	}

	public boolean execute(String arg0, String[] arg1) throws SQLException {
		return pstmt.execute(arg0, arg1);
	}

	public boolean execute(String arg0, int arg1) throws SQLException {
		return pstmt.execute(arg0, arg1);
	}

	public boolean execute(String arg0) throws SQLException {
		return pstmt.execute(arg0);
	}

	/**
	 * executeQuery and executeUpdate with a SQL string are likewise untraced, unlike the
	 * parameterless forms above.
	 */
	public java.sql.ResultSet executeQuery(String arg0) throws SQLException {
		return pstmt.executeQuery(arg0);
	}

	public int executeUpdate(String arg0, int[] arg1) throws SQLException {
		return pstmt.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, String[] arg1) throws SQLException {
		return pstmt.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0, int arg1) throws SQLException {
		return pstmt.executeUpdate(arg0, arg1);
	}

	public int executeUpdate(String arg0) throws SQLException {
		return pstmt.executeUpdate(arg0);
	}

	public java.sql.Connection getConnection() throws SQLException {
		return pstmt.getConnection();
	}

	public int getFetchDirection() throws SQLException {
		return pstmt.getFetchDirection();
	}

	public int getFetchSize() throws SQLException {
		return pstmt.getFetchSize();
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		return pstmt.getGeneratedKeys();
	}

	public int getMaxFieldSize() throws SQLException {
		return pstmt.getMaxFieldSize();
	}

	public int getMaxRows() throws SQLException {
		return pstmt.getMaxRows();
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return pstmt.getMetaData();
	}

	public boolean getMoreResults() throws SQLException {
		return pstmt.getMoreResults();
	}

	public boolean getMoreResults(int arg0) throws SQLException {
		return pstmt.getMoreResults(arg0);
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		return pstmt.getParameterMetaData();
	}

	public int getQueryTimeout() throws SQLException {
		return pstmt.getQueryTimeout();
	}

	public java.sql.ResultSet getResultSet() throws SQLException {
		return pstmt.getResultSet();
	}

	public int getResultSetConcurrency() throws SQLException {
		return pstmt.getResultSetConcurrency();
	}

	public int getResultSetHoldability() throws SQLException {
		return pstmt.getResultSetHoldability();
	}

	public int getResultSetType() throws SQLException {
		return pstmt.getResultSetType();
	}

	public int getUpdateCount() throws SQLException {
		return pstmt.getUpdateCount();
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		return pstmt.getWarnings();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return pstmt.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException {
		return pstmt.isClosed();
	}

	public boolean isPoolable() throws SQLException {
		return pstmt.isPoolable();
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return pstmt.isWrapperFor(arg0);
	}

	/**
	 * Each index setter records the value before binding it. A value the driver then rejects still
	 * sits in params at the next trace.
	 */
	public void setArray(int arg0, java.sql.Array arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setArray(arg0, arg1);
	}

	/**
	 * For streams, readers and LOBs, params keeps the object itself rather than its content, and
	 * the length argument goes only to the driver.
	 */
	public void setAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setAsciiStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setAsciiStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setAsciiStream(arg0, arg1);
	}

	public void setBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBigDecimal(arg0, arg1);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBinaryStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBinaryStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBinaryStream(arg0, arg1);
	}

	public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBlob(arg0, arg1, arg2);
	}

	public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBlob(arg0, arg1);
	}

	public void setBlob(int arg0, java.sql.Blob arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBlob(arg0, arg1);
	}

	/**
	 * Primitives are boxed into params; for example, setBoolean(1, true) stores Boolean.TRUE at
	 * slot 0.
	 */
	public void setBoolean(int arg0, boolean arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBoolean(arg0, arg1);
	}

	public void setByte(int arg0, byte arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setByte(arg0, arg1);
	}

	public void setBytes(int arg0, byte[] arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setBytes(arg0, arg1);
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setCharacterStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setCharacterStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setCharacterStream(arg0, arg1);
	}

	public void setClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setClob(arg0, arg1, arg2);
	}

	public void setClob(int arg0, java.io.Reader arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setClob(arg0, arg1);
	}

	public void setClob(int arg0, java.sql.Clob arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setClob(arg0, arg1);
	}

	/**
	 * Statement-level settings like this one are not binds and never touch params.
	 */
	public void setCursorName(String arg0) throws SQLException {
		pstmt.setCursorName(arg0);
	}

	public void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setDate(arg0, arg1, arg2);
	}

	public void setDate(int arg0, java.sql.Date arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setDate(arg0, arg1);
	}

	public void setDouble(int arg0, double arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setDouble(arg0, arg1);
	}

	public void setEscapeProcessing(boolean arg0) throws SQLException {
		pstmt.setEscapeProcessing(arg0);
	}

	public void setFetchDirection(int arg0) throws SQLException {
		pstmt.setFetchDirection(arg0);
	}

	public void setFetchSize(int arg0) throws SQLException {
		pstmt.setFetchSize(arg0);
	}

	public void setFloat(int arg0, float arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setFloat(arg0, arg1);
	}

	public void setInt(int arg0, int arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setInt(arg0, arg1);
	}

	public void setLong(int arg0, long arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setLong(arg0, arg1);
	}

	public void setMaxFieldSize(int arg0) throws SQLException {
		pstmt.setMaxFieldSize(arg0);
	}

	public void setMaxRows(int arg0) throws SQLException {
		pstmt.setMaxRows(arg0);
	}

	public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setNCharacterStream(arg0, arg1, arg2);
	}

	public void setNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setNCharacterStream(arg0, arg1);
	}

	public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setNClob(arg0, arg1, arg2);
	}

	public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setNClob(arg0, arg1);
	}

	public void setNClob(int arg0, java.sql.NClob arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setNClob(arg0, arg1);
	}

	public void setNString(int arg0, String arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setNString(arg0, arg1);
	}

	public void setNull(int arg0, int arg1, String arg2) throws SQLException {
		// setNull records a Java null at the slot and passes the SQL type only to the driver, so
		// the trace shows it the same as setObject(i, null).
		addParam(arg0, null);
		pstmt.setNull(arg0, arg1, arg2);
	}

	public void setNull(int arg0, int arg1) throws SQLException {
		addParam(arg0, null);
		pstmt.setNull(arg0, arg1);
	}

	/**
	 * The target SQL type and scale go only to the driver, while params holds the object as given.
	 */
	public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setObject(arg0, arg1, arg2, arg3);
	}

	public void setObject(int arg0, Object arg1, int arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setObject(arg0, arg1, arg2);
	}

	public void setObject(int arg0, Object arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setObject(arg0, arg1);
	}

	public void setPoolable(boolean arg0) throws SQLException {
		pstmt.setPoolable(arg0);
	}

	public void setQueryTimeout(int arg0) throws SQLException {
		pstmt.setQueryTimeout(arg0);
	}

	public void setRef(int arg0, java.sql.Ref arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setRef(arg0, arg1);
	}

	public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setRowId(arg0, arg1);
	}

	public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setSQLXML(arg0, arg1);
	}

	public void setShort(int arg0, short arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setShort(arg0, arg1);
	}

	public void setString(int arg0, String arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setString(arg0, arg1);
	}

	public void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setTime(arg0, arg1, arg2);
	}

	public void setTime(int arg0, java.sql.Time arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setTime(arg0, arg1);
	}

	public void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setTimestamp(arg0, arg1, arg2);
	}

	public void setTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setTimestamp(arg0, arg1);
	}

	public void setURL(int arg0, java.net.URL arg1) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setURL(arg0, arg1);
	}

	/**
	 * setUnicodeStream is recorded like the other streams and forwarded unchanged to the driver's
	 * deprecated method.
	 */
	public void setUnicodeStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		addParam(arg0, arg1);
		pstmt.setUnicodeStream(arg0, arg1, arg2);
	}

	/**
	 * unwrap asks the driver statement, so the object it returns is the driver's own, and calls
	 * made on it bypass params and the trace.
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return pstmt.unwrap(arg0);
	}
}
