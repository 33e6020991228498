/*
 * Serves SQL statements stored as rows of a database table, looked up by type and statement name,
 * by type alone, or all at once. The constructor reads a datasource reference, a table name and a
 * set of logical-key-to-column-name mappings from configuration. Each lookup builds a SELECT from
 * those column names and borrows a connection from LConnectionManager. It turns each row into an
 * LQueryModel, then wraps that model's attributes and query text in a one-statement XML document
 * for the inherited XML parser, so statements from the database come out in the same shape as
 * parsed ones. Columns outside the eight built-in keys are carried through as user-defined
 * attributes.
 */
package raltevan.persistent.query.type;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LConfigUtil;
import devon.core.util.LNullUtils;

import raltevan.persistent.dao.LConnectionManager;
import raltevan.persistent.query.model.LQueryModel;
import raltevan.persistent.query.resolver.LDefaultDbPathResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @see raltevan.persistent.query.type.LAbstractQueryManagedType
 */
/**
 * 이 클래스는 DB형태의 쿼리 레포지토리를 담당합니다.
 * <p>
 * 레포지토리 형태를 DB타입으로 설정한 경우, 아래와 같이 특정 키값에 대해서 레포지토리에 대해<br>
 * 쿼리문을 전달해 줍니다.
 * </p>
 *  - 쿼리 레포지토리의 타입과 키값 : sample/findBy<br>
 *  - 쿼리 레포지토리의 유일한 키값 : sample/findBy
 *  <p>
 *  이때의 쿼리문 : <br>
 *  SELECT * FROM param_table Where type = ? AND statement_name = ?<br>
 *  위와 같이 1번째 위치기 쿼리 타입, 2번째 위치기 스테이트먼트 네임입니다.
 *  </p>
 *
 */
public class LQueryDbType extends LAbstractQueryManagedType {

	/**
	 * Configuration paths read once by the constructor; COLUMNS_PATH must name an element whose
	 * child elements map logical keys to real column names.
	 */
	private static final String DATASOURCE_REF_PATH = "/devon/framework/persistent/dynamic-query/datasource-ref";
	private static final String TABLE_NAME_PATH     = "/devon/framework/persistent/dynamic-query/table-name";
	private static final String COLUMNS_PATH        = "/devon/framework/persistent/dynamic-query/columns";

	/**
	 * Logical keys under the columns element; their configured values, not these strings, are the
	 * real column names used in SQL and in ResultSet reads.
	 */
	private static final String TYPE_COLULMN_NAME = "type";
	private static final String STATEMENT_COLULMN_NAME = "statement-name";
	private static final String QUERY_COLUMN_NAME = "query";
	private static final String METADATA_COLUMN_NAME = "metadata";
	private static final String FETCHSIZE_COLUMN_NAME = "fetchSize";
	/**
	 * Used as a key only when no fetchSize key is configured.
	 */
	private static final String FETCHSIZE_COLUMN_NAME_OLD_VERSION = "fetchsize";
	private static final String DBWRAP_COLUMN_NAME = "dbwrap";
	private static final String LIMIT_COUNT_COLUMN_NAME = "limit-count";
	private static final String DATA_CUT_COLUMN_NAME = "data-cut";
	
	/**
	 * Datasource reference given to LConnectionManager and quoted in FRM_QRY_031 errors; tableName
	 * goes straight into every FROM clause.
	 */
	protected String datasourceSpec;
	protected String tableName;

	/**
	 * Real column names for the WHERE clauses, copied from attributeColumns at the end of
	 * construction; an empty string when the key is not configured.
	 */
	protected String typeColumnName;
	protected String statementNameColumnName;
	/**
	 * Logical key to configured column name; the LinkedHashMap keeps configuration order.
	 */
	protected Map<String, Object> attributeColumns;

	/** 기본 칼럼 키 목록. 여기에 없는 칼럼은 사용자 정의 칼럼으로 취급합니다. */
	protected ArrayList<String> defaultKeyList = new ArrayList<String>((Arrays.asList(	
				TYPE_COLULMN_NAME, 
				STATEMENT_COLULMN_NAME,
				QUERY_COLUMN_NAME, 
				METADATA_COLUMN_NAME,
				FETCHSIZE_COLUMN_NAME,
				DBWRAP_COLUMN_NAME,
				LIMIT_COUNT_COLUMN_NAME,
				DATA_CUT_COLUMN_NAME				
	)));
	/**
	 * Keys found in the columns configuration but not in defaultKeyList, in document order; each
	 * one is read from every row and written as an XML attribute.
	 */
	protected ArrayList<String> userDefinedKeyList = new ArrayList<String>();	
	
	public LQueryDbType() throws DevonException {
		LConfiguration conf = LConfiguration.getInstance();
		datasourceSpec = conf.get(DATASOURCE_REF_PATH);
		tableName = conf.get(TABLE_NAME_PATH);
		repositoryPathResolver = new LDefaultDbPathResolver();
		attributeColumns = new LinkedHashMap<String, Object>();

		// Only the first node matching COLUMNS_PATH is used; its element children are the column
		// mappings, and text or whitespace children are skipped by the type check below.
		NodeList list = conf.getNodeList(COLUMNS_PATH).item(0).getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String key = node.getNodeName();
				// Each mapping element needs a text child: an empty element such as <query/> has
				// no first child and fails here. Trimming lets values be indented in the
				// configuration.
				String value = node.getFirstChild().getNodeValue().trim();
				// A repeated element name overwrites the earlier column in the map, while a
				// user-defined key is appended to userDefinedKeyList once per occurrence.
				setAttributeColumnValue(key, value);
				if (defaultKeyList.contains(key) == false) {
					userDefinedKeyList.add(key);
				}
			}
		}

		// Resolved after the loop so the WHERE clauses use the configured column names.
		typeColumnName = getAttributeColumnValue(TYPE_COLULMN_NAME);
		statementNameColumnName = getAttributeColumnValue(STATEMENT_COLULMN_NAME);
	}

	/**
	 * getSqlModelByKey and getSqlModelByPath open and release connections through these two
	 * methods, while getAllSqlModels releases through LConnectionManager directly.
	 */
	protected Connection getConnection() throws DevonException {
		return LConnectionManager.getConnection(datasourceSpec);
	}

	protected void closeConnection(Connection conn) {
		LConnectionManager.closeConnection(conn);
	}

	/**
	 * Rebuilds a one-statement XML document from a model filled by resultsetToList, so the
	 * inherited stream parser produces the final model; returns what that parser returns.
	 */
	protected LQueryModel[] parseQueriesXML(LQueryModel model) throws DevonException {
		LQueryModel[] models = null;

		StringBuffer sb = new StringBuffer();
		// Attributes are written only for non-default-looking values: metadata only when true,
		// dbwrap only when false, fetchSize when above zero, limit-count when non-zero and
		// data-cut when not the empty string. For example, fetch size 50 with the rest unset gives
		// <statement name="findBy" fetchSize="50">. Values are concatenated as they are, so they
		// must not contain double quotes.
		sb
				.append("<?xml version=\"1.0\" encoding=\"" + LConfigUtil.getEncoding() + "\"?>")
				.append("<statements>")
				.append("<statement name=\"" + model.getStatementName() +"\"")
				.append(model.isMetadata() ? " metadata=\"" + model.isMetadata() +"\"" : "")
				.append(model.getFetchsize() > 0 ? " fetchSize=\"" + model.getFetchsize() + "\"" : "")
				.append(!model.isDbwrap() ? " dbwrap=\"" + model.isDbwrap() + "\"" : "")
				.append(model.getLimitCount() != 0 ? " limit-count=\"" + model.getLimitCount() +"\"" : "")
				.append(!"".equals(model.getDataCut()) ? " data-cut=\"" + model.getDataCut() +"\"" : "");

		// Every user-defined key becomes an attribute in configuration order, giving the parser
		// the same extra attributes a file statement could carry.
		for (int i = 0; i < userDefinedKeyList.size(); i++) {
			String userDefiendKey = userDefinedKeyList.get(i);
			sb.append(" " + userDefiendKey + "=\"" + model.getUserDefinedValue(userDefiendKey) +"\"");
		}
		sb.append(">");

		String prefix = sb.toString();
		String postfix = "</statement></statements>";

		// The query text goes in as element content without escaping, so a stored query using < or
		// & must already be escaped or wrapped in CDATA for parsing to succeed.
		String xmlString = prefix + model.getQuery() + "</statement></statements>";
		InputStream is = null;

		try {

			is = new ByteArrayInputStream(xmlString.getBytes(Charset.forName(LConfigUtil.getEncoding())));
			// The row's type value serves as the repository path for parsing.
			models = parseQueriesXML(model.getRepositoryPath(), is);
		} catch (DevonException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "parseQueriesXML(LQueryModel model)",
					"FRM_QRY_010",
					LLogUtils.toString("FRM_QRY_010", new String[]{model.getRepositoryPath() + "/" + model.getStatementName()})));
			throw e;

		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "parseQueriesXML(LQueryModel model)", e.toString()));
				}
		}

		return models;
	}

	/**
	 * Splits the key into a type and a statement name through the resolver, selects the rows
	 * matching both, and returns the parsed model of the first row; further matching rows are
	 * ignored.
	 */
	@Override
	public LQueryModel getSqlModelByKey(String key) throws DevonException {

		String type = repositoryPathResolver.resolveRepositoryPath(key);
		String statementName = repositoryPathResolver.resolveStatementName(key);
		LQueryModel model = null;

		StringBuffer sb = new StringBuffer();
		// Table and column names are concatenated from configuration; only the type and
		// statement-name values are bound as parameters. The doubled spaces are harmless to SQL.
		String selectQuery = sb.append("SELECT * ").append(" FROM ").append(tableName).append(" WHERE ").append(typeColumnName).append(" = ?").append(" AND ").append(statementNameColumnName).append(" = ?").toString();
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List resultList = new ArrayList();

		try {

			// Parameter 1 is the type and 2 the statement name, matching the order of the WHERE
			// clause.
			pstmt = conn.prepareStatement(selectQuery);
			pstmt.setString(1, type);
			pstmt.setString(2, statementName);
			rs = pstmt.executeQuery();
			// The result set is read and closed inside resultsetToList, before the statement and
			// connection are closed in the finally block.
			resultList = resultsetToList(rs);
		} catch (SQLException se) {

			LExceptionPitcher.throwDevonException("FRM_QRY_031",
					new String[] { datasourceSpec }, getClass(), "getSqlModelByKey(String key)", se);
		} finally {

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException se) {

				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getSqlModelByKey(String key)", se.toString()));
			}

			// The connection is released even when the query fails; XML parsing below runs only
			// after it has been returned.
			closeConnection(conn);
		}

		LQueryModel[] models = parseQueriesXML((LQueryModel) resultList.get(0));
		model = models[0];
		return model;
	}

	/**
	 * Uses the repository path as the type column value and returns one model per matching row, in
	 * result-set order.
	 */
	@Override
	public LQueryModel[] getSqlModelByPath(String repositoryPath) throws DevonException {

		String type = repositoryPath;
		LQueryModel[] models = null;

		StringBuffer sb = new StringBuffer();
		String selectQuery = sb.append("SELECT * ").append(" FROM ").append(tableName).append(" WHERE ").append(typeColumnName).append(" = ?").toString();
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List resultList = new ArrayList();

		try {

			pstmt = conn.prepareStatement(selectQuery);
			pstmt.setString(1, type);
			rs = pstmt.executeQuery();
			resultList = resultsetToList(rs);
		} catch (SQLException se) {

			LExceptionPitcher.throwDevonException("FRM_QRY_031",
					new String[] { datasourceSpec }, getClass(), "getSqlModelByPath(String repositoryPath)", se);
		} finally {

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException se) {

				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getSqlModelByPath(String repositoryPath)", se.toString()));
			}

			closeConnection(conn);
		}

		// A row whose XML fails to parse leaves a null slot in the returned array rather than
		// failing the call.
		models = arrayToModels(resultList);
		return models;
	}

	/**
	 * Reads every row of the table with no WHERE clause; as with getSqlModelByPath, a row that
	 * fails to parse yields a null entry.
	 */
	@Override
	public LQueryModel[] getAllSqlModels() throws DevonException {

		LQueryModel[] models = null;
		StringBuffer sb = new StringBuffer();
		String selectQuery = sb.append("SELECT * ").append(" FROM ").append(tableName).toString();
		Connection conn = getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List resultList = new ArrayList();

		try {

			pstmt = conn.prepareStatement(selectQuery);
			rs = pstmt.executeQuery();
			resultList = resultsetToList(rs);
		} catch (SQLException se) {

			LExceptionPitcher.throwDevonException("FRM_QRY_031",
					new String[] { datasourceSpec }, getClass(), "getAllSqlModels()", se);
		} finally {

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException se) {

				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getAllSqlModels()", se.toString()));
			}

			LConnectionManager.closeConnection(conn);
		}

		models = arrayToModels(resultList);
		return models;
	}

	/**
	 * LQueryModel의 List를 배열로 바꾸어 줍니다.
	 *
	 * @param list
	 * @return
	 * @throws DevonException
	 */
	private LQueryModel[] arrayToModels(List list) throws DevonException {

		// The array keeps the list's size and positions, so a failed parse at index 2 leaves
		// models[2] null instead of shifting later entries.
		LQueryModel[] models = new LQueryModel[list.size()];

		for (int inx = 0; inx < list.size(); inx++) {
			LQueryModel model = (LQueryModel) list.get(inx);

			try {
				LQueryModel[] tempModels = parseQueriesXML(model);
				models[inx] = tempModels[0];
			} catch (Exception e) {
				// Any exception, including a DevonException from parsing, is logged and swallowed
				// so one bad row does not stop the rest.
				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "arrayToModels(List list)", e.toString()));
			}
		}
		return models;
	}

	/**
	 * DB에서 가져온 데이터가 담긴 resultSet을 LQueryModel의 List로 변환해 줍니다.
	 *
	 * @param rs
	 * @return
	 * @throws DevonException
	 * @see #userDefinedKeyList
	 * @see LQueryModel
	 */
	private List resultsetToList(ResultSet rs) throws DevonException {

		List list = new ArrayList();

		try {
			// Counts rows read; zero after the loop means nothing matched, and FRM_QRY_029 is
			// reported with the table name.
			int size = 0;

			while (rs.next()) {
				
				size++;
				LQueryModel model = new LQueryModel();

				// type, statement-name and query are read on every row with no check for an
				// unconfigured column; metadata and fetch size only when configured.
				model.setRepositoryPath(rs.getString(getAttributeColumnValue("type")));
				model.setStatementName(rs.getString(getAttributeColumnValue("statement-name")));
				model.setQuery(rs.getString(getAttributeColumnValue("query")));
				
				// Boolean.parseBoolean yields true only for "true" in any letter case, so a stored
				// Y or 1 becomes false; with no metadata column configured the model is left
				// untouched.
				String isMetadata = "".equals(getAttributeColumnValue("metadata")) ? null : rs.getString(getAttributeColumnValue("metadata"));
				
				if (!LNullUtils.isNull(isMetadata)) {
					model.setMetadata(Boolean.parseBoolean(isMetadata));
				}
				
				// The fetchSize key takes precedence; the lowercase key is consulted only when
				// fetchSize is not configured.
				String fetchSize = getAttributeColumnValue(FETCHSIZE_COLUMN_NAME);
				
				if ("".equals(fetchSize)) {
					fetchSize = getAttributeColumnValue(FETCHSIZE_COLUMN_NAME_OLD_VERSION);
				}
				
				// Read only when a fetch size column is configured.
				String tempFetchsize = "".equals(fetchSize) ? null : rs.getString(fetchSize);

				// A null column value or no configured column gives fetch size 0; a non-numeric
				// value throws NumberFormatException straight out of this method, with no FRM code
				// as limit-count gets.
				model.setFetchsize(tempFetchsize == null ? 0 : Integer.parseInt(tempFetchsize));				
				
				// Same pattern as metadata: read only when configured, and any non-null value
				// other than "true" in any case sets dbwrap to false.
				String dbwrap = getAttributeColumnValue("dbwrap");
				String isDbwrap = null;
				
				if (!"".equals(dbwrap)) {				
					isDbwrap = rs.getString(dbwrap);
				}
					
				if (!LNullUtils.isNull(isDbwrap)) {
					model.setDbwrap(Boolean.parseBoolean(isDbwrap));
				}
				
				String limitCount = getAttributeColumnValue("limit-count");					
				String tempLimitCount = null;
				
				if (!"".equals(limitCount)) {				
					tempLimitCount = rs.getString(limitCount);
				}				
	
				// A non-numeric limit count is reported as FRM_QRY_035 carrying the offending
				// value.
				if(!LNullUtils.isNull(tempLimitCount)){
					try {
						model.setLimitCount(Integer.parseInt(tempLimitCount));
					} catch (NumberFormatException nfe) {
						LExceptionPitcher.throwDevonException("FRM_QRY_035",
								new String[] { tempLimitCount }, getClass(), "resultsetToList(ResultSet rs)");
					}
				}

				String dataCut = getAttributeColumnValue(DATA_CUT_COLUMN_NAME);
				String isDataCut = null;				
				
				if (!"".equals(dataCut)) {
					isDataCut = rs.getString(dataCut);
				}
				
				if (!LNullUtils.isNull(isDataCut)) {
					// Only the exact lowercase strings true and false are accepted, and they are
					// kept as strings; TRUE or yes is reported as FRM_QRY_037.
					if("true".equals(isDataCut) || "false".equals(isDataCut)){
						model.setDataCut(isDataCut);
					} else {
						LExceptionPitcher.throwDevonException("FRM_QRY_037",
								new String[] { isDataCut }, getClass(), "resultsetToList(ResultSet rs)");	
					}
				}
				
				// Each user-defined column is read on every row; a configured column absent from
				// the table makes getString throw SQLException, reported as FRM_QRY_031.
				for (int i = 0; i < userDefinedKeyList.size(); i++) {
					String key = userDefinedKeyList.get(i);
					String columnName = getAttributeColumnValue(key);
					model.setUserDefinedValue(key, rs.getString(columnName));
				}

				list.add(model);
			}

			if (size == 0) {
				LExceptionPitcher.throwDevonException("FRM_QRY_029",
						new String[] { tableName }, getClass(), "resultsetToList(ResultSet rs)");
			}
		} catch (SQLException se) {

			// SQL errors while reading are reported with the datasource name; the finally block
			// closes the result set in every case.
			LExceptionPitcher.throwDevonException("FRM_QRY_031",
					new String[] { datasourceSpec }, getClass(), "resultsetToList(ResultSet rs)", se);
		} finally {

			try {
				if (rs != null) rs.close();
			} catch (SQLException se) {

				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "resultsetToList(ResultSet rs)", se.toString()));
			}
		}

		return list;
	}

	/**
	 * Returns the empty string, never null, for an unconfigured key; callers compare with "" to
	 * skip optional columns. Stored values are never null because the constructor only stores
	 * trimmed text.
	 */
	private String getAttributeColumnValue(String key) {
		String value = "";
		if (attributeColumns.containsKey(key)) {
			value = (String) attributeColumns.get(key);
		}
		return value;
	}

	private void setAttributeColumnValue(String key, String value) {
		attributeColumns.put(key, value);
	}	
}
