/*
 * Picks the stored procedure handler for a database spec. A configured procedure-type of STANDARD
 * or ORACLE, in any case, decides directly; otherwise the spec's JDBC URL decides. A given
 * converter is then installed on the handler.
 */
package raltevan.persistent.autodao.procedure;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import raltevan.persistent.autodao.LDaoConstants;
import raltevan.persistent.autodao.converter.LResultSetConverterIF;
import raltevan.persistent.connection.LDatabaseMetaData;

public class LStoredProcedureFactory {
	private static final String PREFIX_SPEC = "/devon/framework/persistent/auto-dao/spec<";

	private static final String POSTFIX_SPEC = ">/procedure-type";

	public static LStoredProcedureIF createCallableStatement(String dbSpec,
			LResultSetConverterIF<?> converter) throws DevonException {
		// For dbSpec "main" the key is
		// /devon/framework/persistent/auto-dao/spec<main>/procedure-type.
		String key = PREFIX_SPEC + dbSpec + POSTFIX_SPEC;

		LStoredProcedureIF storedProcedure = null;

		String classType = LDaoConstants.getConfTypeValue(key, "");

		// A value other than STANDARD or ORACLE fails with FRM_DAO_018 naming it, unless
		// LNullUtils.isNone accepts it, in which case the URL decides.
		if (!LNullUtils.isNone(classType) && "STANDARD".equalsIgnoreCase(classType) == false
				&& "ORACLE".equalsIgnoreCase(classType) == false) {
			LExceptionPitcher.throwDevonException("FRM_DAO_018",
					new String[] { classType },
					LStoredProcedureFactory.class,
					"createCallableStatement(String dbSpec)");
		}

		if ("STANDARD".equalsIgnoreCase(classType)) {
			storedProcedure = new LStandardStoredProcedure();
		} else if ("ORACLE".equalsIgnoreCase(classType)) {
			storedProcedure = new LOracleStoredProcedure();
		} else {
			// no configured type: choose by the JDBC URL
			String url = LDatabaseMetaData.getInstance().getUrl(dbSpec);

			// Only the Oracle thin driver prefix selects the Oracle handler; every other URL gets
			// the standard one.
			if (url.startsWith("jdbc:oracle:thin:")) {
				storedProcedure = new LOracleStoredProcedure();
			} else {
				storedProcedure = new LStandardStoredProcedure();
			}
		}

		// A null converter leaves the handler's default converter in place.
		if (!LNullUtils.isNull(converter)) {
			storedProcedure.setLResultSetConverter(converter);
		}

		return storedProcedure;
	}

	/**
	 * Creates a stored procedure handler for specified dbSpec
	 * 
	 * @param dbSpec
	 *            Database Name
	 * @return LStoredProcedureIF
	 * @throws DevonException
	 */
	public static LStoredProcedureIF createCallableStatement(String dbSpec)
			throws DevonException {
		return createCallableStatement(dbSpec, null);
	}
}
