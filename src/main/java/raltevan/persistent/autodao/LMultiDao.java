/*
 * Collects one LCommonDao per parameter row in the inherited compoundList, then runs them all in
 * one pass inside a transaction. The add and addForProcedure methods queue rows; their LMultiData
 * overloads first split column-wise data into one LData per row. Every row after the first reuses
 * the first DAO's query maker. Each execute method starts the transaction and runs the DAOs in the
 * order they were added. It commits, or rolls back on a DevonException, only when this object
 * started the transaction itself. Its finally block then closes connections, empties the list and
 * ends the transaction, so rows must be queued again before the next execute.
 */
package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.business.transaction.LTMStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class LMultiDao extends LTransactionDao {

    /**
     * Query text shared by every queued row; if it is null, both add and addForProcedure report
     * FRM_DAO_010.
     */
    protected String queryString = null;
    /**
     * Database spec handed to each LCommonDao; the one-argument constructor uses "default".
     */
    protected String dbSpec = "default";
    /**
     * Stays false until the first row is added. Once true, later rows take the query maker of the
     * DAO at index 0 of compoundList; after an execute has emptied the list, the next row starts
     * afresh.
     */
    protected boolean multipleIndex = false;

    public LMultiDao(String newQueryString) {
        this(newQueryString, "default");
    }

    public LMultiDao(String newQueryString, String dbSpec) {
        this.queryString = newQueryString;
        this.dbSpec = dbSpec;

        // Prepares the inherited transaction manager that the execute methods commit or roll back
        // through.
        setTransactionManager();
    }

    /**
     * Queues a single row; nothing reaches the database until an execute method runs.
     */
    public void add(LData parameterData) throws DevonException {

        LCommonDao commonDao = null;
        if (queryString == null) {
            LExceptionPitcher.throwDevonException(
                    "FRM_DAO_010", getClass(), "add(LData parameterData)");
        }

        // A new batch is detected either by the flag or by an empty list, so the first row after
        // an execute builds a fresh DAO from the query text.
        if (multipleIndex == false || compoundList.isEmpty()) {
            commonDao = new LCommonDao(queryString, parameterData, dbSpec);
            multipleIndex = true;
        } else {
            // Built with the no-argument constructor plus setQueryParameter, so its query maker
            // comes only from the first DAO in the list.
            commonDao = new LCommonDao();
            LCommonDao firstDao = (LCommonDao) compoundList.get(0);
            commonDao.setQueryParameter(queryString, parameterData, dbSpec);
            commonDao.setQueryMaker(firstDao.getQueryMaker());
        }
        compoundList.add(commonDao);
    }

    /**
     * Turns column-wise data into rows. For example, keys A and B with values [a0, a1] and [b0,
     * b1] give two rows, {A:a0, B:b0} then {A:a1, B:b1}, each passed to add(LData).
     */
    public void add(LMultiData parameterDatas) throws DevonException {

        try {

            Set keySet = parameterDatas.keySet();
            // One row is built for each index below getMaxDataCount, and every key is read at that
            // index.
            int rowSize = parameterDatas.getMaxDataCount();
            Object[] keyArray = keySet.toArray(new String[keySet.size()]);
            int keySize = keyArray.length;
            LData newData = null;

            for (int inx = 0; inx < rowSize; inx++) {
                newData = new LData();
                for (int jnx = 0; jnx < keySize; jnx++) {
                    newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
                }
                this.add(newData);
            }
        } catch (DevonException de) {
            throw de;
        } catch (Exception e) {
            LExceptionPitcher.throwDevonException(
                    "FRM_DAO_022", new String[] { parameterDatas.toString() }, getClass(), "add(LMultiData parameterDatas)", e);
        }
    }

    // Pivot keys take the value of each row; all other keys repeat the first row's value.
    public void add(String pivotKeys, LMultiData parameterDatas) throws DevonException {

        try {
            // Pivot names are split on commas and spaces, so "ID, NAME" and "ID NAME" both give
            // [ID, NAME].
            StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
            ArrayList pivotKeysForDelim = new ArrayList();
            while (st.hasMoreTokens()) {
                pivotKeysForDelim.add(st.nextToken());
            }

            // Only the first pivot key's value count sets the number of rows. An empty pivotKeys
            // string makes get(0) throw IndexOutOfBoundsException, which the catch below reports
            // as FRM_DAO_022.
            int rowSize = parameterDatas.getDataCount(pivotKeysForDelim.get(0).toString());
            Set keySet = parameterDatas.keySet();
            Object[] keyArray = keySet.toArray(new String[keySet.size()]);
            int keySize = keyArray.length;
            LData newData = null;
            for (int inx = 0; inx < rowSize; inx++) {
                newData = new LData();

                for (int jnx = 0; jnx < keySize; jnx++) {
                    // The keys are Strings, so contains matches by text. For example, with pivots
                    // [ID] and row 2, ID takes its third value while every other key keeps its
                    // value at index 0.
                    if (pivotKeysForDelim.contains(keyArray[jnx])) {
                        newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
                    } else {
                        newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), 0));
                    }
                }

                this.add(newData);
            }
        } catch (Exception e) {
            LExceptionPitcher.throwDevonException(
                    "FRM_DAO_022", new String[] { parameterDatas.toString() }, getClass(), "add(String pivotKeys, LMultiData parameterDatas)", e);
        }
    }

    /**
     * Same as add(LData), except that a new batch's first DAO is built with the extra true
     * argument of the LCommonDao constructor.
     */
    public void addForProcedure(LData parameterData) throws DevonException {

        LCommonDao commonDao = null;
        if (queryString == null) {
            LExceptionPitcher.throwDevonException(
                "FRM_DAO_010", getClass(), "addForProcedure(LData parameterData)");
        }

        if (multipleIndex == false || compoundList.isEmpty()) {
            commonDao = new LCommonDao(queryString, parameterData, true, dbSpec);
            multipleIndex = true;
        } else {
            commonDao = new LCommonDao();
            LCommonDao firstDao = (LCommonDao) compoundList.get(0);
            // Later rows are set up exactly as in add and take the first DAO's query maker, so
            // they follow whatever the first DAO was built with.
            commonDao.setQueryParameter(queryString, parameterData, dbSpec);
            commonDao.setQueryMaker(firstDao.getQueryMaker());
        }
        compoundList.add(commonDao);
    }

    /**
     * Row splitting is the same as in add(LMultiData), but each row goes to addForProcedure.
     */
    public void addForProcedure(LMultiData parameterDatas) throws DevonException {

        try {

            Set keySet = parameterDatas.keySet();
            int rowSize = parameterDatas.getMaxDataCount();
            Object[] keyArray = keySet.toArray(new String[keySet.size()]);
            int keySize = keyArray.length;
            LData newData = null;

            for (int inx = 0; inx < rowSize; inx++) {
                newData = new LData();
                for (int jnx = 0; jnx < keySize; jnx++) {
                    newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
                }
                this.addForProcedure(newData);
            }
        } catch (DevonException de) {
            throw de;
        } catch (Exception e) {
            LExceptionPitcher.throwDevonException(
                    "FRM_DAO_022", new String[] { parameterDatas.toString() }, getClass(), "addForProcedure(LMultiData parameterDatas)", e);
        }
    }

    /**
     * Pivot handling is the same as in add(String, LMultiData), but each row goes to
     * addForProcedure.
     */
    public void addForProcedure(String pivotKeys, LMultiData parameterDatas) throws DevonException {

        try {
            StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
            ArrayList pivotKeysForDelim = new ArrayList();
            while (st.hasMoreTokens()) {
                pivotKeysForDelim.add(st.nextToken());
            }

            int rowSize = parameterDatas.getDataCount(pivotKeysForDelim.get(0).toString());
            Set keySet = parameterDatas.keySet();
            Object[] keyArray = keySet.toArray(new String[keySet.size()]);
            int keySize = keyArray.length;
            LData newData = null;
            for (int inx = 0; inx < rowSize; inx++) {
                newData = new LData();

                for (int jnx = 0; jnx < keySize; jnx++) {
                    if (pivotKeysForDelim.contains(keyArray[jnx])) {
                        newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), inx));
                    } else {
                        newData.set(keyArray[jnx].toString(), parameterDatas.get(keyArray[jnx].toString(), 0));
                    }
                }

                this.addForProcedure(newData);
            }
        } catch (Exception e) {
            LExceptionPitcher.throwDevonException(
                    "FRM_DAO_022", new String[] { parameterDatas.toString() }, getClass(), "addForProcedure(String pivotKeys, LMultiData parameterDatas)", e);
        }
    }

    /**
     * Returns one update count per queued row, in the order the rows were added; the array is
     * sized before the loop from the list's length.
     */
    public int[] executeUpdate() throws DevonException {

        printTransactionWarning();
        startTransaction();

        int[] result = new int[compoundList.size()];
        LCommonDao dao;
        try {
            for (int inx = 0; inx < compoundList.size(); inx++) {
                dao = (LCommonDao) compoundList.get(inx);

                // The per-DAO options are pushed down only if their setters were called on this
                // object; otherwise each DAO keeps its own setting.
                if (this.ifCalledSetIsDbWrap == true) dao.setDbWrap(isDbWrap);
                if (this.ifCalledSetAutodaoInterceptorEnabled == true) {
                    dao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
                }

                result[inx] = dao.executeUpdate();
            }

            // Commits only when this object opened the transaction and
            // LTMStatus.isTransactionStarted(4) is false; otherwise no commit is made here.
            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.commit();
            }

            return result;

        } catch (DevonException de) {
            // Only a DevonException triggers the rollback. Other runtime exceptions skip this
            // branch but still pass through finally.
            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.rollback();
            }
            throw de;
        } finally {
            // Runs after success and failure alike. Clearing the list empties the batch, so the
            // next add starts a new first DAO and query maker.
            closeAllConnections(12);
            compoundList.clear();
            endTransaction();
        }
    }

    /**
     * Collects each DAO's executeQueryProcedure result in the order the rows were added; the
     * commit, rollback and cleanup rules match executeUpdate.
     */
    public List executeQueryProcedure() throws DevonException {

        printTransactionWarning();
        startTransaction();

        List executedResultsList = new ArrayList();
        LCommonDao dao;
        try {
            for (int inx = 0; inx < compoundList.size(); inx++) {
                dao = (LCommonDao) compoundList.get(inx);

                if (this.ifCalledSetIsDbWrap == true) dao.setDbWrap(isDbWrap);
                if (this.ifCalledSetAutodaoInterceptorEnabled == true) {
                    dao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
                }

                executedResultsList.add(dao.executeQueryProcedure());
            }

            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.commit();
            }

            return executedResultsList;

        } catch (DevonException de) {
            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.rollback();
            }
            throw de;

        } finally {
            closeAllConnections(12);
            compoundList.clear();
            endTransaction();
        }
    }

    /**
     * Same flow as executeQueryProcedure, but it collects each DAO's executeUpdateProcedure
     * result.
     */
    public List executeUpdateProcedure() throws DevonException {

        printTransactionWarning();
        startTransaction();

        List executedResultsList = new ArrayList();
        LCommonDao dao;
        try {
            for (int inx = 0; inx < compoundList.size(); inx++) {
                dao = (LCommonDao) compoundList.get(inx);

                if (this.ifCalledSetIsDbWrap == true) dao.setDbWrap(isDbWrap);
                if (this.ifCalledSetAutodaoInterceptorEnabled == true) {
                    dao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
                }

                executedResultsList.add(dao.executeUpdateProcedure());
            }

            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.commit();
            }

            return executedResultsList;

        } catch (DevonException de) {
            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.rollback();
            }
            throw de;

        } finally {
            closeAllConnections(12);
            compoundList.clear();
            endTransaction();
        }
    }

    /**
     * Same flow again, collecting each DAO's executeProcedure result in the order the rows were
     * added.
     */
    public List executeProcedure() throws DevonException {

        printTransactionWarning();
        startTransaction();
        List executedResultsList = new ArrayList();
        LCommonDao dao;
        try {
            for (int inx = 0; inx < compoundList.size(); inx++) {
                dao = (LCommonDao) compoundList.get(inx);

                if (this.ifCalledSetIsDbWrap == true) dao.setDbWrap(isDbWrap);
                if (this.ifCalledSetAutodaoInterceptorEnabled == true) {
                    dao.setAutoDaoInterceptorEnabled(autodaoInterceptorEnabled);
                }

                executedResultsList.add(dao.executeProcedure());
            }

            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.commit();
            }

            return executedResultsList;

        } catch (DevonException de) {
            if (this.isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
                transactionManager.rollback();
            }
            throw de;

        } finally {
            closeAllConnections(12);
            compoundList.clear();
            endTransaction();
        }
    }

}
