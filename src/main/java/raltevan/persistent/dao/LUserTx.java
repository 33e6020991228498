/*
 * Lets callers commit or roll back several connections at once by hand. The constructor turns off
 * auto-commit on its connection and records it, join appends another instance's connections, and
 * commit and rollback walk the list in insertion order.
 */
package raltevan.persistent.dao;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 사용자가 트랜잭션을 직접 컨트롤하기 위한 클래스
 * 
 * <LLogForm code="FRM_DAO_004"/>
 *
 */
public class LUserTx {
    
    private Vector conns = null;
       
    public LUserTx(Connection conn) throws SQLException {       
        try {
            conns = new Vector();
            
            // If this fails, the error is logged and rethrown, so no instance is created.
            conn.setAutoCommit(false);

            conns.addElement(conn);
        } catch (SQLException se) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                               "LUserTx(Connection conn)",
                               se.toString()));
            throw se;
        }        
    }
    
    /**
     * Connections are copied by reference and without a duplicate check, so joining the same
     * transaction twice makes commit call each of its connections twice.
     */
    public void join(LUserTx userTx) {
        Enumeration conns = userTx.getConnections().elements();
        while (conns.hasMoreElements()) {
            this.conns.addElement(conns.nextElement());
        }                
    }
    
    public void commit() throws DevonException {
        Enumeration conns = this.conns.elements();
        try {
            // Stops at the first SQLException and raises FRM_DAO_004; connections earlier in the
            // list stay committed and later ones are left untouched.
            while (conns.hasMoreElements()) {
                Connection conn = (Connection) conns.nextElement();
                conn.commit();
            }
        } catch (SQLException se) {
        	LExceptionPitcher.throwDevonException("FRM_DAO_004", 
        						   this.getClass(), 
        						   "commit()", 
        						   se);
        }
    }
    
    public void rollback() throws DevonException {
        Enumeration conns = this.conns.elements();
        try {
            while (conns.hasMoreElements()) {
                Connection conn = (Connection) conns.nextElement();
                conn.rollback();
            }
        } catch (SQLException se) {
        	LExceptionPitcher.throwDevonException("FRM_DAO_009", 
        						   this.getClass(), 
        						   "rollback()", 
        						   se);
        }
    }
        
    /**
     * Returns the live Vector, so changes to it change what commit and rollback act on.
     */
    public Vector getConnections() {
        return conns;
    } 
}
