/*
 * Holds one statement for a batch add: the query text, the LData of its bind values and the
 * database spec name. They are set together through the three-argument constructor or
 * setQueryParameter, or one by one through the setters.
 */
package raltevan.persistent.autodao.parameter;

import devon.core.collection.LData;

public class LAddBatchDaoParameter {
	protected String queryString = null;
	protected LData paramData = null;
	protected String dbspec = null;

	public LAddBatchDaoParameter() {

	}

	public LAddBatchDaoParameter(String queryString, LData paramData,
			String dbspec) {
		this.queryString = queryString;
		this.paramData = paramData;
		this.dbspec = dbspec;
	}

	public void setQueryParameter(String queryString, LData paramData,
			String dbspec) {
		this.queryString = queryString;
		this.paramData = paramData;
		this.dbspec = dbspec;
	}

	/**
	 * @return queryString을 반환합니다.
	 */
	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/**
	 * @return dbspec을 반환합니다.
	 */
	public String getDbspec() {
		return dbspec;
	}

	public void setDbspec(String dbspec) {
		this.dbspec = dbspec;
	}

	/**
	 * @return LData을 반환합니다.
	 */
	public LData getParamData() {
		return paramData;
	}

	/**
	 * Protected, unlike the other setters, so callers outside this package and its subclasses
	 * replace the data only through setQueryParameter or the constructor.
	 */
	protected void setParamData(LData paramData) {
		this.paramData = paramData;
	}

}
