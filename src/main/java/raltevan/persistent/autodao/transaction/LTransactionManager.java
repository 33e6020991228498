/*
 * Hands out one cached JDBC connection per database spec and commits, rolls back or closes all of
 * them together. getConnection opens a connection through LConnectionManager only the first time a
 * spec is asked for, and later calls return the same object. close ends the cycle by closing every
 * cached connection and emptying the cache.
 */
package raltevan.persistent.autodao.transaction;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.dao.LConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

public class LTransactionManager {
	
	/**
	 * Maps each dbSpec string to its open Connection.
	 */
	private java.util.HashMap connections = new java.util.HashMap();

	public LTransactionManager() {}
	
	public Connection getConnection(String dbSpec) throws Exception{
		if(connections.containsKey(dbSpec)){
			return (Connection)connections.get(dbSpec);
		}else{
			Connection con = LConnectionManager.getConnection(dbSpec);
			connections.put(dbSpec, con);
			return con;
		}
	}
	
	public void close() throws Exception{
		Iterator keys = connections.keySet().iterator();
		
		while (keys.hasNext()) {
			String dbSpec = (String)keys.next();
			closeConnection2(dbSpec);
		}
		connections.clear();
	}
	/**
	 * A SQLException on close is only logged, so the remaining connections in close still get
	 * closed.
	 */
	private void closeConnection2(String dbSpec) throws Exception{
		Connection connTemp = (Connection) connections.get(dbSpec);
		try{
			if ( connTemp != null )
				connTemp.close();
		}catch(SQLException e){
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "closeConnection(String dbSpec)", 
					"Exception occured while connection close : "+e));
		}
	}
	
	public void commit() throws Exception {
		Iterator keys = connections.keySet().iterator();
		
		while (keys.hasNext()) {
			String dbSpec = (String)keys.next();
			Connection connTemp = (Connection) connections.get(dbSpec);
			// The first failing commit throws, so connections later in iteration order are not
			// committed.
			connTemp.commit();
		}
	}
	
	public void rollback() throws Exception {
		Iterator keys = connections.keySet().iterator();
		
		while (keys.hasNext()) {
			String dbSpec = (String)keys.next();
			Connection connTemp = (Connection) connections.get(dbSpec);
			connTemp.rollback();
		}
	}

}
