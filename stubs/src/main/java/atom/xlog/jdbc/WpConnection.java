// Stand-in for the APM agent's atom.xlog.jdbc.WpConnection (proprietary, served by no registry):
// the members raltevan.persistent.dao.WrapperConnection calls. Like the agent's wrapper it hands
// every call to the real connection; it records nothing (closeTrace() ends nothing).
package atom.xlog.jdbc;

import java.sql.Connection;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;

public class WpConnection implements Connection {

	private final Connection conn;

	/** portalName: the name the agent traces the connection under (unused here) */
	public WpConnection(String portalName, Connection conn) {
		this.conn = conn;
	}

	public WpConnection(Connection conn) {
		this(null, conn);
	}

	/** the wrapped connection */
	public Connection getRealConnection() {
		return conn;
	}

	/** ends the agent's trace of this connection: nothing is traced here */
	public void closeTrace() {
	}

	public void abort(java.util.concurrent.Executor arg0) throws SQLException {
		conn.abort(arg0);
	}

	public void clearWarnings() throws SQLException {
		conn.clearWarnings();
	}

	public void close() throws SQLException {
		conn.close();
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return conn.createArrayOf(arg0, arg1);
	}

	public java.sql.Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	public java.sql.Clob createClob() throws SQLException {
		return conn.createClob();
	}

	public java.sql.NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	public java.sql.Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	public java.sql.Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
		return conn.createStatement(arg0, arg1, arg2);
	}

	public java.sql.Statement createStatement(int arg0, int arg1) throws SQLException {
		return conn.createStatement(arg0, arg1);
	}

	public java.sql.Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return conn.createStruct(arg0, arg1);
	}

	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public java.util.Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	public String getClientInfo(String arg0) throws SQLException {
		return conn.getClientInfo(arg0);
	}

	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	public java.sql.DatabaseMetaData getMetaData() throws SQLException {
		return conn.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	public boolean isValid(int arg0) throws SQLException {
		return conn.isValid(arg0);
	}

	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return conn.isWrapperFor(arg0);
	}

	public String nativeSQL(String arg0) throws SQLException {
		return conn.nativeSQL(arg0);
	}

	public void releaseSavepoint(java.sql.Savepoint arg0) throws SQLException {
		conn.releaseSavepoint(arg0);
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	public void rollback(java.sql.Savepoint arg0) throws SQLException {
		conn.rollback(arg0);
	}

	public void setAutoCommit(boolean arg0) throws SQLException {
		conn.setAutoCommit(arg0);
	}

	public void setCatalog(String arg0) throws SQLException {
		conn.setCatalog(arg0);
	}

	public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
		conn.setClientInfo(arg0, arg1);
	}

	public void setClientInfo(java.util.Properties arg0) throws SQLClientInfoException {
		conn.setClientInfo(arg0);
	}

	public void setHoldability(int arg0) throws SQLException {
		conn.setHoldability(arg0);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
		conn.setNetworkTimeout(arg0, arg1);
	}

	public void setReadOnly(boolean arg0) throws SQLException {
		conn.setReadOnly(arg0);
	}

	public java.sql.Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	public java.sql.Savepoint setSavepoint(String arg0) throws SQLException {
		return conn.setSavepoint(arg0);
	}

	public void setSchema(String arg0) throws SQLException {
		conn.setSchema(arg0);
	}

	public void setTransactionIsolation(int arg0) throws SQLException {
		conn.setTransactionIsolation(arg0);
	}

	public void setTypeMap(java.util.Map<String, Class<?>> arg0) throws SQLException {
		conn.setTypeMap(arg0);
	}

	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return conn.unwrap(arg0);
	}
	public java.sql.PreparedStatement prepareStatement(String arg0) throws SQLException {
		return conn.prepareStatement(arg0);
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
		return conn.prepareStatement(arg0, arg1);
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
		return conn.prepareStatement(arg0, arg1);
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
		return conn.prepareStatement(arg0, arg1);
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
		return conn.prepareStatement(arg0, arg1, arg2);
	}

	public java.sql.PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return conn.prepareStatement(arg0, arg1, arg2, arg3);
	}

	public java.sql.CallableStatement prepareCall(String arg0) throws SQLException {
		return conn.prepareCall(arg0);
	}

	public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
		return conn.prepareCall(arg0, arg1, arg2);
	}

	public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return conn.prepareCall(arg0, arg1, arg2, arg3);
	}
}
