/*
 * Runs one SQL query either to fill a spreadsheet or CSV writer, or to apply row-by-row updates
 * from a CSV or Excel file. On export, executeExcel, executeExcelx and executeCSV prepare the
 * matching writer and call executeQuery. executeQuery binds the stored parameter and passes the
 * ResultSet to that writer. On import, a reader yields LMultiData rows plus an LPOIBatchResult,
 * and checkNExecuteUpdate picks a mode. Rows join a running transaction, or else commit in chunks
 * of LPOIConstants.DEFAULT_BATCHSIZE. With no query set, an INSERT is built from the sheet's name
 * and keys.
 */
package raltevan.service.excel.poi;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;
import devon.core.util.stopwatch.LStopWatch;

import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LTMStatus;
import raltevan.business.transaction.LTransactionManagerFactory;
import raltevan.persistent.autodao.LCommonDao;
import raltevan.persistent.autodao.LQueryMaker;
import raltevan.persistent.dao.LConnectionManager;
import raltevan.service.excel.poi.reader.LCSVReader;
import raltevan.service.excel.poi.reader.LExcelReader;
import raltevan.service.excel.poi.reader.LPOIBatchResult;
import raltevan.service.excel.poi.writer.LCSVWriter;
import raltevan.service.excel.poi.writer.LExcelWriter;
import raltevan.service.excel.poi.writer.LExcelxWriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class LPOIDao {
	/**
	 * An empty query makes the update paths generate an INSERT per sheet; the export paths use
	 * this string as is.
	 */
	private String queryString = "";
	private LData parameter = null;
	/**
	 * Passed both to LCommonDao and to LConnectionManager, so reads and updates go to the same
	 * database spec.
	 */
	private String dbSpec = "default";
	/**
	 * The writers are created once per instance, so repeated export calls on one LPOIDao feed the
	 * same writer objects.
	 */
	private final LExcelWriter excelWriter = new LExcelWriter();
	private final LCSVWriter csvWriter = new LCSVWriter();
	private final LExcelxWriter xexcelWriter = new LExcelxWriter();

	public LPOIDao() {

	}

	public LPOIDao(String queryString) {
		this.queryString = queryString;
	}

	public LPOIDao(String queryString, String dbSpec) {
		this.queryString = queryString;
		this.dbSpec = dbSpec;
	}

	public LPOIDao(String queryString, LData paramData) {
		this.queryString = queryString;
		parameter = paramData;
	}

	public LPOIDao(String queryString, LData paramData, String dbSpec) {
		this.queryString = queryString;
		parameter = paramData;
		this.dbSpec = dbSpec;
	}

	public LExcelWriter executeExcel() throws DevonException {
		return executeExcel(null);
	}

	/**
	 * The sheet is named and created before the query runs, so the rows land in it; the
	 * no-argument overload passes null as the name.
	 */
	public LExcelWriter executeExcel(String sheetName) throws DevonException {

		excelWriter.setSheetName(sheetName);
		excelWriter.createSheet();
		executeQuery(0);

		return excelWriter;
	}

	public LExcelxWriter executeExcelx() throws DevonException {
		return executeExcelx(null);
	}

	public LExcelxWriter executeExcelx(String sheetName) throws DevonException {
		xexcelWriter.setSheetName(sheetName);
		xexcelWriter.createSheet();
		executeQuery(2);

		return xexcelWriter;
	}

	/**
	 * The CSV writer needs no sheet setup; code 1 reaches the final else branch in executeQuery.
	 */
	public LCSVWriter executeCSV() throws DevonException {
		executeQuery(1);

		return csvWriter;
	}

	public LPOIBatchResult executeUpdateCSV(String excelFilePath) throws DevonException {
		return executeUpdateCSV(excelFilePath, false);
	}

	/**
	 * The reader's first result entry serves as the batch result for the file; with isErrorSkip
	 * false, the first failing row aborts the run.
	 */
	public LPOIBatchResult executeUpdateCSV(String excelFilePath, boolean isErrorSkip) throws DevonException {
		LCSVReader reader = new LCSVReader();
		LMultiData mdata = reader.getMultiData(excelFilePath);
		LPOIBatchResult result = (LPOIBatchResult) reader.getResult().get(0);
		return checkNExecuteUpdate(mdata, isErrorSkip, result);
	}

	public LPOIBatchResult[] executeUpdateExcel(String excelFilePath) throws DevonException {
		return executeUpdateExcel(excelFilePath, false);

	}

	public LPOIBatchResult[] executeUpdateExcel(String excelFilePath, boolean isErrorSkip) throws DevonException {

		LExcelReader reader = new LExcelReader();
		List sheetDataList = reader.getMultiData(excelFilePath);
		// One result per sheet, in reader order; it must have at least as many entries as
		// sheetDataList, since both are indexed together.
		LPOIBatchResult[] resultList = (LPOIBatchResult[]) reader.getResult().toArray(new LPOIBatchResult[0]);

		return checkNExecuteAllSheetUpdateExcel(sheetDataList, isErrorSkip, resultList);
	}

	/**
	 * Sheets join a running transaction, or else all sheets share one new JDBC transaction, so a
	 * failure in any sheet rolls back every sheet.
	 */
	private LPOIBatchResult[] checkNExecuteAllSheetUpdateExcel(List sheetDataList, boolean isErrorSkip,
			LPOIBatchResult[] resultList) throws DevonException {
		return LTMStatus.isTransactionStarted() ? executeAllSheetUpdateExcelWithoutTx(sheetDataList, isErrorSkip, resultList)
				: executeAllSheetUpdateExcelWithTx(sheetDataList, isErrorSkip, resultList);
	}

	/**
	 * Unlike executeUpdate, this commits once, after all sheets.
	 */
	private LPOIBatchResult[] executeAllSheetUpdateExcelWithTx(List sheetDataList, boolean isErrorSkip,
			LPOIBatchResult[] resultList) throws DevonException {
		LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("jdbc");

		try {
			tm.begin();
			executeAllSheetUpdateExcelWithoutTx(sheetDataList, isErrorSkip, resultList);
			tm.commit();
		} catch (Exception e) {
			tm.rollback();
			throw e;
		} finally {
			tm.release();
		}

		return resultList;
	}

	private LPOIBatchResult[] executeAllSheetUpdateExcelWithoutTx(List sheetDataList, boolean isErrorSkip,
			LPOIBatchResult[] resultList) throws DevonException {

		int size = sheetDataList.size();

		for (int inx = 0; inx < size; inx++) {
			// Each sheet goes back through checkNExecuteUpdate, which picks its mode from the
			// transaction status at that moment.
			resultList[inx] = checkNExecuteUpdate((LMultiData) sheetDataList.get(inx), isErrorSkip, resultList[inx]);
		}

		return resultList;

	}

	public LPOIBatchResult executeUpdateExcel(String excelFilePath, int sheetIndex) throws DevonException {
		return executeUpdateExcel(excelFilePath, sheetIndex, false);
	}

	public LPOIBatchResult executeUpdateExcel(String excelFilePath, int sheetIndex, boolean isErrorSkip)
			throws DevonException {

		LExcelReader reader = new LExcelReader();
		LMultiData mdata = reader.getMultiData(excelFilePath, sheetIndex);
		LPOIBatchResult result = (LPOIBatchResult) reader.getResult().get(0);
		return checkNExecuteUpdate(mdata, isErrorSkip, result);
	}

	public LPOIBatchResult executeUpdateExcel(String excelFilePath, String sheetName) throws DevonException {

		return executeUpdateExcel(excelFilePath, sheetName, false);
	}

	public LPOIBatchResult executeUpdateExcel(String excelFilePath, String sheetName, boolean isErrorSkip)
			throws DevonException {
		LExcelReader reader = new LExcelReader();
		// A null or blank sheet name falls back to the first sheet, index 0.
		LMultiData mdata = LNullUtils.notNone(sheetName) ? reader.getMultiData(excelFilePath, sheetName) : reader
				.getMultiData(excelFilePath, 0);
		LPOIBatchResult result = (LPOIBatchResult) reader.getResult().get(0);
		return checkNExecuteUpdate(mdata, isErrorSkip, result);
	}

	private LPOIBatchResult checkNExecuteUpdate(LMultiData mdata, boolean isErrorSkip, LPOIBatchResult result)
			throws DevonException {
		return LTMStatus.isTransactionStarted() ? executeUpdateWithoutTx(mdata, isErrorSkip, result) : executeUpdate(
				mdata, isErrorSkip, result);
	}

	/**
	 * Each chunk is a separate committed transaction, so chunks committed earlier stay in the
	 * database when a later one fails. Example: 2500 rows with batch size 1000 give batchCnt 3 and
	 * ranges [0,1000), [1000,2000), [2000,2500). With 0 rows, batchCnt is 0 and no transaction
	 * starts.
	 */
	private LPOIBatchResult executeUpdate(LMultiData allData, boolean isErrorSkip, LPOIBatchResult result)
			throws DevonException {

		int allSize = allData.getDataCount();
		int batchSize = LPOIConstants.DEFAULT_BATCHSIZE();
		int batchCnt = allSize / batchSize;
		if (allSize % batchSize > 0)
			batchCnt++;
		LStopWatch watcher = new LStopWatch();
		int firstBatch = 0;
		// The first bound is capped so a file smaller than one chunk runs whole; 300 rows with
		// batch size 1000 gives [0,300).
		int lastBatch = batchSize > allSize ? allSize : batchSize;

		for (int inx = 0; inx < batchCnt; inx++) {
			LAbstractTransactionManager tm = LTransactionManagerFactory.createTransactionManager("jdbc");
			try {
				tm.begin();
				executeUpdateWithoutTx(allData, isErrorSkip, firstBatch, lastBatch, result);
				tm.commit();
				// The next bounds are computed from the chunk number and capped at allSize. They
				// move only after a commit and not after the last chunk: a failed chunk ends the run.
				if (inx + 1 != batchCnt) {
					firstBatch = lastBatch;
					lastBatch = batchSize * (inx + 2);
					if (lastBatch > allSize)
						lastBatch = allSize;
				}
			} catch (Exception e) {
				// Only the current chunk is undone; the exception, including LPOIException, goes
				// on to the caller.
				tm.rollback();
				throw e;
			} finally {
				tm.release();
			}
		}

		// The elapsed time covers all chunks together.
		result.setElapsedTime(watcher.getTotalElapsed());
		return result;
	}

	/**
	 * The whole file runs in one pass inside the caller's transaction; nothing is committed or
	 * rolled back here.
	 */
	private LPOIBatchResult executeUpdateWithoutTx(LMultiData allData, boolean isErrorSkip, LPOIBatchResult result)
			throws DevonException {

		int allSize = allData.getDataCount();
		LStopWatch watcher = new LStopWatch();

		executeUpdateWithoutTx(allData, isErrorSkip, 0, allSize, result);

		result.setElapsedTime(watcher.getTotalElapsed());
		return result;
	}

	/**
	 * Runs rows from firstBatch (inclusive) to lastBatch (exclusive), one update per row.
	 */
	private void executeUpdateWithoutTx(LMultiData allData, boolean isErrorSkip, int firstBatch, int lastBatch,
			LPOIBatchResult result) throws DevonException {

		LCommonDao dao = null;
		LCommonDao temp = null;
		List compoundList = new ArrayList();

		// Without a query, an INSERT is built from the data keys of this sheet.
		String queryString = LNullUtils.isNone(this.queryString) ? createInsertQuery(allData) : this.queryString;

		for (int iny = firstBatch; iny < lastBatch; iny++) {
			LData parameterData = allData.getLData(iny);

			try {
				// A DAO built from the query and this row supplies the query maker that is
				// attached to the DAO that runs the update.
				temp = new LCommonDao(queryString, parameterData, dbSpec);
				dao = new LCommonDao();
				dao.setQueryParameter(queryString, parameterData, dbSpec);
				dao.setQueryMaker(temp.getQueryMaker());
				// success is the update count; only exactly 1 counts as a success, but every count
				// is stored per row.
				int success = dao.executeUpdate();

				result.setIsSuccessCnt(iny, success);
				if (success == 1)
					result.addSuccessCount();
				compoundList.add(dao);
			} catch (DevonException e) {
				result.addErrorMessage("Data number " + (iny + 1) + "(line " + (iny + 2) + ") :" + e.getMessage());
				// Without skipping, the success count is reset and the result is thrown inside
				// LPOIException; with skipping, the message is kept and the loop goes on.
				if (!isErrorSkip) {
					result.resetSuccessCount();
					throw new LPOIException(result);
				}
			}
		}

		// The query is recorded only when the whole range finishes without throwing.
		result.setQuery(queryString);

	}

	/**
	 * Example: sheet EMP with keys ID and NAME gives " INSERT INTO EMP (ID, NAME)  VALUES ( ${ID},
	 * ${NAME} ) ", whose placeholders take each row's values. Expects at least one key.
	 */
	private String createInsertQuery(LMultiData allData) {

		int size = allData.getKeyCount();
		Object keys[] = allData.getKeys();

		StringBuffer buf = new StringBuffer();

		buf.append(" INSERT INTO " + checkIdentifier(allData.getName()) + " (");
		for (int inx = 0; inx < size - 1; inx++) {
			buf.append(checkIdentifier(keys[inx]) + ", ");
		}
		buf.append(checkIdentifier(keys[size - 1]) + ") ");

		buf.append(" VALUES ( ");
		for (int inx = 0; inx < size - 1; inx++) {
			buf.append("${" + keys[inx] + "}, ");
		}
		buf.append("${" + keys[size - 1] + "} ) ");

		return buf.toString();
	}

	/**
	 * Accepts only letters, digits, '_', '$', '#' and '.', so a qualified name such as SCOTT.EMP
	 * passes. An empty name or any other character throws IllegalArgumentException, outside the
	 * per-row error handling.
	 */
	private static String checkIdentifier(Object name) {
		String id = String.valueOf(name);
		if (id.length() == 0)
			throw new IllegalArgumentException("Invalid identifier: " + id);
		for (int inx = 0; inx < id.length(); inx++) {
			char c = id.charAt(inx);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.'))
				throw new IllegalArgumentException("Invalid identifier: " + id);
		}
		return id;
	}

	/**
	 * type selects the writer: 0 the xls writer, 2 the xlsx writer, any other value the CSV
	 * writer.
	 */
	private void executeQuery(int type) throws DevonException {

		LCommonDao dao = new LCommonDao(queryString, parameter, dbSpec);
		LQueryMaker queryMaker = dao.getQueryMaker();

		queryMaker.resolveSQL(queryString, parameter, false);

		String query = queryMaker.getQuery();
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {

			conn = LConnectionManager.getConnection(dbSpec);
			ps = conn.prepareStatement(query);
			// Binds the parameter values that the query maker collected into the prepared
			// statement.
			dao.setPstmtParameter(ps);
			rs = ps.executeQuery();
			if (type == 0)
				excelWriter.setCells(rs);
			else if (type == 2)
				xexcelWriter.setCells(rs);
			else
				csvWriter.setCells(rs);

		} catch (DevonException de) {
			// DevonException passes through unchanged; any other exception is wrapped under
			// FRM_POI_012.
			throw de;
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_POI_012", getClass(), "executeQuery(int type)", e);
		} finally {
			// Resources close in order: result set, then statement, then connection. A close
			// failure is only logged with FRM_POI_011, so it neither hides the main exception nor
			// skips the later closes.
			if (!LNullUtils.isNull(rs)) {
				try {
					rs.close();
					rs = null;
				} catch (Exception e) {
					LLog.devon
							.write(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(int type)",
									LLogUtils.getBundleMessage("FRM_POI_011") + " : " + e));
				}
			}

			if (!LNullUtils.isNull(ps)) {
				try {
					ps.close();
					ps = null;
				} catch (Exception e) {
					LLog.devon
							.write(LLogUtils.toDefaultLogForm(getClass().getName(), "executeQuery(int type)",
									LLogUtils.getBundleMessage("FRM_POI_011") + " : " + e));
				}
			}

			LConnectionManager.closeConnection(conn);
		}

	}
}
