/*
 * Keeps one JDBC connection per datasource name for the current thread, so repeated lookups on a
 * thread reuse the same connection until it is closed or the cache is reset. getConnection fills a
 * thread-local map lazily from LConnectionManager. commit and rollback walk every cached
 * connection, and close closes them all and empties the map. Because the map lives in a
 * ThreadLocal, each thread sees only its own connections and no locking is used.
 */
package raltevan.business.transaction;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.persistent.dao.LConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Connection Cache.<br>
 * Thread Safety.
 */

public class LConnectionMapper {

    /**
     * Holds this thread's HashMap from datasource name to Connection; it stays null until the
     * first getConnection on the thread.
     */
    private static ThreadLocal cmtl = new ThreadLocal();

    private LConnectionMapper() {}

    /**
     * Forgets this thread's connections without closing them: the map is emptied and the
     * thread-local slot cleared, so the next getConnection builds a fresh map and opens new
     * connections.
     */
    public static void reset()
    {
        HashMap connectionMap = (HashMap) cmtl.get();
        if (connectionMap != null)
        {
            connectionMap.clear();
        }
        cmtl.set(null);
    }

    /**
     * Get Connection
     * @param dbSpec the name of datasource configuration
     * @return Connection
     * @throws DevonException
     */
    public static Connection getConnection(String dbSpec) throws DevonException{

        HashMap connectionMap = (HashMap) cmtl.get();

        if (connectionMap == null)
        {
            connectionMap = new HashMap();
            cmtl.set(connectionMap);
        }

        // A second request for the same dbSpec returns the cached object, e.g. two calls with
        // "main" share one Connection until close or closeConnection("main") drops it.
        if (connectionMap.containsKey(dbSpec)) {
            return (Connection) connectionMap.get(dbSpec);
        }

        Connection conn = LConnectionManager.getConnection(dbSpec);
        connectionMap.put(dbSpec, conn);
        return conn;
    }


    /**
     * Close Connection Cache
     */
    public static void close(){

        // Unlike reset, close keeps the emptied map in the thread-local slot, so later
        // getConnection calls reuse that map.
        HashMap connectionMap = (HashMap) cmtl.get();
        if (connectionMap != null){
            Set keySet = connectionMap.keySet();
            Iterator keyIterator = keySet.iterator();
            String connectionKey = null;
            while (keyIterator.hasNext()){
                connectionKey = (String)keyIterator.next();
                closeConnection((Connection)connectionMap.get(connectionKey));
            }
            // 연결을 모두 닫았으므로 고유요소를 모두 지운다.
            connectionMap.clear();
            return;
        }

    }

    /**
     * Close Connection with DBSpec
     * @param dbSpec the name of datasource configuration
     */
    public static void closeConnection(String dbSpec){
        HashMap connectionMap = (HashMap) cmtl.get();
        if (connectionMap != null){

            // Removing the entry first means the next getConnection for this dbSpec opens a new
            // connection instead of returning the closed one.
            Connection conn = (Connection)connectionMap.remove(dbSpec);
            closeConnection(conn);
        }
    }

    /**
     * Close Connection
     * @param conn
     */
    public  static void closeConnection(Connection conn) {

        LConnectionManager.closeConnection(conn);
    }

    /**
     * Commit Connection
     * @throws DevonException
     */
    public static void commit() throws DevonException {

        // If one connection fails to commit, the DevonException propagates and connections later
        // in the map's iteration order are not visited; the map is left unchanged.
        HashMap connectionMap = (HashMap) cmtl.get();
        if (connectionMap != null){
            Set keySet = connectionMap.keySet();
            Iterator keyIterator = keySet.iterator();
            String connectionKey = null;
            while (keyIterator.hasNext()){
                connectionKey = (String)keyIterator.next();
                commitConnection((Connection)connectionMap.get(connectionKey));
            }
            return;
        }
    }

    /**
     * Commit Connection
     * @param conn the connection to commit
     * @throws DevonException
     */
    public static void commitConnection(Connection conn)
    throws DevonException
    {
        try
        {
            // Connections in auto-commit mode are skipped, since JDBC rejects an explicit commit
            // on them and each statement was already committed; an SQLException is rethrown as
            // DevonException FRM_TXM_003.
            if (conn != null && !conn.getAutoCommit()){
                conn.commit();
            }
        }catch (SQLException se){
        	LExceptionPitcher.throwDevonException("FRM_TXM_003", LConnectionMapper.class,
        			"commitConnection(String dbSpec)", se);
        }
    }

    /**
     * Connection Rollback.
     * @throws DevonException
     */
    public static void rollback() throws DevonException
    {
        HashMap connectionMap = (HashMap) cmtl.get();
        if (connectionMap != null)
        {
            Set keySet = connectionMap.keySet();
            Iterator keyIterator = keySet.iterator();
            String connectionKey = null;
            while (keyIterator.hasNext())
            {
                connectionKey = (String)keyIterator.next();
                rollbackConnection((Connection)connectionMap.get(connectionKey));
            }
            return;
        }
    }

    /**
     * Connection Rollback
     * @param conn the connection to roll back
     * @throws DevonException
     */
    public static void rollbackConnection(Connection conn)
    throws DevonException
    {
        try
        {
            // Same guard as commitConnection: null and auto-commit connections are left alone, and
            // an SQLException becomes DevonException FRM_TXM_004.
            if (conn != null && !conn.getAutoCommit()){
                conn.rollback();
            }
        }catch (SQLException se){
            LExceptionPitcher.throwDevonException("FRM_TXM_004", LConnectionMapper.class,
			"rollbackConnection(String dbSpec)", se);
        }
    }
}
