/*
 * Hands out JDBC connections from LDataSourcePool, with an optional per-thread sharing mode. When
 * the current thread has nested mode on, the first getConnection stores its connection in a
 * ThreadLocal, and later calls on that thread return the same one, so work done through them falls
 * into one transaction. commitConnection and rollbackConnection act on that stored connection,
 * closeConnection skips closing while the mode is on, and reset unbinds it. With the mode off,
 * each call gets a fresh pooled connection and the caller closes it.
 */
package raltevan.persistent.dao;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.connection.LDataSourcePool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.XAResource;

/**
 * Nested transaction을 지원하기 위한 클래스. 
 * LConnectionManager.setNestedConnection(true)로 설정하면 getConnection(dataSourceSpec)을 여러번 
 * 호출하더라도 하나의 Connection 객체를 반환하게 된다. 따라서 내부에서 처리되는 모든 트랜잭션은 해당 Connection에서 묶이게 된다.
 * 
 * <LLogForm code="FRM_TXM_003"/><LLogForm code="FRM_TXM_004"/>
 */
public class LConnectionManager {

    /**
     * Holds the shared connection of the current thread; it is set only while nested mode is on.
     */
    private static ThreadLocal  connectionManagerTl        = new ThreadLocal();

    /**
     * Boolean flag per thread; a thread that never called setNestedConnection counts as false.
     */
    private static ThreadLocal connectionOptionTl          = new ThreadLocal();

    public static Connection getConnection() throws DevonException {
        return getConnection("default");
    }

    public static Connection getConnection(String dataSourceSpec) throws DevonException {
        Connection conn = null;
        boolean isError = false;
        
        try {
            if (isNestedConnection()) {
                // A bound connection is returned whatever dataSourceSpec is passed, so the first
                // spec requested on the thread wins.
                conn = (Connection) connectionManagerTl.get();

                if (conn != null) {
                    return conn;
                }
            }

            conn = LDataSourcePool.getInstance().getConnection(dataSourceSpec);

        	if (isNestedConnection()) {
                connectionManagerTl.set(conn);
            }

        } catch (NoClassDefFoundError e) {
            isError = true;
            LExceptionPitcher.throwDevonExceptionWithoutCode(e.getMessage(), 
            							      LConnectionManager.class,
            							      "getConnection(String dataSourceSpec)", 
            							      e);
        } finally {
            if (isError) closeConnection(conn);
        }
        return conn;
    }

    public static void closeConnection(Connection conn) {
        try {
            // In nested mode closing is skipped, so inner code that closes its connection leaves
            // the shared one open.
            if (conn != null && !isNestedConnection()) {
                conn.close();
            }
        } catch (SQLException se) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(LConnectionManager.class.getName(), 
            					   "closeConnection(Connection conn)", 
            					   se.toString()));
        }
    }

    public static XAResource getXAResource(String dataSourceSpec) throws DevonException {
        return LDataSourcePool.getInstance().getXAResource(dataSourceSpec);
    }

    public static boolean isNestedConnection() {
        Boolean isNestedConnection = (Boolean) connectionOptionTl.get();

        if (isNestedConnection == null) {
            return false;
        }

        return isNestedConnection.booleanValue();
    }

    public static void setNestedConnection(boolean isNestedTransaction) {
        connectionOptionTl.set(new Boolean(isNestedTransaction));
    }
    
    public static void commitConnection() throws DevonException {   
        // Does nothing when no connection is bound, e.g. when nested mode was never switched on.
        Connection conn = (Connection) connectionManagerTl.get();
        
        try {
            if (conn != null)
                conn.commit();
        } catch (SQLException se) {
            LExceptionPitcher.throwDevonException("FRM_TXM_003", 
            		                       LConnectionManager.class, 
            		                       "commitConnection(String dbSpec)", 
            		                       se);
        }
    }

    public static void rollbackConnection() throws DevonException {
        Connection conn = (Connection) connectionManagerTl.get();
        
        try {
            if (conn != null) 
                conn.rollback();
        } catch (SQLException se) {
        	LExceptionPitcher.throwDevonException("FRM_TXM_004", 
        			                   LConnectionManager.class, 
        			                   "rollbackConnection(String dbSpec)", 
        			                   se);
        }
    }

    public static void reset() {
        // Only unbinds the connection from the thread; it is not closed here.
        Connection conn = (Connection) connectionManagerTl.get();
        if (conn != null) conn = null;

        connectionManagerTl.set(null);
        
    }


    public static void closeConnection() throws DevonException {
        // Closes the bound connection only if nested mode is off at this moment, so the mode has
        // to be switched off before this call for the close to happen.
        Connection conn = (Connection) connectionManagerTl.get();
        if (conn != null) {
            closeConnection(conn);
        }
    }



}
