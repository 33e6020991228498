/*
 * Builds a DBCP DataSource for one db-spec from configuration when constructed, then hands out
 * connections from it. Setup reads the spec's property-file path, crypto reference and logger
 * name, and loads the property file. It replaces the password with its decrypted form when a
 * crypto reference is set, then passes the properties to the DBCP factory. Any setup failure is
 * handed to LExceptionPitcher as a runtime exception with code FRM_CNN_039.
 */
package raltevan.persistent.connection;

import devon.core.config.LConfiguration;
import devon.core.config.property.LPropertyConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.crypto.LAbstractAlgorithm;
import devon.core.util.crypto.LEncryptManager;
import devon.core.util.crypto.LKeyFileManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSourceFactory;

/**
 * DBCP Datasource를 이용하여 connection을 구하는 Object
 */
class LDbcpDatasource {
	private static final String PROP_PREFIX = "/devon/framework/persistent/datasources/datasource<";

	private final String dbSpec;

	private DataSource datasource = null;
	private String logger = "dbwrap";
	private String propertryPath;
	private String cryptoRef;

	/**
	 * LDbcpDatasource 생성자 FormalParameter를 받지 않음
	 */
	LDbcpDatasource() {
		this.dbSpec = "default";
		initialize(dbSpec);
	}

	/**
	 * @param spec : db-spec id
	 */
	LDbcpDatasource(String spec) {
		this.dbSpec = spec;
		initialize(dbSpec);
	}

	/**
	 * 초기화 작업
	 * @param dbSpec
	 */
	private void initialize(String dbSpec) {
		try {
			LConfiguration conf = LConfiguration.getInstance();
			propertryPath = conf.getString(PROP_PREFIX + dbSpec + ">/dbcp-property-path", null);
			cryptoRef = conf.getString(PROP_PREFIX + dbSpec + ">/crypto-ref", null);
			// This name is what getLogger returns; LDataSourcePool passes it to LConnection when
			// tracing is on, and it falls back to dbwrap.
			logger = conf.getString(PROP_PREFIX + dbSpec + ">/logger", "dbwrap");	
			Properties properties = LPropertyConfiguration
					.getInstance().load(propertryPath);

			/* password가 암호화 되었을 경우에 처리 */
			String password = (String) properties.get("password");
			// Both the key and the algorithm are looked up by the same crypto reference. The
			// decrypted text overwrites the password property before the factory reads it.
			if (LNullUtils.notNone(cryptoRef)) {
				byte[] key = LKeyFileManager.getKey(cryptoRef);
				LAbstractAlgorithm algorithm = LEncryptManager
						.getAlgorithm(cryptoRef);
				String decJdbcPassword = algorithm.decrypt(password, key);
				properties.setProperty("password", decJdbcPassword);
			}

			datasource = BasicDataSourceFactory.createDataSource(properties);
		} catch (Exception e) {
			LExceptionPitcher.throwRuntimeException("FRM_CNN_039", this
					.getClass(), "initialize(String dbSpec)", e);
		}
	}

	/**
	 * DataSource로부터 connection을 구함
	 */
	Connection getConnection() throws DevonException {
		Connection conn = null;
		try {
			conn = datasource.getConnection();
		} catch (SQLException se) {
			// The pool's SQLException is rethrown as a DevonException with code FRM_CNN_003.
			LExceptionPitcher.throwDevonException("FRM_CNN_003", getClass(),
					"getConnection()", se);
		}
		return conn;
	}

	String getLogger() {
		return this.logger;
	}
}
