package raltevan.service.paging;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.converter.LCastUtil;
import devon.core.util.security.LSecurityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LPagingHelper {

	/** 'order by' or 'order siblings by', split off by splitOrderBy. */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile("\\border\\s+(siblings\\s+)?by\\s+", Pattern.CASE_INSENSITIVE);

	/**
	 * Gets the page that contains the given row.
	 *
	 * @param row
	 *            the row number
	 * @param rowSizeFromConfig
	 *            rows on page
	 * @return the page of the row
	 */
	public static int getPageOfRow(int row, int rowSizeFromConfig) {
		return (int) Math.ceil((float) row / rowSizeFromConfig);
	}

	// original LMultiData -> result LPagingData
	public static LPagingData subPagingData(LMultiData fullMultiData, LPagingData pagingData) {

		int firstRow = pagingData.getTargetRow();
		int lastRow = pagingData.getTargetRow() + (pagingData.getRowSize() - 1);
		int rows = pagingData.getRows();
		int size = rows < lastRow ? rows : lastRow;

		for (int inx = firstRow - 1; inx < size; inx++) {
			pagingData.addLData(fullMultiData.getLData(inx));
		}

		LMetaData indexingPagingMetaData = fullMultiData.getMetaData();
		if (!LNullUtils.isNull(indexingPagingMetaData) && LNullUtils.isNull(pagingData.getMetaData())) {
			pagingData.setMetaData(indexingPagingMetaData);
		}

		return pagingData;
	}

	public static String getCountQueryStatement(String pagingDbTypeSpec, String url, LData pagingParameter)
	        throws DevonException {

		// get sql query for count from configuration
		String configKey = new StringBuilder("/devon/framework/paging/db-type<").append(pagingDbTypeSpec)
		        .append(">/count-query").toString();
		String countQueryPattern = getStringFromConfig(configKey);

		// if sql statement is not set,
		if (LNullUtils.isNone(countQueryPattern)) {
			// get original query
			String originalQuery = pagingParameter.getString("ORIGINAL_QUERY");

			// if DBMS is Oracle or Tibero
			if ((url.indexOf("oracle") > 0) || (url.indexOf("tibero") > 0)) {
				countQueryPattern = "select count(1) from (" + originalQuery + ") devonSubQuery";

			} else if (url.indexOf("db2") > 0) {
				countQueryPattern = "select count(1) from (" + originalQuery + ") as devonSubQuery";

			} else if (url.indexOf("sqlserver") > 0) {
				// SQL Server에서 Rownumber를 만들기 위한 Query 로 subquery 형태로 번환함.
				// Rowdata를 만들기 위해서는 order by 절이 필수적인데, 원래 Query에 order by 가 있을 경우
				// subquery 형식으로 변환하게 되면 subquery에서 order by 가 허용되지 않음(subquery에서 top 절이 없으면
				// order by 는 없어야 함).
				// subquery에서 order by 를 사용하기 위해서는 top 절이 반드시 있어야 함.
				// 이 두가지 상황(구조)을 만조건을 다 만족하지 못하기 때문에 현재 상황에서는 SQL에서 order by 를 분리하여
				// subquery 를 제외한 쿼리문에 삽입한다.
				String originalQueryWithOutOrderBy = pagingParameter.getString("ORIGINAL_QUERY_WITHOUT_ORDERBY");
				// ORIGINAL_QUERY_WITHOUT_ORDERBY 가 존재하지 않을 경우 수동으로 order by 를 분리하여
				// 쿼리를 생성한다.
				if (LNullUtils.isNone(originalQueryWithOutOrderBy)) {
					String[] splitOrderBy = splitOrderBy(originalQuery);
					originalQueryWithOutOrderBy = splitOrderBy[0];
				}
				countQueryPattern = "select count(1) from (" + originalQueryWithOutOrderBy + ") devonSubQuery";
			} else if (url.indexOf("mysql") > 0 || url.indexOf("mariadb") > 0) {
				countQueryPattern = "select count(1) from (" + originalQuery + ") devonSubQuery";
			} else if ((url.indexOf("postgres") > 0) || (url.indexOf("edb") > 0)) {
				// Postgresql 또는 Enterprise DB 일때는 mysql with 동일
				countQueryPattern = "select count(1) from (" + originalQuery + ") devonSubQuery";
			}
		} else {
			countQueryPattern = modifyOriginalQueryTag(countQueryPattern, pagingParameter);
		}

		return countQueryPattern;
	}

	public static String getIndexQueryStatement(String pagingDbTypeSpec, String url, LData pagingParameter)
	        throws DevonException {

		// Get sql query for index from configuration
		String configKey = new StringBuilder("/devon/framework/paging/db-type<").append(pagingDbTypeSpec)
		        .append(">/index-query").toString();
		String indexQueryPattern = getStringFromConfig(configKey);
		String originalQuery;
		int firstRow, lastRow, limit;
		String temp = "\n"; // only for sql statement formatting.

		// if sql statement is not set,
		if (LNullUtils.isNone(indexQueryPattern)) {
			originalQuery = pagingParameter.getString("ORIGINAL_QUERY");
			firstRow = pagingParameter.getInt("FIRST_ROW");
			lastRow = pagingParameter.getInt("LAST_ROW");
			limit = pagingParameter.getInt("ROW_SIZE");

			indexQueryPattern = originalQuery;

			// if DBMS is Oracle or Tibero, use rownum
			if ((url.indexOf("oracle") > 0) || (url.indexOf("tibero") > 0)) {
				indexQueryPattern = "select * from(" + temp + " select inner_temp.*, rownum as devonindex"
				        + " from  ( " + originalQuery + "  ) inner_temp" + " where rownum <= ${LAST_ROW}" + temp
				        + ") where devonindex between ${FIRST_ROW} and ${LAST_ROW}";

			} else if (url.indexOf("db2") > 0) {
				// Search for 'order by' from SQL
				String[] splitOrderBy = splitOrderBy(originalQuery);
				String withOutOrderBy = splitOrderBy[0];
				String orgOrderBy = splitOrderBy[1];
				String orderBy = orgOrderBy;

				// Rewrite the order by columns to refer to the inline view.
				Matcher sqlMatch = LPagingConstants.SQL_ORDER_BY_PATTERN.matcher(orderBy);

				if (sqlMatch.find()) {
					int eIndex = sqlMatch.end();
					orderBy = ", " + orderBy.substring(eIndex);
					orderBy = orderBy.replaceAll("\\,\\s*\\w+\\.", ", devoninlineview1.");
					orderBy = "order by " + orderBy.substring(2);
				}

				pagingParameter.setString("ORIGINAL_QUERY_WITHOUT_ORDERBY", withOutOrderBy);
				indexQueryPattern = "select * from(" + temp + " select "
				        + " devoninlineview1.* , row_number()"
				        + " over( " + orderBy + " ) as devonindex from (" + "  "
				        + withOutOrderBy + " ) as devoninlineview1 " + temp + ") as devoninlineview2"
				        + " where devoninlineview2.devonindex " + " between " + firstRow + " and " + lastRow;

			} else if (url.indexOf("sqlserver") > 0) {
				// Shrink the row size to the rows remaining from the first row (when the count ran).
				int userRowSize = pagingParameter.getInt("rows") - pagingParameter.getInt("FIRST_ROW") + 1;
				if (pagingParameter.getInt("rows") > 0 && userRowSize < pagingParameter.getInt("ROW_SIZE")) {
					pagingParameter.setInt("ROW_SIZE", userRowSize);
					limit = pagingParameter.getInt("ROW_SIZE");
				}

				// ex) select top 110
				// * from(select top 100 *
				// from( select top 110 A, B, C, D from mytable)TBL1
				// where condition1 = 'AA'
				// order by A asc) TBL2
				// order by A asc

				// 추가적으로 그리드에서의 '처음'과 '마지막'정렬로 인해 데이터를 거꾸로 출력해야할 상황에서 가장 바깥 Query 는 사용자가 요청한
				// Orderby 의
				// 결과를 반대로 뒤집어 놓고 inline view 2 order by 문에서는 inline view 1 이 뒤집어 놓은 결과를
				// Orderby 에 맞춰서 결과 값을 추출해낸다.
				// 여기서 'desc -> asc' 'asc -> desc' 처럼 orderby 의 결과를 뒤집는 것은 바가 가장 바깥
				// inline view
				// 1에서 'top(Row size + First Row) order by DESC(Desc로 정렬되어 TOP 4건 출력)' =>
				// 'top(ROWSIZE) order by ASC' 의 결과를 출력하기 위해서 적용된다.
				String[] splitOrderBy = splitOrderBy(originalQuery);
				String withOutOrderBy = splitOrderBy[0];
				pagingParameter.setString("ORIGINAL_QUERY_WITHOUT_ORDERBY", withOutOrderBy);
				String orderBy = fillUpOrderBy(splitOrderBy[1]);
				String orderByDesc = orderBy.replaceAll("(\\s+(?i)(desc)(?=\\s+|\\,|$))", " #devon#asc")
				        .replaceAll("(\\s+(?i)(asc)(?=\\s+|\\,|$))", " #devon#desc").replaceAll("#devon#", "");
				String mssqlQuery = "select top " + (limit + (firstRow - 1)) + " "
				        + withOutOrderBy.replaceFirst("[sS][eE][lL][eE][cC][tT]", "").trim();

				indexQueryPattern = "select * from(" + temp + " select top " + limit + " * from( " + temp + "  "
				        + mssqlQuery + " " + orderBy + temp + " ) as devoninlineview1 "
				        + orderByDesc.replaceAll("\\s*\\w+\\.", " devoninlineview1.") + temp + ") as devoninlineview2 "
				        + orderBy.replaceAll("\\s*\\w+\\.", " devoninlineview2.");

			} else if (url.indexOf("mysql") > 0 || url.indexOf("mariadb") > 0) {
				// MySQL Query for Paging (MariaDB's driver reports a jdbc:mariadb: URL even for a
				// jdbc:mysql: one)
				indexQueryPattern = originalQuery + " limit " + limit + " offset " + (firstRow - 1);

			} else if ((url.indexOf("postgres") > 0) || (url.indexOf("edb") > 0)) {
				// postgresql|EnterpriseDB query for paging
				indexQueryPattern = originalQuery + " limit " + limit + " offset " + (firstRow - 1);
			}
		} else {
			indexQueryPattern = modifyOriginalQueryTag(indexQueryPattern, pagingParameter);
		}

		return indexQueryPattern;
	}

	/**
	 * get whether it should be single query or not.
	 *
	 * @param pagingDbTypeSpec
	 * @return true or false
	 * @throws DevonException
	 */
	public static boolean isSingleQuery(String pagingDbTypeSpec) throws DevonException {
		String configKey = new StringBuilder("/devon/framework/paging/db-type<").append(pagingDbTypeSpec)
		        .append(">/single-query-enabled").toString();
		return new LCastUtil(getStringFromConfig(configKey, "false")).cboolean();
	}

	/**
	 * get total count alias name.
	 *
	 * @param pagingDbTypeSpec
	 * @return total count alias name
	 * @throws DevonException
	 */
	public static String getTotalCntAliasName(String pagingDbTypeSpec) throws DevonException {
		// Get total count alias name from devon configuration
		String configKey = new StringBuilder("/devon/framework/paging/db-type<").append(pagingDbTypeSpec)
		        .append(">/total-count-alias-name").toString();
		return getStringFromConfig(configKey, "totalpagingcnt");
	}

	/**
	 * Change placeholder(${ORIGINAL_QUERY} or ${ORIGINAL_QUERY: Not} or ${original_query})
	 *
	 * @param changeSql
	 * @param pagingParameter
	 * @return the sql with the placeholders replaced by the original query
	 */
	public static String modifyOriginalQueryTag(String changeSql, LData pagingParameter) {
		// Get the ${ORIGINAL_QUERY} tag to change the SQL.
		String notTagPattern = "\\$[{]\\s*[oO][rR][iI][gG][iI][nN][aA][lL]_[qQ][uU][eE][rR][yY]\\s*(:\\s*[nN][oO][tT])?\\s*[}]";

		Pattern pattern = Pattern.compile(notTagPattern);
		Matcher matcher = pattern.matcher(changeSql);

		while (matcher.find()) {
			String replacement = pagingParameter.getString("ORIGINAL_QUERY");

			changeSql = changeSql.replaceFirst(notTagPattern, Matcher.quoteReplacement(replacement));
		}
		return changeSql;
	}

	/**
	 * @brief Split the 'order by' (or 'order siblings by') from the requested Query.
	 * @param query: Query
	 * @return splitOrderBy[]: splitOrderBy[0](Query without order by), split[1](order by)
	 */
	private static String[] splitOrderBy(String query) {
		Matcher sqlMatch = ORDER_BY_PATTERN.matcher(query);
		String withOutOrderBy = query;
		String orderBy = "";
		int lastOrderByMatchStartIndex = 0;

		while (sqlMatch.find()) {
			lastOrderByMatchStartIndex = sqlMatch.start();
		}

		String candidateForOrderByClause = query.substring(lastOrderByMatchStartIndex);

		// Verify that you belong to the final SQL query sentence (level 0).
		if (lastOrderByMatchStartIndex > 0) {
			char[] candidateCharacters = candidateForOrderByClause.toCharArray();
			int size = candidateCharacters.length;
			int balance = 0;

			for (int inx = 0; inx < size; inx++) {
				if (candidateCharacters[inx] == ')') { // Number of ')' increasing
					balance++;
				} else if (candidateCharacters[inx] == '(') { // Number of '(' increasing
					balance--;
				}
			}

			// if you belong to level 0 of SQL, separate sql and order by.
			if (balance == 0) {
				withOutOrderBy = query.substring(0, lastOrderByMatchStartIndex).trim();
				orderBy = query.substring(lastOrderByMatchStartIndex).trim();
			}
		}
		return new String[] { withOutOrderBy, orderBy };// 0 query without order by, 1 order
	}

	/**
	 * @brief Check the validation of the request SQL.
	 * @param orderByQuery: Query
	 * @param clazz: Class
	 */
	public static void checkOrderByValidSQL(String orderByQuery, Class clazz) throws DevonException {
		// check SQL Injection attack and '--'
		LPagingHelper.checkValidSQL(orderByQuery, clazz);
		// check the form of query(order by)
		LPagingHelper.checkOrderBySQL(orderByQuery, clazz);

		// check valid order by
		Matcher sqlMatch = LPagingConstants.SQL_ORDER_BY_PATTERN.matcher(orderByQuery);

		if (LNullUtils.notNone(orderByQuery) && !sqlMatch.find()) {
			// ORDER BY WRONG FORMAT
			LExceptionPitcher.throwDevonException("FRM_PAG_001", new String[] { orderByQuery }, clazz,
			        "checkOrderByValidSQL(String query, Class clazz)");
		}
	}

	/**
	 * @brief Check the form of the request Query.
	 * @param query: Query
	 * @param clazz: Class
	 */
	public static void checkOrderBySQL(String query, Class clazz) throws DevonException {

		if (!query.isEmpty() && !LPagingConstants.SQL_ORDER_BY_PATTERN.matcher(query.trim()).lookingAt()) {
			LExceptionPitcher.throwDevonException("FRM_PAG_001", new String[] { query }, clazz,
			        "checkOrderBySQL(String query, Class clazz)");
		}
	}

	/**
	 * @brief Verify that the SQL containing the Special Character.
	 * @param query: Query
	 * @param clazz: Class
	 */
	public static void checkValidSQL(String query, Class clazz) throws DevonException {

		String sieve = getSQLInjectionSieve();
		boolean result = LSecurityUtils.verifySql(query, sieve);

		if (!result || query.indexOf("--") > -1) {
			LExceptionPitcher.throwDevonException("FRM_PAG_001", new String[] { query }, clazz,
			        "checkValidSQL(String query, Class clazz)");
		}
	}

	/**
	 * @brief Verify that the SQL containing the Special Character.
	 * @param queryParameter: LData
	 * @param clazz: Class
	 */
	public static void checkValidSQL(LData queryParameter, Class clazz) throws DevonException {

		String sieve = getSQLInjectionSieve();
		Set keys = queryParameter.keySet();
		Iterator keyIter = keys.iterator();
		boolean result;

		while (keyIter.hasNext()) {
			String value = queryParameter.get(keyIter.next()).toString();

			result = LSecurityUtils.verifySql(value, sieve);

			if (!result || value.indexOf("--") > -1) {
				LExceptionPitcher.throwDevonException("FRM_PAG_001", new String[] { value }, clazz,
				        "checkValidSQL(String query, Class clazz)");
			}
		}
	}

	/**
	 * @brief get sieve for SQL Injection from configuration
	 */
	private static String getSQLInjectionSieve() {

		String defaultSieve = "'\";:#\\/*";
		String elemPath = "devon/framework/paging/sql-injection<default>/sieve";
		String sieve = "";
		try {
			// Confirm the Special character to use in Paging.
			sieve = LConfiguration.getInstance().getString(elemPath, defaultSieve);
		} catch (DevonException e) {
			// Special Character will be set by default.
			sieve = defaultSieve;
		}
		return sieve;
	}

	/**
	 * @brief modify original query with new 'order by' clause
	 */
	public static String modifyQueryWithOrderBy(String originalQuery, String orderBy) {
		if (LNullUtils.notNone(orderBy)) {
			// check if hierarchical query or not
			if (existsOrderSiblingsBy(originalQuery)) {

				// remove 'order by' word in orderBy
				orderBy = "order siblings by " + orderBy
				        .replaceAll("[oO][rR][dD][eE][rR]\\s*([sS][iI][bB][lL][iI][nN][gG][sS])?\\s*[bB][yY]\\s*", "")
				        .trim();
			}

			// combine two queries
			return modifyOrderByClause(originalQuery, orderBy);

		}
		return originalQuery;
	}

	// check whether or not order siblings by given.
	private static boolean existsOrderSiblingsBy(String sql) {
		String sqlOrderBySiblingPatternTag = "\\s*[oO][rR][dD][eE][rR]\\s+[sS][iI][bB][lL][iI][nN][gG][sS]\\s+[bB][yY]\\s+";
		Pattern sqlOrderSiblingsByPattern = Pattern.compile(sqlOrderBySiblingPatternTag, Pattern.CASE_INSENSITIVE);
		Matcher sqlMatch = sqlOrderSiblingsByPattern.matcher(sql);
		return sqlMatch.find();
	}

	/**
	 * @brief Fill the 'order by' according to the column
	 * @description Adds 'asc' to columns of the 'order by' that have neither 'asc' nor 'desc'.
	 *              ex1) order by MODEL_NM, ENG_NM -> order by MODEL_NM asc, ENG_NM asc
	 *              ex2) order by MODEL_NM -> order by MODEL_NM asc
	 */
	private static String fillUpOrderBy(String orderBy) {

		if (LNullUtils.isNone(orderBy)) {
			return "order by 1 asc";
		} else {
			String pattern = "((?i)\\s*order\\s+(?:sibling\\s+)?by\\s+)(.*)";
			Matcher matcher = Pattern.compile(pattern).matcher(orderBy);

			if (matcher.matches()) {
				String orderByPart = matcher.group(1);
				String columnPart = matcher.group(2);
				String[] columnList = columnPart.split(",");

				for (int i = 0; i < columnList.length; i++) {
					columnList[i] = columnList[i].trim().replaceAll("^\\n*([\\w\\.]+)\\n*$", "$1 asc");
				}

				return orderByPart + join(columnList, ", ");
			}
		}

		return orderBy;
	}

	private static String join(String[] str, String concat) {
		String result = null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str.length; i++) {
			buf.append(str[i]);
			buf.append(concat);
		}
		result = buf.toString();
		return result.substring(0, result.length() - concat.length());
	}

	/**
	 * @brief Combines the SQL that the 'order by' excluded by the SQL including the 'order by'.
	 * @param originalQuery : Full Query with 'order by'
	 * @param orderBy : User selected 'order by'(Order by included)
	 * @return result: the user requested 'order by' first, followed by the original 'order by' columns
	 *         except for the requested column.
	 */
	private static String modifyOrderByClause(String originalQuery, String orderBy) {
		// Receive an Original Query with sql and order by separated.
		String[] splitOrderBy = splitOrderBy(originalQuery);
		String withOutOrderBy = splitOrderBy[0];
		String orderByStatement = splitOrderBy[1];
		ArrayList changedOrderBy = new ArrayList();
		StringBuffer buffer = new StringBuffer();

		// If there is no 'order by' in the original, add the user requested 'order by'.
		if (LNullUtils.isNone(orderByStatement)) {
			return originalQuery + "\n" + orderBy;
		}

		// remove 'order by', 'asc|desc'
		String temp = orderBy;
		String columnName = temp.replaceAll("(?i)(order\\s+(siblings\\s+)?by)", "").replaceAll("(?i)\\b(asc)\\b", "")
		        .replaceAll("(?i)\\b(desc)\\b", "").trim();

		/**
		 * Extract the remaining columns (excluding column names) from 'order by' columns as changedOrderBy column My thought is
		 * that there are few columns in 'order by'. This does not need to use Map.
		 */
		String columnLow = orderByStatement;
		String previousColumns = columnLow.replaceAll("(?i)(order\\s+(siblings\\s+)?by)", "").trim();
		String[] array = previousColumns.split(",");

		for (int i = 0; i < array.length; i++) {
			// except same column with user request
			if (!array[i].trim().split(" ")[0].equalsIgnoreCase(columnName)) {
				changedOrderBy.add(array[i]);
			}
		}

		// Make the remaining columns of 'order by' behind the columns requested by the
		// user.
		buffer.append(orderBy);
		for (int i = 0; i < changedOrderBy.size(); i++) {
			buffer.append(", ").append(changedOrderBy.get(i));
		}
		return withOutOrderBy + "\n" + buffer.toString();
	}

	/**
	 * Gets the first page of a page index.
	 *
	 * @param pageIndex
	 *            the page index
	 * @param pageSizeFromCofig
	 *            the page size from cofig
	 * @return the first page of the index
	 */
	public static int getFirstPageOfIndex(int pageIndex, int pageSizeFromCofig) {
		return ((pageIndex - 1) * pageSizeFromCofig) + 1;
	}

	/**
	 * Gets the first row of a page.
	 *
	 * @param selectedPageIndex
	 *            the page index
	 * @param rowSizeFromConfig
	 *            the row size from config
	 * @return the first row index
	 */
	public static int getFirstRowIndex(int selectedPageIndex, int rowSizeFromConfig) {
		// Calculates the page index to be processed within the collection. (Front
		// location)
		int firstRowIndexInOnePageIndex = ((selectedPageIndex - 1) * rowSizeFromConfig) + 1;

		return firstRowIndexInOnePageIndex;
	}

	/**
	 * Gets the index that contains the given page.
	 *
	 * @param page
	 *            the page
	 * @param numberOfPagesOfIndex
	 *            the number of pages of index
	 * @return the index of the page
	 */
	public static int getIndexOfPage(int page, int numberOfPagesOfIndex) {
		return (int) Math.ceil((float) page / numberOfPagesOfIndex);
	}

	private static String getStringFromConfig(String configKey) throws DevonException {
		LConfiguration conf = LConfiguration.getInstance();
		return conf.get(configKey).trim();
	}

	public static String getStringFromConfig(String configKey, String defaultVal) throws DevonException {
		return LConfiguration.getInstance().getString(configKey, defaultVal).trim();
	}

	public static int getInt(String configKey, int defaultVal) throws DevonException {
		LConfiguration conf = LConfiguration.getInstance();
		return conf.getInt(configKey, defaultVal);
	}

	public static void convertFromLMultiDataToLPagingData(LPagingData indexingPagingData, LMultiData multiData) {
		// INJECT MetaData
		indexingPagingData.setMetaData(multiData.getMetaData());
		// INJECT Rows
		indexingPagingData.putAll(multiData);
	}
}
