/*
 * Collects one parsed statement. toModel sets the path, name and attributes, adds each dynamic
 * part in document order through addCondition, and sets the trimmed query text last. Typed
 * attributes get their own fields, and any other attribute goes into a string map. metadataDirty
 * records whether metadata was given at all, because a plain false cannot tell an absent attribute
 * from an explicit false.
 */
package raltevan.persistent.query.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 쿼리 레포지토리의 statement 하나: 쿼리문(동적 부분의 표시 {id}, {id}...{/id} 포함),
 * 동적 부분(LQueryConditionModel) 목록과 statement 속성.
 * <p />
 * 기본값: metadata 미설정(false), fetchSize 0, dbwrap true, limit-count 0, data-cut "".
 * 
 * @see raltevan.persistent.query.type.LAbstractQueryManagedType
 */
public class LQueryModel {

	private String repositoryPath;

	private String statementName;

	private String query = "";

	private boolean metadata = false;

	// setMetadata()가 불린 경우에만 true
	private boolean metadataDirty = false;

	/**
	 * Stays 0 when the statement has no fetchSize attribute. The parser turns a non-numeric value
	 * into FRM_QRY_004 before reaching the setter.
	 */
	private int fetchsize = 0;

	private boolean dbwrap = true;

	private int limitCount = 0;

	private String dataCut = "";

	/**
	 * Keyed by attribute name. Calling setUserDefinedValue again with the same key keeps only the
	 * last value.
	 */
	private final Map<String, String> userDefinedValues = new HashMap<String, String>();

	/**
	 * Kept in insertion order, which matches the order of the parts in the statement.
	 * getConditions copies the list into a new array, so callers cannot add parts through the
	 * result.
	 */
	private final List<LQueryConditionModel> conditions = new ArrayList<LQueryConditionModel>();

	public String getRepositoryPath() {
		return repositoryPath;
	}

	public void setRepositoryPath(String repositoryPath) {
		this.repositoryPath = repositoryPath;
	}

	public String getStatementName() {
		return statementName;
	}

	public void setStatementName(String statementName) {
		this.statementName = statementName;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean isMetadata() {
		return metadata;
	}

	public void setMetadata(boolean metadata) {
		this.metadata = metadata;
		this.metadataDirty = true;
	}

	/**
	 * @return metadata가 statement에 지정되었는지
	 */
	public boolean isMetadataDirty() {
		return metadataDirty;
	}

	public int getFetchsize() {
		return fetchsize;
	}

	public void setFetchsize(int fetchsize) {
		this.fetchsize = fetchsize;
	}

	public boolean isDbwrap() {
		return dbwrap;
	}

	public void setDbwrap(boolean dbwrap) {
		this.dbwrap = dbwrap;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public String getDataCut() {
		return dataCut;
	}

	public void setDataCut(String dataCut) {
		this.dataCut = dataCut;
	}

	/**
	 * @return statement의 그 밖의 속성 값 (예: queryTimeout), 없으면 null
	 */
	public String getUserDefinedValue(String key) {
		return userDefinedValues.get(key);
	}

	public void setUserDefinedValue(String key, String value) {
		userDefinedValues.put(key, value);
	}

	public void addCondition(LQueryConditionModel condition) {
		conditions.add(condition);
	}

	public LQueryConditionModel[] getConditions() {
		return conditions.toArray(new LQueryConditionModel[conditions.size()]);
	}

	/**
	 * @return 동적 부분의 수
	 */
	public int getCount() {
		return conditions.size();
	}
}
