/*
 * Queues database work as an ordered list of DAO entries in the inherited compoundList, then runs
 * them together inside one transaction. The add, addForLob, addForProcedure and addWithJobType
 * methods append one LCommonDao entry per row, splitting multi-row LMultiData into single-row
 * LData first; the addBatch methods append a single LAddBatchDao entry per call. Each execute
 * method starts a transaction, walks compoundList in insertion order and runs each entry. It
 * commits or rolls back only when isTransactionStartedInside is set and
 * LTMStatus.isTransactionStarted(4) is false, then closes connections, clears compoundList and
 * lobList, and ends the transaction, so entries never carry over between execute calls.
 */
package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;

import raltevan.business.transaction.LTMStatus;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class LCompoundDao extends LTransactionDao {

	/**
	 * String forms of compoundList positions queued through addForLob; existInList matches the
	 * execute loops' index against these strings, and every execute method clears the list
	 * together with compoundList so the positions stay aligned.
	 */
	protected List lobList = new ArrayList();
	/**
	 * Becomes true once either addBatch variant queues a batch entry; nothing in this class sets
	 * it back to false.
	 */
	protected boolean batchFlag = false;
	/**
	 * Defaults to empty; addWithJobType copies whatever this holds at add time, so setInsertQuery
	 * must be called before queuing create rows.
	 */
	protected String insertQuery = "";
	/**
	 * Same rule as insertQuery, for rows typed as update.
	 */
	protected String updateQuery = "";
	/**
	 * Same rule as insertQuery, for rows typed as delete.
	 */
	protected String deleteQuery = "";
	
	public void setInsertQuery(String insertQuery){
		this.insertQuery = insertQuery;
	}
	public void setUpdateQuery(String updateQuery){
		this.updateQuery = updateQuery;
	}
	public void setDeleteQuery(String deleteQuery){
		this.deleteQuery = deleteQuery;
	}
	
	/**
	 * Reads the transaction manager name from configuration, with "jdbc" as the fallback both when
	 * the key is absent and when the lookup throws DevonException.
	 */
	public LCompoundDao() {
		try {
			tranasactionName = LConfiguration.getInstance()
					.getString("devon/framework/persistent/auto-dao/default-transaction-manager",
					"jdbc");
		} catch (DevonException e) {
			tranasactionName = "jdbc";
		}
	}
	
	public void add(String newQueryString, LData parameterData)
 throws DevonException {
		// Overloads without dbSpec all delegate with the literal "default".
		add(newQueryString, parameterData, "default");
	}

	public void addForLob(String newQueryString, LData parameterData)
 throws DevonException {
		addForLob(newQueryString, parameterData, "default");
	}

	public void add(String newQueryString, LData parameterData, String dbSpec)
 throws DevonException {
		LCommonDao commonDao = new LCommonDao(newQueryString, parameterData, dbSpec);
		compoundList.add(commonDao);
	}

	public void addForLob(String newQueryString, LData parameterData, String dbSpec)
 throws DevonException {
		// The marker is written into the caller's own LData object, so it stays set on that object
		// after this call returns.
		parameterData.set("DEVON_LOB_HIDDEN_KEY", "True");
		LCommonDao commonDao = new LCommonDao(newQueryString, parameterData, dbSpec);

		// The execute methods compare this stored string with the entry's position in
		// compoundList.
		lobList.add(compoundList.size() + "");
		// Must come after the lobList add: size() was read before this append, so with two entries
		// already queued the stored "2" matches this entry's index 2.
		compoundList.add(commonDao);
	}

	public void add(String newQueryString, LMultiData parameterDatas)
 throws DevonException {
		add(newQueryString, parameterDatas, "default");
	}

	public void add(String newQueryString, LMultiData parameterDatas, String dbSpec)
 throws DevonException {

		// Every failure in the split, including a DevonException from the inner add, is rethrown
		// as FRM_DAO_022 carrying the data's toString.
		try {

			// first change multi data to array

			Set keySet = parameterDatas.keySet();
			// Row count comes from getMaxDataCount, so each key is read at every index up to that
			// count.
			int rowSize = parameterDatas.getMaxDataCount();

			// Keys are fixed into an array once so every row is built with the same key set.
			Object keyArray[] = keySet.toArray(new String[keySet.size()]);
			int keySize = keyArray.length;

			for (int inx = 0; inx < rowSize; inx++) {

				LData newData = new LData();

				for (int jnx = 0; jnx < keySize; jnx++) {

					newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
				}

				// Each row becomes its own LCommonDao entry, so three rows take three slots in the
				// later executeUpdate result array.
				add(newQueryString, newData, dbSpec);
			}

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() },
					this.getClass(), "add(String newQueryString, LMultiData parameterDatas, String dbSpec)", e);
		}
	}

	/** add Batch for Dao */
	public void addBatch(String newQueryString, String pivotKeys, LMultiData parameterDatas)
 throws DevonException {
		// Batch overloads fill in dbSpec "default" and an executeCount of 1000 when not given.
		addBatch(newQueryString, pivotKeys, parameterDatas, "default", 1000);
	}

	public void addBatch(String newQueryString, String pivotKeys, LMultiData parameterDatas, int executeCount)
 throws DevonException {
		addBatch(newQueryString, pivotKeys, parameterDatas, "default", executeCount);
	}

	public void addBatch(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)
 throws DevonException {
		addBatch(newQueryString, pivotKeys, parameterDatas, dbSpec, 1000);
	}

	public void addBatch(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec,
			int executeCount) throws DevonException {

		// Unlike the add methods, the whole LMultiData goes into one LAddBatchDao, so one call
		// yields one entry and one result in executeBatch no matter how many rows it holds.
		try {
			if(!batchFlag){
				batchFlag = true;
			}
			LAddBatchDao batchDao = new LAddBatchDao(newQueryString, dbSpec);
			batchDao.addBatch(pivotKeys, parameterDatas);
			// Here the execute count is set after the data is handed over; the overload below sets
			// it before.
			batchDao.setExecuteCount(executeCount);
			compoundList.add(batchDao);

		} catch (Exception e) {
			// Any failure while building the batch entry is rethrown as FRM_DAO_022 with the
			// data's toString.
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() },
					this.getClass(),
					"addBatch(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec, int executeCount)",
					e);
		}

	}

	public void addBatch(String newQueryString, LMultiData parameterDatas)
 throws DevonException {
		addBatch(newQueryString, parameterDatas, "default", 1000);
	}

	public void addBatch(String newQueryString, LMultiData parameterDatas, int executeCount)
 throws DevonException {
		addBatch(newQueryString, parameterDatas, "default", executeCount);
	}

	public void addBatch(String newQueryString, LMultiData parameterDatas, String dbSpec)
 throws DevonException {
		addBatch(newQueryString, parameterDatas, dbSpec, 1000);
	}

	public void addBatch(String newQueryString, LMultiData parameterDatas, String dbSpec, int executeCount)
 throws DevonException {

		try {

			if(!batchFlag){
				batchFlag = true;
			}
			
			LAddBatchDao batchDao = new LAddBatchDao(newQueryString, dbSpec);
			// executeBatch and executeAll later read this count back through getExecuteCount when
			// running the entry.
			batchDao.setExecuteCount(executeCount);
			batchDao.addBatch(parameterDatas);
			compoundList.add(batchDao);

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() },
					this.getClass(),
					"addBatch(String newQueryString, LMultiData parameterDatas, String dbSpec, int executeCount)", e);
		}

	}

	public void add(String newQueryString, String pivotKeys, LMultiData parameterDatas)
 throws DevonException {
		add(newQueryString, pivotKeys, parameterDatas, "default");
	}

	/**
	 * Pivot keys take the value of each row; all other keys take the value of the first row.
	 */
	public void add(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)
 throws DevonException {

		// Any failure, including an empty pivotKeys string that makes get(0) throw, is caught and
		// rethrown as FRM_DAO_022.
		try {

			// first change multi data to array
			StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
			// Delimiters are comma and space, so "ID, SEQ" yields [ID, SEQ] and repeated
			// separators produce no empty tokens.
			ArrayList pivotKeysForDelim = new ArrayList();

			while (st.hasMoreTokens()) {
				pivotKeysForDelim.add(st.nextToken());
			}

			// Row count is the data count of the first pivot key only; other pivot keys are still
			// read at each index up to that count.
			int rowSize = parameterDatas.getDataCount(pivotKeysForDelim.get(0).toString());

			Set keySet = parameterDatas.keySet();
			Object keyArray[] = keySet.toArray(new String[keySet.size()]);
			int keySize = keyArray.length;

			for (int inx = 0; inx < rowSize; inx++) {

				LData newData = new LData();

				for (int jnx = 0; jnx < keySize; jnx++) {

					// Example: pivot "ID" with ID=[1,2] and NAME=[x] gives rows {ID=1,NAME=x} and
					// {ID=2,NAME=x}, two entries in all.
					if (pivotKeysForDelim.contains(keyArray[jnx])) {
						newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
					} else {
						newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), 0));
					}
				}

				add(newQueryString, newData, dbSpec);
			}

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() },
					this.getClass(), "add(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)",
					e);
		}
	}

	public void addWithJobType(LMultiData parameterDatas)
 throws DevonException {
		addWithJobType(parameterDatas, "default");
	}

	public void addWithJobType(LMultiData parameterDatas, String dbSpec)
 throws DevonException {

		// Carries the chosen query between branches; it is reassigned for every valid row.
		String newQueryString = "";

		try {

			// first change multi data to array

			Set keySet = parameterDatas.keySet();
			// Uses getDataCount() with no key, unlike the plain multi-row add, which uses
			// getMaxDataCount.
			int rowSize = parameterDatas.getDataCount();

			Object keyArray[] = keySet.toArray(new String[keySet.size()]);
			int keySize = keyArray.length;

			for (int inx = 0; inx < rowSize; inx++) {

				LData newData = new LData();

				for (int jnx = 0; jnx < keySize; jnx++) {

					// The DEVON_CUD_FILTER_KEY column is copied into the row data like any other
					// key.
					newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
				}

				// Reset on every row so one unknown type skips only its own row.
				boolean isWrongType =false;
				
				// Each row carries its own type, so one call can queue a mix of insert, update and
				// delete entries.
				String jobType = parameterDatas.getString("DEVON_CUD_FILTER_KEY", inx);

				// pick the query matching the row's create/update/delete type
				if (jobType.equals("DEVON_CREATE_FILTER_VALUE")) {
					newQueryString = insertQuery;
				} else if (jobType.equals("DEVON_UPDATE_FILTER_VALUE")) {
					newQueryString = updateQuery;
				} else if (jobType.equals("DEVON_DELETE_FILTER_VALUE")) {
					newQueryString = deleteQuery;
				} else {
					LLog.warn.println("This executUpdate is not CUD Type");
					isWrongType=true;
				}
				
				// Skipped rows add no entry, so the results of a later execute have fewer slots
				// than the input had rows.
				if(!isWrongType){	
					add(newQueryString, newData, dbSpec);
				}
				
			}

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() }, this.getClass(),
					"addWithJobType(LMultiData parameterDatas, String dbSpec)", e);
		}
	}

	public void addWithJobType(LData parameterData)
 throws DevonException {
		addWithJobType(parameterData, "default");
	}

	/**
	 * No try/catch here: exceptions from the lookup or from add reach the caller unwrapped.
	 */
	public void addWithJobType(LData parameterData, String dbSpec)
 throws DevonException {

		String newQueryString = "";

		boolean isWrongType =false;
		
		String jobType = parameterData.getString("DEVON_CUD_FILTER_KEY");

		// pick the query matching the create/update/delete type
		if (jobType.equals("DEVON_CREATE_FILTER_VALUE")) {
			newQueryString = insertQuery;
		} else if (jobType.equals("DEVON_UPDATE_FILTER_VALUE")) {
			newQueryString = updateQuery;
		} else if (jobType.equals("DEVON_DELETE_FILTER_VALUE")) {
			newQueryString = deleteQuery;
		} else {
			LLog.warn.println("This executUpdate is not CUD Type");
			isWrongType=true;
		}
		
		// An unknown type only logs a warning; nothing is queued and no exception is raised.
		if(!isWrongType)
			add(newQueryString, parameterData, dbSpec);
	}

	public void addForProcedure(String newQueryString, LData parameterData)
 throws DevonException {
		addForProcedure(newQueryString, parameterData, "default");
	}

	public void addForProcedure(String newQueryString, LData parameterData, String dbSpec)
 throws DevonException {

		// Differs from add only by the extra true argument passed to the LCommonDao constructor.
		LCommonDao commonDao = new LCommonDao(newQueryString, parameterData, true, dbSpec);
		compoundList.add(commonDao);

	}

	public void addForProcedure(String newQueryString, LMultiData parameterDatas)
 throws DevonException {
		addForProcedure(newQueryString, parameterDatas, "default");
	}

	public void addForProcedure(String newQueryString, LMultiData parameterDatas, String dbSpec)
 throws DevonException {

		// Same row split as the multi-row add, with every row queued through addForProcedure.
		try {

			// first change multi data to array

			Set keySet = parameterDatas.keySet();
			int rowSize = parameterDatas.getMaxDataCount();

			Object keyArray[] = keySet.toArray(new String[keySet.size()]);
			int keySize = keyArray.length;

			for (int inx = 0; inx < rowSize; inx++) {

				LData newData = new LData();

				for (int jnx = 0; jnx < keySize; jnx++) {

					newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
				}

				addForProcedure(newQueryString, newData, dbSpec);
			}

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() },
					this.getClass(), "addForProcedure(String newQueryString, LMultiData parameterDatas, String dbSpec)", e);
		}
	}

	public void addForProcedure(String newQueryString, String pivotKeys, LMultiData parameterDatas)
 throws DevonException {
		addForProcedure(newQueryString, pivotKeys, parameterDatas, "default");
	}

	public void addForProcedure(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)
 throws DevonException {

		// Same pivot handling as the pivot add: pivot keys vary per row, every other key repeats
		// row 0.
		try {

			// first change multi data to array
			StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
			ArrayList pivotKeysForDelim = new ArrayList();

			while (st.hasMoreTokens()) {
				pivotKeysForDelim.add(st.nextToken());
			}

			// An empty pivotKeys string makes get(0) throw, and the catch reports it as
			// FRM_DAO_022.
			int rowSize = parameterDatas.getDataCount(pivotKeysForDelim.get(0).toString());

			Set keySet = parameterDatas.keySet();
			Object keyArray[] = keySet.toArray(new String[keySet.size()]);
			int keySize = keyArray.length;

			for (int inx = 0; inx < rowSize; inx++) {

				LData newData = new LData();

				for (int jnx = 0; jnx < keySize; jnx++) {

					if (pivotKeysForDelim.contains(keyArray[jnx])) {
						newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
					} else {
						newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), 0));
					}
				}

				addForProcedure(newQueryString, newData, dbSpec);
			}

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_DAO_022", new String[] { parameterDatas.toString() },
					this.getClass(),
					"addForProcedure(String newQueryString, String pivotKeys, LMultiData parameterDatas, String dbSpec)",
					e);
		}
	}

	// process update
	public int[] executeUpdate()
 throws DevonException {
		
		// Every execute method opens with this warning and startTransaction before touching any
		// entry.
		this.printTransactionWarning();

		this.startTransaction();

		int[] result;

		// Sized up front, so slot inx always matches entry inx, LOB entries included.
		result = new int[compoundList.size()];

		try {

			for (int inx = 0; inx < compoundList.size(); inx++) {

				if (compoundList.get(inx) instanceof LCommonDao) {

					LCommonDao commonDao = (LCommonDao) compoundList.get(inx);

					
					// Settings reach an entry only when the matching setter was called on this
					// object; otherwise each entry keeps its own value.
					if(ifCalledSetIsDbWrap){
						commonDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						commonDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}	
					
					// Lob is Contained
					if (existInList(inx + "")) {
						result[inx] = 0;
						commonDao.executeQuery();
					} else {
						result[inx] = commonDao.executeUpdate();
					}
				} else {
					// A batch entry here throws FRM_DAO_013 naming its class, which leads to the
					// rollback branch.
					LExceptionPitcher.throwDevonException("FRM_DAO_013", new String[] { compoundList.get(inx).getClass()
							.getName() }, this.getClass(), "executeUpdate()");
				}
			}

			// Commits only a transaction this object started, and not when LTMStatus reports one
			// for type 4.
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.commit();
			}

			return result;
		} catch (DevonException de) {
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.rollback();
			}
			throw de;
		} finally {
			// Runs on success and failure alike, so a failed run also discards every queued entry
			// and LOB mark.
			closeAllConnections(12);
			compoundList.clear();
			lobList.clear();
			this.endTransaction();
		}
	}

	// process batch
	public List executeBatch()
 throws DevonException {
		
		this.printTransactionWarning();
		
		this.startTransaction();
		
		List addBatchResultList = new ArrayList();

		try {
			
			for (int inx = 0; inx < compoundList.size(); inx++) {

				// Accepts only LAddBatchDao entries; any LCommonDao queued by an add method makes
				// the whole call fail with FRM_DAO_012.
				if (compoundList.get(inx) instanceof LAddBatchDao) {
					
					LAddBatchDao batchDao= (LAddBatchDao)compoundList.get(inx);

					if(ifCalledSetIsDbWrap){
						batchDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						batchDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}						
					
					// Each batch entry gets its own connection with auto-commit switched off
					// before its batch runs.
					Connection batchCon = batchDao.getConnection();
					batchDao.disableAutoCommit(batchCon, 1);
					
					// Results are appended in queue order, one object per batch entry.
					addBatchResultList.add(batchDao.executeBatch(batchCon,  batchDao.getExecuteCount()));
					
				} else {
					LExceptionPitcher.throwDevonException("FRM_DAO_012", this.getClass(), "executeBatch()");
				}
			}
						
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.commit();
			}

			return addBatchResultList;
		} catch (DevonException de) {
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.rollback();
			}
			throw de;
		} finally {
			closeAllConnections(12);
			compoundList.clear();
			lobList.clear();
			this.endTransaction();
		}
	}
	
	/**
	 * Whether the given index was registered as a LOB entry.
	 */
	private boolean existInList(String arg) {

		boolean flag = false;

		// Linear scan comparing strings, so "1" matches only the exact text "1", never "10".
		for (int inx = 0; inx < lobList.size(); inx++) {
			if (arg.equals((String) lobList.get(inx))) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	// update process
	public List executeAll()
 throws DevonException {
		
		this.printTransactionWarning();

		this.startTransaction();

		// Holds mixed element types: strings for LOB and update results, other objects for
		// procedures and batches.
		List resultList = new ArrayList();

		try {

			for (int inx = 0; inx < compoundList.size(); inx++) {

				// Accepts both entry kinds; an entry of any other type is passed over without a
				// result slot or an error.
				if (compoundList.get(inx) instanceof LCommonDao) {
					
					LCommonDao commonDao= (LCommonDao)compoundList.get(inx);
					
					if(ifCalledSetIsDbWrap){
						commonDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						commonDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}						
					
					// Lob is Contained
					if (existInList(inx + "")) {
						// LOB entries report the string "0" rather than a count.
						commonDao.executeQuery();
						resultList.add("0");
					} else {

						// The procedure path is chosen from the entry's own isProcedure flag.
						if (commonDao.isProcedure()) {

							resultList.add(commonDao.executeProcedure());

						} else {
							// Update counts are stored as strings, e.g. 3 becomes "3".
							resultList.add(commonDao.executeUpdate() + "");
						}
					}
				}else if (compoundList.get(inx) instanceof LAddBatchDao) {
					
					LAddBatchDao batchDao= (LAddBatchDao)compoundList.get(inx);
					
					if(ifCalledSetIsDbWrap){
						batchDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						batchDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}						
					// Same batch handling as executeBatch: a fresh connection with auto-commit
					// disabled.
					Connection batchCon = batchDao.getConnection();
					batchDao.disableAutoCommit(batchCon, 1);
					resultList.add(batchDao.executeBatch(batchCon,  batchDao.getExecuteCount()));
					
				}				
			}

			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.commit();
			}

			return resultList;
		} catch (DevonException de) {
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.rollback();
			}
			throw de;
		} finally {
			closeAllConnections(12);
			compoundList.clear();
			lobList.clear();
			this.endTransaction();
		}
	}

	// search process
	public List executeQueryProcedure()
 throws DevonException {
		
		this.printTransactionWarning();

		this.startTransaction();

		List executedResultsList = new ArrayList();

		try {
			// Every entry must be an LCommonDao; the first other type throws FRM_DAO_013 and rolls
			// back.
			for (int inx = 0; inx < compoundList.size(); inx++) {

				if (compoundList.get(inx) instanceof LCommonDao) {
					
					LCommonDao commonDao= (LCommonDao)compoundList.get(inx);		
					
					if(ifCalledSetIsDbWrap){
						commonDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						commonDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}						
					
					// One result per entry, in queue order.
					executedResultsList.add(commonDao.executeQueryProcedure());
				} else {
					LExceptionPitcher.throwDevonException("FRM_DAO_013", this.getClass(), "executeQueryProcedure()");
				}
			}

			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.commit();
			}

			return executedResultsList;
		} catch (DevonException de) {
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.rollback();
			}
			throw de;
		} finally {
			closeAllConnections(12);
			compoundList.clear();
			lobList.clear();
			this.endTransaction();
		}
	}

	// updateProcedure process
	public List executeUpdateProcedure()
 throws DevonException {
		
		this.printTransactionWarning();

		this.startTransaction();

		List executedResultsList = new ArrayList();

		try {
			// Same loop as executeQueryProcedure, calling executeUpdateProcedure on each entry.
			for (int inx = 0; inx < compoundList.size(); inx++) {

				if (compoundList.get(inx) instanceof LCommonDao) {
					
					LCommonDao commonDao= (LCommonDao)compoundList.get(inx);
					
					if(ifCalledSetIsDbWrap){
						commonDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						commonDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}						
					
					executedResultsList.add(commonDao.executeUpdateProcedure());
				} else {
					LExceptionPitcher.throwDevonException("FRM_DAO_013", this.getClass(), "executeUpdateProcedure()");
				}
			}

			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.commit();
			}

			return executedResultsList;
		} catch (DevonException de) {
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.rollback();
			}
			throw de;
		} finally {
			closeAllConnections(12);
			compoundList.clear();
			lobList.clear();
			this.endTransaction();
		}
	}

	// procedure process
	public List executeProcedure()
 throws DevonException {
		
		this.printTransactionWarning();

		this.startTransaction();

		List executedResultsList = new ArrayList();

		try {
			// Same loop again, calling executeProcedure on each entry; LOB marks are not consulted
			// here.
			for (int inx = 0; inx < compoundList.size(); inx++) {

				if (compoundList.get(inx) instanceof LCommonDao) {
					
					LCommonDao commonDao= (LCommonDao)compoundList.get(inx);
					
					if(ifCalledSetIsDbWrap){
						commonDao.setDbWrap(isDbWrap);
					}
					
					if(ifCalledSetAutodaoInterceptorEnabled){
						commonDao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
					}						
					
					executedResultsList.add(commonDao.executeProcedure());
				} else {
					LExceptionPitcher.throwDevonException("FRM_DAO_013", this.getClass(), "executeProcedure()");
				}
			}

			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.commit();
			}

			return executedResultsList;
		} catch (DevonException de) {
			if (isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
				transactionManager.rollback();
			}
			throw de;
		} finally {
			closeAllConnections(12);
			compoundList.clear();
			lobList.clear();
			this.endTransaction();
		}
	}

	public String getTranasactionName() {
		return tranasactionName;
	}

	/**
	 * Changes only the name; the inherited timeout keeps its current value.
	 */
	public void setTranasactionManager(String tranasactionName){
		this.tranasactionName = tranasactionName;
	} 
		
	 public void setTranasactionManager(String tranasactionName, Properties prop) {		  
		  // A null prop, a missing key or a non-numeric value all make this block throw and leave
		  // -1; "30" gives 30.
		  int timeout = -1;
		  try{
			  timeout = Integer.parseInt(prop.getProperty("JTA_TRANSACTION_TIMEOUT"));
		  } catch(Exception e){
			  timeout= -1;
		  }  

		  this.timeout=timeout;
		  this.tranasactionName=tranasactionName;
	  }	
	
}
