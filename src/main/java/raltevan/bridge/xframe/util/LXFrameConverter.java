/*
 * Converts between named XDataSet datasets and LData (one record) or LMultiData (many records).
 * Reading copies every column of the chosen records by index, and the WithJobType variants also
 * turn each record's type code into a DEVON_CUD_FILTER_KEY value. Writing takes column names from
 * the source's metadata, sets them on the dataset, and writes each cell through setXDataSet. That
 * method turns nulls, Blobs, Clobs, times and dates into strings, using three shared formatters
 * unless a per-column SimpleDateFormat overrides them. XDataException is rethrown as
 * LXFrameException with the same code and message.
 */
package raltevan.bridge.xframe.util;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.util.locale.LLocale;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import xdataset.XDataSet;
import xdataset.exception.XDataException;

public class LXFrameConverter {
	
	/** 신규 데이터 필터명 */
	public static final String XDATA_INSERT = "I";
	
	/** 수정 데이터 필터명 */
	public static final String XDATA_UPDATE = "U";
	
	/** 삭제 데이터 필터명 */
	public static final String XDATA_DELETE = "D";
	
	/** 상태없음 데이터 필터명 */
	public static final String XDATA_NONE = "N";
	
	/**
	 * These are static, so threads share them. SimpleDateFormat keeps mutable state, so
	 * setXDataSet formats with them only through formatShared. Example: a Time of 14:05:09 becomes
	 * "140509".
	 */
	public static final SimpleDateFormat PATTERN_DATE = new SimpleDateFormat("yyyyMMdd", LLocale.getLocale());
	public static final SimpleDateFormat PATTERN_TIME = new SimpleDateFormat("HHmmss", LLocale.getLocale());
	public static final SimpleDateFormat PATTERN_TIMESTAMP = new SimpleDateFormat("yyyyMMddHHmmss", LLocale.getLocale());
	
	/**
	 * Walks the records in order and, within each record, the columns in getColumnNamesArray
	 * order, adding one value per column. A dataset of 2 records and 3 columns makes 6 add calls,
	 * and zero records makes none.
	 */
	public static LMultiData convertToLMultiData(XDataSet xds, String sDataSetName) throws LXFrameException {
		LMultiData mData = new LMultiData("convertedMultiData");
		try {
			String[] cols = xds.getColumnNamesArray(sDataSetName);
			
			int iCount = xds.getRecordCount(sDataSetName);
			for (int i=0;i<iCount;i++)
			{
				for (int j=0; j<cols.length; j++){
					mData.add(cols[j], xds.getData(sDataSetName, cols[j], i));
				}
			}
			
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}
		return mData;
	}
	
	/**
	 * Copies only record 0; any later records are ignored.
	 */
	public static LData convertToLData(XDataSet xds, String sDataSetName) throws LXFrameException{
		LData lData = new LData("convertedData");
		try {
			String[] cols = xds.getColumnNamesArray(sDataSetName);
			
			for (int j=0; j<cols.length; j++){
				lData.set(cols[j], xds.getData(sDataSetName, cols[j], 0));
			}	
			
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}
		return lData;
	}
	
	/**
	 * Adds DEVON_CUD_FILTER_KEY before each kept record's columns. Types I, U and D map to the
	 * create, update and delete filter values, N skips the record entirely, and any other type
	 * gets an empty key. Example: records typed I, N, D yield two records, keyed create and then
	 * delete.
	 */
	public static LMultiData convertToLMultiDataWithJobType(XDataSet xds, String sDataSetName) throws LXFrameException {
		
		LMultiData mData = new LMultiData("convertedMultiData");
		String recordType = null;
		String jobType = "";
		try {
			String[] cols = xds.getColumnNamesArray(sDataSetName);
			
			int iRow = xds.getRecordCount(sDataSetName);
			for (int i=0;i<iRow;i++)
			{
				recordType = xds.getRecordType(sDataSetName, i);
				if ( XDATA_INSERT.equals(recordType) )
					jobType = "DEVON_CREATE_FILTER_VALUE";
				else if ( XDATA_UPDATE.equals(recordType) )
					jobType = "DEVON_UPDATE_FILTER_VALUE";
				else if ( XDATA_DELETE.equals(recordType) )
					jobType = "DEVON_DELETE_FILTER_VALUE";
				else if ( XDATA_NONE.equals(recordType) )
					continue;
				else
					jobType = "";
				
				mData.add("DEVON_CUD_FILTER_KEY", jobType);
				
				for (int j=0; j<cols.length; j++){
					mData.add(cols[j], xds.getData(sDataSetName, cols[j], i));
				}
			}
			
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}
		return mData;
	}
	
	/**
	 * Reads only record 0. It returns an empty LData when there are no records or when record 0 is
	 * type N. An unknown type still copies the columns, with an empty DEVON_CUD_FILTER_KEY,
	 * because jobType stays "" on that path.
	 */
	public static LData convertToLDataWithJobType(XDataSet xds, String sDataSetName) throws LXFrameException{
		LData lData = new LData("convertedData");
		String recordType = null;
		int iRow = 0;
		try {
			String[] cols = xds.getColumnNamesArray(sDataSetName);

			iRow = xds.getRecordCount(sDataSetName);
			if (iRow == 0) 	return lData;
			
			recordType = xds.getRecordType(sDataSetName, 0);
			String jobType = "";
			if ( XDATA_INSERT.equals(recordType) )
				jobType = "DEVON_CREATE_FILTER_VALUE";
			else if ( XDATA_UPDATE.equals(recordType) )
				jobType = "DEVON_UPDATE_FILTER_VALUE";
			else if ( XDATA_DELETE.equals(recordType) )
				jobType = "DEVON_DELETE_FILTER_VALUE";
			else if ( XDATA_NONE.equals(recordType) )
				return lData;
			
			lData.setString("DEVON_CUD_FILTER_KEY", jobType);
			
			for (int j=0; j<cols.length; j++){
				lData.set(cols[j], xds.getData(sDataSetName, cols[j], 0));
			}
			
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}
		return lData;
	}
		
	/**
	 * An mData with no keys leaves xds untouched, not even setting column names. Otherwise the
	 * column names come from the metadata, the row count from getDataCount(), and every cell goes
	 * through setXDataSet with no format overrides.
	 */
	public static void convertToXDataSet(LMultiData mData, String sDataSetName, XDataSet xds) throws LXFrameException{

    	int keySize = mData.keySet().size();
    	if (keySize <= 0)
    		return;
    	
    	
    	String[] columnNames = null;
    	LMetaData lMetaData = mData.getMetaData();
    	columnNames = makeDataColumnList(lMetaData);
    	
		try {
			xds.setColumnNames(sDataSetName, columnNames);
			int iRowCount = mData.getDataCount();
			Object obj;
	    	for (int iRow=0; iRow<iRowCount; iRow++) {
	    		for (int iCol=0; iCol<columnNames.length; iCol++) {
	    			obj = mData.get(columnNames[iCol], iRow);
	    			setXDataSet(obj, xds, sDataSetName, columnNames[iCol], iRow);  		    		
	    		}
	    	}
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}
	}	
	
	/**
	 * Works like the overload above, but changeFormat maps a column name to a SimpleDateFormat
	 * used for that column's Date, Time or Timestamp values. Entries of any other type are
	 * ignored.
	 */
	public static void convertToXDataSet(LMultiData mData, String sDataSetName, XDataSet xds, Map changeFormat) throws LXFrameException{

    	int keySize = mData.keySet().size();
    	if (keySize <= 0)
    		return;
    	
    	
    	String[] columnNames = null;
    	LMetaData lMetaData = mData.getMetaData();
    	columnNames = makeDataColumnList(lMetaData);
    	
		try {
			xds.setColumnNames(sDataSetName, columnNames);
			int iRowCount = mData.getDataCount();
			Object obj;
	    	for (int iRow=0; iRow<iRowCount; iRow++) {
	    		for (int iCol=0; iCol<columnNames.length; iCol++) {
	    			obj = mData.get(columnNames[iCol], iRow);
	    			setXDataSet(obj, xds, sDataSetName, columnNames[iCol], iRow, changeFormat);  		    		
	    		}
	    	}
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}
	}	

	/**
	 * Writes the single record as row 0. As in the multi-record form, an LData with no keys
	 * returns before any column names are set.
	 */
	public static void convertToXDataSet(LData lData, String sDataSetName, XDataSet xds) throws LXFrameException {
    	

		int keySize = lData.keySet().size();
    	if (keySize <= 0)
        	return;
    	
    	String[] columnNames = null;
    	LMetaData lMetaData = lData.getMetaData();
    	columnNames = makeDataColumnList(lMetaData);
    	int iRow = 0;
		try {
			xds.setColumnNames(sDataSetName, columnNames);
			Object obj;
	    	for (int iCol=0; iCol<columnNames.length; iCol++) {
	    		obj = lData.get(columnNames[iCol]);
	    		setXDataSet(obj, xds, sDataSetName, columnNames[iCol], iRow);
	    	}
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}			
	}

	/**
	 * Row-0 variant that applies per-column SimpleDateFormat entries from changeFormat.
	 */
	public static void convertToXDataSet(LData lData, String sDataSetName, XDataSet xds, Map changeFormat) throws LXFrameException {
    	

		int keySize = lData.keySet().size();
    	if (keySize <= 0)
        	return;
    	
    	String[] columnNames = null;
    	LMetaData lMetaData = lData.getMetaData();
    	columnNames = makeDataColumnList(lMetaData);
    	int iRow = 0;
		try {
			xds.setColumnNames(sDataSetName, columnNames);
			Object obj;
	    	for (int iCol=0; iCol<columnNames.length; iCol++) {
	    		obj = lData.get(columnNames[iCol]);
	    		setXDataSet(obj, xds, sDataSetName, columnNames[iCol], iRow, changeFormat);
	    	}
		} catch (XDataException e) {
			throw new LXFrameException(e.getCode(), e.getMessage());
		}			
	}	
	
    /**
     * Column order follows the iteration order of the metadata key set. That order fixes both the
     * dataset's column names and the order in which cells are written.
     */
    private static String[] makeDataColumnList(LMetaData metaData) throws LXFrameException{
        ArrayList arrayList = new ArrayList();
        String[] columnNames = null;
        String columnName;
    
        for (Iterator keys = metaData.keySet().iterator(); keys.hasNext();) {
            columnName = (String) keys.next();
            arrayList.add(columnName);
        }
    
        columnNames = new String[arrayList.size()];
        arrayList.toArray(columnNames);
    
        return columnNames;
    }
    
    /**
     * A fresh empty map gives no column an override, so the default formatting branches apply.
     */
    private static void setXDataSet(Object obj, XDataSet xds, String sDataSetName, String columnName, int index) throws XDataException {
    	setXDataSet(obj, xds, sDataSetName, columnName, index, new HashMap());
    }
    
    /**
     * A null value becomes an empty string. A per-column SimpleDateFormat wins over the defaults
     * only for Time, Date or Timestamp values; any other value in that column falls through to the
     * type checks below. Objects matching no branch are written with toString().
     */
    private static void setXDataSet(Object obj, XDataSet xds, String sDataSetName, String columnName, int index, Map changeMap) throws XDataException {
		String blobStr =null;
		String clobStr =null;
    	
		if (obj == null) 
			xds.setData(sDataSetName, columnName, index, "");
		else
		{
			// 컬럼별로 지정된 날짜 포맷이 있으면 우선 적용
			if(changeMap.containsKey(columnName))
			{
				Object changeObj = changeMap.get(columnName);
				if (changeObj instanceof SimpleDateFormat)
				{
					if (obj instanceof Time) {
						xds.setData(sDataSetName, columnName, index, ((SimpleDateFormat)changeObj).format((Time)obj));
						return;
					}
					if (obj instanceof Date) {
						xds.setData(sDataSetName, columnName, index, ((SimpleDateFormat)changeObj).format((Date)obj));
						return;
					}
					if (obj instanceof Timestamp) {
						xds.setData(sDataSetName, columnName, index, ((SimpleDateFormat)changeObj).format((Timestamp)obj));
						return;
					}
				}	
			}
			if  (obj instanceof String) xds.setData(sDataSetName, columnName, index, ((String)obj));
			else if (obj instanceof Blob)
			{
				// If reading fails, the stack trace is logged and the cell is set to null, and the
				// conversion carries on.
				blobStr = null;
				try
				{
					blobStr = readBLOB((Blob)obj);
				}
				catch (DevonException e)
				{
					e.printStackTrace(LLog.devon);
				}
				xds.setData(sDataSetName, columnName, index, blobStr);
			}
			else if (obj instanceof Clob)
			{
				// Failures are handled the same way as in the Blob branch.
				clobStr = null;
				try
				{
					clobStr = readCLOB((Clob)obj);
				}
				catch (DevonException e)
				{
					e.printStackTrace(LLog.devon);
				}
				xds.setData(sDataSetName, columnName, index, clobStr);
			}
			// Timestamp, like Time, before Date, of which both are subclasses
			else if (obj instanceof Time) xds.setData(sDataSetName, columnName, index, formatShared(PATTERN_TIME, (Time)obj));
			else if (obj instanceof Timestamp) xds.setData(sDataSetName, columnName, index, formatShared(PATTERN_TIMESTAMP, (Timestamp)obj));
			else if (obj instanceof Date) xds.setData(sDataSetName, columnName, index, formatShared(PATTERN_DATE, (Date)obj));
			else
				xds.setData(sDataSetName, columnName, index, obj.toString());
		}
    }

	/**
	 * Locks on the formatter itself so that concurrent calls sharing one of the static patterns
	 * cannot interleave its internal state.
	 */
	private static String formatShared(SimpleDateFormat format, Date date) {
		synchronized (format) {
			return format.format(date);
		}
	}

	/**
	 * Reads the Clob's character stream in 4096-char chunks until read returns -1, so a 10000-char
	 * value arrives as 4096, 4096 and 1808 chars. SQLException and IOException, including one
	 * thrown by close in the finally block, are wrapped in a DevonException that carries the
	 * cause.
	 */
	public static String readCLOB(Clob clob) throws DevonException {

		StringBuffer outBuffer = new StringBuffer();
		Reader clobStream = null;
		try {			
			clobStream = clob.getCharacterStream();
			int nchars = 0;
			char[] buffer = new char[4096];
			while ((nchars = clobStream.read(buffer)) != -1) {
				outBuffer.append(buffer, 0, nchars);			
			}
	
		} catch (SQLException se) {
			throw new DevonException("","", se);
		} catch (IOException ioe) {
			throw new DevonException("","", ioe);
		} finally {
			try {
				if ( clobStream != null ) {
					clobStream.close();				
				}
			} catch ( IOException e) {
				throw new DevonException("","", e);
			}
		}
		return outBuffer.toString();

	}
	  
	
	/**
	 * Reads the binary stream into memory in 4096-byte chunks and returns
	 * ByteArrayOutputStream.toString(), which decodes the bytes with the platform's default
	 * charset. Errors are wrapped as in readCLOB.
	 */
	public static String readBLOB(Blob blob) throws DevonException {
		
		ByteArrayOutputStream outByte = new ByteArrayOutputStream();
		InputStream blobStream = null;
		
		try {
			blobStream = blob.getBinaryStream();
			int nchars = 0;
			byte[] buffer = new byte[4096];			
			while((nchars = blobStream.read(buffer)) != -1) {
				outByte.write(buffer,0,nchars);				
			} 
		} catch (SQLException se){
			throw new DevonException("","", se);
		} catch (IOException ioe) {
			throw new DevonException("","", ioe);
		} finally {
			try {
				if (blobStream != null) {
					blobStream.close();
				}
			} catch (IOException e) {
				throw new DevonException("","", e);
			}

		}
		return outByte.toString();
	}

}
