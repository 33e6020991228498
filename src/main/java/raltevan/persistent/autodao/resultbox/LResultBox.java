/*
 * Caches query results per thread, so a statement run again with the same parameters can reuse its
 * earlier result. A ThreadLocal holds a map from statement id to a list of LResultBoxData entries,
 * each pairing input parameters with a result. An id must be registered with setStatementId before
 * setResultBoxData stores anything under it. getResult reads the map and list without null checks,
 * so it needs that same registration. clear empties one id's list, remove(String) unregisters one
 * id, and remove() drops the thread's whole map.
 */
package raltevan.persistent.autodao.resultbox;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// 쿼리 수행 결과를 담아 두기 위한 장소
// 동일한 쿼리결과를 사용하기 위해서 존재함
public class LResultBox {
	/**
	 * Each thread sees its own map, which stays null until the first setStatementId on that
	 * thread; only remove() resets it.
	 */
	private static ThreadLocal<HashMap<String, ArrayList<LResultBoxData>>> threadLocal = new ThreadLocal<HashMap<String, ArrayList<LResultBoxData>>>();

	private static HashMap<String, ArrayList<LResultBoxData>> getResultBoxMap() {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = threadLocal
				.get();
		return resultBoxMap;
	}

	/**
	 * Adds an empty list only when the id has none, so registering again keeps the entries already
	 * stored.
	 */
	public static void setStatementId(String statementId) {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		if (resultBoxMap == null) {
			resultBoxMap = new HashMap<String, ArrayList<LResultBoxData>>();
			resultBoxMap.put(statementId, new ArrayList<LResultBoxData>());
			threadLocal.set(resultBoxMap);
		}

		ArrayList<LResultBoxData> resultBoxDataList = resultBoxMap
				.get(statementId);
		if (resultBoxDataList == null) {
			resultBoxDataList = new ArrayList<LResultBoxData>();
			resultBoxMap.put(statementId, resultBoxDataList);
		}
	}

	public static boolean isSetStatementId(String statementId) {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		if (resultBoxMap != null) {
			ArrayList<LResultBoxData> resultBoxDataList = resultBoxMap
					.get(statementId);
			if (resultBoxDataList != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first stored result whose parameters match, or null. Two nulls match. Otherwise
	 * the sizes must agree, and each input key must map to a value in the entry whose toString
	 * equals the input's. So {id=7} matches a stored {id="7"}, but fails against {id=7, n=1} on
	 * size.
	 */
	public static LDataProtocol getResult(String statementId, LData inputData) {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		ArrayList<LResultBoxData> resultBoxDataList = resultBoxMap
				.get(statementId);

		for (int inx = 0; inx < resultBoxDataList.size(); inx++) {
			LResultBoxData resultBoxData = resultBoxDataList.get(inx);
			LData resultBoxDataParams = resultBoxData.getParameters();

			if (inputData == null && resultBoxDataParams == null) {
				return resultBoxData.getResult();
			}

			if (inputData != null && resultBoxDataParams != null
					&& inputData.size() == resultBoxDataParams.size()) {
				boolean isSame = true;

				Iterator iterator = inputData.keySet().iterator();
				while (iterator.hasNext()) {
					Object key = iterator.next();
					if (resultBoxDataParams.get(key) == null
							|| !(inputData.get(key).toString().equals(resultBoxDataParams
							.get(key).toString()))) {
						isSame = false;
					}
				}

				if (isSame) {
					return resultBoxData.getResult();
				}
			}

		}
		return null;
	}

	/**
	 * Drops the entry without notice when the thread has no map or the id is not registered.
	 */
	public static void setResultBoxData(String statementId,
			LData inputParameters, LDataProtocol result) {
		LResultBoxData resultBox = new LResultBoxData();
		resultBox.setParameters(inputParameters);
		resultBox.setResult(result);
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		if (resultBoxMap != null) {
			ArrayList<LResultBoxData> resultBoxData = resultBoxMap
					.get(statementId);
			if (resultBoxData != null) {
				resultBoxData.add(resultBox);
			}
		}
	}

	public static int getDataCount(String statementId) {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		if (resultBoxMap != null) {
			ArrayList<LResultBoxData> resultBoxDataList = resultBoxMap
					.get(statementId);
			if (resultBoxDataList != null) {
				return resultBoxDataList.size();
			}
		}

		return 0;
	}

	public static void remove() {
		threadLocal.remove();
	}

	/**
	 * After this, setResultBoxData ignores the id until setStatementId registers it again.
	 */
	public static void remove(String statementId) {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		if (resultBoxMap != null) {
			resultBoxMap.remove(statementId);
		}
	}

	/**
	 * Does nothing for an unregistered id, so clearing never registers one.
	 */
	public static void clear(String statementId) {
		HashMap<String, ArrayList<LResultBoxData>> resultBoxMap = getResultBoxMap();
		if (resultBoxMap != null) {
			ArrayList<LResultBoxData> resultBoxDataList = resultBoxMap
					.get(statementId);
			if (resultBoxDataList != null) {
				resultBoxDataList = new ArrayList<LResultBoxData>();
				resultBoxMap.put(statementId, resultBoxDataList);
			}
		}
	}
}
