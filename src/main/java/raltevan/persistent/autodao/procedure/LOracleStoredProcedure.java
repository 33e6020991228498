/*
 * Returns rows through cursor OUT parameters rather than as statement results. Query mode calls
 * execute and walks the parameters from initParameter, converting each cursor into rows under its
 * name and reading other OUT or INOUT values with getValue. Update mode reads only the OUT values,
 * and execute just delegates to query mode.
 */
package raltevan.persistent.autodao.procedure;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.autodao.LCommonDao;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LOracleStoredProcedure extends LAbstractStoredProcedure {
	@Override
	public LData executeQuery(LCommonDao dao, CallableStatement cstmt)
			throws DevonException {
		initParameter(dao);

		LData resultData = new LData();

		ResultSet resultSet = null;

		try {
			cstmt.execute();

			// The cursor test comes first, so a parameter typed ORACLECURSOR or TIBEROCURSOR goes
			// through the converter and is never read through getValue, whatever its parameter
			// kind.
			for (int inx = 0; inx < keys.size(); inx++) {
				if ("ORACLECURSOR".equals(dataTypes.get(inx))
						|| "TIBEROCURSOR".equals(dataTypes.get(inx))) {
					resultSet = (ResultSet) cstmt.getObject(inx + 1);

					resultData.set((String) keys.get(inx), converter.convert(
							resultSet, queryMaker.isSetMetadata(), dao
									.getQueryString(), dao.getLimitCount(), dao
									.isDataCut()));

					// Each cursor is closed right after conversion; the finally block covers only
					// one left open by a failure.
					resultSet.close();
					resultSet = null;
				} else if ("OUTPARAM".equals(paramTypes.get(inx))
						|| "INOUTPARAM".equals(paramTypes.get(inx))) {
					resultData.set((String) keys.get(inx), dao.getValue(cstmt,
							(inx + 1), (String) dataTypes.get(inx)));
				}
			}
		} catch (DevonException de) {
			throw de;
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"executeQuery(LCommonDao dao, CallableStatement cstmt)", e);
		} finally {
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
		return resultData;
	}

	@Override
	public LData executeUpdate(LCommonDao dao, CallableStatement cstmt)
			throws DevonException {
		initParameter(dao);

		LData resultData = new LData();

		try {
			// execute is used instead of executeUpdate and no update count is stored, so the
			// result holds OUT values only.
			cstmt.execute();

			for (int inx = 0; inx < keys.size(); inx++) {
				if ("OUTPARAM".equals(paramTypes.get(inx))
						|| "INOUTPARAM".equals(paramTypes.get(inx))) {
					resultData.set((String) keys.get(inx), dao.getValue(cstmt,
							(inx + 1), (String) dataTypes.get(inx)));
				}
			}
		} catch (SQLException se) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"executeUpdate(LCommonDao dao, CallableStatement cstmt)",
					se);
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_007", this.getClass(),
					"executeUpdate(LCommonDao dao, CallableStatement cstmt)", e);
		}
		return resultData;
	}

	@Override
	public LData execute(LCommonDao dao, CallableStatement cstmt)
			throws DevonException {
		// Multiple results are not gathered here; the result is the same as executeQuery's.
		return executeQuery(dao, cstmt);
	}
}
