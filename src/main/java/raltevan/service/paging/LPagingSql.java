/*
 * Splits a statement string into a main query and optional hand-written count and index queries,
 * then builds the paging parameters those queries use: row size, first and last row, the main
 * query with any requested order-by merged in, and, via create, the database major version.
 * getCountSql and getIndexSql return the hand-written query with ${ORIGINAL_QUERY} filled in, or
 * have LPagingHelper build one from configuration or the database URL. create runs setParameter,
 * so the getters have parameters to read.
 */
package raltevan.service.paging;

import devon.core.collection.LData;
import devon.core.collection.LPagingData;
import devon.core.exception.DevonException;
import devon.core.util.LNullUtils;
import devon.core.util.LObjectUtils;

import raltevan.persistent.connection.LDatabaseMetaData;

public class LPagingSql {
	private final String sql;
	private final String countSql;
	private final String indexSql;
	private String pagingDbTypeSpec;
	/**
	 * The getters read ORIGINAL_QUERY, FIRST_ROW, LAST_ROW and ROW_SIZE from here; building a DB2
	 * or SQL Server index query also writes ORIGINAL_QUERY_WITHOUT_ORDERBY, which the SQL Server
	 * count query then reuses.
	 */
	private LData pagingParameter;
	private String dbUrl;

	public static final String COUNT_DELIMETER = "-count-";
	public static final String INDEX_DELIMETER = "-index-";

	@Deprecated
	private LPagingSql(String sql, String countSql, String indexSql) {
		this.sql = sql;
		this.countSql = countSql;
		this.indexSql = indexSql;
	}

	private LPagingSql(String sql, String countSql, String indexSql, String dbUrl) {
		this.sql = sql;
		this.countSql = countSql;
		this.indexSql = indexSql;
		this.dbUrl = dbUrl;
	}

	public static LPagingSql create(String statementStr, String pagingDbTypeSpec, LPagingData pagingData, String dbSpec)
	        throws DevonException {
		// The count part is expected before the index part. Example: "select a from t-count-select
		// count(1) from t" gives sql "select a from t" and countSql "select count(1) from t"; the
		// delimiters themselves are dropped and nothing is trimmed.
		int countIndex = statementStr.indexOf(COUNT_DELIMETER);
		int indexIndex = statementStr.indexOf(INDEX_DELIMETER);
		String sql = statementStr;
		String countSql = "";
		String indexSql = "";

		// analyze query statement
		if (countIndex == -1) {
			if (indexIndex != -1) {
				sql = statementStr.substring(0, indexIndex);
				indexSql = statementStr.substring(indexIndex + INDEX_DELIMETER.length());
			}
		} else {
			if (indexIndex == -1) {
				sql = statementStr.substring(0, countIndex);
				countSql = statementStr.substring(countIndex + COUNT_DELIMETER.length());
			} else {
				sql = statementStr.substring(0, countIndex);
				countSql = statementStr.substring(countIndex + COUNT_DELIMETER.length(), indexIndex);
				indexSql = statementStr.substring(indexIndex + INDEX_DELIMETER.length());
			}
		}

		// The helper picks the database dialect by searching this URL for names such as "oracle"
		// or "db2".
		String dbUrl = LDatabaseMetaData.getInstance().getUrl(dbSpec);
		LPagingSql instance = new LPagingSql(sql, countSql, indexSql, dbUrl);
		instance.pagingDbTypeSpec = pagingDbTypeSpec;

		instance.setParameter(pagingData, dbSpec);

		return instance;
	}

	private String getSql() {
		return sql;
	}

	@Deprecated
	public String getIndexSql(String url) throws DevonException {
		// An empty hand-written index query means one is generated; otherwise only its
		// placeholders are replaced.
		String indexQuerySql = LNullUtils.isNone(indexSql)
		        ? LPagingHelper.getIndexQueryStatement(pagingDbTypeSpec, url, pagingParameter)
		        : LPagingHelper.modifyOriginalQueryTag(indexSql, pagingParameter);
		return indexQuerySql;
	}

	public String getIndexSql() throws DevonException {
		return getIndexSql(dbUrl);
	}

	@Deprecated
	public String getCountSql(String url) throws DevonException {
		String countQuerySql = LNullUtils.isNone(countSql)
		        ? LPagingHelper.getCountQueryStatement(pagingDbTypeSpec, url, pagingParameter)
		        : LPagingHelper.modifyOriginalQueryTag(countSql, pagingParameter);
		return countQuerySql;
	}

	public String getCountSql() throws DevonException {
		return getCountSql(dbUrl);
	}

	/**
	 * False only when no count query was written, none is configured, and the URL matches no
	 * handled database.
	 */
	public boolean hasCountSql(String url) throws DevonException {
		return LNullUtils.notNone(getCountSql(url));
	}

	@Deprecated
	public void setParameter(LData data, LPagingData pagingData) throws DevonException {
		pagingParameter = (LData) LObjectUtils.deepClone(data);
		pagingParameter.setInt("ROW_SIZE", pagingData.getRowSize());
		pagingParameter.setInt("FIRST_ROW", pagingData.getTargetRow());
		pagingParameter.setInt("LAST_ROW", pagingData.getLastRow());
		pagingParameter.setString("ORIGINAL_QUERY", LPagingHelper.modifyQueryWithOrderBy(getSql(), pagingData.getOrderBy()));
	}

	public void setParameter(LPagingData pagingData, String dbSpec) throws DevonException {
		pagingParameter = (LData) LObjectUtils.deepClone(pagingData.getInputData());
		pagingParameter.setInt("ROW_SIZE", pagingData.getRowSize());
		pagingParameter.setInt("FIRST_ROW", pagingData.getTargetRow());
		pagingParameter.setInt("LAST_ROW", pagingData.getLastRow());
		// The requested order-by column goes first, followed by the original order-by columns
		// other than that one.
		pagingParameter.setString("ORIGINAL_QUERY", LPagingHelper.modifyQueryWithOrderBy(getSql(), pagingData.getOrderBy()));
		pagingParameter.setInt("DB_MAJOR_VERSION", LDatabaseMetaData.getInstance().getDatabaseMajorVersion(dbSpec));
	}

	public LData getParameter() {
		return this.pagingParameter;
	}

}
