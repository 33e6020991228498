/*
 * Resolves named SQL statements from cached query models and expands their dynamic parts against
 * caller parameters. Each get builds a cache key through the managed type's path resolver, loads
 * every model of that repository path on a miss, and hands the model to makeQuery. makeQuery
 * substitutes placeholders in the static text, then applies each replace or append condition in
 * order through replaceQuery and appendQuery. The cache map is the shared state, guarded by the
 * instance monitor. The one instance is created eagerly, reads its managed type from
 * configuration, and observes configuration so update can swap that type.
 */
package raltevan.persistent.query;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.refresh.LRefreshIF;
import devon.core.refresh.LUpdateDelegatorIF;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;
import devon.core.util.LObjectUtils;
import devon.core.util.converter.LStringConverter;
import devon.core.util.security.LSecurityUtils;

import raltevan.persistent.query.model.LQueryConditionModel;
import raltevan.persistent.query.model.LQueryModel;
import raltevan.persistent.query.type.LAbstractQueryManagedType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * <pre>
 * Dynamic-{replace,append}-statement를 factory에 init하는 factory class
 * </pre>
 */

public class LQueryDynamicFactory implements Observer, LRefreshIF
{
	/**
	 * Cache of query models, keyed by the string the path resolver builds from repository path and
	 * statement name, in insertion order. Reads and writes go through synchronized(this) blocks in
	 * getQueryModel, commit and both reset methods.
	 */
	private LinkedHashMap<String, LQueryModel> map = null;

	/**
	 * Source of query models and of the path resolver used for every cache key. It is set from the
	 * TYPE_CLASS configuration entry and replaced by update when that entry names another class.
	 */
	private LAbstractQueryManagedType managedType = null;

	private static final String TYPE_CLASS = "/devon/framework/persistent/dynamic-query/class";

	private static final String UPDATE_CLASS = "/devon/framework/persistent/dynamic-query/update-class";
	
	/**
	 * Infix for the per-element parameter keys created while expanding an iterate block: element 2
	 * of list ids becomes key ids_devon_interate_2 in paramData.
	 */
	public static final String ITERATE_TAG = "_devon_interate_";
	
	/**
	 * Marks a load argument as a repository path rather than a single statement key; load strips
	 * it before reading.
	 */
	static final String PATH_PREFIX = "path://";

	/**
	 * Created anew from the UPDATE_CLASS entry on each update call; only update uses it.
	 */
	private LUpdateDelegatorIF updater = null;

	/**
	 * Built when the class is initialised, so the constructor's configuration read happens once.
	 */
	private static final LQueryDynamicFactory SINGLETON = new LQueryDynamicFactory();

	private LQueryDynamicFactory()
	{
		map = new LinkedHashMap();
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			String className = conf.get(TYPE_CLASS);
			managedType = (LAbstractQueryManagedType) LClassUtils.getInstance(className,
					LAbstractQueryManagedType.class);
			// Registering as observer makes later configuration changes arrive in update.
			conf.addObserver(this);
		} catch (DevonException e)
		{
			// On a configuration or instantiation failure the error is only logged; the instance
			// is still built, with managedType left null.
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "LQueryDynamicFactory()", "FRM_QRY_014",
					LLogUtils.getBundleMessage("FRM_QRY_014") + " : " + e));
			e.printStackTrace(LLog.devon);
		}
	}

	public static LQueryDynamicFactory getInstance()
	{
		return SINGLETON;
	}

	public LAbstractQueryManagedType getManagedType()
	{
		return managedType;
	}

	/***********************************************************************
	 * 실제 쿼리문을 return
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public String get(String statementName) throws DevonException {
		// Uses the repository path "query" and no parameters.
		return get("query", statementName, null);
	}

	/***********************************************************************
	 * 실제 쿼리문을 return
	 * @param repositoryPath
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public String get(String repositoryPath, String statementName) throws DevonException {
		return get(repositoryPath, statementName, null);
	}

	/***********************************************************************
	 * 파라미터에 의해 동적으로 추가되는 쿼리를 반영하여 실제 쿼리문을 return 해줌
	 * @param statementName
	 * @param paramData
	 * @return
	 * @throws DevonException
	 */
	public String get(String statementName, LData paramData) throws DevonException {
		return get("query", statementName, paramData);
	}

	/***********************************************************************
	 * 파라미터에 의해 동적으로 추가되는 쿼리를 반영하여 실제 쿼리문을 return 해줌
	 * @param repositoryPath
	 * @param statementName
	 * @param paramData
	 * @return
	 * @throws DevonException
	 */
	public String get(String repositoryPath, String statementName, LData paramData) throws DevonException {
		// The lookup raises FRM_QRY_015 when the statement is absent after loading, and the build
		// wraps unexpected errors as FRM_QRY_009.
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		return makeQuery(model, paramData);
	}

	/***********************************************************************
	 * @param repositoryPath
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public String getMetaData(String repositoryPath, String statementName) throws DevonException {
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		// Returns null when the model's metadata flag was never set, otherwise "true" or "false",
		// so callers can tell an unset flag from false.
		return model.isMetadataDirty() ? Boolean.toString(model.isMetadata()) : null;
	}

	/***********************************************************************
	 * @param repositoryPath
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public int getFetchSize(String repositoryPath, String statementName) throws DevonException {
		// Like every getter here, this loads the whole repository path into the cache on a miss
		// before reading the model.
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		return model.getFetchsize();
	}
	
	/***********************************************************************
	 * @param repositoryPath
	 * @param statementName
	 * @param key
	 * @return
	 * @throws DevonException
	 */
	public String getUserDefinedValue(String repositoryPath, String statementName, String key) throws DevonException {
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		return model.getUserDefinedValue(key);
	}
	
	/***********************************************************************
	 * Key에 해당하는 dynamic-query의 dbwrap의 값을 return 함
	 * @param repositoryPath
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public boolean isDbWrap(String repositoryPath, String statementName) throws DevonException {
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		return model.isDbwrap();
	}

	/***********************************************************************
	 * limit-count에 설정된 값을 return 함
	 * @param repositoryPath
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public int getLimitCount(String repositoryPath, String statementName) throws DevonException {
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		return model.getLimitCount();
	}
	
	/***********************************************************************
	 * data-cut에 설정된 값을 return 함
	 * @param repositoryPath
	 * @param statementName
	 * @return
	 * @throws DevonException
	 */
	public String getDataCut(String repositoryPath, String statementName) throws DevonException {
		LQueryModel model = getQueryModel(repositoryPath, statementName);
		return model.getDataCut();
	}

	/***********************************************************************
	 * Update
	 * @param arg0 : Observable
	 * @param arg1 : Object
	 * @return void
	 */
	@Override
	public void update(Observable arg0, Object arg1)
	{
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			String className = conf.get(UPDATE_CLASS);
			String typeName = conf.get(TYPE_CLASS);
			// The managed type is rebuilt only when the configured class name differs from the
			// current instance's class, so an unchanged entry keeps the existing object.
			if (!managedType.getClass().getName().equals(typeName))
			{
				managedType = (LAbstractQueryManagedType) LClassUtils.getInstance(typeName,
						LAbstractQueryManagedType.class);
			}
			// A new updater is built and run on every notification; a DevonException here is
			// rethrown as a runtime exception with FRM_QRY_026 and propagates out of update.
			updater = (LUpdateDelegatorIF) LClassUtils.getInstance(className, LUpdateDelegatorIF.class);
			updater.update();
		} catch (DevonException e)
		{
			LExceptionPitcher.throwRuntimeException("FRM_QRY_026", this.getClass(), "update(Observable arg0, Object arg1)", e);
		}
	}

	/***********************************************************************
	 * Dynamic Query내에서 저장중인 map을 reset함
	 * @return void
	 */
	public void reset()
	{
		synchronized (this)
		{
			// Clearing the cache makes the next lookup of any statement reload its whole
			// repository path.
			if (map != null)
			{
				map.clear();
			}
		}
	}
		
	/***********************************************************************
	 * Dynamic Query내에서 저장중인 map을 reset함
	 * @param repositoryPath
	 * @param statementName
	 * @throws DevonException
	 * @return void
	 */
	public void reset(String repositoryPath, String statementName) throws DevonException {
		// The key is built with the same resolver getQueryModel uses, so only this statement is
		// dropped; its next lookup reloads it together with the rest of its path.
		String key = managedType.getRepositoryPathResolver().createKey(repositoryPath, statementName);
		synchronized (this)
		{
			if (map != null)
			{
				map.remove(key);
			}
		}
	}

	/**
	 * Cache 에 등록되어 있지 않는 정보를 cache 로 로딩
	 * @param spec : default or key
	 * @param args : String[0]
	 * @throws DevonException
	 * @return Object
	 */
	@Override
	public Object load(String spec, Object[] args) throws DevonException
	{
		Map<Object, Object> localMap = new LinkedHashMap<Object, Object>();		
		String key = null;
		String repositoryPath = null;
		
		if (args != null && args.length == 1)
		{
			if (((String) args[0]).startsWith(PATH_PREFIX))
			{
				repositoryPath = (String) args[0];				
				repositoryPath = repositoryPath.substring(PATH_PREFIX.length());
				localMap = readByDefault(repositoryPath);
			} else
			{
				key = (String) args[0];
				localMap = readByKey(key);
			}
		} else if (args == null || args.length != 0)
		{
			LExceptionPitcher.throwDevonException("FRM_QRY_027", new String[] { args == null ? "null" : args.length + "", "0 or 1" }, this.getClass(),
					"prepare(String spec, Object[] args)");
		}
		// Nothing is cached here; getQueryModel passes the result to commit.
		return localMap;
	}
	
	/**
	 * Cache 에 모든 정보를 로딩
	 * @throws DevonException
	 * @return Object
	 */
	@Override
	public Object loadAll() throws DevonException
	{
		Map<Object, Object> localMap = new LinkedHashMap<Object, Object>();		
		String modelKey = null;
		
		// Builds a map of every model the managed type knows, keyed the same way as lookups,
		// without touching the cache; two models resolving to the same key raise FRM_QRY_034
		// naming that key.
		LQueryModel[] models = managedType.getAllSqlModels();
		for (int inx = 0; inx < models.length; inx++) {
			modelKey = managedType.getRepositoryPathResolver().createKey(models[inx].getRepositoryPath(), models[inx].getStatementName());
			if (localMap.containsKey(modelKey)) {
				LExceptionPitcher.throwDevonException("FRM_QRY_034", new String[] { modelKey }, this.getClass(), "loadAll()");
			}
			localMap.put(modelKey, models[inx]);
		}

		return localMap;
	}
	
	private Map<Object, Object> readByKey(String key) throws DevonException
	{
		// Wraps the one model for key in a single-entry map, using the key exactly as given rather
		// than rebuilding it through the resolver.
		Map<Object, Object> localMap = new LinkedHashMap();
		LQueryModel model = managedType.getSqlModelByKey(key);
		localMap.put(key, model);
		return localMap;
	}

	private Map<Object, Object> readByDefault(String repositoryPath) throws DevonException
	{
		Map<Object, Object> localMap = new LinkedHashMap();		
		String modelKey = null;
		
		LQueryModel[] models = managedType.getSqlModelByPath(repositoryPath);
		
		for (int inx = 0; inx < models.length; inx++) {
			// Keys come from the requested repositoryPath and each model's statement name, so they
			// match the keys getQueryModel looks up. A repeated statement name within the path
			// raises FRM_QRY_034 before anything is cached.
			modelKey = managedType.getRepositoryPathResolver().createKey(repositoryPath, models[inx].getStatementName());
			if (localMap.containsKey(modelKey)) {
				LExceptionPitcher.throwDevonException("FRM_QRY_034", new String[] { modelKey }, this.getClass(), "readByDefault(String repositoryPath)");
			}
			localMap.put(modelKey, models[inx]);
		}

		return localMap;
	}

	private void commit(Map localMap)
	{
		// putAll overwrites entries with the same key, so reloading a path refreshes every
		// statement in it. getQueryModel calls this while already holding the same monitor, which
		// Java allows because monitors are reentrant.
		synchronized (this)
		{
			if (map == null)
			{
				map = new LinkedHashMap();
			}
			map.putAll(localMap);
		}
	}

	private void verify(String param) throws DevonException
	{
		// Checks one parameter value before it is pasted into SQL text. The character set comes
		// from the sieve configuration entry, falling back to defaultSieve when that read throws.
		// The value fails with FRM_QRY_020, naming the value, if LSecurityUtils.verifySql returns
		// false or the value contains two consecutive hyphens.
		String defaultSieve = "'\";:#\\/*";
		String elemPath = "/devon/framework/persistent/dynamic-query/sql-injection/sieve";
		String sieve = "";
		try
		{
			sieve = LConfiguration.getInstance().get(elemPath);
		} catch (DevonException e)
		{
			sieve = defaultSieve;
		}
		boolean result = LSecurityUtils.verifySql(param, sieve);
		if (!result || param.indexOf("--") >= 0)
		{
			LExceptionPitcher.throwDevonException("FRM_QRY_020", new String[] { param }, this.getClass(), "verify(String param)");
		}
	}

	private LQueryModel getQueryModel(String repositoryPath, String statementName) throws DevonException {
		LQueryModel model = null;

		String key = managedType.getRepositoryPathResolver().createKey(repositoryPath, statementName);
		
		// The miss check, load and read share one lock, so two threads missing the same path do
		// not both load it; every lookup waits while any path loads.
		synchronized (this) {
		if (!map.containsKey(key)) {
			// key값을 저장한다.
			Map localMap = (LinkedHashMap) load("default", new Object[] { PATH_PREFIX + repositoryPath });
			commit(localMap);

			// 임시 저장된 map을 clear 한다.
			localMap.clear();
		}
		
		model = map.get(key);
		}

		// A statement still absent after loading its path raises FRM_QRY_015 with the statement
		// name.
		if (model == null) {
			LExceptionPitcher.throwDevonException("FRM_QRY_015", new String[] { statementName }, this.getClass(), "getQueryModel(String repositoryPath, String statementName)");
		}

		return model;
	}

	/***********************************************************************
	 * 실제 쿼리문을 return
	 * @param model
	 * @param paramData
	 * @return
	 * @throws DevonException
	 */
	private String makeQuery(LQueryModel model, LData paramData) throws DevonException
	{
		// queryInfo carries the query being built plus the current condition's attributes between
		// this loop and the two helpers. afterWhere true means the current append group has not
		// yet added a WHERE.
		LData queryInfo = new LData();
		String type = null;

		try
		{
			// Dynamic-statement가 아닌 부분을 설정함
			String query = replaceStatement(model.getQuery(), paramData);
			queryInfo.set("query", query);
			queryInfo.setBoolean("afterWhere", true);
			int count = model.getCount();

			// Conditions are expected grouped by id in order. Each group owns one marker {id} in
			// the query, plus {/id} for replace, which stays in place until the group's last
			// condition so later members of the group can still find it.
			for (int inx = 0; inx < count; inx++)
			{
				LQueryConditionModel[] conditions = model.getConditions();
				type = conditions[inx].getType();
				queryInfo.setString("condition", conditions[inx].getCondition());
				queryInfo.setString("id", conditions[inx].getId());
				queryInfo.setString("value", conditions[inx].getValue());
				queryInfo.setString("iterate", conditions[inx].getIterate());
				queryInfo.setString("startswith", conditions[inx].getStartswith());
				queryInfo.setString("endswith", conditions[inx].getEndswith());
				queryInfo.setString("conjunction", conditions[inx].getConjunction());

				if ("append".equals(type))
				{
					queryInfo.set("where", conditions[inx].getWhere());
					appendQuery(queryInfo, paramData);
					// When a new id starts right after an append group, that group's marker is
					// removed and afterWhere reset. The same removal also runs below at a group's
					// end, so a second removal finds nothing to remove.
					if (inx > 0 && !conditions[inx].getId().equals(conditions[inx - 1].getId()))
					{
						if ("append".equals(conditions[inx - 1].getType()))
						{
							query = queryInfo.getString("query").replaceAll("\\{\\" + conditions[inx - 1].getId() + "\\}", "");
							queryInfo.setBoolean("afterWhere", true);
							queryInfo.setString("query", query);
						}
					}
					// id가 마지막이면
					if (inx + 1 == count
							|| (inx + 1 < count && !conditions[inx].getId().equals(conditions[inx + 1].getId())))
					{
						// Last condition of its id: the marker is dropped. Example: query 'SELECT
						// * FROM t {c}' with conditions c: 'and a = 1' and c: 'b = 2', both
						// where=true and both true, grows to 'SELECT * FROM t WHERE a = 1 and b =
						// 2 {c}' and then loses '{c}'.
						query = queryInfo.getString("query").replaceAll("\\{\\" + conditions[inx].getId() + "\\}", "");
						queryInfo.setBoolean("afterWhere", true);
						queryInfo.setString("query", query);
					}
				} else if ("replace".equals(type))
				{
					replaceQuery(queryInfo, paramData);
					if (inx > 0 && !conditions[inx].getId().equals(conditions[inx - 1].getId()))
					{
						if ("replace".equals(conditions[inx - 1].getType()))
						{
							query = queryInfo.getString("query").replaceAll("\\{\\" + conditions[inx - 1].getId() + "\\}", "");
							query = query.replaceAll("\\{\\/\\" + conditions[inx - 1].getId() + "\\}", "");
							queryInfo.setString("query", query);
						}
					}
					// id가 마지막이면
					if (inx + 1 == count
							|| (inx + 1 < count && !conditions[inx].getId().equals(conditions[inx + 1].getId())))
					{
						// For replace groups both {id} and {/id} are removed at the group's end.
						// What remains is either the substituted text or, when no condition fired,
						// the text originally between them: 'ORDER BY {o}a{/o}' with a true
						// condition of value 'b' becomes 'ORDER BY b'.
						query = queryInfo.getString("query").replaceAll("\\{\\" + conditions[inx].getId() + "\\}", "");
						query = query.replaceAll("\\{\\/\\" + conditions[inx].getId() + "\\}", "");
						queryInfo.setString("query", query);
					}
				}
			}
		} catch(DevonException de)
		{
			// DevonExceptions from the helpers pass through unchanged, keeping their own error
			// codes.
			throw de;
		}catch (Exception e)
		{
			// Any other exception becomes FRM_QRY_009 carrying the statement name and the
			// attributes of the condition being processed.
			LExceptionPitcher.throwDevonException("FRM_QRY_009", new String[] { e.toString(), model.getStatementName(), type, queryInfo.getString("condition"), queryInfo.getString("id"), queryInfo.getString("value"), queryInfo.getString("iterate"),
					queryInfo.getString("startswith"), queryInfo.getString("endswith"), queryInfo.getString("conjunction") }, this.getClass(), "makeQuery(LQueryModel model, LData paramData)", e);
		}
		return queryInfo.getString("query");
	}
	
	/***********************************************************************
	 * Dynamic statement인 replace 문을 설정함
	 * @param queryInfo
	 * @param paramData
	 * @return void
	 */
	private void replaceQuery(LData queryInfo, LData paramData) throws DevonException
	{
		String query = queryInfo.getString("query");
		String id = queryInfo.getString("id");
		String value = queryInfo.getString("value");
		String iterate = queryInfo.getString("iterate");
		String startswith = queryInfo.getString("startswith");
		String endswith = queryInfo.getString("endswith");
		String conjunction = queryInfo.getString("conjunction");
		
		try
		{
			LDynamicCondition cond = new LDynamicCondition(queryInfo.getString("condition"), paramData);
			// The boolean from stethoscope decides whether the condition applies; on false nothing
			// in queryInfo changes.
			boolean flag = cond.stethoscope();
			
			if (flag)
			{
				if (!LNullUtils.isNone(iterate)) {
					
					// values 태그에 설정된 key명을 search
					String iterateKey = iterate.substring(2, iterate.indexOf("}"));
					// iterate holds a placeholder such as ${ids}; the characters from index 2 up
					// to the first closing brace give the key ids. The key must be present and
					// hold an ArrayList, or FRM_QRY_017 or FRM_QRY_016 is raised.
					Object obj = paramData.get(iterateKey);
					
					if (!paramData.containsKey(iterateKey)) {
						LExceptionPitcher.throwDevonException("FRM_QRY_017", new String[] { iterateKey }, this.getClass(), "replaceQuery(LData queryInfo, LData paramData)");						
					}
					
					if (!(obj instanceof ArrayList)) {
						LExceptionPitcher.throwDevonException("FRM_QRY_016", new String[] { iterateKey }, this.getClass(), "replaceQuery(LData queryInfo, LData paramData)");
					}
					
					List iterateList = (ArrayList) paramData.get(iterateKey);
					String iterateValue = "";
					// The deep clone gives a fixed key set to walk, so keys added to paramData
					// inside the loop are not visited by it.
					LData tempData = (LData) LObjectUtils.deepClone(paramData);

					// Builds one copy of value per list element, joined by the conjunction. Each
					// list parameter named in value must have at least as many elements as the
					// iterate list (FRM_QRY_019). Its element inx is stored under a new key, whose
					// name is then written into the placeholders of the text so far. Example:
					// value 'id = ${ids}', conjunction 'or', ids [7, 8] gives 'id =
					// ${ids_devon_interate_0} or id = ${ids_devon_interate_1}'.
					for (int inx = 0; inx < iterateList.size(); inx++) {
						
						if (inx == iterateList.size() - 1) {
							iterateValue = iterateValue + value;
						} else {
							StringBuffer sb = new StringBuffer();
							iterateValue = sb.append(iterateValue).append(value).append(" ").append(conjunction).append(" ").toString();
						}

						Set keyset = tempData.keySet();
						Iterator iter = keyset.iterator();
						while (iter.hasNext()) {

							String key = (String) iter.next();
							Object tempObj = tempData.get(key);

							if (tempObj instanceof ArrayList) {

								List tempList = (ArrayList) tempObj;

								if (value.indexOf("${" + key) > -1) {

									if (tempList.size() < iterateList.size()) {
										LExceptionPitcher.throwDevonException("FRM_QRY_019", new String[] { iterateList.size() + "", iterateKey, key, tempList.size() + "" }, this.getClass(), "appendQuery(LData queryInfo, LData paramData)");
									}

									String newKey = key + ITERATE_TAG + inx;
									paramData.set(newKey, tempList.get(inx));
									
									iterateValue = iterateValue.replaceAll("\\{" + key + "\\}", "{" + newKey + "}");
									iterateValue = iterateValue.replaceAll("\\{" + key + "\\:", "{" + newKey + ":");
								}
							}
						}
					}
					
					// An empty list leaves value empty, and startswith and endswith are then not
					// added.
					value = iterateValue;
					if (!LNullUtils.isNone(value)) {
						value = startswith + value + endswith;
					}
				}
				
				// Substitutes placeholders typed not (checked by verify first) or unchecked with
				// the parameter's string value. Every occurrence of the same placeholder is
				// replaced at once, and the scan restarts from the start of the changed text.
				// Other placeholders, such as one without a type, are stepped over and left in the
				// text.
				int tempinx = 0;
				tempinx = value.indexOf("${", tempinx);
				
				while (tempinx > -1) {
					
					String tempValue = value.substring(value.indexOf("${", tempinx) + 2, value.indexOf("}", tempinx));
					String[] argumentArray = tempValue.split(":");

					if (argumentArray.length == 2) {
						String key = argumentArray[0].substring(0, argumentArray[0].length());
						String type = argumentArray[1].substring(0, argumentArray[1].length());

						if ("not".equals(type.toLowerCase()) || "unchecked".equals(type.toLowerCase())) {
							if (!"unchecked".equals(type.toLowerCase())) { 
								verify(paramData.getString(key));
							}
							value = value.replaceAll("\\$\\{" + tempValue + "\\}", LStringConverter.quoteReplacement(paramData.getString(key)));
							tempinx = value.indexOf("${");
						} else {
							tempinx = value.indexOf("${", tempinx + 2);
						}
					}else {
						tempinx = value.indexOf("${", tempinx + 2);
					}
				}

				String startId = "{" + id + "}";
				String endId = "{/" + id + "}";

				// Keeps the text up to and including the last {id} and from the last {/id} on,
				// with value between them, so whatever sat between the markers is discarded.
				// makeQuery removes the markers themselves later.
				query = query.substring(0, query.lastIndexOf(startId) + startId.length()) + value
						+ query.substring(query.lastIndexOf(endId), query.length());
				queryInfo.set("query", query);
				return;
			}
		}catch(DevonException de)
		{
			throw de;
		}
		catch (Exception e)
		{
			// Errors other than DevonException become FRM_QRY_011 carrying the query text.
			LExceptionPitcher.throwDevonException("FRM_QRY_011", new String[] { query }, this.getClass(),
					"replaceQuery(LData queryInfo, LData paramData)");
		}		
	}
	
	/***********************************************************************
	 * Dynamic statement인 append 문을 설정함
	 * @param queryInfo
	 * @param paramData
	 * @return void
	 */
	private void appendQuery(LData queryInfo, LData paramData) throws DevonException
	{
		String query = queryInfo.getString("query");
		String id = queryInfo.getString("id");
		String value = queryInfo.getString("value");
		String iterate = queryInfo.getString("iterate");
		String startswith = queryInfo.getString("startswith");
		String endswith = queryInfo.getString("endswith");
		String conjunction = queryInfo.getString("conjunction");

		try
		{
			String where = queryInfo.getString("where");
			String whereAppend = "";
			String andAppend = "";
			LDynamicCondition cond = new LDynamicCondition(queryInfo.getString("condition"), paramData);
			// On a false condition the query is left as it was and afterWhere keeps its value, so
			// a later member of the group may still add the WHERE.
			boolean flag = cond.stethoscope();
			
			if (flag)
			{
				// An iterate block is expanded as in replaceQuery and skips the WHERE and and
				// handling below, so no connective is prefixed to it.
				if (!LNullUtils.isNone(iterate)) {
					
					// values 태그에 설정된 key명을 search
					String iterateKey = iterate.substring(2, iterate.indexOf("}"));
					Object obj = paramData.get(iterateKey);
					
					if (!paramData.containsKey(iterateKey)) {
						LExceptionPitcher.throwDevonException("FRM_QRY_017", new String[] { iterateKey }, this.getClass(), "appendQuery(LData queryInfo, LData paramData)");						
					}
					
					if (!(obj instanceof ArrayList)) {
						LExceptionPitcher.throwDevonException("FRM_QRY_016", new String[] { iterateKey }, this.getClass(), "appendQuery(LData queryInfo, LData paramData)");
					}
					
					List iterateList = (ArrayList) obj;
					String iterateValue = "";
					LData tempData = (LData) LObjectUtils.deepClone(paramData);

					for (int inx = 0; inx < iterateList.size(); inx++) {
						
						if (inx == iterateList.size() - 1) {
							iterateValue = iterateValue + value;
						} else {
							StringBuffer sb = new StringBuffer();
							iterateValue = sb.append(iterateValue).append(value).append(" ").append(conjunction).append(" ").toString();
						}

						Set keyset = tempData.keySet();
						Iterator iter = keyset.iterator();
						while (iter.hasNext()) {

							String key = (String) iter.next();
							Object tempObj = tempData.get(key);

							if (tempObj instanceof ArrayList) {

								List tempList = (ArrayList) tempObj;

								if (value.indexOf("${" + key) > -1) {

									if (tempList.size() < iterateList.size()) {
										LExceptionPitcher.throwDevonException("FRM_QRY_019", new String[] { iterateList.size() + "", iterateKey, key, tempList.size() + "" }, this.getClass(), "appendQuery(LData queryInfo, LData paramData)");
									}

									String newKey = key + ITERATE_TAG + inx;
									paramData.set(newKey, tempList.get(inx));
									
									iterateValue = iterateValue.replaceAll("\\{" + key + "\\}", "{" + newKey + "}");
									iterateValue = iterateValue.replaceAll("\\{" + key + "\\:", "{" + newKey + ":");
								}
							}
						}
					}
					
					value = iterateValue;
					if (!LNullUtils.isNone(value)) {
						value = startswith + value + endswith;
					}
				}else if ("true".equals(where.toLowerCase()) && !"WHERE".equalsIgnoreCase(queryInfo.getString("value")) && queryInfo.getBoolean("afterWhere"))
				{
					// where 문자열이 아직 설정되지 않으면서, where = true로 설정되었으면 'WHERE'를 앞에 prefix해준다.
					whereAppend = "WHERE ";
					// Only the first applying member of a where=true group gets WHERE. Clearing
					// afterWhere sends the rest to the and branch, and makeQuery sets it true
					// again when the group ends. The check compares the whole value, so a value of
					// exactly WHERE goes to the next branch.
					queryInfo.setBoolean("afterWhere", false);

					// value 시작이 'and '를 갖고 있으면 prefix 문자열을 대체해 준다.
					if (value.toLowerCase().trim().indexOf("and ") == 0)
					{
						// A leading and is swapped: 'and a = 1' becomes 'WHERE a = 1'; other
						// values are only prefixed, so 'a = 1' also becomes 'WHERE a = 1'.
						value = whereAppend + value.substring(value.toLowerCase().indexOf("and ") + 4, value.length());
					} else
					{
						value = whereAppend + value;
					}
				} else if ("true".equals(where.toLowerCase()) && !"and".equalsIgnoreCase(queryInfo.getString("value")))
				{
					// 'AND'를 앞에 prefix해준다.
					andAppend = "and ";

					// value 시작이 'and '를 갖고 있지 않으면 prefix 문자열을 앞에 붙여준다.
					if (value.toLowerCase().trim().indexOf("and ") != 0)
					{
						// Later members get and prefixed unless their value already starts with
						// 'and ', so 'b = 2' becomes 'and b = 2'.
						value = andAppend + value;
					}
				}
				
				int tempinx = 0;
				tempinx = value.indexOf("${", tempinx);
				
				while (tempinx > -1) {
					
					String tempValue = value.substring(value.indexOf("${", tempinx) + 2, value.indexOf("}", tempinx));
					String[] argumentArray = tempValue.split(":");

					if (argumentArray.length == 2) {
						String key = argumentArray[0].substring(0, argumentArray[0].length());
						String type = argumentArray[1].substring(0, argumentArray[1].length());

						if ("not".equals(type.toLowerCase()) || "unchecked".equals(type.toLowerCase())) {
							if (!"unchecked".equals(type.toLowerCase())) {
								verify(paramData.getString(key));								
							}
							value = value.replaceAll("\\$\\{" + tempValue + "\\}", LStringConverter.quoteReplacement(paramData.getString(key)));
							tempinx = value.indexOf("${");
						} else {
							tempinx = value.indexOf("${", tempinx + 2);
						}
					}else {
						tempinx = value.indexOf("${", tempinx + 2);
					}
				}
				
				// The marker is replaced by the new text followed by the marker again, so the next
				// member of the group appends after this one.
				query = query.replaceAll("\\{\\" + id + "\\}", LStringConverter.quoteReplacement(value) + " \\{\\" + id + "\\}");
				queryInfo.set("query", query);
				return;
			}
		} catch(DevonException de)
		{
			throw de;
		}		
		catch (Exception e)
		{
			// Errors other than DevonException become FRM_QRY_012 with the query text and the
			// cause.
			LExceptionPitcher.throwDevonException("FRM_QRY_012", new String[] { query }, this.getClass(),
					"appendQuery(LData queryInfo, LData paramData)", e);
		}
	}

	/***********************************************************************
	 * Dynamic statement를 제외한 문을 설정함
	 * @param query
	 * @param paramData
	 * @return String
	 */
	private String replaceStatement(String query, LData paramData) throws DevonException {
		int tempinx = 0;
		// Runs the same placeholder pass as the helpers over the static query text before any
		// condition is applied. not-typed values are verified, unchecked ones are inserted as they
		// are, and all other placeholders are left in the returned text. Example: 'WHERE t =
		// ${tab:not}' with tab 'emp' becomes 'WHERE t = emp'.
		tempinx = query.indexOf("${", tempinx);

		while (tempinx > -1) {

			// The closing brace taken is the first one after the found ${, so a placeholder ends
			// at its first }.
			String tempValue = query.substring(query.indexOf("${", tempinx) + 2, query.indexOf("}", tempinx));
			String[] argumentArray = tempValue.split(":");

			if (argumentArray.length == 2) {
				String key = argumentArray[0].substring(0, argumentArray[0].length());
				String type = argumentArray[1].substring(0, argumentArray[1].length());

				if ("not".equals(type.toLowerCase())
						|| "unchecked".equals(type.toLowerCase())) {
					if (!"unchecked".equals(type.toLowerCase())) { 
						verify(paramData.getString(key));
					}
					query = query.replaceAll("\\$\\{" + tempValue + "\\}", LStringConverter.quoteReplacement(paramData.getString(key)));
					tempinx = query.indexOf("${");
				} else
					tempinx = query.indexOf("${", tempinx + 2);
			} else {
				tempinx = query.indexOf("${", tempinx + 2);
			}
		}
		
		return query;
	}
	
	public Map getMap()
	{
		// Returns the cache map itself, not a copy.
		return map;
	}

	protected void setMap(Map map)
	{
		// The cast accepts only a LinkedHashMap or null; any other Map type fails with
		// ClassCastException.
		this.map = (LinkedHashMap) map;
	}

}
