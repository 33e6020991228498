/*
 * Keeps a small pool of physical JDBC connections for one configured datasource spec. The
 * constructor resolves the pool's url, credentials, size and driver class from LConfiguration.
 * getConnection reuses an idle connection that is still open or opens a new one through
 * DriverManager, then hands it out behind a proxy. freeConnection rolls back, restores auto-commit
 * and either pools or closes the connection. The idle list and the active count are changed only
 * inside synchronized(this).
 */
package raltevan.persistent.connection;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * 단순 JDBC(DriverManager) 데이터소스. jndi-name도 dbcp-property-path도 없는 datasource spec에
 * LDataSourcePool이 사용한다.
 * <p />
 * datasource&lt;SPEC&gt;/jdbc-pool 이 가리키는 jdbc-pool 설정(없으면 SPEC과 같은 이름)을 읽는다.
 * 
 * <pre>
 * &lt;datasources&gt;
 *   &lt;datasource name="jdbc"&gt;&lt;jdbc-pool&gt;devon&lt;/jdbc-pool&gt;&lt;/datasource&gt;
 *   &lt;jdbc-pool name="devon"&gt;
 *     &lt;driver&gt;org.mariadb.jdbc.Driver&lt;/driver&gt;             &lt;!-- 생략 가능 --&gt;
 *     &lt;url&gt;jdbc:mysql://localhost:3306/devon?permitMysqlScheme&lt;/url&gt;
 *     &lt;user&gt;devon&lt;/user&gt;
 *     &lt;password&gt;devon&lt;/password&gt;
 *     &lt;max-connections&gt;10&lt;/max-connections&gt;             &lt;!-- 보관할 유휴 Connection 수, 기본 10 --&gt;
 *   &lt;/jdbc-pool&gt;
 * &lt;/datasources&gt;
 * </pre>
 * 
 * getConnection()이 돌려준 Connection의 close()는 물리 Connection을 닫지 않고 freeConnection()으로
 * 풀에 돌려준다.
 */
public class LJdbcDataSource {

	private static final String PROP_PREFIX = "/devon/framework/persistent/datasources/";

	private final String dbSpec;

	private String url;

	private String user;

	private String password;

	/**
	 * Caps only the idle list, not how many connections are lent out. With 10, an eleventh
	 * concurrent getConnection still opens a new connection.
	 */
	private int maxConnections = 10;

	// 풀에 보관 중인 물리 Connection
	private final LinkedList idle = new LinkedList();

	// 빌려준 Connection 수
	private int active = 0;

	public LJdbcDataSource(String spec) {
		this.dbSpec = spec;
		try {
			LConfiguration conf = LConfiguration.getInstance();
			// Example: spec jdbc with <jdbc-pool>devon</jdbc-pool> gives pool devon and the prefix
			// .../jdbc-pool<devon>/. With no jdbc-pool entry, the pool name is jdbc itself.
			String pool = conf.getString(PROP_PREFIX + "datasource<" + spec + ">/jdbc-pool", spec);
			String prefix = PROP_PREFIX + "jdbc-pool<" + pool + ">/";
			url = conf.get(prefix + "url");
			if (LNullUtils.isNone(url)) {
				// This throw is inside the try, so the catch below turns it into the runtime
				// FRM_CNN_039 with this exception as the cause.
				LExceptionPitcher.throwDevonException("FRM_CNN_003", new String[] { prefix + "url" }, getClass(),
						"LJdbcDataSource(String spec)");
			}
			// With no user configured, getConnection uses the url-only DriverManager call, so any
			// credentials must be in the url.
			user = conf.getString(prefix + "user", null);
			password = conf.getString(prefix + "password", null);
			maxConnections = conf.getInt(prefix + "max-connections", 10);
			String driver = conf.getString(prefix + "driver", null);
			if (LNullUtils.notNone(driver)) {
				// Loading the class lets a driver register itself with DriverManager. When no
				// driver is configured, DriverManager must find one on its own.
				Class.forName(driver);
			}
		} catch (Exception e) {
			// 설정 오류는 생성자에서 runtime exception으로 던지므로 풀에 등록되지 않는다.
			LExceptionPitcher.throwRuntimeException("FRM_CNN_039", getClass(), "LJdbcDataSource(String spec)", e);
		}
	}

	/**
	 * 풀에서 Connection을 꺼내거나 새로 연다.
	 */
	public Connection getConnection() throws SQLException {
		Connection physical = null;
		synchronized (this) {
			// Idle connections that report closed are dropped rather than handed out, and the loop
			// stops at the first open one.
			while (physical == null && !idle.isEmpty()) {
				Connection candidate = (Connection) idle.removeFirst();
				if (!candidate.isClosed()) {
					physical = candidate;
				}
			}
			// The loan is counted before the connect, which runs outside the lock; the catch below
			// takes the count back if the connect fails.
			active++;
		}
		try {
			if (physical == null) {
				physical = (user == null) ? DriverManager.getConnection(url)
						: DriverManager.getConnection(url, user, password);
			}
		} catch (SQLException e) {
			synchronized (this) {
				active--;
			}
			throw e;
		}
		// Each call builds a new proxy and handler. A pooled physical connection that is reused
		// later is reached only through a fresh proxy, while the earlier proxy stays dead.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class[] { Connection.class }, new PooledHandler(physical));
	}

	/**
	 * Connection을 풀에 돌려준다. 커밋되지 않은 작업은 롤백한다.
	 */
	public void freeConnection(Connection conn) throws SQLException {
		if (conn == null) {
			return;
		}
		Connection physical = conn;
		// A Connection that did not come from getConnection is treated as its own physical
		// connection.
		if (Proxy.isProxyClass(conn.getClass()) && Proxy.getInvocationHandler(conn) instanceof PooledHandler) {
			PooledHandler handler = (PooledHandler) Proxy.getInvocationHandler(conn);
			if (handler.physical == null) {
				return; // 이미 반납됨
			}
			physical = handler.physical;
			// Clearing the handler's reference first makes a second close or free of the same
			// proxy stop at the check above, and makes later calls on that proxy fail.
			handler.physical = null;
		}
		boolean keep = false;
		boolean checked = false;
		try {
			if (!physical.isClosed()) {
				// Uncommitted work is rolled back so the next borrower starts with auto-commit on
				// and nothing pending.
				if (!physical.getAutoCommit()) {
					physical.rollback();
					physical.setAutoCommit(true);
				}
				keep = true;
			}
			// checked is set only when isClosed, rollback and setAutoCommit all returned normally.
			checked = true;
		} finally {
			synchronized (this) {
				active--;
				// Example: with max-connections 10 and 10 connections already idle, keep stays
				// true and the connection is closed below instead of pooled.
				if (keep && idle.size() < maxConnections) {
					idle.addLast(physical);
					keep = false;
				}
			}
			if (keep) {
				physical.close();
			} else if (!checked) {
				try {
					physical.close();
				} catch (SQLException ignore) {
					// 원래 예외를 그대로 던진다
				}
			}
		}
	}

	/**
	 * 풀 상태 문자열
	 */
	public synchronized String getStatus() {
		return "JDBC datasource [" + dbSpec + "] " + url + " : active=" + active + ", idle=" + idle.size()
				+ ", max-connections=" + maxConnections;
	}

	/**
	 * close()를 freeConnection()으로 바꾸는 Connection proxy
	 */
	private class PooledHandler implements InvocationHandler {
		private Connection physical;

		PooledHandler(Connection physical) {
			this.physical = physical;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			// close() on the proxy gives the connection back through freeConnection, and a second
			// close finds physical null and does nothing.
			if ("close".equals(name) && method.getParameterCount() == 0) {
				freeConnection((Connection) proxy);
				return null;
			}
			if ("isClosed".equals(name) && method.getParameterCount() == 0) {
				// A returned proxy reports closed even though its physical connection may still be
				// open in the idle list.
				return Boolean.valueOf(physical == null || physical.isClosed());
			}
			// equals and hashCode use the proxy's identity, so they keep working after the
			// connection is returned and never reach the physical connection.
			if ("equals".equals(name) && args != null && args.length == 1) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name) && method.getParameterCount() == 0) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			// Any other call after return fails here instead of reaching a physical connection
			// that may now be lent to another caller.
			if (physical == null) {
				throw new SQLException("Connection is closed");
			}
			try {
				return method.invoke(physical, args);
			} catch (InvocationTargetException e) {
				// Unwrapping passes on the driver's own exception rather than the reflection
				// wrapper.
				throw e.getTargetException();
			}
		}
	}
}
