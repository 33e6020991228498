package raltevan.persistent.connection;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * JNDI Datasource, JDBC Datasource, DBCP Datasource를 생성하여 Connection을 제공하는 클래스
 * <p />
 * getConnection()은 db-spec 설정(jndi-name, dbcp-property-path)에 따라 해당 유형의 Connection을 제공한다.
 * 
 * <pre>
 *  Connection conn = LDataSourcePool.getInstance().getConnection();
 * </pre>
 * 
 * 
 * <pre>
 *  int type = LDataSourcePool.getInstance().getDataSourceType(dataSourceSpec);
 *  // type에 따라서 따로 작업할만한 것에 사용
 *  Connection conn = LDataSourcePool.getInstance().getConnection(dataSourceSpec);
 * </pre>
 * 
 * 
 * dataSourceSpec을 지정하지 않거나 null일 경우 "default" datasource를 사용한다.
 */
public class LDataSourcePool implements Observer {
	// singleton instance
	private static volatile LDataSourcePool singleton = null;

	// singleton 모드를 사용하기 위하여 lock을 설정
	private static final Object lock = new Object();

	// Datasource를 지정하지 않을 경우 사용되는 default datasource
	// dbcp와 jdbc, jndi 데이터소스에 사용된다.
	private static final String DEFAULT_DATASOURCE = "default";

	// JDBC DataSource Pool을 정의한다.
	// 단순 데이터소스를 사용한다.
	private final HashMap jdbcDataSourcePool;

	// JNDI DataSource Pool을 정의 한다.
	// jndi 데이터소스
	private final HashMap jndiDataSourcePool;

	// dbcp datasource pool을 정의한다.
	// dbcp datasource를 사용한다.
	private final HashMap dbcpDataSourcePool;

	// db-trace 값을 정의한다.
	// trace용 LConnection을 쓸지 아닌지를 결정한다.
	private boolean traceSwitch = false;

	
	/**
	 * Config keys are built as PROP_BASE + spec + ">/..."; for spec "default" the JNDI key ends in
	 * "datasource<default>/jndi-name". LDbcpDatasource builds the same prefix, so the two must
	 * stay equal.
	 */
	private static final String PROP_BASE = "/devon/framework/persistent/datasources/datasource<";

	// DataSource Configuration 파일을 불러와서 설정하는 부분.
	private LDataSourcePool() {
		this.jdbcDataSourcePool = new HashMap();
		this.jndiDataSourcePool = new HashMap();
		this.dbcpDataSourcePool = new HashMap();
		try {
			LConfiguration conf = LConfiguration.getInstance();
			// The trace switch is read once, here. A config change affects it only through
			// update(), which builds a new instance. If the config cannot be read, tracing stays
			// off.
			traceSwitch = conf.getBoolean(
					"/devon/framework/persistent/db-trace", false);
		} catch (DevonException ce) {
			this.traceSwitch = false;
		}
	}

	// 기본 datasource의 Connection을 구하는 부분
	public Connection getConnection() throws DevonException {
		String dataSourceSpec = DEFAULT_DATASOURCE;
		return getConnection(dataSourceSpec);
	}

	// datasource-spec에 따라서 다르게 Connection을 만들어 주는 부분
	// 기본 datasource-spec은 DEFAULT_DATASOURCE로 설정
	public Connection getConnection(String dataSourceSpec)
			throws DevonException {
		// null처리를 해주는 부분
		if (dataSourceSpec == null) {
			dataSourceSpec = DEFAULT_DATASOURCE;
		}
		
		// The type is looked up in the config on every call and is not cached, so it always
		// follows the current configuration.
		int type = getDataSourceType(dataSourceSpec);
		
		if(type == JNDITYPE)
		{
			// Each branch fills only its own pool map, so the same spec name can have entries in
			// several maps.
			return getJNDIConnection(dataSourceSpec);
		}
		else if (type == DBCPTYPE)
		{
			return getDBCPConnection(dataSourceSpec);
		}
		else // JDBCTYPE
		{
			return getJDBCConnection(dataSourceSpec);
		}
	}
	
	/**
	* dbSpec의 데이터소스 타입을 리턴한다.
	* @return int
	* @param dataSourceSpec (java.lang.String) : db spec name
	* @exception devon.core.exception.DevonException
	*/
	public int getDataSourceType(String dataSourceSpec) throws DevonException {
		LConfiguration conf = LConfiguration.getInstance();
		// jndi-name is checked before dbcp-property-path, so a spec that has both is JNDI. A spec
		// with neither, or an unknown spec, falls back to JDBC.
		if(conf.containsKey(PROP_BASE + dataSourceSpec + ">/jndi-name"))
		{
			return JNDITYPE;
		}
		else if(conf.containsKey(PROP_BASE + dataSourceSpec + ">/dbcp-property-path"))
		{
			return DBCPTYPE;
		}
		else
		{
			return JDBCTYPE;
		}
	}

	/**
	* DBCP 데이터소스를 구한다.(default datasource에 대하여)
	* @return java.sql.Connection
	* @exception devon.core.exception.DevonException
	*/
	public Connection getDBCPConnection() throws DevonException {
		return getDBCPConnection(DEFAULT_DATASOURCE);
	}

	/**
	* 지정 DBCP 데이터소스를 구한다. 
	* @return java.sql.Connection
	* @param dataSourceSpec (java.lang.String) : db spec name
	* @exception devon.core.exception.DevonException
	*/
	public Connection getDBCPConnection(String dataSourceSpec)
			throws DevonException {
		LDbcpDatasource dbcpDataSource = null;
		// The lookup and lazy creation run under the instance lock so two threads cannot create
		// two pools for one spec. The lock is released before a connection is fetched, so a slow
		// pool does not block the other specs.
		synchronized (this) {
			dbcpDataSource = (LDbcpDatasource) dbcpDataSourcePool
					.get(dataSourceSpec);
			if (dbcpDataSource == null) {
				// If construction throws, nothing is put in the map and the next call tries again.
				dbcpDataSource = new LDbcpDatasource(dataSourceSpec);
				dbcpDataSourcePool.put(dataSourceSpec, dbcpDataSource);
			}
		}
		
		Connection conn = dbcpDataSource.getConnection();
		Connection retCon = null;
		
		try {
			// Metadata is recorded from the raw connection, before any trace wrapper. Only the
			// first connection per spec is kept.
			LDatabaseMetaData.getInstance().setConnectionMetaData(dataSourceSpec, conn.getMetaData());
		} catch (SQLException e) {
			closeQuietly(conn);
			LExceptionPitcher.throwDevonException ( "FRM_CNN_004", getClass(),
	                "getJNDIConnection(String dataSourceSpec)", e );
		}
	
		// With tracing on, the caller gets an LConnection wrapper, logged under the logger name
		// set for this spec.
		if ( traceSwitch == true ) {
			try {
				retCon = new LConnection(conn, dbcpDataSource.getLogger());
			} catch (SQLException e) {
				closeQuietly(conn);
				LExceptionPitcher
						.throwDevonException("FRM_CNN_009", getClass(),
								"getDBCPConnection(String dataSourceSpec)", e);
			}
		} else
			retCon = conn;
	
		return retCon;
	}

	// 예외 발생 시 얻은 Connection을 닫는다.
	private static void closeQuietly(Connection conn) {
		try {
			conn.close();
		} catch (SQLException ignore) {
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	////////////// jdbc connection
	//////////////////////////////////////////////////////////////////////////////
	/**
	* JDBC 데이터소스를 구한다.(default datasource에 대하여)
	* @return java.sql.Connection
	* @exception devon.core.exception.DevonException
	*/
	public Connection getJDBCConnection() throws DevonException {
		return getJDBCConnection(DEFAULT_DATASOURCE);
	}

	/**
	* 지정 JDBC 데이터소스를 구한다.
	* @return java.sql.Connection
	* @param dataSourceSpec (java.lang.String) : db spec name
	* @exception devon.core.exception.DevonException
	*/
	public Connection getJDBCConnection(String dataSourceSpec)
			throws DevonException {
		LJdbcDataSource simpleDataSource = null;
		synchronized (this) {
			simpleDataSource = (LJdbcDataSource) jdbcDataSourcePool
					.get(dataSourceSpec);
			if (simpleDataSource == null) {
				LJdbcDataSource ds = new LJdbcDataSource(dataSourceSpec);
				jdbcDataSourcePool.put(dataSourceSpec, ds);
				simpleDataSource = ds;
			}
		}

		Connection conn = null;
		try {
			// The connection is returned unwrapped whatever traceSwitch is. Failing to get the
			// connection and failing to read its metadata both map to FRM_CNN_003.
			conn = simpleDataSource.getConnection();
			LDatabaseMetaData.getInstance().setConnectionMetaData(dataSourceSpec, conn.getMetaData());			
		} catch (SQLException e) {
			if (conn != null) {
				try {
					simpleDataSource.freeConnection(conn);
				} catch (SQLException ignore) {
				}
			}
			LExceptionPitcher.throwDevonException ( "FRM_CNN_003", getClass(),
	                "getJDBCConnection(String dataSourceSpec)", e );
		}
		return conn;
	}

	/**
	* JDBCConnection을 닫는다.
	* @param conn (java.sql.Connection) : JDBC Connection객체
	* @exception devon.core.exception.DevonException
	*/
	public void freeJDBCConnection(Connection conn) throws DevonException {
		String dataSourceSpec = DEFAULT_DATASOURCE;
		freeJDBCConnection(conn, dataSourceSpec);
	}

	//지정된 DataSource에 대한 connection 해제
	public void freeJDBCConnection(Connection conn, String dataSourceSpec)
			throws DevonException {
		LJdbcDataSource simpleDataSource = null;

		synchronized (this) {
			simpleDataSource = (LJdbcDataSource) jdbcDataSourcePool
					.get(dataSourceSpec);
			// Freeing never creates a pool. An unknown spec is reported as FRM_CNN_005.
			if (simpleDataSource == null) {
				LExceptionPitcher.throwDevonException ("FRM_CNN_005", getClass(),
						"freeJDBCConnection(Connection conn, String dataSourceSpec)");
			}
			try {
				// The free runs under the instance lock, so frees are serialized across all specs
				// and also block lookups.
				simpleDataSource.freeConnection(conn);
			} catch (SQLException e) {
				LExceptionPitcher.throwDevonException ( "FRM_CNN_007", getClass(),
		                "freeJDBCConnection(Connection conn, String dataSourceSpec)", e );
			} 
		}
	}

	/**
	* JDBCConnection 풀의 상태를 출력한다.(default db spec에 대해서)
	* @return java.lang.String
	*/
	public String printJDBCConnStatus() {
		String dataSourceSpec = DEFAULT_DATASOURCE;
		return printJDBCConnStatus(dataSourceSpec);
	}

	/**
	* JDBCConnection 풀의 상태를 출력한다.(지정 db spec)
	* @return java.lang.String
	* @param dataSourceSpec(java.lang.String) : db spec name
	*/
	public String printJDBCConnStatus(String dataSourceSpec) {
		LJdbcDataSource simpleDataSource = null;
		synchronized (this) {
			simpleDataSource = (LJdbcDataSource) jdbcDataSourcePool
					.get(dataSourceSpec);
			// Asking for the status of a spec that has not been used yet creates its JDBC pool.
			if (simpleDataSource == null) {
				LJdbcDataSource ds = new LJdbcDataSource(dataSourceSpec);
				jdbcDataSourcePool.put(dataSourceSpec, ds);
				simpleDataSource = ds;
			}
		}
		return simpleDataSource.getStatus();
	}

	/**
	* JNDI DataSource를 구한다.(default datasource에 대하여)
	* @return java.sql.Connection
	* @exception devon.core.exception.DevonException
	*/
	public Connection getJNDIConnection() throws DevonException {
		return getJNDIConnection(DEFAULT_DATASOURCE);
	}

	/**
	* 지정 JNDI DataSource를 구한다.
	* @return java.sql.Connection
	* @param dataSourceSpec (java.lang.String) : db spec name
	* @exception devon.core.exception.DevonException
	*/
	public Connection getJNDIConnection(String dataSourceSpec)
			throws DevonException {
		LJndiDataSource dataSource = null;
		synchronized (this) {
			dataSource = (LJndiDataSource) jndiDataSourcePool
					.get(dataSourceSpec);
			if (dataSource == null) {
				LJndiDataSource ds = new LJndiDataSource(dataSourceSpec);
				jndiDataSourcePool.put(dataSourceSpec, ds);
				dataSource = ds;
			}
		}

		Connection conn = dataSource.getConnection();
		Connection retCon = null;
		
		try {
			LDatabaseMetaData.getInstance().setConnectionMetaData(dataSourceSpec, conn.getMetaData());
		} catch (SQLException e) {
			closeQuietly(conn);
			LExceptionPitcher.throwDevonException ( "FRM_CNN_004", getClass(),
	                "getJNDIConnection(String dataSourceSpec)", e );
		}

		if ( traceSwitch == true ) {
			try {
				retCon = new LConnection(conn, dataSource.getLogger());
			} catch (SQLException e) {
				closeQuietly(conn);
				LExceptionPitcher
						.throwDevonException("FRM_CNN_009", getClass(),
								"getJNDIConnection(String dataSourceSpec)", e);
			}
		} else
			retCon = conn;

		return retCon;
	}

	/**
	 * @return LDataSourcePool object의 singleton instance 를 리턴한다.
	 */

	static public LDataSourcePool getInstance() {
		// Double-checked locking. It relies on singleton being volatile, so no thread sees a
		// half-built instance.
		if (singleton == null) {
			synchronized (lock) {
				if (singleton == null) {
					singleton = new LDataSourcePool();
					try {
						LConfiguration conf = LConfiguration.getInstance();
						// Only the first instance is ever registered as an observer. If this fails
						// it is just logged, and the pools then never reset on config changes.
						conf.addObserver(singleton);
					} catch (Exception e) {
						LLog.devon.write(LLogUtils.toDefaultLogForm(LDataSourcePool.class.getName(), "getInstance()", LLogUtils.getBundleMessage("FRM_CNN_018") + " : "+e));
					}
				}
			}
		}
		return singleton;
	}

	/**
	 * Configuration파일이 바뀌었을 때 Singleton 객체를 생성하도록 한다.
	 */
	public void update(Observable o, Object arg) {
		// Callers that already hold the old instance keep its pools. Later getInstance() calls get
		// the new instance with empty pools and a freshly read trace switch. The new instance is
		// not registered as an observer; this one stays registered and handles later changes too.
		if (singleton != null) {
			singleton = new LDataSourcePool();
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass()
					.getName(), "update(Observable o, Object arg)",
					LLogUtils.getBundleMessage("FRM_CNN_019")));
		}
	}

	/**
	* JNDI DataSource의 XAResource를 구한다.(default datasource에 대하여)
	* @return javax.transaction.xa.XAResource
	* @exception devon.core.exception.DevonException
	*/
	public javax.transaction.xa.XAResource getXAResource()
			throws DevonException {
		return getXAResource(DEFAULT_DATASOURCE);
	}

	public javax.transaction.xa.XAResource getXAResource(String dataSourceSpec)
			throws DevonException {
		LJndiDataSource dataSource = null;
		synchronized (this) {
			dataSource = (LJndiDataSource) jndiDataSourcePool
					.get(dataSourceSpec);
			if (dataSource == null) {
				// The entry goes into the JNDI map whatever getDataSourceType reports for this
				// spec.
				LJndiDataSource ds = new LJndiDataSource(dataSourceSpec);
				jndiDataSourcePool.put(dataSourceSpec, ds);
				dataSource = ds;
			}
		}
		javax.transaction.xa.XAResource resource = dataSource.getXAResource();

		return resource;
	}
	
	/**
	 * Datasource 종류를 정의한다.
	 * JDBCTYPE : 단순JDBC DRIVER를 사용한 데이터소스
	 * JNDITYPE : Application Server에서 제공하는 데이터소스 
	 * DBCPTYPE : Jakarta Commons DBCP를 사용하여 구현한 데이터소스
	 */
	public static final int JDBCTYPE = 1;
	/**
	 * getDataSourceType returns these values. JDBCTYPE is the fallback when no JNDI or DBCP key
	 * exists.
	 */
	public static final int JNDITYPE = 2;
	public static final int DBCPTYPE = 3;
	
}
