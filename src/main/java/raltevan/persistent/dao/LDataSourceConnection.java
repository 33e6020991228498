/*
 * Keeps one shared table that maps connection hash codes to the datasource spec each connection
 * came from, and empties it whenever the configuration notifies its observers. Hash codes become
 * decimal string keys, so put(12345, "default") stores under "12345". Every access locks the
 * instance.
 */
package raltevan.persistent.dao;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Connection의 hashCode별로 사용된 데이터소스 스펙을 보관한다.
 * 설정이 변경되면 보관된 내용을 비운다.
 * 
 */
public class LDataSourceConnection implements Observer {
	private static LDataSourceConnection dsConnection = new LDataSourceConnection();
	
	private Map map = new HashMap();
	
	private LDataSourceConnection() {
		// If registering with the configuration fails, the error is logged and the instance still
		// exists, but configuration changes no longer clear it.
		try {
		    LConfiguration conf = LConfiguration.getInstance();
            conf.addObserver(this);
		} catch (DevonException e) {
		    LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
						                  				"LQueryDynamicFactory()", 
						                  				e.toString()));
			e.printStackTrace(LLog.devon);
		}
	}

	public void update(Observable observable, Object arg) {
		refresh();
	}
	
	public static LDataSourceConnection getInstance() {
		return dsConnection;
	}
	
	public void refresh() {
		synchronized(this) {
			map.clear();
		}			
	}
	
	/**
	 * A repeated hash code overwrites the spec stored earlier.
	 */
	public void put(int connectionHashCode, String datasourceSpec) {
		synchronized(this) {
			map.put(connectionHashCode + "", datasourceSpec);
		}		
	}
	
	public String get(int connectionHashCode) {
		synchronized(this) {
			return (String) map.get(connectionHashCode + "");
		}
	}
	
	public boolean contains(int connectionHashCode) {
		boolean ret = false; 
		synchronized(this) {
			if (map.containsKey(connectionHashCode + ""))
				ret = true;
		}
		
		return ret;
	}
}
