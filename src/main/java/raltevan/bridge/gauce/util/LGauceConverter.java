package raltevan.bridge.gauce.util;

import com.gauce.GauceDataColumn;
import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LDateUtils;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Gauce 관련하여 외부와의 Data 교환을 위한 변환기
 * 
 * @see LData
 * @see GauceDataSet
 */
@SuppressWarnings({ "unchecked", "deprecation" })
public class LGauceConverter
{
	// These codes are compared with GauceDataRow.getJobType(); only 2, 3 and 4 get a CUD filter
	// value, and 1 or any other code gets an empty one.
	public final static int TB_JOB_NORMAL = 1;
	public final static int TB_JOB_INSERT = 2;
	public final static int TB_JOB_UPDATE = 3;
	public final static int TB_JOB_DELETE = 4;

	public final static String KEY_HEADER_PARAM = "LDATA_TO_GDC";
	public final static String KEY_RAW_DATA = "OBJECT_TO_GDRs";

	/**
	 * multiple dataSet을 표현하는 LMultiData로 변환한다
	 * 
	 * @param gds Gauce의 데이터
	 * @return LMultiData(multiple dataset)
	 */
	public static LMultiData convertToLMultiData(GauceDataSet gds)
	{
		LMultiData mData = new LMultiData("convertedMultiData");

		GauceDataColumn[] cols = gds.getDataColumns();
		GauceDataRow[] rows = gds.getDataRows();

		// Values are added row by row and, within a row, in column order, so every column name
		// gets one value per row.
		for (int i = 0; i < rows.length; i++)
		{
			for (int j = 0; j < cols.length; j++)
			{
				mData.add(cols[j].getColName(), rows[i].getColumnValue(j));
			}
		}

		return mData;
	}

	/**
	 * 첫번째 data row를 LData로 변환한다 (데이터를 focus 주는 방식에 대한 코딩시 주의할 것.)
	 * 
	 * @param gds Gauce의 데이터
	 * @return LData(single dataRow)
	 */
	public static LData convertToLData(GauceDataSet gds)
	{
		LData data = new LData("convertedData");

		GauceDataColumn[] cols = gds.getDataColumns();
		// Only the first row is read, and any further rows are ignored.
		GauceDataRow row = gds.getDataRow(0);

		for (int j = 0; j < cols.length; j++)
		{
			data.set(cols[j].getColName(), row.getColumnValue(j));
		}

		return data;
	}

	/**
	 * 전체 data row를 LMultiData로 변환하고, 각 row에 FilterKey 정보를 추가한다
	 * 
	 * @param gds Gauce의 데이터
	 * @return LMultiData
	 */
	public static LMultiData convertToLMultiDataWithJobType(GauceDataSet gds)
	{
		LMultiData mData = new LMultiData("convertedMultiData");

		GauceDataColumn[] cols = gds.getDataColumns();
		GauceDataRow[] rows = gds.getDataRows();
		String jobType = "";

		for (int i = 0; i < rows.length; i++)
		{
			switch (rows[i].getJobType())
			{
			case TB_JOB_INSERT:
				jobType = "DEVON_CREATE_FILTER_VALUE";
				break;
			case TB_JOB_UPDATE:
				jobType = "DEVON_UPDATE_FILTER_VALUE";
				break;
			case TB_JOB_DELETE:
				jobType = "DEVON_DELETE_FILTER_VALUE";
				break;
			default:
				// The reset is needed because jobType is shared across rows; without it a normal
				// row would inherit the previous row's filter value.
				jobType = "";
				break;
			}

			// The filter key is added once per row, before the columns, so it gets one value per
			// row like the columns do.
			mData.add("DEVON_CUD_FILTER_KEY", jobType);

			for (int j = 0; j < cols.length; j++)
			{
				mData.add(cols[j].getColName(), rows[i].getColumnValue(j));
			}
		}

		return mData;
	}

	/**
	 * single data row로 표현하는 LData(Single(first row)-dataset's value)로 변환 + FilterKey 정보
	 * 추가(데이터를 focus 주는 방식에 대한 코딩시 주의할 것.)
	 * 
	 * @param gds Gauce의 데이터
	 * @return LData(single dataRow + CUD filter value)
	 */
	public static LData convertToLDataWithJobType(GauceDataSet gds)
	{
		LData data = new LData("convertedData");

		GauceDataColumn[] cols = gds.getDataColumns();
		GauceDataRow row = gds.getDataRow(0);

		// There is no default branch, so this initial "" is what a normal or unknown row gets.
		String jobType = "";

		switch (row.getJobType())
		{
		case TB_JOB_INSERT:
			jobType = "DEVON_CREATE_FILTER_VALUE";
			break;
		case TB_JOB_UPDATE:
			jobType = "DEVON_UPDATE_FILTER_VALUE";
			break;
		case TB_JOB_DELETE:
			jobType = "DEVON_DELETE_FILTER_VALUE";
			break;
		}

		data.setString("DEVON_CUD_FILTER_KEY", jobType);

		for (int j = 0; j < cols.length; j++)
		{
			data.set(cols[j].getColName(), row.getColumnValue(j));
		}

		return data;
	}

	/**
	 * Gauce 데이터셋의 데이터형식들을 List로 반환
	 * 
	 * @param gds Gauce의 데이터
	 * @return List
	 */
	public static List getGauceJobTypes(GauceDataSet gds)
	{
		int rowCnt = gds.getDataRowCnt();
		List list = new ArrayList(rowCnt);

		for (int i = 0; i < rowCnt; i++)
		{
			// The list index matches the row index, so element i is the job type of row i.
			list.add(new Integer(gds.getDataRow(i).getJobType()));
		}
		return list;
	}

	/**
	 * LMultiData를 GauceDataSet으로 변환한다.
	 * rsData의 컬럼은 순서대로 gds의 컬럼에 대응되며, 각 값은 gds 컬럼의 형식에 맞추어 변환된다.
	 * 
	 * @param rsData 변환할 데이터소스
	 * @param gds 변환될 Gauce 데이터
	 * 
	 * @exception LGauceException
	 */
	public static boolean convertToGauceDataSet(LMultiData rsData, GauceDataSet gds) throws LGauceException
	{
		// Rows are cleared but columns are kept; even when rsData has no keys, gds is left with no
		// rows.
		gds.removeAllRows();
		GauceDataColumn[] cols = gds.getDataColumns();

		int keySize = rsData.keySet().size();
		// columnName and idx are declared outside the try so the NumberFormatException handler can
		// report them.
		String columnName = null;
		if (keySize <= 0)
			return true;

		// Mapping is by position, so the key count must equal the column count; this also keeps
		// cols[jdx] in range below.
		if (gds.getDataColCnt() != keySize)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "convertToGauceDataSet(LMultiData rsData, GauceDataSet gds)", "FRM_GAU_005", "Column count was not matched between LMultiData and GauceDataSet"));
			throw new LGauceException("FRM_GAU_005", "Column count was not matched between LMultiData and GauceDataSet");
		}

		Iterator keys = null;
		Object value = null;

		GauceDataRow row;
		int idx = 0;
		int jdx = 0;
		int columnType = -1;

		try
		{
			int rowCnt = rsData.getDataCount();

			for (idx = 0; idx < rowCnt; idx++)
			{
				row = gds.newDataRow();
				// A fresh iterator is taken for each row; the jdx-th key goes to cols[jdx], so key
				// order must follow column order.
				keys = rsData.keySet().iterator();
				jdx = 0;

				while (keys.hasNext())
				{
					columnName = (String) keys.next();
					columnType = cols[jdx].getColType();
					value = rsData.get(columnName, idx);
					// Gauce 컬럼 형식: 1=String, 2=Long, 4=Double, 9=Array
					switch (columnType)
					{
					// Time and Timestamp are tested before Date because both extend Date and would
					// otherwise be formatted as a plain date.
					case 1:
						if (value instanceof String)
						{
							row.addColumnValue(value);
						} else if (value != null && value instanceof Time)
						{
							row.addColumnValue(LDateUtils.getTimeFormat().format(value));
						} else if (value != null && value instanceof Timestamp)
						{
							row.addColumnValue(LDateUtils.getDateTimeFormat().format(value));
						} else if (value != null && value instanceof Date)
						{
							row.addColumnValue(LDateUtils.getDateFormat().format(value));
						} else
						{
							// null becomes "", and any other object is stored as its toString()
							// text.
							row.addColumnValue(value == null ? "" : value.toString());
						}
						break;
					case 2:
						// Other values are parsed from their text, so null gives 0 and "12" gives
						// 12, but "12.5" or a BigDecimal of 3.0 ("3.0") throws
						// NumberFormatException.
						if (value instanceof Integer || value instanceof Long)
						{
							row.addColumnValue(value);
						} else
						{
							row.addColumnValue(value == null ? 0 : Long.parseLong(value.toString()));
						}
						break;
					case 4:
						if (value instanceof Float || value instanceof Double)
						{
							row.addColumnValue(value);
						} else
						{
							// null gives 0.0, and "1.5" gives 1.5; non-numeric text throws
							// NumberFormatException.
							row.addColumnValue(value == null ? 0D : Double.parseDouble(value.toString()));
						}
						break;
					case 9:
						if (value == null)
						{
							row.addColumnValue(new byte[0]);
						} else if (value instanceof byte[])
						{
							row.addColumnValue((byte[]) value);
						} else if (value instanceof String)
						{
							row.addColumnValue((String) value);
						} else if (value instanceof Clob)
						{
							// JDBC LOB positions start at 1; the length is cast to int to fit
							// getSubString and getBytes.
							row.addColumnValue(((Clob) value).getSubString(1, (int) ((Clob) value).length()));
						} else if (value instanceof Blob)
						{
							row.addColumnValue(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
						}
						break;
					default:
						row.addColumnValue(value);
						break;
					}
					jdx++;
				}

				// A row is appended only after all its columns have been filled.
				gds.addDataRow(row);
			}
		} catch (NumberFormatException nfe)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "convertToGauceDataSet(LMultiData rsData, GauceDataSet gds)", "FRM_GAU_011", "Number format error : Column = " + columnName + ", row = " + idx + " : " + nfe));
			throw new LGauceException("FRM_GAU_011", "Number format error : Column = " + columnName + ", row = " + idx, nfe);
		} catch (Exception e)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "convertToGauceDataSet(LMultiData rsData, GauceDataSet gds)", "FRM_GAU_001", "Unhandled Exception. : " + e));
			throw new LGauceException("FRM_GAU_001", "Unhandled Exception.", e);
		}
		return true;
	}

	/**
	 * LMetaData로 GauceDataSet의 컬럼을 구성한 뒤,
	 * LMultiData를 LGauceConverter.convertToGauceDataSet() 를 이용해
	 * GauceDataSet 형태로 만들어 제공한다.
	 * @param	metaData
	 * @param	rsData
	 * @param	gds
	 * @return boolean
	 * @throws LGauceException
	 */
	public static boolean convertToGauceDataSet(LMetaData metaData, LMultiData rsData, GauceDataSet gds) throws LGauceException
	{
		// With no metadata, gds is left untouched and false is returned.
		if (metaData == null)
			return false;

		// This is the key (column) count, not the row count; when rsData is empty the check is
		// skipped and the columns are still rebuilt.
		int rowSize = rsData.keySet().size();
		if (rowSize > 0)
		{
			if (metaData.keySet().size() != rowSize)
			{
				LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "convertToGauceDataSet(LMetaData metaData, LMultiData rsData, GauceDataSet gds)", "FRM_GAU_004", "Column count was not matched between LMetaData and LMultiData"));
				throw new LGauceException("FRM_GAU_004", "Column count was not matched between LData and LMultiData");
			}
		}

		gds.removeAllRows();
		gds.removeAllColumns();

		List gdcs = makeGauceDataColumnList(metaData);

		gds.addDataColumns((GauceDataColumn[]) gdcs.toArray(new GauceDataColumn[0]));

		// The nested call checks the count again, this time against the columns just built.
		return convertToGauceDataSet(rsData, gds);
	}

	/**
	 * GauceDataColumn[]를 LMultiData를 통하여 데이터를 GauceDataSet에 저장한다.
	 * 
	 * @param gdcs GauceDataColumn[]
	 * @param rsData LMultiData
	 * @param gds GauceDataSet
	 * @return boolean
	 * @throws LGauceException
	 */
	public static boolean convertToGauceDataSet(GauceDataColumn[] gdcs, LMultiData rsData, GauceDataSet gds) throws LGauceException
	{

		int rowSize = rsData.keySet().size();
		if (rowSize > 0)
		{
			if (gdcs.length != rsData.keySet().size())
			{
				LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "convertToGauceDataSet(GauceDataColumn[] gdcs, LMultiData rsData, GauceDataSet gds)", "FRM_GAU_003", "Column count was not matched between GauceDataColumn[] and LMultiData"));
				throw new LGauceException("FRM_GAU_003", "Column count was not matched between GauceDataColumn[] and LMultiData");
			}
		}

		// The existing rows and columns are replaced by gdcs.
		gds.removeAllRows();
		gds.removeAllColumns();

		gds.addDataColumns(gdcs);

		return convertToGauceDataSet(rsData, gds);
	}

	/**
	 * meta 정보("sqlType|size|scale")를 바탕으로 GauceDataColumn 목록을 반환한다.
	 * 
	 * @param metaData
	 * @return List
	 */
	private static List makeGauceDataColumnList(LMetaData metaData) throws LGauceException
	{
		// Each meta string is "sqlType|size|scale". For example, "3|10|2" gives DECIMAL, which
		// becomes type 4 with size 10 and scale 2, and "12|20" gives VARCHAR, which becomes type 1
		// with size 20.
		String columnName = null;
		String metaInfo = null;
		String[] infos = null;

		int sqlType = -1;
		int gauceType = -1;
		int size = -1;
		int scale = -1;

		List gdcs = new ArrayList(metaData.size());

		Iterator keys = metaData.keySet().iterator();

		while (keys.hasNext())
		{
			columnName = (String) keys.next();
			metaInfo = metaData.getMetaString(columnName);

			// These are reset for each column so values from the previous column cannot carry
			// over.
			scale = -1;
			size = -1;
			sqlType = -1;
			gauceType = -1;
			infos = null;

			try
			{
				// split takes a regex, so the pipe must be escaped. Trailing empty parts are
				// dropped and empty parts are skipped, leaving -1. A missing sqlType then hits the
				// default branch.
				infos = metaInfo.split("\\|");
				if (infos.length > 0 && infos[0].length() > 0)
				{
					sqlType = Integer.parseInt(infos[0]);
				}
				if (infos.length > 1 && infos[1].length() > 0)
				{
					size = Integer.parseInt(infos[1]);
				}
				if (infos.length > 2 && infos[2].length() > 0)
				{
					scale = Integer.parseInt(infos[2]);
				}
			} catch (NumberFormatException e)
			{
				LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "makeGauceDataColumnList(LMetaData metaData)", "FRM_GAU_012", "Parsing error for metaData " + metaInfo + " : " + e));
				throw new LGauceException("FRM_GAU_012", "makeGauceDataColumnList(LMetaData metaData) : Parsing error for metaData " + metaInfo, e);
			}

			// Gauce 컬럼 형식: 1=String, 2=Long, 4=Double, 9=Array
			switch (sqlType)
			{
			case Types.NULL:
				gauceType = 1;
				break;
			case Types.CHAR:
				gauceType = 1;
				break;
			case Types.VARCHAR:
				gauceType = 1;
				break;
			case Types.LONGVARCHAR:
				gauceType = 9;
				break;
			case Types.CLOB:
				gauceType = 9;
				break;
			case Types.DECIMAL:
				gauceType = 4;
				break;
			case Types.NUMERIC:
				gauceType = 4;
				break;
			case Types.BIT:
				gauceType = 1;
				break;
			case Types.TINYINT:
				gauceType = 2;
				break;
			case Types.SMALLINT:
				gauceType = 2;
				break;
			case Types.INTEGER:
				gauceType = 2;
				break;
			// BIGINT becomes type 4, like DECIMAL and NUMERIC, rather than type 2.
			case Types.BIGINT:
				gauceType = 4;
				break;
			case Types.REAL:
				gauceType = 4;
				break;
			case Types.FLOAT:
				gauceType = 4;
				break;
			case Types.DOUBLE:
				gauceType = 4;
				break;
			case Types.BINARY:
				gauceType = 9;
				break;
			case Types.VARBINARY:
				gauceType = 9;
				break;
			case Types.LONGVARBINARY:
				gauceType = 9;
				break;
			case Types.BLOB:
				gauceType = 9;
				break;
			// Date and time types become String columns, which matches the date formatting done
			// for type 1 in convertToGauceDataSet.
			case Types.DATE:
				gauceType = 1;
				break;
			case Types.TIME:
				gauceType = 1;
				break;
			case Types.TIMESTAMP:
				gauceType = 1;
				break;
			default:
				LLog.devon.write(LLogUtils.toDefaultLogForm(LGauceConverter.class.getName(), "makeGauceDataColumnList(LMetaData metaData)", "FRM_GAU_006", "Can not convert to SQL type to Gauce type : Unknown SQL type " + sqlType));
				throw new LGauceException("FRM_GAU_006", "Can not convert to SQL type to Gauce type : Unknown SQL type " + sqlType);
			}

			// Scale is used only together with a size; a scale without a size is ignored.
			if (size >= 0 && scale >= 0)
			{
				gdcs.add(new GauceDataColumn(columnName, gauceType, size, scale));
			} else if (size >= 0)
			{
				gdcs.add(new GauceDataColumn(columnName, gauceType, size));
			} else
			{
				gdcs.add(new GauceDataColumn(columnName, gauceType));
			}
		}
		return gdcs;
	}

	/**
	 * LMultiData에 Meta정보를 설정하여 반환한다.
	 * 
	 * @param metaData 설정할 meta 정보
	 * @param lMultiData 대상 데이터
	 * 
	 * @return LMultiData lMultiData
	 */
	public static LMultiData prepareToParam(LMetaData metaData, LMultiData lMultiData)
	{
		// A null lMultiData is returned as null.
		if(lMultiData != null)
		{			
			lMultiData.setMetaData(metaData);
		}

		
		return lMultiData;
	}

	/**
	 * LMultiData에 내장된 Meta정보(헤더정보)를 추출한다.
	 * 
	 * @param lMultiData 대상 데이터
	 * 
	 * @return LMetaData
	 */
	public static LMetaData extractHeaderParam(LMultiData lMultiData)
	{
		LMetaData metaData = lMultiData.getMetaData();
		
		return metaData;
	}

	
	/**
	 * LMultiData에 내장된 meta정보를 이용하여 새 GauceDataSet을 만들어 반환한다.
	 */
	public static GauceDataSet convertToGauceDataSet(LMultiData mData) throws LGauceException
	{
		// A null mData, or one without metadata, yields a new dataset with no columns.
		GauceDataSet gds = new GauceDataSet();
		if (mData != null)
		{
			LMetaData metaData = mData.getMetaData();
			convertToGauceDataSet(metaData, mData, gds);
		}
		return gds;
	}

	/**
	 * LMultiData에 내장된 meta정보를 이용하여 데이터를 gds로 변환한다.
	 * 
	 * @param mData Gauce를 통해 전송된 파라미터 데이터가 LMultiData형태로 변환되었을때의 데이터객체
	 * @param gds 변환된 값이 저장될 GauceDataSet
	 */
	public static boolean extractToGauceDataSet(LMultiData mData, GauceDataSet gds) throws LGauceException
	{
		boolean ret = false;
		if (mData != null)
		{
			LMetaData metaData = mData.getMetaData();
			// Stays false when mData is null or when it carries no metadata.
			ret =  convertToGauceDataSet(metaData, mData, gds);
		}
		return ret; 
	}

	/**
	 * LMultiData에 내장된 meta정보를 이용하여 데이터를 gds로 변환하되,
	 * changedMetaData 항목 중 원래 meta정보에 존재하는 내용이 있을 때,
	 * 해당 항목을 changedMetaData 정보로 바꾸어 변환한다.
	 * 그 이외의 정보는 원래 meta정보가 그대로 유지된다.
	 * 
	 * @param mData Gauce를 통해 전송된 파라미터 데이터가 LMultiData형태로 변환되었을때의 데이터객체
	 * @param changedMetaData Gauce 클라이언트 환경의 meta 정보
	 * @param gds 변환된 값이 저장될 GauceDataSet
	 */
	public static boolean extractToGauceDataSet(LMultiData mData, LMetaData changedMetaData, GauceDataSet gds) throws LGauceException
	{
		boolean ret = false;
		if (mData != null)
		{
			LMetaData metaData = mData.getMetaData();
			// changeHeader writes into the metaData object before the columns are built from it.
			if (metaData != null)
				changeHeader(metaData, changedMetaData);
			ret = convertToGauceDataSet(metaData, mData, gds);
		}
		return ret; 
	}

	// Only keys already in orgMetaData are overwritten, and extra keys in changedMetaData are
	// ignored, so the column set and count stay the same.
	private static void changeHeader(LMetaData orgMetaData, LMetaData changedMetaData) throws LGauceException
	{
		Set keySet = changedMetaData.keySet();
		Iterator keys = keySet.iterator();

		String tmpKeyName = "";
		while (keys.hasNext())
		{
			tmpKeyName = (String) keys.next();

			if (orgMetaData.containsKey(tmpKeyName))
			{
				orgMetaData.setMetaString(tmpKeyName, changedMetaData.getMetaString(tmpKeyName));
			}
		}
	}

}
