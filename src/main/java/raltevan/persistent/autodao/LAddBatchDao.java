package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.persistent.autodao.interceptor.LAutoDaoInterceptorIF;
import raltevan.persistent.autodao.parameter.LAddBatchDaoParameter;
import raltevan.persistent.connection.LPreparedStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 여러개의 질의문을 실행하는 클래스. 주요 사용논리 순서는 아래와 같다.
 * 1. LAddBatchDao 생성 및 query 문 지정 (생성자)
 * 2. 파라미터 지정 및 질의문에 대한 전처리 (addBatch())
 * 3. 질의문 실행 (executeBatch())
 * <p>
 * 주요 주의사항은 아래와 같다.
 * 1. 따라서 하나의 LAddBatchDao 는 오직 하나의 질의문에만 사용될 수 있고 이 질의문과 동일한 질의문에 대해서만 실행될 수 있다.
 * 2. addBatch() - executeBatch()는 순서는 반드시 지켜져야 한다. 그렇지 않을  경우 올바른 결과를 기대하기 어렵다. 
 * 3. executeBatch() 메소드 호출 후 다시 사용하려면 addBatch() 를 호출해야 한다.
 */ 
public class LAddBatchDao extends LAutoDao
{
    /**
     * False until the first addBatch call. That call alone resolves the SQL through queryMaker, so
     * later rows must supply the same keys.
     */
    protected boolean multipleIndex = false;

    protected int[] batchResult = null;

    protected LQueryMaker queryMaker = new LQueryMaker();

    protected List compoundList = new ArrayList();

    protected int daoSize = 0;

    /**
     * Rows sent per driver batch. It must be positive, because it is the divisor at the flush
     * check.
     */
    protected int executeCount = 1000;

    protected List iterateParamList = new ArrayList();

    protected String queryString = null;
    
	/**
	 * 질의문을 지정하는 생성자.
	 * dbSpec 은 default 가 부여된다.
	 * @param newQueryString 지정하고자 하는 질의문
	 */
	public LAddBatchDao(String newQueryString)
    {
        this(newQueryString, "default");
    }

	/**
	 * 질의문 및 dbSpec 을 지정하는 생성자.
	 * @param newQueryString 지정하고자 하는 질의문
	 * @param dbSpec 지정하고자 하는 dbSpec code
	 */
	public LAddBatchDao(String newQueryString, String dbSpec)
    {
        queryString = newQueryString;
        this.dbSpec = dbSpec;
    }

	/**
	 * 파라미터 데이타를 지정하는 메소드.
	 * @param parameterDatas 파라미터 데이타
	 * @throws DevonException
	 */
	public void addBatch(LMultiData parameterDatas) throws DevonException
    {
        try
        {
            Set keySet = parameterDatas.keySet();
            int rowSize = parameterDatas.getMaxDataCount();
            Object[] keyArray = keySet.toArray(new String[keySet.size()]);
            int keySize = keyArray.length;

            // Row count is the longest key's count. Each row becomes one LData holding every key.
            for (int inx = 0; inx < rowSize; inx++)
            {
                LData newData = new LData();
                for (int jnx = 0; jnx < keySize; jnx++)
                {
					newData.set(keyArray[jnx].toString(), parameterDatas.get(
							keyArray[jnx].toString(), inx));
                }
                addBatch(newData);
            }
        }
        catch (DevonException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            LExceptionPitcher.throwDevonException("FRM_DAO_022",
                    new String[] { parameterDatas.toString() }, getClass(),
                    "addBatch(LMultiData parameterDatas)", e);
        }
    }

	/**
	 * pivotKeys 에 지정된 키는 행별 값을, 나머지 키는 첫 행의 값을 사용하여 파라미터를 지정하는 메소드.
	 * 행의 수는 첫번째 pivot 키의 데이타 건수로 정해진다.
	 * @param pivotKeys 콤마 또는 공백으로 구분된 pivot 키 목록
	 * @param parameterDatas 파라미터 데이타
	 * @throws DevonException
	 */
	public void addBatch(String pivotKeys, LMultiData parameterDatas)
			throws DevonException
	{
		try
		{
			StringTokenizer st = new StringTokenizer(pivotKeys, ", ");
			ArrayList pivotKeysForDelim = new ArrayList();
			while (st.hasMoreTokens())
			{
				pivotKeysForDelim.add(st.nextToken());
			}

			// Row count comes from the first pivot key, and non-pivot keys repeat their row 0
			// value. For example, pivot "id" with 3 values and "name" with 1 value gives 3 rows
			// sharing one name. Empty pivotKeys fails here and is rethrown as FRM_DAO_022.
			int rowSize = parameterDatas.getDataCount(pivotKeysForDelim.get(0)
					.toString());
			Set keySet = parameterDatas.keySet();
			Object[] keyArray = keySet.toArray(new String[keySet.size()]);
			int keySize = keyArray.length;

			for (int inx = 0; inx < rowSize; inx++)
			{
				LData newData = new LData();
				for (int jnx = 0; jnx < keySize; jnx++)
				{
					if (pivotKeysForDelim.contains(keyArray[jnx]))
					{
						newData.set(
								keyArray[jnx].toString(),
								parameterDatas.get(keyArray[jnx].toString(),
										inx));
					} else
					{
						newData.set(keyArray[jnx].toString(), parameterDatas
								.get(keyArray[jnx].toString(), 0));
					}
				}
				addBatch(newData);
			}
		} catch (DevonException de)
		{
			throw de;
		} catch (Exception e)
		{
			LExceptionPitcher.throwDevonException("FRM_DAO_022",
					new String[] { parameterDatas.toString() }, getClass(),
					"addBatch(LMultiData parameterDatas)", e);
		}
	}

	/**
	 * 주요 파라미터 표준 자료구조인 LData 를 기반으로 파라미터를 지정하는 메소드 
	 * @param parameterData
	 * @throws DevonException
	 */
	public void addBatch(LData parameterData) throws DevonException
    {
        LAddBatchDaoParameter param = null;

        // The query string is required before any row is added.
        if (queryString == null)
            LExceptionPitcher.throwDevonException("FRM_DAO_010", getClass(),
                    "addBatch(LData parameterData)");

        if (!multipleIndex)
        {
            // Only the first row is replaced when null, since it drives SQL resolution.
            if (parameterData == null)
                parameterData = new LData("EMPTY_PARAM_DATA");

            param = new LAddBatchDaoParameter(queryString, parameterData,
                    dbSpec);
            queryMaker.resolveSQL(queryString, parameterData, false);
            multipleIndex = true;
        }
        else
        {
            // Later rows get their iterate lists expanded into numbered keys, using the names
            // found in the first row.
            addDataForIterate(parameterData);

            param = new LAddBatchDaoParameter();
            param.setQueryParameter(queryString, parameterData, dbSpec);
        }

        compoundList.add(param);
    }

	/**
	 * addBatch 에 의해 지정된 파라미터를 기반으로 질의문을 실행하는 메소드
	 * @return 각각의 실행된 질의문에 대한 성공정보를 정수로 반환한다.
	 * @throws DevonException
	 */
	public int[] executeBatch() throws DevonException
    {
        return executeBatch(executeCount);
    }

    /**
	 * 주어진 실행 건수 단위로 executeBatch() 를 실행하는 메소드
	 * @param executeCount
	 * @return 각각의 실행된 질의문에 대한 성공정보를 정수로 반환한다.
	 * @throws DevonException
	 */
	public int[] executeBatch(int executeCount) throws DevonException
    {
        int[] result = null;

        Connection conn = getConnection();

        try
        {
			// Auto-commit is off so the whole batch commits or rolls back as one unit.
			disableAutoCommit(conn, 9);

            result = executeBatch(conn, executeCount);
            commit(conn, 8);
        }
        catch (DevonException de)
        {
            rollback(conn, 8);
            throw de;
        }
        finally
        {
			closeConnection(conn, 12);
            // Cleared in finally so added rows are never executed twice, whether or not the commit
            // succeeded. The next addBatch resolves the SQL again from its row.
            compoundList.clear();
            iterateParamList.clear();
            multipleIndex = false;
        }

        return result;
    }

    protected int[] executeBatch(Connection conn, int executeCount)
            throws DevonException
    {
        // Overwrites the field, so later no-argument calls use this size.
        this.executeCount = executeCount;
        daoSize = compoundList.size();
        batchResult = null;
        batchResult = new int[daoSize];

        String query = queryMaker.getQuery();
        LData queryArgument = queryMaker.getQueryArgument();

        LinkedList keys = (LinkedList) queryArgument.get("key");
        LinkedList types = (LinkedList) queryArgument.get("type");

        PreparedStatement ps = null;

        try
        {
            ps = conn.prepareStatement(query);

            // An explicit setter value wins over the query maker's.
            boolean dbwrap = ifCalledSetIsDbWrap ? isDbWrap : queryMaker
                    .isDbWrap();

            if (ps instanceof LPreparedStatement)
            {
                ((LPreparedStatement) ps).setDbwrap(dbwrap);
            }

            int countSize = 0;
            for (int idx = 0; idx < daoSize; idx++)
            {
                int parameterSize = keys.size();
                for (int inx = 0; inx < parameterSize; inx++)
                {
                    String key = keys.get(inx).toString();
					Object parameterValue = getParameterValue(queryArgument, key, inx, idx);
                    setValue(ps, inx + 1, parameterValue, types.get(inx).toString());
                }

                ps.addBatch();

                // Flushes every executeCount rows. With 2500 rows and a count of 1000, flushes
                // happen at 1000 and 2000, and the final 500 go out below. countSize is the offset
                // where each flush's results start.
                if ((idx + 1) % this.executeCount == 0)
                {
                    int[] result = ps.executeBatch();
                    setAffectedRowCount(result, countSize);
                    countSize = idx + 1;
                }
            }

            if (countSize < daoSize)
            {
                setAffectedRowCount(ps.executeBatch(), countSize);
            }
        }
        catch (SQLException se)
        {
            // Reports the chained exception when there is one, otherwise the original.
            SQLException ne = se.getNextException();

            if (ne != null)
            {
								LExceptionPitcher.throwDevonException("FRM_DAO_006", 
                		getClass(), "executeBatch(Connection conn, int executeCount)",
                		ne);
            }
            else
            {
								LExceptionPitcher.throwDevonException("FRM_DAO_006", 
                		getClass(), "executeBatch(Connection conn, int executeCount)",
                		se);            	
            }
        }
		catch (DevonException de)
		{
			throw de;
		}
        catch (Exception e)
        {
						LExceptionPitcher.throwDevonException("FRM_DAO_006", 
                		getClass(), "executeBatch(Connection conn, int executeCount)",
                		e);
        }
        finally
        {
            closeStatement(ps);
        }

        return batchResult;
    }

    private void setAffectedRowCount(int[] result, int countSize)
    {
        // Assumes the driver returns one count per row added since the last flush.
        System.arraycopy(result, 0, batchResult, countSize, result.length);
    }

    protected Object getParameterValue(LData parameterData, String key,
            int index, int idx) throws DevonException
    {
        LData parameter = ((LAddBatchDaoParameter) compoundList.get(idx))
                .getParamData();
			return getParameterValue(parameterData, key, index, parameter);
    }

    public void setExecuteCount(int executeCount)
    {
        this.executeCount = executeCount;
    }

    public int getExecuteCount()
    {
        return executeCount;
    }

    private void addDataForIterate(LData data)
    {
        // Iterate key names are collected once, from the first row's keys that carry the
        // "_devon_interate_" tag.
        if ((iterateParamList != null) && (iterateParamList.size() == 0))
        {
            LData firstData = ((LAddBatchDaoParameter) compoundList.get(0))
                    .getParamData();

            Set entrySet = firstData.entrySet();
            Iterator iter = entrySet.iterator();

            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String iterateKey = (String) entry.getKey();

                int iterateTagIndex = iterateKey.indexOf("_devon_interate_");

                if (iterateTagIndex > -1)
                {
                    String key = iterateKey.substring(0, iterateTagIndex);

                    if (!iterateParamList.contains(key))
                    {
                        iterateParamList.add(key);
                    }
                }
            }
        }

        for (int inx = 0; inx < iterateParamList.size(); inx++)
        {
            String key = (String) iterateParamList.get(inx);
            List valueList = (ArrayList) data.get(key);

            for (int jnx = 0; jnx < valueList.size(); jnx++)
            {
                // Each list element becomes key_devon_interate_N, with N starting at 0; elements
                // are cast to String.
                String newKey = key + "_devon_interate_" + jnx;
                String newValue = (String) valueList.get(jnx);

                data.set(newKey, newValue);
            }
        }

    }
    
	/**
	 * 인터셉터 pre process
	 * @param conn
	 * @param interceptor
	 * @throws DevonException
	 */
	@Override
	protected void autoDaoInteceptorPreProcess(Connection conn, LAutoDaoInterceptorIF interceptor) throws DevonException
	{
		LData data = new LData("BATCH_PARAMETER");
		// Interceptors receive every queued row parameter together with the raw and resolved
		// query.
		data.set("BATCH_PARAMETER_LIST", compoundList);
		
		interceptor.preProcess(conn, queryString, queryMaker.getQuery(), data);
	}

	/**
	 * 인터셉터 postProcess
	 * @param conn
	 * @param interceptor
	 * @throws DevonException
	 */
	@Override
	protected void autoDaoInteceptorPostProcess(Connection conn, LAutoDaoInterceptorIF interceptor) throws DevonException
	{
		LData data = new LData("BATCH_PARAMETER");
		data.set("BATCH_PARAMETER_LIST", compoundList);
		
		interceptor.postProcess(conn, queryString, queryMaker.getQuery(), data);
	}	
}
