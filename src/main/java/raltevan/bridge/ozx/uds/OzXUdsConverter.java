/*
 * Converts between Devon data and OzX UDS result sets. toMultiDataForOzX and makeRtnLMultiData
 * build a wrapper LMultiData named "_OzXData" with two entries: a header LData that maps each
 * column name to its java.sql.Types code as a string, and the row data. getResult reads such a
 * wrapper back. It builds the column names and type codes from the header, converts every cell to
 * a string by its type, and returns an ArrResultSet. The constants name the request attributes and
 * row keys that OzXUdsBridgeForDevon and the Devon actions share.
 */
package raltevan.bridge.ozx.uds;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LException;
import devon.core.log.LLog;

import raltevan.front.channel.context.LActionContext;
import raltevan.persistent.util.LNamingFactory;
import raltevan.persistent.util.LResultSetConverter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.Iterator;

import oz.uds.OZUserDataStoreException;
import oz.uds.rs.ArrResultSet;

/**
 * LMultiData 와 OzX UDS ResultSet 간의 변환
 */
public class OzXUdsConverter {

	public static final String OzXJobType_INSERT = "Insert";
	public static final String OzXJobType_UPDATE = "RowUpdate";
	public static final String OzXJobType_DELETE = "Delete";
	// LData header columns
	public static final String KEY_HEADER_COLS = "LDATA_TO_OZXDCS"; 
	// rawData 
	public static final String KEY_RAW_DATA = "OBJECT_TO_OZXDRS";
	public static final String DETAIL_KEY = "OZX_DETAIL_";
	// Job key
	public static final String KEY_OZX_JOB_TYPE = "OzXJobType";
	public static final String KEY_OZX_CUDDATA = "CUD_DATA";
	public static final String errStr = "ERR";
	public static String ERROR_MSG = "";
	/**
	 * 빈 결과를 반환
	 */
	public static ArrResultSet getBlankResult(){

		// Used when there are no rows: one column "NONE" of type VARCHAR with one empty-string
		// row.
		String[] columnNames = {"NONE"};
		String[][] rsData = {{""}};
		String[] metaInfo = {"VARCHAR"};

		return new ArrResultSet(columnNames, metaInfo, rsData);
	}

	/**
	 * LData header columns
	 */
	private static Object getHeaderData(LMultiData cudData) {
		// Takes the first entry stored under the header key, which is the LData added by
		// makeRtnLMultiData or toMultiDataForOzX.
		return cudData.get(KEY_HEADER_COLS, 0);
	}
	
	/**
	 * rawData 
	 */
	public static Object extractRawData(LMultiData cudData) {
		return cudData.get(KEY_RAW_DATA, 0);
	}

	/**
	 * LMultiData ==> ResultSet Cast
	 * Key, LMultiData
	 */
	public static ResultSet getResult(String key, LMultiData rsData) throws OZUserDataStoreException {
		
		LData rsColData = (LData) getHeaderData(rsData);
		LMultiData ozxResult = (LMultiData) extractRawData(rsData);
		int rowCount = ozxResult.getDataCount();
		// The result's columns come from the header keys, while rsLen counts the columns present
		// in the row data. The two must match once there are rows.
		int colCount = rsColData.keySet().size();
		int rsLen = ozxResult.keySet().size();
		String[] clientRsCols = new String[colCount];
		int[] clientRsMetaInfo = new int[colCount];
		String[][] clientRsData = new String[rowCount][colCount];
		
		int ii = 0;

		Iterator iter = rsColData.keySet().iterator();

		while(iter.hasNext()){
			
			try {

				clientRsCols[ii] = (String) iter.next();
				String strColType = rsColData.getString(clientRsCols[ii]);
				// Header values are the type codes written by makeHeaderFromResultSet, so a
				// VARCHAR column holds "12" and parses to Types.VARCHAR.
				clientRsMetaInfo[ii] = Integer.parseInt(strColType);

				ii++;
				
			} catch (NumberFormatException e) {

				e.printStackTrace(LLog.devon);
				throw new OZUserDataStoreException("getResult(String,LMultiData) : Parsing error for metaData columnType" + clientRsMetaInfo[ii] + ". " +  e.getMessage());
			}
		}

		// With zero rows the header is discarded and the caller gets the "NONE" layout.
		if(rowCount > 0){
			if(clientRsCols.length != rsLen) throw new OZUserDataStoreException("getResult(String,LMultiData) : Column count was not matched between 'rsData' and 'ozds'");

		}else {

			// if is not result, retrun blank format
			return getBlankResult();
		}

		int iii = 0;
		int j = 0;
 
		try {			
			
			LData ldata = null;
			
			// Cells are read by header column name and row index. If a conversion fails, the error
			// is logged and the rows filled so far are returned; cells not yet reached stay null.
			for(int idx=0; idx < rowCount; idx++){

				for(int jj=0; jj < clientRsCols.length; jj++){
					Object tmp = ozxResult.get(clientRsCols[jj], idx);
					
					clientRsData[idx][jj] = convertValue(tmp, clientRsMetaInfo[jj]);
				}
			}
		}catch(Exception e){
			e.printStackTrace(LLog.devon);
		}

		return new ArrResultSet(clientRsCols, clientRsMetaInfo, clientRsData);

	}

	/**
	 * 컬럼 타입에 따라 값을 문자열로 변환한다.
	 */
	private static String convertValue(Object value_, int clientRsMetaInfo) throws OZUserDataStoreException {
		
		Object value = value_;

	
		try{

			// Each type family has its own text for null values. BIT gives "false", NUMERIC and
			// DECIMAL give "0", FLOAT and DOUBLE give "0.0", the listed integer, binary and LOB
			// types stay null, and everything else gives "".
			switch(clientRsMetaInfo){

			case Types.BIT: // === -7
				value = value_ == null ? String.valueOf("false") : value_.toString();
				break;

			case Types.TINYINT: // === -6
			case Types.BIGINT: // === -5
			case Types.LONGVARBINARY: // === -4
			case Types.VARBINARY: // == -3
			case Types.BINARY: // === -2
			case Types.INTEGER: // === 4
			case Types.SMALLINT: // == 5
			case Types.REAL: // === 7
			case Types.BLOB:
			case Types.CLOB:
				// as text (bytes as Base64, which ArrResultSet reads back for binary columns)
				value = value_ == null ? null : value_ instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value_) : value_.toString();
				break;

			case Types.NUMERIC: // === 2
			case Types.DECIMAL: // === 3
				value = value_ == null ? String.valueOf(0) : value_.toString();
				break;
				
			case Types.FLOAT: // === 6
				value = value_ == null ? String.valueOf(0.0f) : value_.toString();
				break;

			case Types.DOUBLE: // === 8
				value = value_ == null ? String.valueOf(0.0) : value_.toString();
				break;

			case Types.DATE: // === 91
				value = value_ == null ? String.valueOf("")   : value_.toString();
				break;
				
			case Types.TIME: // === 92
				value = value_ == null ? String.valueOf("")   : value_.toString();
				break;

			case Types.TIMESTAMP: // == 93
				value = value_ == null ? String.valueOf(""):value_.toString();
				break;
				
			default:
				value = value_ == null ? String.valueOf("") : value_.toString();
			break;
			}

		}catch(Exception e){
			e.printStackTrace(LLog.devon);
			throw new OZUserDataStoreException("getResult(String,LMultiData) : Unhandled Exception. " + e.getMessage());
		}

		return (String) value;
	}

	/**
	 * Create LData header info
	 */
	public static LData makeHeaderFromResultSet(ResultSet rs) throws Exception {
		LData resultColumns = new LData();

		try {
		    ResultSetMetaData rsmd = rs.getMetaData();

			int columnCount = rsmd.getColumnCount();

			String columnName = "";
			String tableName = "";

			for(int i=1; i <= columnCount; i++){
				// the label, as LResultSetConverter names the data columns
				columnName = rsmd.getColumnLabel(i);
				// Names go through the same attribute naming as the data, because the header keys
				// have to equal the keys getResult reads for each row.
				columnName = LNamingFactory.getNaming().getAttributeName(columnName);
				// The type code is stored as a string, and getResult parses it back with
				// Integer.parseInt.
				resultColumns.set(columnName, String.valueOf(rsmd.getColumnType(i)));
			}
		} catch (SQLException e) {
			throw e;
		}

		return resultColumns;

	}
	
	/**
	 * Return LMultiData(_OzXData);
	 */
	public static LMultiData makeRtnLMultiData(LData header, LMultiData rsData){
				
		// Builds the same two-entry layout as toMultiDataForOzX from data the caller already has.
		LMultiData rtn = new LMultiData("_OzXData");
		
		rtn.add(KEY_HEADER_COLS, header);
		rtn.add(KEY_RAW_DATA, rsData);

		return rtn;
	}

	/**
	 * Converting to LData for OZx DataServer
	 */
	public static LMultiData toMultiDataForOzX(ResultSet rs) throws LException{
		try{
			// Return MultiData LMultiData(_OzXData);
			LMultiData rtn = new LMultiData("_OzXData");
			// The rows are converted first, then the header is built from the metadata of the same
			// ResultSet.
			LMultiData resultMD  = LResultSetConverter.toMultiData(rs);
			// header 정보
			rtn.add(KEY_HEADER_COLS, makeHeaderFromResultSet(rs));
			// Main data
			rtn.add(KEY_RAW_DATA, resultMD );
		
			return rtn;
		} catch (SQLException e) {
			// Both catch branches wrap the error in a DevonException with code FRM_DAO_027.
			throw new DevonException("FRM_DAO_027",	"Exception occurred",e);
		} catch (Exception e) {
			throw new DevonException("FRM_DAO_027",	"Exception occurred",e);
		} 
	}
	
	/**
	 * returnMessage setting: the commit status ("OK" or the error) that OzXUdsBridgeForDevon.commit()
	 * reads as the request attribute errStr
	 */
	public static void setMsg(String msg){
		try {
			// The status is set on the request of the current action context. When the action runs
			// under commit's forward, this is the request invokeServletForStatus reads. If setting
			// it fails, the error is only logged and commit sees a null status.
			LActionContext.getHttpServletRequest().setAttribute(errStr, msg);
		} catch (Exception e) {
			e.printStackTrace(LLog.devon);
		}
	}
	
}
