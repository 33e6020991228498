/*
 * Runs a prepared CallableStatement in one of three modes and packs its results into an LData.
 * Each mode first calls initParameter to load parallel lists of parameter names, data types and
 * parameter kinds from the DAO's query maker. It then executes the statement and reads every
 * OUTPARAM or INOUTPARAM back with dao.getValue under its name. Result sets go through the
 * replaceable converter, failures are rethrown as FRM_DAO_007 DevonExceptions, and close errors
 * are only logged.
 */
package raltevan.persistent.autodao.procedure;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.autodao.LCommonDao;
import raltevan.persistent.autodao.LQueryMaker;
import raltevan.persistent.autodao.converter.LDefaultProcedureConverter;
import raltevan.persistent.autodao.converter.LResultSetConverterIF;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class LAbstractStoredProcedure implements LStoredProcedureIF {
	/**
	 * Parallel lists filled by initParameter, where entry i describes JDBC parameter i + 1: with
	 * keys [A, B] and a paramTypes list whose second entry is OUTPARAM, B is read from position 2.
	 * They are overwritten on every call.
	 */
	protected LinkedList keys;
	protected LinkedList dataTypes;
	protected LinkedList paramTypes;
	protected LQueryMaker queryMaker;

	/**
	 * Used unless the factory or a caller replaces it through setLResultSetConverter.
	 */
	protected LResultSetConverterIF<?> converter = new LDefaultProcedureConverter();

	/**
	 * The loops below index paramTypes and dataTypes with the counter that walks keys, so both
	 * need at least as many entries as keys.
	 */
	protected void initParameter(LCommonDao dao) {
		queryMaker = dao.getQueryMaker();
		LData queryArgument = queryMaker.getQueryArgument();
		keys = (LinkedList) queryArgument.get("key");
		dataTypes = (LinkedList) queryArgument.get("type");
		paramTypes = (LinkedList) queryArgument.get("param");
	}

	@Override
	public LData executeQuery(LCommonDao dao, CallableStatement cstmt)
			throws DevonException {
		initParameter(dao);

		LData returnData = new LData();

		ResultSet resultSet = null;

		try {
			resultSet = cstmt.executeQuery();
			// The rows are read before the OUT parameters, as execute does: reading OUT values
			// first can close the pending result set.
			Object rows = converter.convert(resultSet, queryMaker.isSetMetadata(), dao
					.getQueryString(), dao.getLimitCount(), dao.isDataCut());

			for (int inx = 0; inx < keys.size(); inx++) {
				if ("OUTPARAM".equals(paramTypes.get(inx))
						|| "INOUTPARAM".equals(paramTypes.get(inx))) {
					returnData.set((String) keys.get(inx), dao.getValue(cstmt,
							(inx + 1), (String) dataTypes.get(inx)));
				}
			}

			returnData.set("STORED_PROCEDURE_SINGLE_RESULTSET", rows);

		} catch (DevonException de) {
			// A DevonException raised inside the try passes through unchanged; any other exception
			// is wrapped as FRM_DAO_007.
			throw de;
		} catch (Exception se) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"executeQuery(LCommonDao dao, CallableStatement cstmt)", se);
		} finally {
			// A close failure is only logged, so it does not replace an exception already thrown
			// from the try.
			if (resultSet != null) {
				try {
					resultSet.close();
					resultSet = null;
				} catch (Exception e) {
					LLog.devon.write(LLogUtils
							.toDefaultLogForm(this.getClass().getName(),
									"executeQuery(LCommonDao dao, CallableStatement cstmt)",
									LLogUtils.getBundleMessage("FRM_DAO_016")
											+ " : " + e));
				}
			}
		}
		return returnData;
	}

	@Override
	public LData executeUpdate(LCommonDao dao, CallableStatement cstmt)
			throws DevonException {
		initParameter(dao);

		LData returnData = new LData();

		try {
			int updateCount = cstmt.executeUpdate();

			for (int inx = 0; inx < keys.size(); inx++) {
				if ("OUTPARAM".equals(paramTypes.get(inx))
						|| "INOUTPARAM".equals(paramTypes.get(inx))) {
					returnData.set((String) keys.get(inx), dao.getValue(cstmt,
							(inx + 1), (String) dataTypes.get(inx)));
				}
			}
			returnData.set("STORED_PROCEDURE_UPDATE_COUNT",
					new Integer(updateCount));
		} catch (SQLException se) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"executeUpdate(LCommonDao dao, CallableStatement cstmt)",
					se);
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"executeUpdate(LCommonDao dao, CallableStatement cstmt)", e);
		}
		return returnData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public LData execute(LCommonDao dao, CallableStatement cstmt)
			throws DevonException {

		initParameter(dao);

		LData returnData = new LData();

		ResultSet resultSet = null;
		int updateCount = -1;

		try {
			List updateCountList = new ArrayList();
			List resultSetList = new ArrayList();

			// retVal is true when the current result is a result set. The loop ends only when a
			// result that is not a result set reports update count -1, the JDBC signal that no
			// results remain.
			boolean retVal = cstmt.execute();

			while (true) {
				if (retVal) {
					resultSet = cstmt.getResultSet();
					resultSetList.add(converter.convert(
							resultSet, queryMaker.isSetMetadata(), dao
									.getQueryString(), dao.getLimitCount(), dao
									.isDataCut()));
					// Closed and cleared at once, so the finally block only has to close a set
					// left open by a failed conversion.
					resultSet.close();
					resultSet = null;
				} else {
					updateCount = cstmt.getUpdateCount();

					// no more results
					if (updateCount == -1) {
						break;
					}
					updateCountList.add(new Integer(updateCount));
				}

				retVal = cstmt.getMoreResults();
			}

			// OUT values are read only after every result has been consumed, following the JDBC
			// rule that results be processed before OUT parameters are retrieved.
			for (int inx = 0; inx < keys.size(); inx++) {
				if ("OUTPARAM".equals(paramTypes.get(inx))
						|| "INOUTPARAM".equals(paramTypes.get(inx))) {

					returnData.set((String) keys.get(inx), dao.getValue(cstmt,
							(inx + 1), (String) dataTypes.get(inx)));
				}
			}
			returnData.set(
					"STORED_PROCEDURE_MULTIPLE_RESULTSETS",
					resultSetList);
			returnData.set(
					"STORED_PROCEDURE_MULTIPLE_UPDATE_COUNTS",
					updateCountList);

		} catch (SQLException se) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"execute(LCommonDao dao, CallableStatement cstmt)", se);
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"execute(LCommonDao dao, CallableStatement cstmt)", e);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
					resultSet = null;
				} catch (Exception e) {
					LLog.devon.write(LLogUtils
							.toDefaultLogForm(this.getClass().getName(),
									"execute(LCommonDao dao, CallableStatement cstmt)",
									"Exception Occured while ResultSet close : "
											+ e));
				}
			}
		}
		return returnData;
	}

	@Override
	public void setLResultSetConverter(LResultSetConverterIF<?> converter)
			throws DevonException {
		this.converter = converter;
	}
}
