package raltevan.persistent.connection;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Caches database and driver metadata per datasource name. It is filled from the first connection
 * of each spec and emptied when the configuration changes.
 */
public class LDatabaseMetaData implements Observer {
	/**
	 * Created eagerly when the class loads. The constructor registers with LConfiguration, so
	 * loading this class touches the configuration.
	 */
	private static LDatabaseMetaData metaData = new LDatabaseMetaData();
	
	/**
	 * Keys are datasource spec names and values are InnerMetaData snapshots.
	 */
	private Map metaDataMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * A plain snapshot of values read once. It is never refreshed in place, only replaced after
	 * update() clears the map.
	 */
	class InnerMetaData implements Serializable
	{
		private static final long serialVersionUID = -3187972658386956358L;

		//해당 JDBC 데이터베이스의 주버젼. 버젼이 알수 없을 경우, -1을 반환한다.
		private int databaseMajorVersion;
		
		//해당 JDBC 데이터베이스의 부버젼. 버젼이 알수 없을 경우, -1을 반환한다.
		private int databaseMinorVersion;

		//해당 JDBC 데이터베이스의 이름
		private String databaseProductName;
		
		//해당 JDBC 데이터 베이스의 버젼
		private String databaseProductVersion;

		//해당 JDBC데이터베이스 드라이버의 주 버젼
		private int driverMajorVersion;

		//해당 JDBC데이터베이스 드라이버의 부 버젼
		private int driverMinorVersion;

		//해당 JDBC 데이터베이스 드라이버의 이름
		private String driverName;
		
		//해당 JDBC 데이터베이스 드라이버의 버젼
		private String driverVersion;
		
		//접속 JDBC데이타베이스 URL
		private String url;
	}

	private LDatabaseMetaData()
	{
		try {
			LConfiguration conf = LConfiguration.getInstance();
			conf.addObserver(this);
		} catch (DevonException e) {
			// If registration fails it is only logged, and the cache is then never cleared on
			// config changes.
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "LDatabaseMetaData()", e.toString()));
		}
	}
	
	/**
	 * LDatabaseMetaData의 singleton instance을 리턴
	 * @return LDatabaseMetaData object의 singleton instance . 
	 */
	public static LDatabaseMetaData getInstance(){
		return metaData;
	}
	
	/**
	 * Database Metadata Information을 InnerMetaData형식으로 metaDataMap에 추가
	 * @param datasourceName	datasource 명
	 * @param databaseMetaData	실제 DatabaseMetaData를 가진 클래스
	 */
	public void setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)
	{
		Object tempObj = metaDataMap.get(datasourceName);
		// The first connection's metadata wins. Later connections for the same spec do not refresh
		// it until update() clears the map.
		if(tempObj != null) return;
		
		InnerMetaData metaData = new InnerMetaData();
	
		// Each read is guarded on its own, so one failure leaves only that field at its default
		// (-1 or ""). Throwable is caught so that an Error from a driver lacking a method is also
		// absorbed.
		try {
			//해당 JDBC 데이터베이스의 주버젼. 버젼이 알수 없을 경우, -1을 반환한다.
			metaData.databaseMajorVersion = databaseMetaData.getDatabaseMajorVersion();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_011", LLogUtils.getBundleMessage("FRM_CNN_011") + " : " + t));
			metaData.databaseMajorVersion = -1;
		}
		
		try {
			//해당 JDBC 데이터베이스의 부버젼. 버젼이 알수 없을 경우, -1을 반환한다.
			metaData.databaseMinorVersion = databaseMetaData.getDatabaseMinorVersion();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_011", LLogUtils.getBundleMessage("FRM_CNN_011") + " : " +t));
			metaData.databaseMinorVersion = -1;
		}

		try {
			// 해당 JDBC 데이터베이스의 이름
			metaData.databaseProductName = databaseMetaData.getDatabaseProductName();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_013", LLogUtils.getBundleMessage("FRM_CNN_013") + " : " +t));
			metaData.databaseProductName = "";
		}
		
		try {
			//해당 JDBC 데이터 베이스의 버젼
			metaData.databaseProductVersion = databaseMetaData.getDatabaseProductVersion();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_014", LLogUtils.getBundleMessage("FRM_CNN_014") + " : " + t));
			metaData.databaseProductVersion = "";
		}
		
		//해당 JDBC데이터베이스 드라이버의 주 버젼
		metaData.driverMajorVersion = databaseMetaData.getDriverMajorVersion();

		//해당 JDBC데이터베이스 드라이버의 부 버젼
		metaData.driverMinorVersion = databaseMetaData.getDriverMinorVersion();
	
		try {
			//해당 JDBC 데이터베이스 드라이버의 이름
			metaData.driverName = databaseMetaData.getDriverName();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_015", LLogUtils.getBundleMessage("FRM_CNN_015") + " : " + t));
			metaData.driverName = "";
		}

		try {
			//해당 JDBC 데이터베이스 드라이버의 버젼
			metaData.driverVersion = databaseMetaData.getDriverVersion();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_016", LLogUtils.getBundleMessage("FRM_CNN_016") + " : " + t));
			metaData.driverVersion = "";
		}

		try {
			//접속 JDBC데이타베이스 URL
			metaData.url = databaseMetaData.getURL();
		} catch(Throwable t)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), 
					"setConnectionMetaData( String datasourceName, DatabaseMetaData databaseMetaData)", 
					"FRM_CNN_017", LLogUtils.getBundleMessage("FRM_CNN_017") + " : " + t));
			metaData.url = "";
		}
		
		// The entry is stored only after every field is set, so a spec is never cached
		// half-filled.
		metaDataMap.put(datasourceName, metaData);
	}

	/**
	 * DB의 주 버젼 값 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC 데이터베이스의 주버젼. metaData가 없을 경우 -1 반환
	 */
	public int getDatabaseMajorVersion(String datasourceName)
	{
		// The getters return -1 or "unknown" when no entry exists. An empty string means an entry
		// exists but that value could not be read.
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return -1;
		
		return innerMetaData.databaseMajorVersion;
	}
	
	/**
	 * DB의 부 버젼 값 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC 데이터베이스의 부버젼. metaData가 없을 경우 -1 반환
	 */
	public int getDatabaseMinorVersion(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return -1;
		
		return innerMetaData.databaseMinorVersion;
	}
	
	/**
	 * DB 이름 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC 데이터베이스의 이름. metaData가 없을 경우 unknown 반환
	 */
	public String getDatabaseProductName(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return "unknown";
		
		return innerMetaData.databaseProductName;
	}
	
	/**
	 * DB 버젼 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC 데이터 베이스의 버젼. metaData가 없을 경우 unknown 반환
	 */
	public String getDatabaseProductVersion(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return "unknown";
		
		return innerMetaData.databaseProductVersion;		
	}

	/**
	* 드라이버 주버젼 값 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC데이터베이스 드라이버의 주 버젼. metaData가 없을 경우  -1 반환
	 */
	public int getDriverMajorVersion(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return -1;
		
		return innerMetaData.driverMajorVersion;		
	} 

	/**
	 * 드라이버 부버젼 값 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC데이터베이스 드라이버의 부 버젼. metaData가 없을 경우  -1 반환
	 */
	public int getDriverMinorVersion(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return -1;
		
		return innerMetaData.driverMinorVersion;		
	} 

	/** 
	 * 드라이버 이름 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC 데이터베이스 드라이버의 이름. metaData가 없을 경우 unknown 반환
	 */
	public String getDriverName(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return "unknown";
		
		return innerMetaData.driverName;		
	} 
	
	/**
	 * 드라이버 버젼 값 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return 해당 JDBC 데이터베이스 드라이버의 버젼. metaData가 없을 경우 unknown 반환
	 */
	public String getDriverVersion(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return "unknown";
		
		return innerMetaData.driverVersion;		
	}
	
	/**
	 * url 값 리턴
	 * @param datasourceName 구하려는 DB의 datasource명
	 * @return JDBC URL. metaData가 없을 경우 unknown 반환 
	 */
	public String getUrl(String datasourceName)
	{
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
			return "unknown";
		
		return innerMetaData.url;		
	}
	
	/**
	 * metadata 값을 toString형식으로 리턴
	 * @return metadata값
	 */
	public String toString(String datasourceName)
	{
		// This is an overload, not Object.toString(). It leaves out the numeric version fields.
		StringBuffer sb = new StringBuffer();
		
		InnerMetaData innerMetaData = (InnerMetaData)metaDataMap.get(datasourceName);
		if(innerMetaData == null)
		{
			sb.append(">> Database MetaData[ datasource name:"+datasourceName+"]"+"\n");
			sb.append("    unknown\n");
			sb.append(">>\n");
		}
		else
		{
			sb.append(">> Database MetaData[ datasource name:"+datasourceName+"]"+"\n"); 
			sb.append("    Database Product Name    : "+innerMetaData.databaseProductName+"\n");
			sb.append("    Database Product Version : "+innerMetaData.databaseProductVersion+"\n");
			sb.append("    Database URL             : "+innerMetaData.url+"\n");
			sb.append("    Driver Name              : "+innerMetaData.driverName+"\n");
			sb.append("    Driver Version           : "+innerMetaData.driverVersion+"\n");
			sb.append(">>\n");
		}

		return sb.toString();
	}

	/**
	 * Configuration파일이 바뀌었을 때 metaDataMap을 clear한다.
	 */
	public void update(Observable o, Object arg) {
		// After clearing, the next connection fetched for each spec records its metadata again.
		metaDataMap.clear();
	}
}
