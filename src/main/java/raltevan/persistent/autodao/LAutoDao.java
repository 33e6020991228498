/*
 * Base class for auto DAOs that bind typed values to JDBC statements, run configured interceptors
 * around connection use and decide when to commit, roll back and close. A shared static table maps
 * upper-case type names to mapper objects; setValue, getValue and registerOutParameter look up a
 * mapper there, after getParameterValue has turned LData entries into typed Java objects.
 * getConnection takes a connection from LConnectionManager when connections are nested, otherwise
 * from LConnectionMapper, then runs interceptor pre-processing and pushes each interceptor onto a
 * per-instance stack. closeConnection(conn, mode) drains that stack, so each getConnection should
 * be paired with closeConnection on the same instance.
 */
package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.exception.LSqlExceptionTranslator;
import devon.core.exception.LSqlStateSQLExceptionTranslator;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;

import raltevan.business.transaction.LConnectionMapper;
import raltevan.business.transaction.LTMStatus;
import raltevan.persistent.autodao.interceptor.LAutoDaoInterceptorIF;
import raltevan.persistent.autodao.interceptor.LAutoDaoInterceptorManager;
import raltevan.persistent.autodao.map.LBigDecimalMapper;
import raltevan.persistent.autodao.map.LBlobMapper;
import raltevan.persistent.autodao.map.LBooleanMapper;
import raltevan.persistent.autodao.map.LByteMapper;
import raltevan.persistent.autodao.map.LBytesMapper;
import raltevan.persistent.autodao.map.LClobMapper;
import raltevan.persistent.autodao.map.LDateMapper;
import raltevan.persistent.autodao.map.LDoubleMapper;
import raltevan.persistent.autodao.map.LFloatMapper;
import raltevan.persistent.autodao.map.LIntegerMapper;
import raltevan.persistent.autodao.map.LLongMapper;
import raltevan.persistent.autodao.map.LMapperIF;
import raltevan.persistent.autodao.map.LNClobMapper;
import raltevan.persistent.autodao.map.LNStringMapper;
import raltevan.persistent.autodao.map.LOracleCursorMapper;
import raltevan.persistent.autodao.map.LShortMapper;
import raltevan.persistent.autodao.map.LStringMapper;
import raltevan.persistent.autodao.map.LTiberoCursorMapper;
import raltevan.persistent.autodao.map.LTimeMapper;
import raltevan.persistent.autodao.map.LTimestampMapper;
import raltevan.persistent.dao.LConnectionManager;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class LAutoDao {

	/**
	 * Filled once by the static block and shared by all instances. Lookup is an exact,
	 * case-sensitive key match, and an unknown type gives null, so setValue and getValue then
	 * silently do nothing.
	 */
	protected static final HashMap<String, LMapperIF> mappers = new HashMap<String, LMapperIF>();

	protected Map tempInterceptorMap = new HashMap();

	/**
	 * Holds the interceptors whose pre-process succeeded. Popping it runs post-processing in the
	 * reverse order of pre-processing.
	 */
	protected Stack<LAutoDaoInterceptorIF> tempAutoDaoInterceptorStack = new Stack<LAutoDaoInterceptorIF>();

	/**
	 * Datasource spec used by the no-argument getConnection and by
	 * executeAutoDaoInterceptorPreProcess(conn).
	 */
	protected String dbSpec = "default";

	protected String insertQuery = "";

	protected String updateQuery = "";

	protected String deleteQuery = "";

	protected String pagingQuery = "";

	/**
	 * The value set here only takes effect once setTransactionEnabled has also set
	 * ifCalledSetTransactionEnabled; until then isTransactionEnabled reads the configuration.
	 */
	protected boolean transactionEnabled = true;

	protected boolean ifCalledSetTransactionEnabled = false;

	protected boolean isDbWrap = true;

	protected boolean ifCalledSetIsDbWrap = false;

	/**
	 * Effective interceptor switch, recomputed by checkAutoDaoInterceptorStatus on every
	 * getConnection(spec) call.
	 */
	protected boolean autodaoInterceptorEnabled = false;

	/**
	 * Null means the user made no choice and configuration alone decides; otherwise it holds a
	 * Boolean.
	 */
	protected Object autoInterceptorUserDefine = null;

	static {

		mappers.put("BYTE", new LByteMapper());
		mappers.put("BYTES", new LBytesMapper());
		mappers.put("DATE", new LDateMapper());
		mappers.put("BOOLEAN", new LBooleanMapper());
		mappers.put("DOUBLE", new LDoubleMapper());
		mappers.put("FLOAT", new LFloatMapper());
		mappers.put("INTEGER", new LIntegerMapper());
		mappers.put("BIGDECIMAL", new LBigDecimalMapper());
		mappers.put("LONG", new LLongMapper());
		mappers.put("SHORT", new LShortMapper());
		mappers.put("STRING", new LStringMapper());
		mappers.put("TIME", new LTimeMapper());
		mappers.put("TIMESTAMP", new LTimestampMapper());
		mappers.put("CLOB", new LClobMapper());
		mappers.put("NCLOB", new LNClobMapper());
		mappers.put("BLOB", new LBlobMapper());

		// JDBC type names are aliased to the same mapper classes, so a parameter may be declared
		// either way, e.g. VARCHAR or STRING.
		mappers.put("CHAR", new LStringMapper());
		mappers.put("NCHAR", new LNStringMapper());
		mappers.put("VARCHAR", new LStringMapper());
		mappers.put("NVARCHAR", new LNStringMapper());
		mappers.put("LONGVARCHAR", new LStringMapper());
		mappers.put("DECIMAL", new LBigDecimalMapper());
		mappers.put("NUMERIC", new LBigDecimalMapper());
		mappers.put("BIT", new LBooleanMapper());
		mappers.put("TINYINT", new LByteMapper());
		mappers.put("SMALLINT", new LShortMapper());
		mappers.put("BIGINT", new LLongMapper());
		mappers.put("REAL", new LFloatMapper());
		mappers.put("BINARY", new LBytesMapper());
		mappers.put("VARBINARY", new LBytesMapper());
		mappers.put("LONGVARBINARY", new LBytesMapper());

		// Cursor types exist only as mapper keys for out parameters; getParameterValue passes
		// their input value through as a string.
		mappers.put("ORACLECURSOR", new LOracleCursorMapper());
		mappers.put("TIBEROCURSOR", new LTiberoCursorMapper());
	}

	protected abstract void autoDaoInteceptorPreProcess(Connection conn, LAutoDaoInterceptorIF interceptor)
			throws DevonException;

	protected abstract void autoDaoInteceptorPostProcess(Connection conn, LAutoDaoInterceptorIF interceptor)
			throws DevonException;

	public void setAutoDaoInterceptorEnabled(boolean userDefine) {
		// Once set, the field can never return to null, so the configuration-only default no
		// longer applies to this instance.
		autoInterceptorUserDefine = userDefine;
	}

	public boolean getAutoDaoInterceptorEnabled() {
		// Reports only the user's choice, false when unset, not the effective state computed in
		// checkAutoDaoInterceptorStatus.
		return LNullUtils.isNull(autoInterceptorUserDefine) ? false : ((Boolean) autoInterceptorUserDefine)
				.booleanValue();
	}

	protected Connection getConnection() throws DevonException {
		return getConnection(dbSpec);
	}

	protected Connection getConnection(String dbSpec) throws DevonException {
		Connection conn = null;

		if (LConnectionManager.isNestedConnection()) {
			conn = LConnectionManager.getConnection(dbSpec);
		} else {
			conn = LConnectionMapper.getConnection(dbSpec);
		}
		// Runs even when conn is null, so the flag always reflects the spec of the latest call.
		checkAutoDaoInterceptorStatus(dbSpec);

		if (conn != null) {
			if (autodaoInterceptorEnabled) {
				try {
					executeAutoDaoInterceptorPreProcess(conn, dbSpec);
				}
				// connection initialization exception
				catch (DevonException de) {
					// The stack is cleared first so that the post-process pass inside
					// closeConnection does not run for interceptors that were already pushed;
					// rollback and close then use mode 14 before the error is rethrown.
					tempAutoDaoInterceptorStack.clear();
					rollback(conn, 14);
					closeConnection(conn, 14);
					throw de;
				}
			}
		}

		return conn;
	}

	// check if Auto DAO Interceptor is enabled
	protected void checkAutoDaoInterceptorStatus(String dbSpec) throws DevonException {
		// by default
		if (LNullUtils.isNull(autoInterceptorUserDefine)) {
			// With no user choice, interceptors are on only if the per-datasource key exists, e.g.
			// spec "default" checks
			// "devon/framework/persistent/datasources/datasource<default>/interceptors/interceptor".
			// The global interceptor key is not consulted here.
			autodaoInterceptorEnabled = LConfiguration.getInstance().containsKey(
					new StringBuilder(
							"devon/framework/persistent/datasources/datasource<").append(dbSpec)
							.append(">/interceptors/interceptor").toString());
		}
		// set by user ,
		// if user enable it but conf disable it. samething will happen
		else {
			// A user true still needs the configuration key, while a user false turns interceptors
			// off whatever the configuration says.
			if ((Boolean) autoInterceptorUserDefine) {
				autodaoInterceptorEnabled = LConfiguration.getInstance().containsKey(
						new StringBuilder(
								"devon/framework/persistent/datasources/datasource<").append(dbSpec)
								.append(">/interceptors/interceptor").toString());
			} else {
				autodaoInterceptorEnabled = false;
			}
		}
	}

	protected LMapperIF getMapper(String key) {
		return mappers.get(key);
	}

	protected void setValue(PreparedStatement ps, int index, Object anObject, String type) throws DevonException {
		// Precision is stripped before the lookup, so "NUMERIC(10,2)" uses the NUMERIC mapper. An
		// unknown type binds nothing and raises no error.
		String tempType = convertToBigDecimalType(type);

		try {
			LMapperIF m = getMapper(tempType);
			if (m != null) {
				m.setValue(ps, index, anObject);
			}
		} catch (Exception e) {
			// Any mapper failure, including SQLException, is rethrown as FRM_DAO_001.
			LExceptionPitcher.throwDevonException("FRM_DAO_001", this.getClass(),
					"setValue(PreparedStatement ps, int index, Object anObject, String type)", e);
		}
	}

	// 정밀도가 포함된 경우 타입 변환
	protected String convertToBigDecimalType(String type) {
		String tempType = type;
		// Only upper-case prefixes with an opening parenthesis are rewritten; "NUMERIC" and
		// "decimal(5)" come back unchanged.
		if (type.startsWith("NUMERIC(")) {
			tempType = "NUMERIC";
		} else if (type.startsWith("DECIMAL(")) {
			tempType = "DECIMAL";
		}
		return tempType;
	}


	// property 객체의 키값을 기준으로 넘어온 값의 타입으로 casting한다.
	protected Object getParameterValue(LData parameterData, String key, int index, LData parameter) throws DevonException {
		// The "type" list is positional: index picks the declared type for this key.
		LinkedList types = (LinkedList) parameterData.get("type");
		String type = types.get(index).toString();
		Object parameterValue = null;
		// The string form drives the empty checks below. For numeric types "" or null gives null,
		// and "42" as INTEGER gives Integer 42, while "4.2" as INTEGER throws
		// NumberFormatException, which is not wrapped in a DevonException.
		String rawValue = parameter.getString(key);

		if ("STRING".equals(type) || "CHAR".equals(type) || "VARCHAR".equals(type) || "LONGVARCHAR".equals(type)
				|| "NCHAR".equals(type) || "NVARCHAR".equals(type)) {

			// String types are passed through unchanged, so an empty string stays empty rather
			// than becoming null.
			parameterValue = parameter.getString(key);

		} else if ("BYTE".equals(type) || "TINYINT".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Byte(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("BYTES".equals(type) || "BINARY".equals(type) || "VARBINARY".equals(type)
				|| "LONGVARBINARY".equals(type)) {

			// Binary values are read as the stored object and cast, so the entry must already hold
			// a byte array or be null.
			parameterValue = (byte[]) parameter.get(key);

		} else if ("DOUBLE".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Double(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("FLOAT".equals(type) || "REAL".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Float(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("INTEGER".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Integer(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("LONG".equals(type) || "BIGINT".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Long(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("SHORT".equals(type) || "SMALLINT".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Short(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("BOOLEAN".equals(type) || "BIT".equals(type)) {

			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = Boolean.valueOf(rawValue);
			} else {
				parameterValue = null;
			}

		} else if ("BIGDECIMAL".equals(type) || type.startsWith("NUMERIC") || type.startsWith("DECIMAL")) {
			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new BigDecimal(rawValue);
			} else if (parameter.isNullToInitialize()) {
				try {
					parameterValue = parameter.getBigDecimal(key);
				} catch (Exception e) {
					parameterValue = null;
				}
			} else {
				parameterValue = null;
			}

		} else if ("TIME".equals(type)) {
			if (rawValue != null && !rawValue.equals("")) {
				// TIME and TIMESTAMP values are read through getLong and treated as epoch
				// milliseconds.
				parameterValue = new Time(parameter.getLong(key));
			} else {
				parameterValue = null;
			}
		} else if ("TIMESTAMP".equals(type)) {
			if (rawValue != null && !rawValue.equals("")) {
				parameterValue = new Timestamp(parameter.getLong(key));
			} else {
				parameterValue = null;
			}
		} else if ("DATE".equals(type)) {
			if (rawValue != null && !rawValue.equals("")) {
				Object rawObject = parameter.get(key);
				// A java.util.Date object is converted directly to java.sql.Date by its
				// millisecond time.
				if (rawObject instanceof Date) {
					parameterValue = new java.sql.Date(((Date) rawObject).getTime());
				} else {
					// A '-' after the first character selects the yyyy-[m]m-[d]d text form;
					// otherwise the text, including a negative count such as "-1000", is parsed as
					// epoch milliseconds.
					if (rawValue.indexOf('-') > 0) {
						parameterValue = java.sql.Date.valueOf(rawValue);
					} else {
						parameterValue = new java.sql.Date(Long.parseLong(rawValue));
					}
				}
			} else {
				parameterValue = null;
			}

		} else if ("CLOB".equals(type) || "NCLOB".equals(type)) {

			// Character LOBs are bound from the string form.
			parameterValue = rawValue;

		} else if ("BLOB".equals(type)) {

			parameterValue = (byte[]) parameter.get(key);

		} else if ("ORACLECURSOR".equals(type)) {

			parameterValue = rawValue;

		} else if ("TIBEROCURSOR".equals(type)) {

			parameterValue = rawValue;

		} else {

			// An unrecognised type is rejected with FRM_DAO_005 carrying the key and the type.
			LExceptionPitcher.throwDevonException("FRM_DAO_005", new String[] { key, type }, this.getClass(),
					"getParameterValue(LData parameterData, String key, int index, LData parameter)");
		}

		return parameterValue;
	}

	public Object getValue(CallableStatement cs, int index, String type) throws DevonException {
		String tempType = convertToBigDecimalType(type);
		Object retVal = null;

		try {
			LMapperIF m = getMapper(tempType);
			if (m != null) {
				// Returns null when no mapper matches the stripped type.
				retVal = m.getValue(cs, index);
			}
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_001", this.getClass(),
					"getValue(CallableStatement cs, int index, String type)", e);
		}

		return retVal;
	}

	public void registerOutParameter(CallableStatement cs, int index, String type) throws DevonException {
		String tempType = convertToBigDecimalType(type);
		try {
			LMapperIF m = getMapper(tempType);
			if (m != null) {
				// The lookup uses the stripped type, but the original type string, with any
				// precision, is passed on to the mapper.
				m.registerOutParameter(cs, index, type);
			}
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_001", this.getClass(),
					"registerOutParameter(CallableStatement cs, int index, String type)", e);
		}
	}

	public void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}

	public void setUpdateQuery(String updateQuery) {
		this.updateQuery = updateQuery;
	}

	public void setDeleteQuery(String deleteQuery) {
		this.deleteQuery = deleteQuery;
	}

	protected void closeConnection(int mode) {
		// Closes the mapper-held connection only when the given mode has started; no interceptor
		// post-processing happens on this path.
		if (LTMStatus.isTransactionStarted(mode)) {
			LConnectionMapper.close();
			LConnectionMapper.reset();
		}
	}

	protected void closeConnection(Connection conn, int mode) throws DevonException {
		if (conn != null) {
			// Post-processing runs before the nested check, so interceptors are finished even for
			// nested connections, which this method then leaves open.
			executeAutoDaoInterceptorPostPorcess(conn);
		}

		if (LConnectionManager.isNestedConnection()) {
			return;
		}

		// The connection is closed either when transaction status 8 has started and transactions
		// are enabled, or when the given mode itself has started.
		if ((LTMStatus.isTransactionStarted(8) && isTransactionEnabled())
				|| LTMStatus.isTransactionStarted(mode)) {
			LConnectionMapper.closeConnection(conn);
			LConnectionMapper.reset();
		}
	}

	protected void disableAutoCommit(Connection conn, int mode) throws DevonException {
		try {
			if (LConnectionManager.isNestedConnection()) {
				// For nested connections auto-commit is switched off unconditionally, without the
				// mode checks below.
				conn.setAutoCommit(false);
				return;
			}
			if (LTMStatus.isTransactionStarted(mode)) {
				// Auto-commit is turned off only when the mode has started and, if status 8 has
				// also started, only when transactions are enabled. It is never turned back on
				// here.
				if (LTMStatus.isTransactionStarted(8) && isTransactionEnabled()) {
					if (conn != null) {
						if (conn.getAutoCommit() == true) {
							conn.setAutoCommit(false);
						}
					}
				} else if (!LTMStatus.isTransactionStarted(8)) {
					if (conn != null) {
						if (conn.getAutoCommit() == true) {
							conn.setAutoCommit(false);
						}
					}
				}
			}

		} catch (SQLException e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_023", this.getClass(), "disableAutoCommit(Connection conn, int mode)", e);
		}
	}

	protected void commit(Connection conn, int mode) throws DevonException {

		// Nested connections are never committed here. Otherwise, with the mode started, commit
		// happens when status 8 has not started, or when it has and transactions are enabled;
		// status 8 started with transactions disabled commits nothing.
		if (LTMStatus.isTransactionStarted(mode) && !LConnectionManager.isNestedConnection())

			if (LTMStatus.isTransactionStarted(8) && isTransactionEnabled()) {
				LConnectionMapper.commitConnection(conn);
			} else if (!LTMStatus.isTransactionStarted(8)) {
				LConnectionMapper.commitConnection(conn);
			}
	}

	protected void rollback(Connection conn, int mode) throws DevonException {

		// Uses the same conditions as commit, so a connection that commit would skip is also never
		// rolled back here.
		if (LTMStatus.isTransactionStarted(mode) && !LConnectionManager.isNestedConnection())

			if (LTMStatus.isTransactionStarted(8) && isTransactionEnabled()) {
				LConnectionMapper.rollbackConnection(conn);
			} else if (!LTMStatus.isTransactionStarted(8)) {
				LConnectionMapper.rollbackConnection(conn);
			}
	}

	protected void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				// Close failures are logged rather than thrown, so cleanup can go on.
				LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "closeResultSet(ResultSet rs)",
						LLogUtils.getBundleMessage("FRM_DAO_016") + " : " + e));
			}
		}
	}

	protected void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "closeResultSet(ResultSet rs)",
						LLogUtils.toString("FRM_DAO_014", new String[] { stmt.getClass().getName() }) + " : " + e));
			}
		}
	}

	/**
	 * @return the transactionEnabled
	 */
	public boolean isTransactionEnabled() {
		boolean ret = false;

		try {
			// An explicit setTransactionEnabled call wins. Otherwise the configuration value is
			// used, defaulting to true, and a configuration failure also gives true.
			boolean configValue = LConfiguration.getInstance().getBoolean(
					"devon/framework/persistent/auto-dao/transaction-enabled", true);

			if (this.ifCalledSetTransactionEnabled)
				ret = this.transactionEnabled;
			else
				ret = configValue;
		} catch (DevonException e) {
			if (this.ifCalledSetTransactionEnabled)
				ret = this.transactionEnabled;
			else
				ret = true;
		}

		return ret;
	}

	/**
	 * @param transactionEnabled
	 *            the transactionEnabled to set
	 */
	public void setTransactionEnabled(boolean transactionEnabled) {
		this.transactionEnabled = transactionEnabled;
		// Recording the call makes the explicit value override configuration from now on.
		this.ifCalledSetTransactionEnabled = true;
	}

	protected String getAutoDaoInterceptorName(String spec) {
		String autoDaoInterceptorName = null;

		try {
			String prefix = "devon/framework/persistent/datasources";
			LConfiguration conf = LConfiguration.getInstance();

			// Returns null when neither the per-datasource key nor the global interceptor key
			// exists.
			if (!conf.containsKey(new StringBuilder(
					"devon/framework/persistent/datasources/datasource<").append(spec)
					.append(">/interceptors/interceptor").toString())
					&& !conf.containsKey("devon/framework/persistent/datasources/interceptors/interceptor"))
				return null;

			// The per-datasource name takes precedence over the global one.
			if (conf.containsKey(new StringBuilder(
					"devon/framework/persistent/datasources/datasource<").append(spec)
					.append(">/interceptors/interceptor").toString()))
				autoDaoInterceptorName = LConfiguration.getInstance().getString(
						new StringBuilder("devon/framework/persistent/datasources/datasource<").append(spec)
								.append(">/interceptors/interceptor").toString(), null);
			else
				autoDaoInterceptorName = LConfiguration.getInstance().getString(
						"devon/framework/persistent/datasources/interceptors/interceptor",
						null);

		} catch (DevonException de) {
			// Configuration errors surface as an unchecked FRM_ADI_003 exception.
			LExceptionPitcher.throwRuntimeException("FRM_ADI_003", this.getClass(), "getAutoDaoInterceptorName(String spec)",
					de);
		}

		return autoDaoInterceptorName;

	}

	protected void executeAutoDaoInterceptorPreProcess(Connection conn) throws DevonException {
		executeAutoDaoInterceptorPreProcess(conn, dbSpec);
	}

	private void executeAutoDaoInterceptorPreProcess(Connection conn, String spec) throws DevonException {
		// A null or empty list leaves auto-commit and the stack untouched.
		List<LAutoDaoInterceptorIF> interceptors = LAutoDaoInterceptorManager.getInstance()
				.getInterceptorList(spec);

		if (!LNullUtils.isNull(interceptors) && interceptors.size() > 0) {
			// Auto-commit is disabled under mode 9 before any interceptor runs.
			disableAutoCommit(conn, 9);

			for (Object interceptor : interceptors) {
				// Entries that are not interceptors are skipped. Each one is pushed only after its
				// pre-process succeeds, so a failing interceptor is never on the stack.
				if (interceptor instanceof LAutoDaoInterceptorIF) {
					autoDaoInteceptorPreProcess(conn, (LAutoDaoInterceptorIF) interceptor);
					tempAutoDaoInterceptorStack.push((LAutoDaoInterceptorIF) interceptor);
				}
			}

		}
	}
	
	protected void executeAutoDaoInterceptorPostPorcess(Connection conn) throws DevonException {
		// Drains the whole stack; if a post-process throws, the interceptors not yet popped stay
		// on it.
		while (!this.tempAutoDaoInterceptorStack.empty()) {
			autoDaoInteceptorPostProcess(conn, (LAutoDaoInterceptorIF) this.tempAutoDaoInterceptorStack.pop());
		}
	}

	/**
	 * @param dbwrap the isDbWrap to set
	 */
	public void setDbWrap(boolean dbwrap) {
		// Records that the value was set explicitly; isDbWrap returns the field as stored.
		this.isDbWrap = dbwrap;
		ifCalledSetIsDbWrap = true;
	}

	/**
	 * @return the isDbWrap
	 */
	public boolean isDbWrap() {
		return this.isDbWrap;
	}

	protected LSqlExceptionTranslator createSqlExceptionTranslator() {
		Object o = null;

		try {
			// The translator class may be named in configuration. Any loading or instantiation
			// failure is logged as FRM_DAO_006 instead of thrown.
			String sqlStateSQLExceptionTranslator = LConfiguration.getInstance().getString(
					"devon/framework/persistent/auto-dao/sql-exception-translator/class", null);
			if (sqlStateSQLExceptionTranslator != null) {
				o = (LSqlExceptionTranslator) LClassUtils.getInstance(sqlStateSQLExceptionTranslator,
						LSqlExceptionTranslator.class);
			}
		} catch (Exception e) {
			LLog.err.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"createSqlExceptionTranslator()", "FRM_DAO_006", LLogUtils.getBundleMessage("FRM_DAO_006") + " : "
							+ e));
		}

		// Falls back to the SQLState-based translator when none is configured or the configured
		// one failed to load.
		if (o == null) {
			o = new LSqlStateSQLExceptionTranslator();
		}

		return (LSqlExceptionTranslator) o;
	}
}
