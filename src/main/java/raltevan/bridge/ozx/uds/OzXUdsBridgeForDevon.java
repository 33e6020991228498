/*
 * Connects OzX UDS calls to Devon actions by forwarding the current request inside the same
 * servlet context. The parameter string has the form url=...;action_name=...;key=.... getResultSet
 * forwards to that URL and reads the LMultiData the action stores under the key. insertRow,
 * deleteRow and updateRow only queue rows in cudData. commit forwards once with the whole batch
 * and checks the status the action reports. rollback drops the batch.
 */
package raltevan.bridge.ozx.uds;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;

import java.sql.ResultSet;
import java.util.Locale;

import org.apache.log4j.Category;

import oz.servlet.OZServletResponse;
import oz.uds.OZUserDataStoreException;

/**
 * Devon 서비스와 OzX UDS를 연결한다.
 */
public class OzXUdsBridgeForDevon extends  OzXUdsFramework{

	/**
	 * Holds the last URL built by fetchData or invokeServletForStatus.
	 */
	private String requestUrl = null;

	/**
	 * Rows queued since the last commit or rollback. It is replaced with a new empty instance
	 * after either one.
	 */
	private LMultiData cudData = new LMultiData();
	/**
	 * Set by getResultSet and read by fetchData, so fetchData relies on getResultSet having run
	 * first.
	 */
	private String key = null;
	
	protected static Category cat = Category.getInstance("oz30.server");

	/**
	 * 초기화, 아무 동작도 하지 않음
	 */
	public void init() throws OZUserDataStoreException {

	}

	/**
	 * Select query 실행
	 * @param params 파라미터 문자열 (url, action_name, key)
	 */
	public ResultSet getResultSet(String params) throws OZUserDataStoreException {

		// setParameters fills the parameter table that getParameter reads. makeReqParameters
		// copies the same pairs onto the HTTP request as attributes, so the forwarded action can
		// see them.
		setParameters(params);
		makeReqParameters(params);

		LMultiData rsData = null;

		try {
			key = getParameter("key");
			// If either parameter is absent, getParameter returns null and the equals call throws.
			// Like an empty value, this ends in OZUserDataStoreException from the catch below.
			if(getParameter("action_name").equals("") || key.equals("")) throw new OZUserDataStoreException("action_name and key value are null");

			rsData = fetchData();
			
			if(rsData == null){
				// A null result means the action stored nothing under the key, and it becomes the
				// single-column blank result.
				return OzXUdsConverter.getBlankResult();
			}else
				return OzXUdsConverter.getResult(key, rsData);
		} catch (Exception e) {

			e.printStackTrace(LLog.devon);
			throw new OZUserDataStoreException(e.toString());
		}
	}

	/**
	 * nothing to do
	 */
	public void freeResultSet(ResultSet res) {
	}

	/**
	 * nothing to do
	 */
	public void close() {
	}

	/**
	 * Insert 대상 컬럼과 값을 CUD 데이터에 추가한다.
	 */
	public int insertRow(String params, String[] keyColumns, Object[] keyValues, String charset)
			throws OZUserDataStoreException {

		setParameters(params);

		try {
			
			if(keyColumns!=null){
				// Example: keyColumns {"ID"} with keyValues {7} queues the row
				// {OzXJobType="Insert", ID=7}.
				cudData.addLData(cudRow(OzXUdsConverter.OzXJobType_INSERT, keyColumns, keyValues, null, null));
			}

		} catch (Exception e) {
			e.printStackTrace(LLog.devon);
		}

		// Always returns -1. The row only reaches the action at commit, and any error here is
		// logged, not thrown.
		return -1;
	}

	/**
	 * Delete 대상 컬럼과 값을 CUD 데이터에 추가한다.
	 */
	public int deleteRow(String params, String[] keyColumns, Object[] keyValues, String charset)
			throws OZUserDataStoreException {

		setParameters(params);
		
		try {

			if(keyColumns!=null){
				// The row is skipped when keyColumns is null.
				cudData.addLData(cudRow(OzXUdsConverter.OzXJobType_DELETE, keyColumns, keyValues, null, null));
			}

		} catch (Exception e) {
			e.printStackTrace(LLog.devon);
		}

		return -1;
	}

	/**
	 * Update 대상 컬럼과 값을 CUD 데이터에 추가한다.
	 */
	public int updateRow(
			String params,
			String[] keyColumns,
			Object[] keyValues,
			String[] updateColumns,
			Object[] updateValues,
			String charset
			)
			throws OZUserDataStoreException {

		setParameters(params);

		try {

			if(updateColumns!=null){
				// Here the test is on updateColumns, not keyColumns. Example: keys {ID=7} with
				// updates {QTY=3} queues {OzXJobType="RowUpdate", ID=7, QTY=3}.
				cudData.addLData(cudRow(OzXUdsConverter.OzXJobType_UPDATE, keyColumns, keyValues, updateColumns, updateValues));
			}

		} catch (Exception e) {
			e.printStackTrace(LLog.devon);
		}

		return -1;
	}
	
	public void commit() throws OZUserDataStoreException {
		
		String cudUrl = "";
		
		try {
			// The batch has to be on the request before the forward so the action can read it
			// under CUD_DATA.
			httpRequest.setAttribute(OzXUdsConverter.KEY_OZX_CUDDATA, cudData);
			
			String err = invokeServletForStatus();

			// Only the exact status "OK" passes. A null status gets a message that names the
			// attribute the status is read from.
			if(!"OK".equals(err)){
				throw new OZUserDataStoreException(err == null ? "no commit status (request attribute " + OzXUdsConverter.errStr + ")" : err);
			}
		
		} catch (Exception e) {
			e.printStackTrace(LLog.devon);
			throw new OZUserDataStoreException(e.getMessage());
		} finally{
			// The batch is cleared whether commit succeeds or fails, so a failed batch is never
			// sent again.
			cudData = new LMultiData();
		}

	}

	public void rollback() throws OZUserDataStoreException {

		cat.debug("rollback() ===============================");
		// Drops every queued row. Nothing was sent earlier, so there is nothing else to undo.
		cudData = new LMultiData();

	}


	/**
	 * One row of the CUD data: the job type, the key columns, then the updated columns (an updated
	 * key column keeps its new value). Rows added with LMultiData.addLData stay aligned whatever
	 * columns each job type brings.
	 */
	private static LData cudRow(String jobType, String[] keyColumns, Object[] keyValues, String[] updateColumns, Object[] updateValues) {
		LData row = new LData();
		row.set(OzXUdsConverter.KEY_OZX_JOB_TYPE, jobType);
		for(int i = 0; keyColumns != null && i < keyColumns.length; i++){
			row.set(keyColumns[i], keyValues[i]);
		}
		for(int i = 0; updateColumns != null && i < updateColumns.length; i++){
			row.set(updateColumns[i], updateValues[i]);
		}
		return row;
	}

	/**
	 * 데이터를 가져옴
	 */
	private LMultiData fetchData(){

		String cfgUrl = "";
		String actionName = "";
		LMultiData rsData = null;

		try{
			cfgUrl = getParameter("url");
			actionName = getParameter("action_name");
			// Example: url "/svc.do" with action_name "list" gives "/svc.do?action_name=list".
			requestUrl = new StringBuffer(String.valueOf(cfgUrl)).append("?").append("action_name=").append(actionName).toString();

			httpRequest.setAttribute("key",key);
			// forward runs the action within this call. Attributes the action sets on httpRequest
			// can be read as soon as it returns.
			servlet.getServletContext().getRequestDispatcher(requestUrl).forward(httpRequest, new OZServletResponse(null,Locale.getDefault(),1024));
			
			// The action must store an LMultiData under an attribute named by the key value. Any
			// other type causes a ClassCastException, which is rethrown below as a
			// RuntimeException.
			rsData = (LMultiData) httpRequest.getAttribute(key);

		}catch(Exception e){
			e.printStackTrace(LLog.devon);
			throw new RuntimeException(e);
		}
		
		return rsData;

	}
	
	/**
	 * cUD 데이터가 성공적으로 반영 되었는 지 여부 확인 
	 */
	private String invokeServletForStatus(){
		
		String errStr = "";
		String cudUrl = "";
		String actionName = "";

		try{
			cudUrl = getParameter("url");
			actionName = getParameter("action_name");
			
			requestUrl = new StringBuffer(String.valueOf(cudUrl)).append("?").append("action_name=").append(actionName).toString();

			// The key is read again from the parameters, because commit does not go through
			// getResultSet, which is what sets the key field.
			httpRequest.setAttribute("key",getParameter("key"));

			servlet.getServletContext().getRequestDispatcher(requestUrl).forward(httpRequest, new OZServletResponse(null,Locale.getDefault(),1024));
			
			cat.debug(">> Servlet Called <<");
			// The status is the value the action stored with OzXUdsConverter.setMsg.
			errStr = (String) httpRequest.getAttribute(OzXUdsConverter.errStr);
		}catch(Exception e){
			e.printStackTrace(LLog.devon);
			// The exception text becomes the status. It is not "OK", so commit reports it as the
			// error.
			errStr = e.toString();
		}
		
		return errStr;
	}
	
}
