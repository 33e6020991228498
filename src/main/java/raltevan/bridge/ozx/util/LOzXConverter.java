package raltevan.bridge.ozx.util;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

import oz.framework.api.DataModule;

/**
 * Converts OZ request fields into LMultiData rows and LMultiData plus its metadata into OZ
 * DataModule sets, including nested detail sets.
 */
public class LOzXConverter {
	/*
	 * Job type values sent in the "<n>.TYPE" field
	 */
	public final static String OzXJobType_INSERT = "Insert";
	public final static String OzXJobType_UPDATE = "RowUpdate";
	public final static String OzXJobType_DELETE = "Delete";
	
	/*
	 * Key prefix of an LMultiData column that holds a nested detail data set for each row
	 */
	public final static String DETAIL_KEY="OZX_DETAIL_";
	
	/**
	 * Ozx의 메시지를 해석하여 Devon의 LMultiData 형태로 처리하기 위한 메서드
	 * Make LMultiData(insert) Job Type 
	 * @param inputData
	 * @return
	 * @throws LOzXException
	 */
	public static LMultiData convertToLMultiDataWithInsertJobType(LData inputData)throws LOzXException{
		LMultiData mData = new LMultiData("convertedMultiData");
		
		String flag = "";
		String cudField = "";
		String cudValue = "";
		String count = "";
		String columnName = "";
		String columnValue = "";
		
		
		// A missing "_OZ_DAC_CNT" means no entries, so the result stays empty. A non-numeric value
		// throws NumberFormatException rather than LOzXException.
		String ozDacCnt = inputData.getString("_OZ_DAC_CNT")==null?"0":inputData.getString("_OZ_DAC_CNT");
		int dsCnt = Integer.parseInt(ozDacCnt); 	//Count용 변수
		
		String jobType="";								//Create, Delete 여부를 구분하기 위한 변수
		
		for(int i=0 ; i < dsCnt ; i++)
		{
			// Every index below the entry count must carry a "<i>.TYPE" field, because the flag is
			// compared without a null check.
			flag = inputData.getString(i+".TYPE");
			
			// Only Insert entries are copied; entries of every other type are skipped.
			if(flag.equals(OzXJobType_INSERT))
			{
				cudField = ".SF_";
				cudValue = ".SV_";
				count = ".SRC_CNT";
				jobType = "DEVON_CREATE_FILTER_VALUE";				
	
				// The filter key goes in before that entry's columns. With "0.SRC_CNT" = 2, the
				// entry adds the key and then reads "0.SF_0"/"0.SV_0" and "0.SF_1"/"0.SV_1".
				mData.add("DEVON_CUD_FILTER_KEY", jobType);
				
				// A missing column count gives zero columns, so the entry adds only the filter
				// key.
				String srcCnt = inputData.getString(i+count)==null?"0":inputData.getString(i+count);
				int cols = Integer.parseInt(srcCnt);
				
				for(int j=0; j< cols; j++){
					
					columnName = inputData.getString(i+cudField+j);
					columnValue = inputData.getString(i+cudValue+j);
						
					mData.add(columnName,columnValue);
				}
			}
		}
		return mData;
	}


	/**
	 * Ozx의 메시지를 해석하여 Devon의 LMultiData 형태로 처리하기 위한 메서드
	 * Make LMultiData(update) Job Type 
	 * @param inputData
	 * @return
	 * @throws LOzXException
	 */
	public static LMultiData convertToLMultiDataWithUpdateJobType(LData inputData)throws LOzXException{
		LMultiData mData = new LMultiData("convertedMultiData");
		
		String flag = "";
		String cudField = "";
		String cudValue = "";
		String count = "";
		String columnName = "";
		String columnValue = "";
		
		
		
		String ozDacCnt = inputData.getString("_OZ_DAC_CNT")==null?"0":inputData.getString("_OZ_DAC_CNT");
		int dsCnt = Integer.parseInt(ozDacCnt); 	//Count용 변수
		
		String jobType="";								//Create, Delete 여부를 구분하기 위한 변수
		
		for(int i=0 ; i < dsCnt ; i++)
		{
			flag = inputData.getString(i+".TYPE");
					
			// Only "RowUpdate" matches here, unlike convertToLMultiDataWithJobType, where any
			// unmatched type counts as an update.
			if(flag.equals(OzXJobType_UPDATE))
			{
				cudField = ".SF_";
				cudValue = ".SV_";
				count = ".SRC_CNT";
				jobType = "DEVON_UPDATE_FILTER_VALUE";
				
				mData.add("DEVON_CUD_FILTER_KEY", jobType);
				
				String srcCnt = inputData.getString(i+count)==null?"0":inputData.getString(i+count);
				int cols = Integer.parseInt(srcCnt);
				
				for(int j=0; j< cols; j++){
					
					columnName = inputData.getString(i+cudField+j);
					columnValue = inputData.getString(i+cudValue+j);
						
					mData.add(columnName,columnValue);
				}
			}
		}
		
		return mData;
	}
	
	/**
	 * Ozx의 메시지를 해석하여 Devon의 LMultiData 형태로 처리하기 위한 메서드
	 * Make LMultiData(delete) Job Type 
	 * @param inputData
	 * @return
	 * @throws LOzXException
	 */
	public static LMultiData convertToLMultiDataWithDeleteJobType(LData inputData)throws LOzXException{
		LMultiData mData = new LMultiData("convertedMultiData");
		
		String flag = "";
		String cudField = "";
		String cudValue = "";
		String count = "";
		String columnName = "";
		String columnValue = "";
		
		String ozDacCnt = inputData.getString("_OZ_DAC_CNT")==null?"0":inputData.getString("_OZ_DAC_CNT");
		int dsCnt = Integer.parseInt(ozDacCnt); 	//Count용 변수
		
		String jobType="";								//Create, Delete 여부를 구분하기 위한 변수
		
		for(int i=0 ; i < dsCnt ; i++)
		{	
			flag = inputData.getString(i+".TYPE");
			
			if(flag.equals(OzXJobType_DELETE))
			{
				// Delete entries read their names and values from the DF_/DV_ fields, counted by
				// TRG_CNT, not the source fields.
				cudField = ".DF_";
				cudValue = ".DV_";
				count = ".TRG_CNT";
				jobType = "DEVON_DELETE_FILTER_VALUE";
				
				mData.add("DEVON_CUD_FILTER_KEY", jobType);
				
				String srcCnt = inputData.getString(i+count)==null?"0":inputData.getString(i+count);
				int cols = Integer.parseInt(srcCnt);
				
				for(int j=0; j< cols; j++){
					
					columnName = inputData.getString(i+cudField+j);
					columnValue = inputData.getString(i+cudValue+j);
						
					mData.add(columnName,columnValue);
				}
			}
		}

		return mData;
	}

	/**
	 * Ozx의 메시지를 해석하여 Devon의 LMultiData 형태로 처리하기 위한 메서드 
	 * @param inputData
	 * @return
	 * @throws LOzXException
	 */
	public static LMultiData convertToLMultiDataWithJobType(LData inputData)throws LOzXException{
		LMultiData mData = new LMultiData("convertedMultiData");
		
		String flag = "";
		String cudField = "";
		String cudValue = "";
		String count = "";
		String columnName = "";
		String columnValue = "";
		
		String ozDacCnt = inputData.getString("_OZ_DAC_CNT")==null?"0":inputData.getString("_OZ_DAC_CNT");
		int dsCnt = Integer.parseInt(ozDacCnt); 	//Count용 변수
		
		String jobType="";								//Create, Delete 여부를 구분하기 위한 변수
		
		for(int i=0 ; i < dsCnt ; i++)
		{	
			flag = inputData.getString(i+".TYPE");
			
			if(flag.equals(OzXJobType_DELETE))
			{
				cudField = ".DF_";
				cudValue = ".DV_";
				count = ".TRG_CNT";
				jobType = "DEVON_DELETE_FILTER_VALUE";
			}
			else if(flag.equals(OzXJobType_INSERT))
			{
				cudField = ".SF_";
				cudValue = ".SV_";
				count = ".SRC_CNT";
				jobType = "DEVON_CREATE_FILTER_VALUE";
			}
			else
			{
				cudField = ".SF_";
				cudValue = ".SV_";
				count = ".SRC_CNT";
				jobType = "DEVON_UPDATE_FILTER_VALUE";
			}
			
			mData.add("DEVON_CUD_FILTER_KEY", jobType);
			
			String srcCnt = inputData.getString(i+count)==null?"0":inputData.getString(i+count);
			int cols = Integer.parseInt(srcCnt);
			
			for(int j=0; j< cols; j++){
				
				columnName = inputData.getString(i+cudField+j);
				columnValue = inputData.getString(i+cudValue+j);
					
				mData.add(columnName,columnValue);
			}
		}

		return mData;
	}

	/**
	 * LMetaData meta정보 + LMultiData data 를 OZX DataSet 형태로 Conversion 하기 위한 메서드
	 * @param metaData (LMetaData)
	 * @param rsData (LMultiData)
	 * @param dsName (DataSheet-Name)
	 * @param masterName (master DataSheet-Name)
	 * @param dm (DataModule)
	 * @param ignoreAddset (skip registering the set info)
	 * @return DataModule
	 * @throws LOzXException
	 */
	private static DataModule convertToOzXDataSet(LMetaData metaData, LMultiData rsData, String dsName, String masterName, DataModule dm, boolean ignoreAddset)
			throws LOzXException {
		int rows = rsData.getDataCount();
		// Set columns come from the metadata. Rows come from rsData.
		int cols = metaData.keySet().size();
		
		int colCnt = rsData.keySet().size();
		
		String[] details=null;
		
		Vector<String> detailVector=new Vector<String>();
		
		Iterator key=rsData.keySet().iterator();
		
		/*
		 * Check a rsData meta to based DETAIL_KEY
		 */
		while(key.hasNext()){
			String detailSetName=(String)key.next();
			
			// A key such as "OZX_DETAIL_ITEMS" marks a nested set named "ITEMS"; each row holds an
			// LMultiData under that key.
			if (detailSetName.startsWith(DETAIL_KEY)){
				detailVector.add(detailSetName.substring(DETAIL_KEY.length()));
			}
		}
		
		details=new String[detailVector.size()];
		
		detailVector.toArray(details);
		
		// Detail columns are not data columns, so they are removed before the count is checked
		// against the metadata.
		colCnt=colCnt-details.length;
		
		String[] columnNames = new String[cols];
		int[] columnTypes = new int[cols];

		Iterator itKey = metaData.keySet().iterator();
		
		// Get Header Parameter (colmnNames, columnTypes)
		for (int i = 0; itKey.hasNext(); i++) {
			try {
				columnNames[i] = (String) itKey.next();

				// the first field of the meta string is the column type
				String[] metaInfo = (metaData.getMetaString(columnNames[i]))
						.split("\\|");
				// An empty type field leaves the type at 0, which castingDataByType turns into a
				// string.
				if (metaInfo.length > 0 && metaInfo[0].length() > 0)
					columnTypes[i] = Integer.parseInt(metaInfo[0]);
			
			} catch (NumberFormatException e) {
				LLog.devon.write(LLogUtils.toDefaultLogForm("LOxZConverter",
						"convertToOzXDataSet(LData metaData,LMultiData rsData, String ds_name, String master_name, DataModule dm, boolean ignore_addset)",
						"FRM_OZX_001", "Parsing error for metaData columnType "
								+ columnTypes[i] + " : " + e));
				throw new LOzXException("FRM_OZX_001",
						"Parsing error for metaData columnType "
								+ columnTypes[i], e);
			}
		}
		
		// Set info is registered before the empty-data return, so a set with no rows still
		// declares its columns.
		if (!ignoreAddset){
			// add setInfo
			dm.addSetInfo(dsName, // data set name
					masterName, // master_name
					columnNames, // columnNames
					columnTypes); // columnTypes
		}
		// No data.
		if (rows <= 0)
			return dm;

		// This check runs only when there are rows; an empty rsData never fails on a count
		// mismatch.
		if (colCnt != columnNames.length) {
			LLog.devon.write(LLogUtils.toDefaultLogForm("LOxZConverter",
					"convertToOzXDataSet(LMetaData metaData,LMultiData rsData, String ds_name, String master_name, DataModule dm, boolean ignore_addset)",
					"FRM_OZX_002",
					"Column count was not matched between LData and LMultiData"));
			throw new LOzXException("FRM_OZX_002",
					"Column count was not matched between LData and LMultiData");
		}
		// Set body data
		int i = 0, j = 0;
		try {
			Object value = null;
			
			// Any failure between startSet and endSet, including LOzXException from
			// castingDataByType, is rethrown as FRM_OZX_003.
			dm.startSet(dsName);
			for (i = 0; i < rows; i++) {
				HashMap map = new HashMap();
				for (j = 0; j < columnNames.length; j++) {
					value = rsData.get(columnNames[j], i);
					
					map = castingDataByType(value, columnTypes[j], map, columnNames[j]);
					
				}
				dm.addRow(dsName, map);
				
				// detail set info is registered only for the first row
				for(int z=0; z<details.length; z++){
					// Each row's detail cell must be an LMultiData; any other type fails the cast
					// and the whole set.
					LMultiData detailData=(LMultiData)rsData.get(DETAIL_KEY+details[z],i);
					
					// The detail set uses this set as its master. A failing detail does not abort
					// the master, because the overload catches it, sends a bind error and returns
					// null, which is ignored here.
					extractToOzXDataSet(detailData,details[z],dsName,dm,i==0?false:true);
				}
			}
			dm.endSet(dsName);
		} catch (Exception e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm("LOxZConverter",
					"convertToOzXDataSet(LMetaData metaData,LMultiData rsData, String ds_name, String master_name, DataModule dm, boolean ignore_addset)",
					"FRM_OZX_003", "DATAMODULE ERROR : " + e));
			throw new LOzXException("FRM_OZX_003", "DATAMODULE ERROR", e);
		}
		return dm;
	}

	/**
	 * Converting data by column type
	 * @param obj
	 * @param columnType
	 * @param map
	 * @param columnName
	 * @return
	 * @throws LOzXException
	 */
	private static HashMap castingDataByType(Object obj, int columnType, HashMap map, String columnName)throws LOzXException{
		
		try{
			// Codes follow java.sql.Types. Only null values get a default; non-null values pass
			// through unchanged, except DECIMAL/NUMERIC and unlisted types, which become strings.
			switch (columnType) {
			case -6:
			case -5:
			case -4:
			case -3:
			case -2:
				obj = obj == null ? new Integer("0") : obj;
				break;
			case 6: /* FLOAT */
				obj = obj == null ? new Float("0.0f") : obj;
				break;
			case 8: /* DOUBLE */
				obj = obj == null ? new Double("0.0") : obj;
				break;
			case -7:
				obj = obj == null ? new Boolean(false) : obj;
				break;
			case 4: /* INTEGER */
			case 5: /* SMALLINT */
			case 7: /* REAL */
			case 2004: /* BLOB */
			case 2005: /* CLOB */
				obj = obj == null ? new Integer("0") : obj;
				break;

			case 3: /* DECIMAL n.m */
			case 2: /* NUMERIC n.m */
				obj = obj == null ? String.valueOf("0") : obj.toString();
				break;
			case 92: /* TIME */
			case 91: /* DATE */
			case 93: /* TIMESTAMP */
				// Date and time values are passed on as they are, so a null stays null.
				break;
			default:
				// Unlisted types, including 0 from an empty meta type, become strings, and null
				// becomes "".
				obj = obj == null ? String.valueOf("") : obj.toString();
			}
			// The caller's map is filled in place and the same instance is returned.
			map.put(columnName, obj);

			return map;
		}catch (Exception e){
			LLog.devon.write(LLogUtils.toDefaultLogForm(LOzXConverter.class.getName(), "castingDataByType(Object obj, int columnType, HashMap map, String columnName)", 
					"FRM_OZX_004", "Unhandled Exception. : " + e));
			throw new LOzXException("FRM_OZX_004","Unhandled Exception.",e);
		}
		
	}
	
	public static LMetaData extractHeaderParam(LMultiData lMultiData)  {
		
			LMetaData metaData = lMultiData.getMetaData();
			
			return metaData;
	}
	
	/**
	 * 
	 * @param holeData
	 * @param dsName
	 * @param dm
	 * @return
	 * @throws LOzXException
	 * @throws Exception
	 */
	public static DataModule extractToOzXDataSet(LMultiData holeData, String dsName, DataModule dm) throws LOzXException,
	Exception {
		// Top-level sets have an empty master name and always register their set info.
		return extractToOzXDataSet(holeData, dsName, "", dm,false);
	}
	/**
	 * 
	 * @param holeData
	 * @param dsName
	 * @param masterName
	 * @param dm
	 * @param ignoreAddset
	 * @return the DataModule, or null if the conversion failed
	 * @throws LOzXException
	 * @throws Exception
	 */	
	private static DataModule extractToOzXDataSet(LMultiData holeData, String dsName, String masterName, DataModule dm, boolean ignoreAddset) throws LOzXException,
			Exception {
		// Errors never propagate from here. The caller gets null, and the error text is sent
		// through the DataModule instead.
		try {
			LMetaData metaData = extractHeaderParam(holeData);
			
			dm = convertToOzXDataSet(metaData, holeData, dsName, masterName, dm,ignoreAddset);

		} catch (Exception e) {
			e.printStackTrace(LLog.devon);
			try {
				dm.sendBindErrorMessage(e.toString());
			} catch (IOException e1) {
				e1.printStackTrace(LLog.devon);
			}
			return null;
		}
		return dm;
	}

	/**
	 * 
	 * @param res
	 * @param msg
	 */
	public static void successMsg(HttpServletResponse res, String msg){
		/* always writes "OK" to the response */
		try {
			String m = "OK";
			// The msg argument is not used.
			res.getOutputStream().write(m.getBytes());
		} catch (IOException e) {
			e.printStackTrace(LLog.devon);
		}
	}
	

	/**
	 * 
	 * @param res
	 * @param msg
	 */
	public static void failMsg(HttpServletResponse res, String msg) {
		
			try {
				// msg must not be null. Bytes use the platform default charset, and the stream is
				// neither flushed nor closed here.
				res.getOutputStream().write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace(LLog.devon);
			}
	}
		
	/**
	 * 
	 * @param metaData
	 * @param mData
	 */
	public static LMultiData makeRtnLMultiData(LMetaData metaData, LMultiData mData){
		// A null mData is returned as null, with no metadata attached.
		if(mData != null)mData.setMetaData(metaData);
		
		return mData;
	}

}
