package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.persistent.query.LQueryDynamicFactory;
import raltevan.persistent.query.LQueryFactory;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * db의 쿼리문을 생성하는 class. LDataAutoDao에 속해서 쿼리 관련 업무를 전담한다.
 */

public class LQueryMaker {

	/**
	 * 쿼리문. 쿼리 동적생성부분이 ?로 대체된 순수 쿼리문만을 가진다.
	 *  - query : String
	 */
	protected String query = "";

	/**
	 * 쿼리의 파라미터들에 대한 정보.
	 *  - key  : String
	 *  - type : String(STRING, FLOAT 등 데이블 컬럼 타입)
	 *  - param:String(IN, BETWEEN 등. 쿼리의 동적생성에서 하나의 key가 여러 파라미터로
	 *          처리되는데 그 파라미터 각각이 어떤 형태인지를 나타냄.
	 */
	protected LData queryArgument = null;

	/**
	 * 사용자가 dao호출시 파라미터로 넘겨준 데이터. 쿼리 생성시에만 사용되는
	 * 데이터들로 set method의 파라미터로부터 살아 남지 않는다.
	 */
	protected LData parameter = null;

	protected final static String INTAG = "_devon_in_";

	private int fetchSize;
	private int queryTimeout;
	private boolean setDbWrap = true;
	private String setMetadata = null;
	private int limitCount;
	private String dataCut = "";

	public int getFetchSize() {
		return fetchSize;
	}

	public boolean isDbWrap() {
		return setDbWrap;
	}

	/**
	 * A per-query metadata value, when present, wins over the global configuration. Without one,
	 * the configured flag is used, defaulting to false when absent or unreadable.
	 */
	public boolean isSetMetadata() {

		boolean setMetadataFlag = false;
		if (setMetadata == null) {
			try {
				setMetadataFlag = LConfiguration.getInstance().getBoolean(
						"/devon/framework/persistent/resultset-converter/metadata", false);
			} catch (DevonException e) {
				setMetadataFlag = false;
			}
		} else {
			setMetadataFlag = Boolean.parseBoolean(setMetadata);
		}
		return setMetadataFlag;
	}

	/**
	 * 주어진 쿼리 실행문에서 실제 쿼리를 생성한 후, 그 쿼리를 파싱하여 사용자부터 넘겨받은
	 * 시퀀스 데이터에서 파라미터에 해당하는 것만을 추출하여 query와
	 * queryArgument에 알맞게 set한다.<br>
	 * ex)<br>
	 * queryStatement = QueryFactory.getInstance().get("selectTest","selectTest01");
	 *
	 * @param queryStatementPath selectTest/selectTest01
	 * @param parameterData
	 * @param isProcedure boolean
	 * @throws DevonException
	 */
	public void resolveSQL(String queryStatementPath, LData parameterData, boolean isProcedure)
			throws DevonException {
		// Kept by reference, so the IN expansion in replaceStrByBind writes its generated keys
		// into the caller's LData.
		parameter = parameterData;
		String queryStr = resolveRawSQL(queryStatementPath, parameterData);
		// 파라미터 부분을 ?로 고치고, query, queryArgument를 설정한다.
		replaceStrByBind(queryStr, isProcedure);
	}

	/**
	 * 순수 쿼리문를 리턴한다.<br>
	 * @param queryStatement         String
	 * @param parameterData 실제 쿼리 생성에 쓰일 사용자 데이터
	 * @return                       String
	 * @throws DevonException
	 */
	public String resolveRawSQL(String queryStatement, LData parameterData)
			throws DevonException {
		String queryStr = null;
		String queryType = LDaoConstants.getDaoQueryTypeValue();

		// raw query문일 경우.
		if (isRealSQL(queryStatement)) {
			queryStr = queryStatement;
		} else {
			// PLAIN형태로 쿼리문을 읽어 들이도록 설정되어 있을 경우.
			if ("PLAIN".equals(queryType.toUpperCase())) {
				queryStr = LQueryFactory.getInstance().get("default",
						queryStatement);
				if (queryStr == null) {
					LExceptionPitcher.throwDevonException("FRM_DAO_002",
							new String[] { queryStatement }, this.getClass(),
							"resolveRawSQL(String queryStatement, LData parameterData)");
				}
				// 쿼리문이 XML, DYNAMIC형태로 저장되어 있고, 그것들을 읽어 들이도록 설정되어 있을 경우.
			} else if ("DYNAMIC".equals(queryType.toUpperCase())
					|| "XML".equals(queryType.toUpperCase())) {
				// The id splits at the last '/', e.g. "selectTest/selectTest01" gives file
				// "selectTest" and attribute "selectTest01". An id without '/' is rejected.
				int index = queryStatement.lastIndexOf('/');
				if (index < 0)
					LExceptionPitcher.throwDevonException("FRM_DAO_024",
							new String[] { queryStatement }, this.getClass(),
							"resolveRawSQL(String queryStatement, LData parameterData)");
				String filePath = queryStatement.substring(0, index);
				String attributeName = queryStatement.substring(index + 1);
				queryStr = LQueryDynamicFactory.getInstance().get(filePath,
						attributeName, parameterData);
				// Fetch size, metadata, wrap, limit, cut and timeout are only refreshed on this
				// path. Raw SQL and PLAIN ids keep whatever an earlier call on this instance set.
				fetchSize = LQueryDynamicFactory.getInstance().getFetchSize(
						filePath, attributeName);
				setMetadata = LQueryDynamicFactory.getInstance().getMetaData(
						filePath, attributeName);
				setDbWrap = LQueryDynamicFactory.getInstance().isDbWrap(
						filePath, attributeName);
				limitCount = LQueryDynamicFactory.getInstance().getLimitCount(
						filePath, attributeName);
				dataCut = LQueryDynamicFactory.getInstance().getDataCut(
						filePath, attributeName);
				String timeoutValue = LQueryDynamicFactory.getInstance()
						.getUserDefinedValue(filePath, attributeName,
								"queryTimeout");
				// A missing or empty timeout means 0; a non-numeric value throws
				// NumberFormatException.
				queryTimeout = timeoutValue != null
						&& !"".equals(timeoutValue) ? Integer
						.parseInt(timeoutValue) : 0;
				if (queryStr == null) {
					LExceptionPitcher.throwDevonException("FRM_DAO_002",
							new String[] { queryStatement }, this.getClass(),
							"resolveRawSQL(String queryStatement, LData parameterData)");
				}
			} else {
				LExceptionPitcher.throwDevonException("FRM_DAO_003",
						new String[] { queryType }, this.getClass(),
						"resolveRawSQL(String queryStatement, LData parameterData)");
			}
		}
		return queryStr;
	}

	/**
	 * The three lists stay parallel: entry i of key, type and param describes the i-th '?' in the
	 * final query.
	 */
	protected void initializedQueryArgument() {
		queryArgument = new LData();
		queryArgument.set("key", new LinkedList());
		queryArgument.set("type", new LinkedList());
		queryArgument.set("param", new LinkedList());

	}

	protected void replaceStrByBind(String realQuery, boolean isProcedure) {

		// 쿼리문의 ${ key : type : param } 부분을 '?' 로 대체한다.
		StringBuffer queryStr = new StringBuffer(realQuery);
		initializedQueryArgument();

		// After each replacement, scanning resumes at the replaced position and the length is
		// re-read, because the buffer shrinks. The inserted '?' text holds no "${", so it is never
		// rescanned.
		int length = queryStr.length();
		for (int inx = 0, firstIndex, lastIndex; inx < length
				&& (firstIndex = queryStr.indexOf("${", inx)) != -1; inx = firstIndex, length = queryStr
				.length()) {
			String replaceValue = "?";
			lastIndex = queryStr.indexOf("}", firstIndex);
			String argumentString = queryStr.substring(firstIndex,
					lastIndex + 1);
			// The placeholder is split on ':' without trimming. The key is everything between "${"
			// and the first ':', and types and params are only upper-cased.
			String[] argumentArray = argumentString.split(":");
			LinkedList keys = (LinkedList) queryArgument.get("key");
			LinkedList types = (LinkedList) queryArgument.get("type");
			LinkedList params = (LinkedList) queryArgument.get("param");

			if (argumentArray.length == 3) {
				// 쿼리의 ${} 형태가 ${ key : type : param } 일 때.
				String key = argumentArray[0].substring(2, argumentArray[0]
						.length());
				String type = argumentArray[1];
				String param = argumentArray[2].substring(0,
						argumentArray[2].length() - 1);

				if ("IN".equals(param.toUpperCase())) {
					// An IN value must be an ArrayList; any other non-null value raises
					// FRM_DAO_021.
					Object paramObj = parameter.get(key);
					ArrayList inValue = null;
					if (paramObj instanceof ArrayList) {
						inValue = (ArrayList) paramObj;
					}
					else {
						LExceptionPitcher.throwRuntimeException(
							"FRM_DAO_021", new String[] { String.valueOf(paramObj), key },
							this.getClass(),
							"replaceStrByBind(String realQuery, boolean isProcedure)");
					}

					// Each element gets its own key, e.g. a 3-element list under "id" yields
					// id_devon_in_0..2 and three comma-separated '?'. The values are copied into
					// parameter under those keys.
					for (int inx2 = 0; inx2 < inValue.size(); inx2++) {
						StringBuffer buf = new StringBuffer();
						buf.append(key).append(INTAG).append(String.valueOf(inx2));
						String keyValue = buf.toString();
						keys.add(keyValue);
						types.add(type.toUpperCase());
						params.add(param.toUpperCase());
						parameter.set(keyValue, inValue.get(inx2));
						replaceValue = (inx2 == 0) ? replaceValue
								: new StringBuffer(replaceValue).append(" , ? ").toString();
					}
					// An empty list binds nothing: IN (NULL) matches no row.
					if (inValue.isEmpty())
						replaceValue = "NULL";
				} else {
					keys.add(key);
					types.add(type.toUpperCase());
					params.add(param.toUpperCase());
				}
			} else if (isProcedure && argumentArray.length == 2) {
				// 프로시저 일때.
				String key = argumentArray[0].substring(2, argumentArray[0]
						.length());
				// For procedures, INPARAM defaults the type to STRING, OUTPARAM and INOUTPARAM
				// default it to VARCHAR, and any other word is taken as the type with direction
				// INPARAM.
				String typeOrParam = argumentArray[1].substring(0,
						argumentArray[1].length() - 1);
				keys.add(key);
				// INPARAM의 default type은 STRING
				if ("INPARAM".equals(typeOrParam.toUpperCase())) {// IN PARAM
					types.add("STRING");
					params.add(typeOrParam.toUpperCase());
				} else if ("OUTPARAM".equals(typeOrParam.toUpperCase())
						|| "INOUTPARAM".equals(typeOrParam.toUpperCase())) {
					// OUT PARAM, IN OUT PARAM의 default type은 VARCHAR이다.
					types.add("VARCHAR");
					params.add(typeOrParam.toUpperCase());
				} else {// 그 외의 값은 type으로 본다.
					types.add(typeOrParam.toUpperCase());
					// INPARAM이 default이다.
					params.add("INPARAM");
				}
			} else if (!isProcedure && argumentArray.length == 2) {
				// SELECT, UPDATE,.. 일 때
				String key = argumentArray[0].substring(2, argumentArray[0]
						.length());
				String typeOrParam = argumentArray[1].substring(0,
						argumentArray[1].length() - 1);

				// Outside procedures, only IN is a parameter form; its elements are bound as
				// STRING.
				if ("IN".equals(typeOrParam.toUpperCase())) {// IN PARAM

					Object paramObj = parameter.get(key);
					ArrayList inValue = null;
					if (paramObj instanceof ArrayList) {
						inValue = (ArrayList) paramObj;
					}
					else {
						LExceptionPitcher.throwRuntimeException(
							"FRM_DAO_021", new String[] { String.valueOf(paramObj), key },
							this.getClass(),
							"replaceStrByBind(String realQuery, boolean isProcedure)");
					}

					for (int inx2 = 0; inx2 < inValue.size(); inx2++) {
						StringBuffer buf = new StringBuffer();
						buf.append(key).append(INTAG).append(String.valueOf(inx2));
						String keyValue = buf.toString();
						keys.add(keyValue);
						types.add("STRING");
						params.add(typeOrParam.toUpperCase());
						parameter.set(keyValue, inValue.get(inx2));
						replaceValue = (inx2 == 0) ? replaceValue
								: new StringBuffer(replaceValue).append(" , ? ").toString();
					}
					// An empty list binds nothing: IN (NULL) matches no row.
					if (inValue.isEmpty())
						replaceValue = "NULL";
				} else {
					// IN이 아니면 두 번째 값은 type이다.
					keys.add(key);
					types.add(typeOrParam.toUpperCase());
					// An empty param marks a plain bind with no special form.
					params.add("");
				}

			} else if (!isProcedure && argumentArray.length == 1) {
				// SELECT, UPDATE,.. 일 때
				String key = argumentArray[0].substring(2,
						argumentArray[0].length() - 1);
				keys.add(key);
				types.add("STRING");
				params.add("");
			} else if (isProcedure && argumentArray.length == 1) {
				// 프로시저 일때.
				String key = argumentArray[0].substring(2,
						argumentArray[0].length() - 1);
				keys.add(key);
				types.add("VARCHAR");
				params.add("INPARAM");
			}
			queryStr.replace(firstIndex, lastIndex + 1, replaceValue);
		}

		query = queryStr.toString();
	}

	protected boolean isRealSQL(String sqlStr) {

		// A keyword only counts when a whitespace character follows it. "SELECT *" matches, while
		// "SELECTED" or a bare "SELECT" do not.
		String whiteSpace = " \t\n\r";
		String defaultPattern = "INSERT|SELECT|UPDATE|DELETE|CREATE|DROP|WITH|CALL|EXECUTE|ALTER";
		String elemPath = "devon/framework/persistent/auto-dao/sql-pattern";
		String pattern = "";
		try {
			pattern = LConfiguration.getInstance().getString(elemPath,
					defaultPattern);
		} catch (Exception e) {
			pattern = defaultPattern;
		}

		// Only the input is upper-cased, so configured pattern tokens must be upper case to ever
		// match.
		String upperSqlStr = sqlStr.toUpperCase().trim();
		String[] patternToken = pattern.split("\\|");
		for (int inx = 0, tokenLength; inx < patternToken.length; inx++) {
			tokenLength = patternToken[inx].length();
			if (upperSqlStr.startsWith(patternToken[inx]) && tokenLength < upperSqlStr.length()) {
				if (whiteSpace.indexOf(upperSqlStr.charAt(tokenLength)) > -1) {
					return true;
				}
			}
		}
		return false;
	}

	public String getQuery() {
		return query;
	}

	public LData getQueryArgument() {
		return queryArgument;
	}

	public void setQueryArgument(LData queryArgument) {
		this.queryArgument = queryArgument;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public String getDataCut() {
		return dataCut;
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

}
