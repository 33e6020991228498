/*
 * Runs SQL statements and stored procedure calls for a DAO that keeps the statement text,
 * parameter data and connection spec in instance fields. Each argument-taking entry point stores
 * those with setQueryParameter and then calls a no-argument runner. The runner resolves the text
 * through queryMaker into the executable query and a list of bind arguments, opens a connection
 * and calls a connection-level worker. The worker prepares the statement, applies fetch size, wrap
 * flag, bind values, statement label and timeout, then converts the result; the connection is
 * closed in a finally block. Update and procedure runners commit on success and roll back when a
 * DevonException escapes, while plain query runners only close. Paging builds count and index SQL
 * and runs each on a fresh instance, and list and single-row queries can be served from, or saved
 * to, LResultBox keyed by the statement text.
 */
package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.log.trace.LTrace;
import devon.core.util.LNullUtils;

import raltevan.business.transaction.LTimeoutStatus;
import raltevan.persistent.autodao.converter.LResultSetConverterIF;
import raltevan.persistent.autodao.interceptor.LAutoDaoInterceptorIF;
import raltevan.persistent.autodao.procedure.LStoredProcedureFactory;
import raltevan.persistent.autodao.procedure.LStoredProcedureIF;
import raltevan.persistent.autodao.resultbox.LResultBox;
import raltevan.persistent.connection.LCallableStatement;
import raltevan.persistent.connection.LDatabaseMetaData;
import raltevan.persistent.connection.LPreparedStatement;
import raltevan.persistent.dao.LConnectionManager;
import raltevan.persistent.util.LQueryUtils;
import raltevan.persistent.util.LResultSetConverter;
import raltevan.service.paging.LPagingHelper;
import raltevan.service.paging.LPagingSql;
import raltevan.service.paging.util.LPagingUtility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;

public class LCommonDao extends LAutoDao {
	/**
	 * Turns queryString and parameter into the executable query plus parallel key, type and
	 * param-mode lists, which setPstmtParameter and setCstmtParameter read by index. Its fetch
	 * size, timeout, limit, data-cut and wrap settings also steer each execution. It can be
	 * replaced through setQueryMaker.
	 */
	protected LQueryMaker queryMaker = new LQueryMaker();

	/**
	 * Set by the constructors when the parameter data carried the DEVON_LOB_HIDDEN_KEY marker.
	 * When true, executeQuery(Connection) streams LOB data through
	 * LResultSetConverter.writeLobData and returns null instead of rows. setQueryParameter never
	 * clears it.
	 */
	protected boolean isLob = false;
	/**
	 * Set only by the four-argument constructor. Every procedure runner resets it to false in its
	 * finally block, so it stays true only until the first procedure call on this instance ends.
	 */
	protected boolean isProcedure = false;

	/**
	 * Text as supplied by the caller. It is either raw SQL or a statement identifier, which
	 * queryMaker.isRealSQL tells apart, and it also serves as the result-box key and the first
	 * line of error logs.
	 */
	protected String queryString = null;
	/**
	 * Never null once setQueryParameter has run, because a null argument is replaced by an empty
	 * LData.
	 */
	protected LData parameter = null;
	/**
	 * Executable text written only by initializeQueryMaker, trimmed. Every worker prepares
	 * whatever was last resolved here, so initializeQueryMaker must run before a worker is called.
	 */
	protected String query = "";

	/**
	 * Label passed to the statement wrapper when queryString is raw SQL. Only the private paging
	 * overloads assign it, and setQueryParameter does not clear it, so a value persists on the
	 * instance.
	 */
	protected String statementId = null;

	/**
	 * Leaves queryString and parameter null, so a setter or an argument-taking execute method must
	 * run before any no-argument runner.
	 */
	public LCommonDao() {
	}

	public LCommonDao(String queryString, LData parameterData) throws DevonException {
		this(queryString, parameterData, "default");
	}

	public LCommonDao(String queryString, LData parameterData, boolean isProcedure) throws DevonException {
		this(queryString, parameterData, isProcedure, "default");
	}

	/**
	 * The LOB marker is removed from the caller's own LData object before it is stored, so the
	 * marker key is never resolved as a bind parameter and the caller sees it gone afterwards.
	 */
	public LCommonDao(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		// A null argument takes this empty branch; setQueryParameter then substitutes an empty
		// LData.
		if (parameterData == null)
			;
		else if (parameterData.containsKey("DEVON_LOB_HIDDEN_KEY")) {
			parameterData.remove("DEVON_LOB_HIDDEN_KEY");
			isLob = true;
		}
		setQueryParameter(newQueryString, parameterData, dbSpec);
	}

	/**
	 * Same marker handling as the three-argument constructor. isProcedure is recorded after the
	 * parameters are stored.
	 */
	public LCommonDao(String newQueryString, LData parameterData, boolean isProcedure, String dbSpec) throws DevonException {
		if (parameterData == null)
			;
		else if (parameterData.containsKey("DEVON_LOB_HIDDEN_KEY")) {
			parameterData.remove("DEVON_LOB_HIDDEN_KEY");
			isLob = true;
		}
		setQueryParameter(newQueryString, parameterData, dbSpec);
		this.isProcedure = isProcedure;
	}

	/**
	 * queryString, parameter setter
	 * 
	 * @param queryString
	 * @param parameterData
	 * @throws DevonException
	 */
	public void setQueryString(String queryString, LData parameterData) throws DevonException {
		setQueryString(queryString, parameterData, "default");
	}

	public void setQueryString(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
	}

	/**
	 * Replaces only the text, the parameter and dbSpec. query is refreshed later by
	 * initializeQueryMaker, and isLob and statementId keep their values.
	 */
	public void setQueryParameter(String newQueryString, LData parameterData, String dbSpec) {
		if (parameterData == null)
			parameterData = new LData("EMPTY_PARAM_DATA");

		this.queryString = newQueryString;
		this.parameter = parameterData;
		this.dbSpec = dbSpec;
	}

	/**
	 * 쿼리와 파라미터를 이용해서 실제로 수행되는 쿼리를 쿼리 작성 룰에 따라 생성한다.
	 * 
	 * @return
	 * @throws DevonException
	 */
	public String getPreviewQuery() throws DevonException {
		// Builds the preview from the stored raw text and parameter through LQueryUtils and does
		// not touch queryMaker or query.
		return LQueryUtils.getPreviewInBindQuery(getQueryString(), getParameter());
	}

	/**
	 * 데이터 페이징을 담당
	 */
	public LMultiData executeQueryForPage() throws DevonException {
		// Uses the default paging spec and paging db-type spec, and asks for the total count.
		return executeQueryForPage("default", "default", true);
	}

	public LMultiData executeQueryForPage(boolean isExecuteCountQuery) throws DevonException {
		return executeQueryForPage("default", "default", isExecuteCountQuery);
	}

	public LMultiData executeQueryForPage(String pagingSpec) throws DevonException {
		return executeQueryForPage(pagingSpec, "default", true);
	}

	public LMultiData executeQueryForPage(String pagingSpec, boolean isExecuteCountQuery) throws DevonException {
		return executeQueryForPage(pagingSpec, "default", isExecuteCountQuery);
	}

	public LMultiData executeQueryForPage(String pagingSpec, String pagingDbTypeSpec) throws DevonException {
		return executeQueryForPage(pagingSpec, pagingDbTypeSpec, true);
	}

	/**
	 * Pages in up to two round trips: an optional count query, then an index query that fetches
	 * rows, both built by LPagingSql and run on separate fresh LCommonDao instances.
	 * makeResultPagingData then decides how the total row count is filled in.
	 */
	public LMultiData executeQueryForPage(String pagingSpec, String pagingDbTypeSpec, boolean isExecuteCountQuery) throws DevonException {
		LPagingData pagingData = LPagingUtility.initializePagingData(parameter, pagingSpec);

		// A fresh LQueryMaker is used here, so this instance's queryMaker keeps its settings;
		// resolveRawSQL gives SQL text even when queryString is an identifier.
		String statement = new LQueryMaker().resolveRawSQL(queryString, parameter);

		// The dialect comes from the URL the spec's first connection recorded: open one if none has.
		if ("unknown".equals(LDatabaseMetaData.getInstance().getUrl(dbSpec)))
			LConnectionManager.closeConnection(LConnectionManager.getConnection(dbSpec));

		LPagingSql pagingSql = LPagingSql.create(statement, pagingDbTypeSpec, pagingData, dbSpec);

		// True for db types whose paging runs as one query that carries the total count in a
		// column, so no separate count query is needed.
		boolean isOnlyIndexQuery = LPagingHelper.isSingleQuery(pagingDbTypeSpec);

		// get total count
		String countQuery = pagingSql.getCountSql();

		// The count runs only when the caller asked for it, the db type is not single-query, and
		// the generated count SQL is not empty; otherwise the count comes from the index result.
		boolean isGetCountQuery = (isExecuteCountQuery && !isOnlyIndexQuery && LNullUtils.notNone(countQuery));
		LData countData = null;
		if (isGetCountQuery == true) {
			// When queryString is an identifier, it is passed on as statementId so the generated
			// count SQL is still labelled with that identifier in the statement wrapper.
			if (!queryMaker.isRealSQL(queryString)) {
				countData = new LCommonDao().executeQueryForSingle(countQuery, pagingSql.getParameter(), dbSpec, queryString);
			} else {
				countData = new LCommonDao().executeQueryForSingle(countQuery, pagingSql.getParameter(), dbSpec);
			}
			// The first column of the count row is stored as "rows" in the paging parameter;
			// makeResultPagingData reads it back from there.
			pagingSql.getParameter().setInt("rows", countData.getInt(0));
		}

		// get index query
		String indexQuery = pagingSql.getIndexSql();
		LMultiData indexData = null;
		// The same identifier labelling is used for the index query.
		if (!queryMaker.isRealSQL(queryString)) {
			indexData = new LCommonDao().executeQuery(indexQuery, pagingSql.getParameter(), dbSpec, queryString);
		} else {
			indexData = new LCommonDao().executeQuery(indexQuery, pagingSql.getParameter(), dbSpec);
		}

		pagingData = makeResultPagingData(pagingDbTypeSpec, pagingData, pagingSql, isOnlyIndexQuery, isGetCountQuery, isExecuteCountQuery, indexData);

		return pagingData;
	}

	/**
	 * Fills in the total row count in one of four ways. If the count query ran, rows is the
	 * counted value. If no count was requested, rows is 0. For a single-query db type, rows is
	 * read from the total-count alias column, defaulting to 0. Otherwise the whole result was
	 * fetched, so rows is its size and subPagingData cuts the page out of it. Example:
	 * isExecuteCountQuery true with a single-query type gives isGetCountQuery false, so the third
	 * branch applies.
	 */
	private LPagingData makeResultPagingData(String pagingDbTypeSpec, LPagingData pagingData, LPagingSql pagingSql, boolean isOnlyIndexQuery,
			boolean isGetCountQuery, boolean isExecuteCountQuery, LMultiData resultData) throws DevonException {
		// 결과를 LPagingData에서 setting하기 위해 결과값을 LPagingData로 변환
		LPagingData indexingPagingData = new LPagingData("ResultSet");
		// The index rows are copied, with metadata, into an LPagingData so the LPagingUtility and
		// LPagingHelper calls can work on them.
		indexingPagingData.setMetaData(resultData.getMetaData());
		indexingPagingData.putAll(resultData);
		indexingPagingData.setNullToInitialize(true);

		if (isGetCountQuery) {
			pagingData = LPagingUtility.changePagingData(indexingPagingData, pagingData);
			pagingData.setRows(pagingSql.getParameter().getInt("rows"));
		} else if (!isExecuteCountQuery) {
			pagingData = LPagingUtility.changePagingData(indexingPagingData, pagingData);
			pagingData.setRows(0);
		} else if (isOnlyIndexQuery) {
			pagingData = LPagingUtility.changePagingData(indexingPagingData, pagingData);
			pagingData.setRows(indexingPagingData.getInt(LPagingHelper.getTotalCntAliasName(pagingDbTypeSpec), 0));
		} else {
			// rows must be set before pagingData is reassigned, because subPagingData returns the
			// object that is returned to the caller. Example: 95 fetched rows give rows 95 before
			// the page slice is taken.
			pagingData.setRows(indexingPagingData.getDataCount());
			pagingData = LPagingHelper.subPagingData(indexingPagingData, pagingData);
		}

		return pagingData;
	}

	/**
	 * executeQuery enter point : 쿼리를 수행하여 결과 목록을 돌려준다
	 * 
	 */
	public LMultiData executeQuery(String newQueryString, LData parameterData) throws DevonException {
		return executeQuery(newQueryString, parameterData, "default");
	}

	public LMultiData executeQuery(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQuery();
	}

	/**
	 * Used only by paging to run generated SQL under the original statement identifier.
	 */
	private LMultiData executeQuery(String newQueryString, LData parameterData, String dbSpec, String statementId) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);

		this.statementId = statementId;

		return executeQuery();
	}

	/**
	 * When LResultBox reports a statement id for queryString, a stored result for this text and
	 * parameter is returned without touching the database. On a miss, the fresh result is saved
	 * after execution. The stored object is cast to LMultiData.
	 */
	public LMultiData executeQuery() throws DevonException {
		LMultiData result = null;
		boolean isSetStatementId = LResultBox.isSetStatementId(queryString);
		boolean isSave = false;
		if (isSetStatementId) {
			result = (LMultiData) LResultBox.getResult(queryString, parameter);
			if (result != null) {
				return result;
			}

			isSave = true;
		}

		// Resolving before getConnection means a resolution failure leaves no connection open.
		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			// Auto-commit is turned off even for reads. No commit follows, and the connection is
			// closed in finally whether or not the query succeeded.
			disableAutoCommit(conn, 9);
			result = executeQuery(conn);

			if (isSave) {
				LResultBox.setResultBoxData(queryString, parameter, result);
			}
		} finally {
			closeConnection(conn, 12);
		}

		return result;
	}

	public LData executeQueryForSingle(String newQueryString, LData parameterData) throws DevonException {
		return executeQueryForSingle(newQueryString, parameterData, "default");
	}

	public LData executeQueryForSingle(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryForSingle();
	}

	private LData executeQueryForSingle(String newQueryString, LData parameterData, String dbSpec, String statementId) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);

		this.statementId = statementId;

		return executeQueryForSingle();
	}

	/**
	 * 1건 리턴 실패하면 error, 2건이상 리턴 error
	 * 
	 * @return
	 * @throws DevonException
	 */
	public LData executeQueryOnlySingle() throws DevonException {
		// Unlike executeQueryForSingle, this never reads or writes LResultBox.
		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			return executeQueryOnlySingle(conn);
		} finally {
			closeConnection(conn, 12);
		}
	}

	/**
	 * Enforces exactly one row: it counts the rows and throws LNotFoundException for 0 or
	 * LTooManyRowException for more than one before converting anything.
	 */
	protected LData executeQueryOnlySingle(Connection conn) throws DevonException {
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;

		LData result = null;

		try {
			// A scroll-insensitive, read-only result set is requested so the cursor can jump to
			// the last row to count and then rewind; a forward-only set would not allow last() or
			// beforeFirst().
			preparedStatement = conn.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			setFetchSize(preparedStatement);
			setPstmtParameter(preparedStatement);
			setDbWrap(preparedStatement);
			setStatementId(preparedStatement);
			setQueryTimeout(preparedStatement);

			resultSet = preparedStatement.executeQuery();

			resultSet.last();
			// getRow on the last row gives the row count, and 0 when the set is empty. Example: 3
			// rows give 3, which throws LTooManyRowException.
			int recordCnt = resultSet.getRow();
			if (recordCnt == 0) {
				throw new LNotFoundException("It was expected only one data. but " + recordCnt + " rows returned");
			} else if (recordCnt != 1) {
				throw new LTooManyRowException("It was expected only one data. but " + recordCnt + " rows returned");
			}
			// Rewinding puts the cursor before the first row, where it would be on a freshly
			// executed result set, before the result is handed to the converter.
			resultSet.beforeFirst();

			result = LResultSetConverter.toData(resultSet, queryMaker.isSetMetadata());
		} catch (SQLException sqlex) {
			// SQL errors are logged with the query and bound values, then translated. The returned
			// exception is thrown here because throwSqlExceptionTranslate only builds it.
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeQueryOnlySingle");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "executeQueryForSingle(Connection conn)", e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(preparedStatement);
		}

		return result;
	}

	public LData executeQueryOnlySingle(String newQueryString, LData parameterData) throws DevonException {
		return executeQueryOnlySingle(newQueryString, parameterData, "default");
	}

	public LData executeQueryOnlySingle(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryOnlySingle();
	}

	/**
	 * executeQueryForUpdate Select 도 수행할 수 있고 Update 도 수행할 수 있는 Method.
	 * 수행 후 commit 하고, 실패하면 rollback 한다.
	 */

	public LMultiData executeQueryForUpdate() throws DevonException {
		LMultiData result = null;

		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			// The worker converts SQLException and other exceptions into DevonException through
			// throwSqlExceptionTranslate or LExceptionPitcher, which is what makes the rollback
			// catch apply to them.
			result = executeQuery(conn);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			closeConnection(conn, 12);
		}

		return result;
	}

	public LMultiData executeQueryForUpdate(String newQueryString, LData parameterData) throws DevonException {
		return executeQueryForUpdate(newQueryString, parameterData, "default");
	}

	public LMultiData executeQueryForUpdate(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryForUpdate();
	}

	/**
	 * Single-row version of executeQueryForUpdate, with the same commit and rollback and no
	 * result-box use.
	 */
	public LData executeQueryForSingleUpdate() throws DevonException {
		LData result = null;

		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			result = executeQueryForSingle(conn);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			closeConnection(conn, 12);
		}

		return result;
	}

	public LData executeQueryForSingleUpdate(String newQueryString, LData parameterData) throws DevonException {
		return executeQueryForSingleUpdate(newQueryString, parameterData, "default");
	}

	public LData executeQueryForSingleUpdate(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryForSingleUpdate();
	}

	/**
	 * Same result-box rule as executeQuery(). The stored object is cast to LData here, and no
	 * row-count check is made.
	 */
	public LData executeQueryForSingle() throws DevonException {
		LData result = null;
		boolean isSetStatementId = LResultBox.isSetStatementId(queryString);
		boolean isSave = false;
		if (isSetStatementId) {
			result = (LData) LResultBox.getResult(queryString, parameter);
			if (result != null) {
				return result;
			}

			isSave = true;
		}

		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			result = executeQueryForSingle(conn);
			if (isSave) {
				LResultBox.setResultBoxData(queryString, parameter, result);
			}
		} finally {
			closeConnection(conn, 12);
		}

		return result;
	}

	/**
	 * executeUpdate 쿼리를 수행하고 commit 한다. insert,
	 * delete, update 에 사용한다
	 * 
	 */
	public int executeUpdate(String newQueryString, LData parameterData) throws DevonException {
		return executeUpdate(newQueryString, parameterData, "default");
	}

	public int executeUpdate(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeUpdate();
	}

	/**
	 * Chooses the inherited insertQuery, updateQuery or deleteQuery by the DEVON_CUD_FILTER_KEY
	 * value in the parameter data. Any other value only logs a warning and returns without running
	 * anything or throwing.
	 */
	public void executeUpdateWithJobType(LData parameterData, String dbSpec) throws DevonException {
		boolean isWrongType = false;

		String jobType = parameterData.getString("DEVON_CUD_FILTER_KEY");

		if (jobType.equals("DEVON_CREATE_FILTER_VALUE")) {
			queryString = insertQuery;
		} else if (jobType.equals("DEVON_UPDATE_FILTER_VALUE")) {
			queryString = updateQuery;
		} else if (jobType.equals("DEVON_DELETE_FILTER_VALUE")) {
			queryString = deleteQuery;
		} else {
			LLog.warn.println("This executUpdate is not CUD Type");
			isWrongType = true;
		}

		if (!isWrongType) {
			executeUpdate(queryString, parameterData, dbSpec);
		}
	}

	public void executeUpdateWithJobType(LData parameterData) throws DevonException {
		executeUpdateWithJobType(parameterData, "default");
	}

	/**
	 * Returns the driver's affected-row count, committed on success and rolled back when a
	 * DevonException is thrown.
	 */
	public int executeUpdate() throws DevonException {
		int result = 0;

		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			result = executeUpdate(conn);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			closeConnection(conn, 12);
		}

		return result;
	}

	/**
	 * Sp Select 저장 프로시저를 CallableStatement 로 수행한다
	 * 
	 */
	public LData executeQueryProcedure(String newQueryString, LData parameterData) throws DevonException {
		return executeQueryProcedure(newQueryString, parameterData, "default");
	}

	public LData executeQueryProcedure(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryProcedure();
	}

	public LData executeQueryProcedure(String newQueryString, LData parameterData, LResultSetConverterIF<?> converter) throws DevonException {
		return executeQueryProcedure(newQueryString, parameterData, "default", converter);
	}

	public LData executeQueryProcedure(String newQueryString, LData parameterData, String dbSpec, LResultSetConverterIF<?> converter)
			throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryProcedure(converter);
	}

	/**
	 * initializeQueryMaker(true) resolves the text as a procedure call, so the param-mode list
	 * used by setCstmtParameter is filled. No converter is passed, so the procedure executor gets
	 * null.
	 */
	public LData executeQueryProcedure() throws DevonException {
		LData result = null;

		initializeQueryMaker(true);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			result = executeQueryProcedure(conn);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			isProcedure = false;
			closeConnection(conn, 12);
		}

		return result;
	}

	/**
	 * Same as executeQueryProcedure() but passes the caller's converter to the procedure executor.
	 */
	public LData executeQueryProcedure(LResultSetConverterIF<?> converter) throws DevonException {
		LData result = null;

		initializeQueryMaker(true);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			result = executeQueryProcedure(conn, converter);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			isProcedure = false;
			closeConnection(conn, 12);
		}

		return result;
	}

	/**
	 * Sp Update 저장 프로시저를 CallableStatement 로 수행한다
	 * 
	 */
	public LData executeUpdateProcedure(String newQueryString, LData parameterData) throws DevonException {
		return executeUpdateProcedure(newQueryString, parameterData, "default");
	}

	public LData executeUpdateProcedure(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeUpdateProcedure();
	}

	/**
	 * Runs the call through the executor's executeUpdate path, with the same commit, rollback and
	 * isProcedure reset as the query variant.
	 */
	public LData executeUpdateProcedure() throws DevonException {
		LData result = null;

		initializeQueryMaker(true);

		Connection conn = getConnection();
		try {
			disableAutoCommit(conn, 9);
			result = executeUpdateProcedure(conn);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			isProcedure = false;
			closeConnection(conn, 12);
		}

		return result;
	}

	public LData executeProcedure(String newQueryString, LData parameterData) throws DevonException {
		return executeProcedure(newQueryString, parameterData, "default");
	}

	public LData executeProcedure(String newQueryString, LData parameterData, String dbSpec) throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeProcedure();
	}

	public LData executeProcedure(String newQueryString, LData parameterData, LResultSetConverterIF<?> converter) throws DevonException {
		return executeProcedure(newQueryString, parameterData, "default", converter);
	}

	public LData executeProcedure(String newQueryString, LData parameterData, String dbSpec, LResultSetConverterIF<?> converter)
			throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeProcedure(converter);
	}

	/**
	 * Generic procedure runner that delegates to the executor's execute path with a null
	 * converter.
	 */
	public LData executeProcedure() throws DevonException {
		LData result = null;

		initializeQueryMaker(true);

		Connection conn = getConnection();
		try {
			disableAutoCommit(conn, 9);
			result = executeProcedure(conn);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			isProcedure = false;
			closeConnection(conn, 12);
		}

		return result;
	}

	/**
	 * Converter-taking form of executeProcedure(); the public four-argument overload reaches it
	 * after setQueryParameter.
	 */
	protected LData executeProcedure(LResultSetConverterIF<?> converter) throws DevonException {
		LData result = null;

		initializeQueryMaker(true);

		Connection conn = getConnection();
		try {
			disableAutoCommit(conn, 9);
			result = executeProcedure(conn, converter);
			commit(conn, 8);
		} catch (DevonException de) {
			rollback(conn, 8);
			throw de;
		} finally {
			isProcedure = false;
			closeConnection(conn, 12);
		}

		return result;
	}

	/*
	 * Protected PreparedStatement, CallableStatement method
	 */
	protected void setFetchSize(PreparedStatement pstmt) throws DevonException {
		int commonFetchSize = -1;
		try {
			commonFetchSize = LConfiguration.getInstance().getInt("devon/framework/persistent/auto-dao/fetch-size", -1);
		} catch (DevonException e) {
			commonFetchSize = -1;
		}

		int fetchSize = queryMaker.getFetchSize();
		try {
			if (fetchSize > 0) {
				pstmt.setFetchSize(fetchSize);
			} else if (commonFetchSize > 0) {
				pstmt.setFetchSize(commonFetchSize);
			}
		} catch (SQLException e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "setFetchSize(PreparedStatement pstmt)", e);
		}
	}

	protected void setDbWrap(PreparedStatement pstmt) throws DevonException {
		// An explicit isDbWrap setting on the DAO, marked by ifCalledSetIsDbWrap, overrides
		// queryMaker's flag. The flag only reaches the framework's statement wrappers, and other
		// statement types are left untouched.
		boolean dbwrap = (ifCalledSetIsDbWrap) ? isDbWrap : queryMaker.isDbWrap();

		if (pstmt instanceof LPreparedStatement) {
			((LPreparedStatement) pstmt).setDbwrap(dbwrap);
		} else if (pstmt instanceof LCallableStatement) {
			((LCallableStatement) pstmt).setDbwrap(dbwrap);
		}
	}

	/**
	 * The wrapper's label is the identifier when queryString is not raw SQL, otherwise statementId
	 * when it is not empty; raw SQL with no statementId gets no label.
	 */
	protected void setStatementId(PreparedStatement preparedStatement) throws DevonException {
		if (preparedStatement instanceof LPreparedStatement) {
			if (!queryMaker.isRealSQL(queryString)) {
				((LPreparedStatement) preparedStatement).setQueryString(queryString);
			} else if (!LNullUtils.isNone(statementId)) {
				((LPreparedStatement) preparedStatement).setQueryString(statementId);
			}
		} else if (preparedStatement instanceof LCallableStatement) {
			if (!queryMaker.isRealSQL(queryString)) {
				((LCallableStatement) preparedStatement).setQueryString(queryString);
			} else if (!LNullUtils.isNone(statementId)) {
				((LCallableStatement) preparedStatement).setQueryString(statementId);
			}
		}
	}

	/**
	 * The remaining transaction time is applied when a transaction timeout exists and the query
	 * timeout is 0 or not smaller than the remaining time; otherwise a positive query timeout is
	 * applied. Example: remaining 20 and query 30 give 20; remaining 40 and query 30 give 30; no
	 * transaction timeout and query 0 set nothing. Only framework wrappers are affected.
	 */
	protected void setQueryTimeout(PreparedStatement pstmt) throws DevonException {
		try {
			int queryTimeout = queryMaker.getQueryTimeout();
			if (pstmt instanceof LPreparedStatement) {
				if (LTimeoutStatus.isTimeoutExists() && (queryTimeout == 0 || LTimeoutStatus.getRemainingSeconds() <= queryTimeout)) {
					((LPreparedStatement) pstmt).setQueryTimeout(LTimeoutStatus.getRemainingSeconds());
				} else if (queryTimeout > 0) {
					((LPreparedStatement) pstmt).setQueryTimeout(queryTimeout);
				}
			} else if (pstmt instanceof LCallableStatement) {
				if (LTimeoutStatus.isTimeoutExists() && (queryTimeout == 0 || LTimeoutStatus.getRemainingSeconds() <= queryTimeout)) {
					((LCallableStatement) pstmt).setQueryTimeout(LTimeoutStatus.getRemainingSeconds());
				} else if (queryTimeout > 0) {
					((LCallableStatement) pstmt).setQueryTimeout(queryTimeout);
				}
			}
		} catch (SQLException e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "setQueryTimeout(PreparedStatement pstmt)", e);
		}
	}

	protected LMultiData executeQuery(Connection conn) throws DevonException {
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;

		LMultiData result = null;

		try {
			preparedStatement = conn.prepareStatement(query);

			setFetchSize(preparedStatement);
			setDbWrap(preparedStatement);
			setPstmtParameter(preparedStatement);
			setStatementId(preparedStatement);
			setQueryTimeout(preparedStatement);

			resultSet = preparedStatement.executeQuery();

			// In LOB mode the rows are written out with the parameter data and null is returned.
			// The finally block still closes the result set and statement.
			if (isLob == true) {
				LResultSetConverter.writeLobData(resultSet, parameter, dbSpec);
				return null;
			}
			// The converter receives the row limit and data-cut flag, which decide how many rows
			// are kept and whether going past the limit is allowed.
			result = LResultSetConverter.toMultiData(resultSet, queryMaker.isSetMetadata(), queryString, getLimitCount(), isDataCut());
		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeQuery");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "executeQuery(Connection conn)", e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(preparedStatement);
		}

		return result;
	}

	/**
	 * A non-zero value from queryMaker is returned as is; 0 falls back to the configured limit. An
	 * empty configured value leaves 0, and a value that is not a number raises FRM_QRY_035.
	 * Example: maker 0 and config "500" give 500.
	 */
	public int getLimitCount() throws DevonException {
		int limitCount = queryMaker.getLimitCount();

		if (limitCount == 0) {
			String limitCountString = LConfiguration.getInstance().getString("devon/framework/persistent/rowcount-limit/limit-count",
					"");

			if (!"".equals(limitCountString)) {
				try {
					limitCount = Integer.parseInt(limitCountString);
				} catch (NumberFormatException nfe) {
					LExceptionPitcher.throwDevonException("FRM_QRY_035", new String[] { limitCountString }, getClass(),
							"executeQuery(Connection conn)");
				}
			}
		}

		return limitCount;
	}

	/**
	 * An empty value from queryMaker falls back to configuration, which defaults to "true". Only
	 * the exact strings "true" and "false" are accepted, so "TRUE" raises FRM_QRY_037.
	 */
	public boolean isDataCut() throws DevonException {
		String dataCutString = queryMaker.getDataCut();

		if ("".equals(dataCutString)) {
			dataCutString = LConfiguration.getInstance().getString("devon/framework/persistent/rowcount-limit/data-cut",
					"true");
		}

		boolean isDataCut = true;
		if (!"true".equals(dataCutString) && !"false".equals(dataCutString)) {
			LExceptionPitcher.throwDevonException("FRM_QRY_037", new String[] { dataCutString }, getClass(),
					"executeQuery(Connection conn)");
		} else {
			isDataCut = Boolean.parseBoolean(dataCutString);
		}

		return isDataCut;
	}

	/**
	 * Keys and types are parallel lists read by the same index, and JDBC positions are 1-based, so
	 * list index 0 binds position 1. A key appearing twice is looked up and bound at each of its
	 * positions.
	 */
	public void setPstmtParameter(PreparedStatement preparedStatement) throws DevonException {
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList keys = (LinkedList) queryArgument.get("key");
		LinkedList types = (LinkedList) queryArgument.get("type");

		String key;
		Object parameterValue;

		int parameterSize = keys.size();

		for (int inx = 0; inx < parameterSize; inx++) {
			key = keys.get(inx).toString();
			parameterValue = getParameterValue(queryArgument, key, inx, parameter);
			setValue(preparedStatement, inx + 1, parameterValue, types.get(inx).toString());
		}
	}

	/**
	 * IN 파라미터는 값을 설정하고, OUT/INOUT 파라미터는 registerOutParameter 로 등록한다.
	 * 
	 * @param cs
	 * @throws DevonException
	 */
	public void setCstmtParameter(CallableStatement cs) throws DevonException {
		// Handles one position per list entry according to its param mode. Empty or INPARAM binds
		// a value, OUTPARAM only registers the output, and INOUTPARAM does both. Any other mode
		// string leaves the position untouched.
		LData queryArgument = queryMaker.getQueryArgument();

		LinkedList keys = (LinkedList) queryArgument.get("key");
		LinkedList types = (LinkedList) queryArgument.get("type");
		LinkedList params = (LinkedList) queryArgument.get("param");

		String key;
		Object parameterValue = null;

		int parameterSize = keys.size();

		for (int inx = 0; inx < parameterSize; inx++) {
			key = keys.get(inx).toString();

			if ("".equals(params.get(inx).toString()) || "INPARAM".equals(params.get(inx).toString())) {
				parameterValue = getParameterValue(queryArgument, key, inx, parameter);
				setValue(cs, inx + 1, parameterValue, types.get(inx).toString());

			} else if ("OUTPARAM".equals(params.get(inx).toString())) {
				registerOutParameter(cs, inx + 1, types.get(inx).toString());

			} else if ("INOUTPARAM".equals(params.get(inx).toString())) {
				parameterValue = getParameterValue(queryArgument, key, inx, parameter);
				setValue(cs, inx + 1, parameterValue, types.get(inx).toString());
				registerOutParameter(cs, inx + 1, types.get(inx).toString());
			}
		}
	}

	/**
	 * Uses a default forward-only statement and converts without checking the row count, unlike
	 * executeQueryOnlySingle.
	 */
	protected LData executeQueryForSingle(Connection conn) throws DevonException {
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;

		LData result = null;

		try {
			preparedStatement = conn.prepareStatement(query);

			setFetchSize(preparedStatement);
			setPstmtParameter(preparedStatement);
			setDbWrap(preparedStatement);
			setStatementId(preparedStatement);
			setQueryTimeout(preparedStatement);

			resultSet = preparedStatement.executeQuery();
			result = LResultSetConverter.toData(resultSet, queryMaker.isSetMetadata());
		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeQueryForSingle");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "executeQueryForSingle(Connection conn)", e);
		} finally {
			closeResultSet(resultSet);
			closeStatement(preparedStatement);
		}

		return result;
	}

	/**
	 * No fetch size is set here, because an update returns no rows.
	 */
	protected int executeUpdate(Connection conn) throws DevonException {
		PreparedStatement preparedStatement = null;
		int result = 0;

		try {
			preparedStatement = conn.prepareStatement(query);

			setDbWrap(preparedStatement);
			setPstmtParameter(preparedStatement);
			setStatementId(preparedStatement);
			setQueryTimeout(preparedStatement);

			result = preparedStatement.executeUpdate();
		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeUpdate");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "executeUpdate(Connection conn)", e);
		} finally {
			closeStatement(preparedStatement);
		}

		return result;
	}

	protected LData executeQueryProcedure(Connection conn) throws DevonException {
		return executeQueryProcedure(conn, null);
	}

	protected LData executeQueryProcedure(Connection conn, LResultSetConverterIF<?> converter) throws DevonException {
		CallableStatement callableStatement = null;
		LData resultData = null;
		try {
			callableStatement = conn.prepareCall(query);

			setFetchSize(callableStatement);
			setDbWrap(callableStatement);
			setCstmtParameter(callableStatement);
			setStatementId(callableStatement);
			setQueryTimeout(callableStatement);

			// The executor is chosen per dbSpec and converter, and it receives this DAO together
			// with the prepared call.
			LStoredProcedureIF cstmt = LStoredProcedureFactory.createCallableStatement(dbSpec, converter);

			resultData = cstmt.executeQuery(this, callableStatement);

		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeQueryProcedure");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(),
					"executeQueryProcedure(Connection conn, LResultSetConverterIF<?> converter)", e);
		} finally {
			closeStatement(callableStatement);
		}

		return resultData;
	}

	protected LData executeUpdateProcedure(Connection conn) throws DevonException {
		return executeUpdateProcedure(conn, null);
	}

	protected LData executeUpdateProcedure(Connection conn, LResultSetConverterIF<?> converter) throws DevonException {
		CallableStatement callableStatement = null;
		LData resultData = null;

		try {
			callableStatement = conn.prepareCall(query);

			setFetchSize(callableStatement);
			setDbWrap(callableStatement);
			setCstmtParameter(callableStatement);
			setStatementId(callableStatement);
			setQueryTimeout(callableStatement);

			LStoredProcedureIF cstmt = LStoredProcedureFactory.createCallableStatement(dbSpec, converter);

			resultData = cstmt.executeUpdate(this, callableStatement);
		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeUpdateProcedure");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(),
					"executeUpdateProcedure(Connection conn, LResultSetConverterIF<?> converter)", e);
		} finally {
			closeStatement(callableStatement);
		}

		return resultData;
	}

	protected LData executeProcedure(Connection conn) throws DevonException {
		return executeProcedure(conn, null);
	}

	protected LData executeProcedure(Connection conn, LResultSetConverterIF<?> converter) throws DevonException {
		CallableStatement callableStatement = null;
		LData resultData = null;
		try {
			callableStatement = conn.prepareCall(query);

			setFetchSize(callableStatement);
			setDbWrap(callableStatement);
			setCstmtParameter(callableStatement);
			setStatementId(callableStatement);
			setQueryTimeout(callableStatement);

			LStoredProcedureIF cstmt = LStoredProcedureFactory.createCallableStatement(dbSpec, converter);

			resultData = cstmt.execute(this, callableStatement);

		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeProcedure");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(),
					"executeProcedure(Connection conn, LResultSetConverterIF<?> converter)", e);
		} finally {
			closeStatement(callableStatement);
		}

		return resultData;
	}

	/**
	 * Hands the raw ResultSet to the caller's converter together with the metadata flag, the
	 * statement text, the row limit and the data-cut flag. The result box is not used and no
	 * commit is made.
	 */
	public <T> T executeQueryForObject(String newQueryString, LData parameterData, LResultSetConverterIF<T> converter)
			throws DevonException {
		return executeQueryForObject(newQueryString, parameterData, "default", converter);
	}

	public <T> T executeQueryForObject(String newQueryString, LData parameterData, String dbSpec, LResultSetConverterIF<T> converter)
			throws DevonException {
		setQueryParameter(newQueryString, parameterData, dbSpec);
		return executeQueryForObject(converter);
	}

	private <T> T executeQueryForObject(LResultSetConverterIF<T> converter) throws DevonException {
		initializeQueryMaker(false);

		Connection conn = getConnection();

		try {
			disableAutoCommit(conn, 9);
			return executeQueryForObject(conn, converter);
		} finally {
			closeConnection(conn, 12);
		}
	}

	/**
	 * A failure in the converter is caught like any other and wrapped as FRM_DAO_006; the result
	 * set and statement are closed in finally either way.
	 */
	private <T> T executeQueryForObject(Connection conn, LResultSetConverterIF<T> converter) throws DevonException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		T result = null;
		try {
			ps = conn.prepareStatement(query);
			setFetchSize(ps);
			setDbWrap(ps);
			setPstmtParameter(ps);
			setStatementId(ps);
			setQueryTimeout(ps);

			rs = ps.executeQuery();

			result = converter.convert(rs, queryMaker.isSetMetadata(), queryString, getLimitCount(), isDataCut());

		} catch (SQLException sqlex) {
			printDevonException(sqlex);
			throw throwSqlExceptionTranslate(queryString, query, sqlex, dbSpec, getClass(), "executeQueryForObject");
		} catch (DevonException de) {
			printDevonException(de);
			throw de;
		} catch (Exception e) {
			printDevonException(e);
			LExceptionPitcher.throwDevonException("FRM_DAO_006", getClass(), "executeQuery(Connection conn)", e);
		} finally {
			closeResultSet(rs);
			closeStatement(ps);
		}

		return result;
	}

	/**
	 * Logs the statement text, the resolved query and the bound values. If LLog.devon is null, the
	 * write throws and the RuntimeException branch sends the partly built text to System.err
	 * instead.
	 */
	protected void printDevonException() {
		StringBuffer strBuf = new StringBuffer();

		try {
			LData queryArgument = queryMaker.getQueryArgument();

			LinkedList keys = (LinkedList) queryArgument.get("key");
			ArrayList paramList = new ArrayList();

			for (int inx = 0; inx < keys.size(); inx++) {
				String key = keys.get(inx).toString();
				paramList.add(inx, getParameterValue(queryArgument, key, inx, parameter));
			}

			strBuf.append(queryString).append("\n").append(queryMaker.getQuery()).append("\n");
			if (paramList.size() > 0) {
				strBuf.append("parameter : ").append(paramList.toString()).append("\n");
			}

			LLog.devon.write(strBuf.toString());
		} catch (DevonException e) {
			if (LLog.devon != null) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				LLog.devon.write(strBuf.toString());
				e.printStackTrace(LLog.devon);
			} else {
				System.err.println(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				System.err.println(strBuf.toString());
				e.printStackTrace(System.err);
			}
		} catch (RuntimeException e) {
			if (LLog.devon != null) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				LLog.devon.write(strBuf.toString());
				e.printStackTrace(LLog.devon);
			} else {
				System.err.println(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				System.err.println(strBuf.toString());
				e.printStackTrace(System.err);
			}
		}
	}

	protected LData getParameter() {
		return parameter;
	}

	/**
	 * queryMaker getter
	 * 
	 * @return
	 */
	public LQueryMaker getQueryMaker() {
		return queryMaker;
	}

	/**
	 * queryString getter
	 * 
	 * @return
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * queryMaker setter
	 * 
	 * @param queryMaker
	 */
	public void setQueryMaker(LQueryMaker queryMaker) {
		this.queryMaker = queryMaker;
	}

	/**
	 * isProcedure getter
	 * 
	 * @return
	 */
	public boolean isProcedure() {
		return isProcedure;
	}

	/**
	 * statement 의 파라미터 key 값을 resolve 하고 쿼리를 인라인 쿼리로 변환한다
	 * 
	 * @param isProcedure
	 * @throws DevonException
	 */
	protected void initializeQueryMaker(boolean isProcedure) throws DevonException {
		// Must run before any worker, because the workers read query and queryMaker's argument
		// lists, which this call refreshes.
		queryMaker.resolveSQL(queryString, parameter, isProcedure);
		query = queryMaker.getQuery().trim();
	}

	/**
	 * Writes the same log text as the no-argument version and also sends a performance trace when
	 * both queryMaker's and the DAO's wrap flags are true. The trace write is repeated in both
	 * catch branches, so it is attempted even when building the log text failed part way.
	 */
	protected void printDevonException(Exception exc) {
		StringBuffer strBuf = new StringBuffer();

		try {

			LData queryArgument = queryMaker.getQueryArgument();

			LinkedList keys = (LinkedList) queryArgument.get("key");
			ArrayList paramList = new ArrayList();

			for (int inx = 0; inx < keys.size(); inx++) {
				String key = keys.get(inx).toString();
				paramList.add(inx, getParameterValue(queryArgument, key, inx, parameter));
			}

			strBuf.append(queryString).append("\n").append(queryMaker.getQuery()).append("\n");
			if (paramList.size() > 0) {
				strBuf.append("parameter : ").append(paramList.toString()).append("\n");
			}

			LLog.devon.write(strBuf.toString());

			if (queryMaker.isDbWrap() && isDbWrap()) {
				LTrace.per.write(exc, new StringBuilder("\u25b6[PER]DB_QUERY_ERROR : ").append(queryString)
						.append("\n").append(exc.toString()).append(strBuf.toString()).toString(), "query", true,
						parameter);
			}

		} catch (DevonException e) {
			if (LLog.devon != null) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				LLog.devon.write(strBuf.toString());
				e.printStackTrace(LLog.devon);
			} else {
				System.err.println(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				System.err.println(strBuf.toString());
				e.printStackTrace(System.err);
			}
			if (queryMaker.isDbWrap() && isDbWrap()) {
				LTrace.per.write(exc, new StringBuilder("\u25b6[PER]DB_QUERY_ERROR : ").append(queryString)
						.append("\n").append(exc.toString()).append(strBuf.toString()).toString(), "query", true,
						parameter);
			}
		} catch (RuntimeException e) {
			if (LLog.devon != null) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				LLog.devon.write(strBuf.toString());
				e.printStackTrace(LLog.devon);
			} else {
				System.err.println(LLogUtils.toDefaultLogForm(LCommonDao.class.getName(), "printDevonException ()", "FRM_DAO_006"
						+ LLogUtils.getBundleMessage("FRM_DAO_006")));
				System.err.println(strBuf.toString());
				e.printStackTrace(System.err);
			}
			if (queryMaker.isDbWrap() && isDbWrap()) {
				LTrace.per.write(exc, new StringBuilder("\u25b6[PER]DB_QUERY_ERROR : ").append(queryString)
						.append("\n").append(exc.toString()).append(strBuf.toString()).toString(), "query", true,
						parameter);
			}
		}
	}

	@Override
	protected void autoDaoInteceptorPreProcess(Connection conn, LAutoDaoInterceptorIF interceptor) throws DevonException {
		// Interceptors get the raw text, the resolved query and the parameter data, so they see
		// the statement both before and after resolution.
		interceptor.preProcess(conn, queryString, query, parameter);
	}

	@Override
	protected void autoDaoInteceptorPostProcess(Connection conn, LAutoDaoInterceptorIF interceptor) throws DevonException {
		interceptor.postProcess(conn, queryString, query, parameter);
	}

	/**
	 * Returns the exception instead of throwing it, so each caller writes throw and the compiler
	 * can see that the method ends there. When the translator gives null, the error is logged and
	 * wrapped in a generic FRM_DAO_035 exception that keeps the SQLException as its cause.
	 */
	protected DevonException throwSqlExceptionTranslate(String queryPath, String query, SQLException sqlEx, String dbSpec, Class cls, String method)
			throws DevonException {

		DevonException devonException = createSqlExceptionTranslator().translate(queryPath, query, sqlEx, dbSpec, cls, method);

		if (devonException == null) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(cls.getName(), method, "FRM_DAO_035", LLogUtils.getBundleMessage("FRM_DAO_035")
					+ " : " + sqlEx));

			devonException = new DevonException("FRM_DAO_035", LLogUtils.getBundleMessage("FRM_DAO_035") + " : " + sqlEx,
					sqlEx);
		}

		return devonException;
	}
}
