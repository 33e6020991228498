/*
 * Delegates to a WpConnection built around a JDBC connection, optionally with a portal name.
 * getConnection returns the WpConnection itself for use as a Connection, while getRealConnection
 * returns the underlying one; close and closeTrace are forwarded.
 */
package raltevan.persistent.dao;

import atom.xlog.jdbc.WpConnection;

import java.sql.Connection;
import java.sql.SQLException;

public class WrapperConnection {
 private WpConnection wrapped;
    public Connection getRealConnection() {
        return wrapped.getRealConnection();
    }
    public WrapperConnection(String portalName, Connection conn) {
       wrapped = new WpConnection(portalName, conn);
    }
    public WrapperConnection(Connection conn) {
        wrapped = new WpConnection(conn);
    }
    public void close() throws SQLException {
        wrapped.close();
    }
    public void closeTrace() {
        wrapped.closeTrace();
    }
    public Connection getConnection() {
        return wrapped;
    }
	protected String dataSource;

}
