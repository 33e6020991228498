package raltevan.bridge.xplatform.util;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.PlatformRequest;
import com.tobesoft.xplatform.tx.PlatformResponse;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * LXplatformConverter class<br>
 * Dataset 타입의 Data를 LData, LMultiData type으로 각각 convert하는 static type의 class<br>
 *
 */
public class LXplatformConverter {

  /** The Constant ROW_TYPE_INSERTED. */
  public static final int ROW_TYPE_INSERTED = 1;
  
  /** The Constant ROW_TYPE_DELETED. */
  public static final int ROW_TYPE_DELETED = 3;
  
  /** The Constant ROW_TYPE_UPDATED. */
  public static final int ROW_TYPE_UPDATED = 2;
  
  /** The Constant ROW_TYPE_NORMAL. */
  public static final int ROW_TYPE_NORMAL = 0;

  /**
   * getXpfRequest.
   * 
   * @param req req
   * 
   * @return XpfRequest
   * 
   * @throws IOException IOException
   */
  public static PlatformRequest getXpfRequest(HttpServletRequest req) throws IOException {
    PlatformRequest xpfRequest = null;
    // The request body is read as PlatformXml in UTF-8. Clients must send that format and
    // encoding.
    xpfRequest = new PlatformRequest(req.getInputStream(), "PlatformXml", "UTF-8");
    return xpfRequest;
  }

  /**
   * getXpfResponse.
   * 
   * @param res res
   * 
   * @return XpfResponse
   * 
   * @throws IOException IOException
   */
  public static PlatformResponse getXpfResponse(HttpServletResponse res) throws IOException {
    // Responses are written in the same PlatformXml/UTF-8 form that getXpfRequest reads.
    PlatformResponse xpfResponse = new PlatformResponse(res.getOutputStream(), "PlatformXml", "UTF-8");
    return xpfResponse;
  }

  /**
   * Converts dataset data to LMultiData data.
   *
   * @param dataSet dataSet
   * 
   * @return LMultiData
   * 
   * @throws LXplatformException LXplatformException
   */
  public static LMultiData convertToLMultiData(DataSet dataSet) throws LXplatformException {
    LMultiData mData = new LMultiData();
    int count = 0;
    // A null dataset yields an empty LMultiData, never null.
    if (dataSet != null) {
      count = dataSet.getRowCount();
      for (int rowIdx = 0; rowIdx < count; rowIdx++) {
        setMultiDataset(dataSet, rowIdx, mData);
      }
      return mData;
    }
    return mData;
  }

  /**
   * Converts the first row of dataset data to LData data.
   *
   * @param dataSet dataSet
   * 
   * @return LData
   * 
   * @throws LXplatformException LXplatformException
   */
  public static LData convertToLData(DataSet dataSet) throws LXplatformException {
    LData lData = new LData("convertedData");
    // A null dataset yields an empty LData named "convertedData".
    if (dataSet != null) {
      setLDataset(dataSet, lData);
    }
    return lData;
  }
  
  /**
   * 
   * Converts dataset data to LMultiData data with type of operation(C, U, D)<br/>.
   * The type of operation is stored under DEVON_CUD_FILTER_KEY for each row.
   * 
   * @param dataSet dataset
   * @return LMultiData
   * @throws LXplatformException Exception
   */
  public static LMultiData convertToLMultiDataWithJobType(DataSet dataSet) throws LXplatformException {
    LMultiData mData = new LMultiData("convertedMultiData");
    String jobType = "";
    int rowCount = 0;
    
    
    if (dataSet != null) {
      // Converging rows of deleted data
      rowCount = dataSet.getRemovedRowCount();
      if (rowCount > 0) {
        for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
          jobType = "DEVON_DELETE_FILTER_VALUE";
          // The job-type value is added before the row's columns. Each row contributes exactly one
          // DEVON_CUD_FILTER_KEY entry, which keeps that key aligned with the column values by row
          // index.
          mData.add("DEVON_CUD_FILTER_KEY", jobType);
          setDeleteMultiDataset(dataSet, rowIdx, mData);
        }
      }
      
      // Converging remaining rows
      rowCount = dataSet.getRowCount();
      for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {

        // Reset for each row. A row that is neither inserted nor updated gets an empty job type
        // rather than the previous row's value.
        jobType = "";
        switch (dataSet.getRowType(rowIdx)) {
          case ROW_TYPE_INSERTED:
            jobType = "DEVON_CREATE_FILTER_VALUE";
            break;
          case ROW_TYPE_UPDATED:
            jobType = "DEVON_UPDATE_FILTER_VALUE";
            break;
          default:
            break;
        }
        mData.add("DEVON_CUD_FILTER_KEY", jobType);
        setMultiDataset(dataSet, rowIdx, mData);
      }
      return mData;
    }
    return mData;
  }
  
  /**
   * 
   * Converts dataset data to LMultiData data with type of operation(C, U, D)<br/>.
   * The type of operation of each row is read from the given column.
   * 
   * @param dataSet dataset
   * @param columnName columnName
   * @return LMultiData
   * @throws LXplatformException Exception
   */
  public static LMultiData convertToLMultiDataWithJobType(DataSet dataSet, String columnName) throws LXplatformException {
    LMultiData mData = new LMultiData("convertedMultiData");
    String jobType = "";
    int rowCount = 0;
    
    if (dataSet != null) {
      // Converging rows of deleted data
      rowCount = dataSet.getRemovedRowCount();
      if (rowCount > 0) {
        for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
          jobType = "DEVON_DELETE_FILTER_VALUE";
          mData.add("DEVON_CUD_FILTER_KEY", jobType);
          setDeleteMultiDataset(dataSet, rowIdx, mData);
        }
      }
      
      // Converging remaining rows
      rowCount = dataSet.getRowCount();
      for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {

        jobType = "";
        switch (dataSet.getInt(rowIdx, columnName)) {
          case ROW_TYPE_INSERTED:
            jobType = "DEVON_CREATE_FILTER_VALUE";
            break;
          case ROW_TYPE_UPDATED:
            jobType = "DEVON_UPDATE_FILTER_VALUE";
            break;
          default:
            break;
        }
        mData.add("DEVON_CUD_FILTER_KEY", jobType);
        setMultiDataset(dataSet, rowIdx, mData);
      }
      return mData;
    }
    return mData;
  }

  
  /**
   * Converts dataset data to LData data with type of operation(D, U, C)<br/>.
   * The type of operation is stored under DEVON_CUD_FILTER_KEY.
   * 
   * @param dataSet dataSet
   * 
   * @return LData
   * 
   * @throws LXplatformException LXplatformException
   */
  public static LData convertToLDataWithJobType(DataSet dataSet) throws LXplatformException {
    LData lData = new LData("convertedData");
    String jobType = "";
    int rowCount = 0;
    if (dataSet != null) {
      // Converging rows of deleted data
      rowCount = dataSet.getRemovedRowCount();
      if (rowCount > 0) {
        jobType = "DEVON_DELETE_FILTER_VALUE";
        lData.setString("DEVON_CUD_FILTER_KEY", jobType);
        // Only the first removed row is used, and setDeleteLDataset checks the removed count again
        // itself.
        setDeleteLDataset(dataSet, lData);
      }
      // Converging the first remaining row
      rowCount = dataSet.getRowCount();
      if (rowCount > 0) {
        jobType = "";
        switch (dataSet.getRowType(0)) {
          case ROW_TYPE_INSERTED:
            jobType = "DEVON_CREATE_FILTER_VALUE";
            break;
          case ROW_TYPE_UPDATED:
            jobType = "DEVON_UPDATE_FILTER_VALUE";
            break;
          default:
            break;
        }
        lData.setString("DEVON_CUD_FILTER_KEY", jobType);
        // The first live row is written after the deleted row. When both exist, its values and its
        // job type are set last on the same keys.
        setLDataset(dataSet, lData);
      }
    }
    return lData;
  }

  /**
   * Converts dataset data to LData data with type of operation(D, U, C)<br/>.
   * The type of operation of the first row is read from the given column.
   * 
   * @param dataSet dataset
   * @param columnName columnName
   * @return LData
   * @throws LXplatformException Exception
   */
  public static LData convertToLDataWithJobType(DataSet dataSet, String columnName) throws LXplatformException {
    LData lData = new LData("convertedData");
    String jobType = "";
    int rowCount = 0;
    if (dataSet != null) {
      // 삭제 dataset row 모음
      rowCount = dataSet.getRemovedRowCount();
      if (rowCount > 0) {
        jobType = "DEVON_DELETE_FILTER_VALUE";
        lData.setString("DEVON_CUD_FILTER_KEY", jobType);
        setDeleteLDataset(dataSet, lData);
      }
      // 전송 dataset은 첫번째 row만 보낸다.
      rowCount = dataSet.getRowCount();
      if (rowCount > 0) {
        jobType = "";
        // The job type comes from the int stored in the named column of row 0, not from the
        // dataset's row state. 1 maps to create, 2 to update, and anything else to an empty value.
        switch (dataSet.getInt(0, columnName)) {
          case ROW_TYPE_INSERTED:
            jobType = "DEVON_CREATE_FILTER_VALUE";
            break;
          case ROW_TYPE_UPDATED:
            jobType = "DEVON_UPDATE_FILTER_VALUE";
            break;
          default:
            break;
        }
        lData.setString("DEVON_CUD_FILTER_KEY", jobType);
        setLDataset(dataSet, lData);
      }
    }
    return lData;
  }
  /**
   * Converts dataSet data to multi data.
   *
   * @param dataSet dataSet
   * @param rowIdx rowIdx
   * @param mData mData
   * @throws LXplatformException LXplatformException
   */
  public static void setMultiDataset(DataSet dataSet, int rowIdx, LMultiData mData) throws LXplatformException {    
    for (int colIdx = 0; colIdx < dataSet.getColumnCount(); colIdx++) {

      String colId = dataSet.getColumn(colIdx).getName();
      switch (dataSet.getColumnDataType(colId)) {
      
        case 2: // string
          mData.addString(colId, dataSet.getString(rowIdx, colIdx));
          break;   
        case 3: // int
          try {
            // A null cell adds an explicit null. Every branch adds exactly one value per column
            // for each row, which keeps all column lists the same length and aligned by row index.
            if( dataSet.getObject(rowIdx, colIdx) == null) {
              mData.add(colId, null);
            }else {
              mData.addInt(colId, dataSet.getInt(rowIdx, colIdx));
            }
          } catch (NumberFormatException e) {
            // An int column whose value does not parse as int is retried as double, and only then
            // falls back to 0.
            try {
              mData.addDouble(colId, dataSet.getDouble(rowIdx, colIdx));
            } catch (NumberFormatException e1) {
              mData.addInt(colId, 0);
            }
          }
          break;
        case 5: // long
          try {
            mData.addLong(colId, dataSet.getLong(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break; 
        case 6: // float
          try {
            mData.addFloat(colId, dataSet.getFloat(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break;
        case 7: // double
          try {
            mData.addDouble(colId, dataSet.getDouble(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break;
        case 8: // big decimal
          try {
            mData.addBigDecimal(colId, dataSet.getBigDecimal(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break;  
        case 9: // date
        case 11: // date time
          mData.add(colId, dataSet.getDateTime(rowIdx, colIdx));
          break;
        case 12: // blob
          mData.add(colId, dataSet.getBlob(rowIdx, colIdx));
          break;
        default:
          mData.addString(colId, dataSet.getString(rowIdx, colIdx));
          break;
      }
    }
  }

  /**
   * Converts the first row of dataSet data to LData.
   *
   * @param dataSet dataSet
   * @param lData lData
   * @throws LXplatformException LXplatformException
   */
  public static void setLDataset(DataSet dataSet, LData lData) throws LXplatformException {
    // Only row 0 is read. Callers that need other rows use setMultiDataset.
    int rowIdx = 0;        
    int colCount = dataSet.getColumnCount();
    for (int colIdx = 0; colIdx < colCount; colIdx++) {
      String colId = dataSet.getColumn(colIdx).getName();
      switch (dataSet.getColumnDataType(colId)) {
      
        case 2: // string
          lData.setString(colId, dataSet.getString(rowIdx, colIdx));
          break;   
        case 3: // int
          try {
            lData.setInt(colId, dataSet.getInt(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            try {
              lData.setDouble(colId, dataSet.getDouble(rowIdx, colIdx));
            } catch (NumberFormatException e1) {
              lData.setInt(colId, 0);
            }
          }
          break;
        case 5: // long
          try {
            lData.set(colId, dataSet.getLong(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            lData.set(colId, 0);
          }
          break;  
        case 6: // float
          try {
            lData.set(colId, dataSet.getFloat(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            lData.set(colId, 0);
          }
          break;
        case 7: // double
          try {
            lData.setDouble(colId, dataSet.getDouble(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            lData.setInt(colId, 0);
          }
          break;
        case 8: // big decimal
          try {
            lData.set(colId, dataSet.getBigDecimal(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            lData.set(colId, 0);
          }
          break;  
        case 9: // date
        case 11: // date time
          lData.set(colId, dataSet.getDateTime(rowIdx, colIdx));
          break;
        case 12: // blob
          lData.set(colId, dataSet.getBlob(rowIdx, colIdx));
          break;
        default:
          lData.setString(colId, dataSet.getString(rowIdx, colIdx));
          break;
      }
    }
  }

  /**
   * Converts deleted dataSet data to multi data.
   *
   * @param dataSet dataSet
   * @param rowIdx rowIdx
   * @param mData mData
   * @throws LXplatformException LXplatformException
   */
  public static void setDeleteMultiDataset(DataSet dataSet, int rowIdx, LMultiData mData) throws LXplatformException {
    int colCount = dataSet.getColumnCount();
    for (int colIdx = 0; colIdx < colCount; colIdx++) {
      String colId = dataSet.getColumn(colIdx).getName();
      switch (dataSet.getColumnDataType(colId)) {
      
        case 2: // string
          mData.addString(colId, dataSet.getRemovedStringData(rowIdx, colId));
          break;   
        case 3: // int
          try {
            mData.addInt(colId, dataSet.getRemovedIntData(rowIdx, colId));
          } catch (NumberFormatException e) {
            try {
              mData.addDouble(colId, dataSet.getRemovedDoubleData(rowIdx, colId));
            } catch (NumberFormatException e1) {
              mData.addInt(colId, 0);
            }
          }
          break;
        case 5: // long
          try {
            mData.addLong(colId, dataSet.getRemovedLongData(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break;  
        case 6: // float
          try {
            mData.addFloat(colId, dataSet.getRemovedFloatData(rowIdx, colIdx));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break;
        case 7: // double
          try {
            mData.addDouble(colId, dataSet.getRemovedDoubleData(rowIdx, colId));
          } catch (NumberFormatException e) {
            mData.addInt(colId, 0);
          }
          break;
        case 8: // big decimal
          mData.addBigDecimal(colId, dataSet.getRemovedBigDecimalData(rowIdx, colIdx));
          break;  
        case 9: // date
        case 11: // date time
          mData.add(colId, dataSet.getRemovedDateTimeData(rowIdx, colId));
          break;
        case 12: // blob
          mData.add(colId, dataSet.getRemovedBlobData(rowIdx, colId));
          break;
        default:
          mData.addString(colId, dataSet.getRemovedStringData(rowIdx, colId));
          break;
      }
    }
  }

  /**
   * Converts the first deleted row of dataSet data to LData.
   *
   * @param dataSet dataSet
   * @param lData lData
   * @throws LXplatformException LXplatformException
   */
  public static void setDeleteLDataset(DataSet dataSet, LData lData) throws LXplatformException {
    int rowIdx = 0;
    int colCount = dataSet.getColumnCount();
    int rowCount = dataSet.getRemovedRowCount();
    // With no removed rows, lData is left untouched.
    if (rowCount > 0) {  
      for (int colIdx = 0; colIdx < colCount; colIdx++) {
        String colId = dataSet.getColumn(colIdx).getName();
        switch (dataSet.getColumnDataType(colId)) {      
          case 2: // string
            lData.setString(colId, dataSet.getRemovedStringData(rowIdx, colId));
            break;   
          case 3: // int
            try {
              lData.setInt(colId, dataSet.getRemovedIntData(rowIdx, colId));
            } catch (NumberFormatException e) {
              try {
                lData.setDouble(colId, dataSet.getRemovedDoubleData(rowIdx, colId));
              } catch (NumberFormatException e1) {
                lData.setInt(colId, 0);
              }
            }
            break;
          case 5: // long
            try {
              lData.set(colId, dataSet.getRemovedLongData(rowIdx, colIdx));
            } catch (NumberFormatException e) {
              lData.set(colId, 0);
            }
            break;  
          case 6: // float
            try {
              lData.set(colId, dataSet.getRemovedFloatData(rowIdx, colIdx));
            } catch (NumberFormatException e) {
              lData.set(colId, 0);
            }
            break;
          case 7: // double
            try {
              lData.setDouble(colId, dataSet.getRemovedDoubleData(rowIdx, colId));
            } catch (NumberFormatException e) {
              lData.setInt(colId, 0);
            }
            break;
          case 8: // big decimal
            try {
              lData.set(colId, dataSet.getRemovedBigDecimalData(rowIdx, colIdx));
            } catch (NumberFormatException e) {
              lData.set(colId, 0);
            }
            break;  
          case 9: // date
          case 11: // date time
            lData.set(colId, dataSet.getRemovedDateTimeData(rowIdx, colId));
            break;
          case 12: // blob
            lData.set(colId, dataSet.getRemovedBlobData(rowIdx, colId));
            break;
          default:
            lData.setString(colId, dataSet.getRemovedStringData(rowIdx, colId));
            break;
        }
      }
    }
  }

  /**
   * Converts VariableList data to LData data.
   *
   * @param vlist VariableList param
   * 
   * @return LData
   * 
   * @throws LXplatformException LXplatformException
   */
  public static LData readParamRequest(VariableList vlist) throws LXplatformException {
    LData retLData = new LData();
    int varSize = vlist.size();
    for (int inx = 0; inx < varSize; inx++) {
      // Every variable is stored as a string, whatever its type on the client.
      retLData.setString(vlist.get(inx).getName(), vlist.get(inx).getString());
    }
    return retLData;
  }
  
  /**
   * LData를 Dataset변환.
   *
   * @param lData LData param
   * 
   * @return DataSet
   * 
   * @throws LXplatformException LXplatformException
   */
  public static DataSet convertToDataset(LData lData) throws LXplatformException {
    DataSet outDs = new DataSet();    
    // A null LData yields an empty DataSet with no columns.
    if (lData != null) {
      // Dataset의metadata 설정
      LMetaData metaData = lData.getMetaData();
      if (metaData == null) {
        // Without metadata, every key becomes a string column with no size.
        makeXplatformColumnInfoToDefault(lData, outDs);
      } else {
        makeXplatformColumnInfo(metaData, outDs);
      }
      
      // Columns must exist before the values are written, because only columns already in outDs
      // are filled.
      convertToDataset(lData, outDs);
      
    }
    return outDs;
  }

  /**
   * LMultiData를 Dataset변환.
   *
   * @param mData LMultiData param
   * 
   * @return DataSet
   * 
   * @throws LXplatformException LXplatformException
   */
  public static DataSet convertToDataset(LMultiData mData) throws LXplatformException {
    DataSet dataSet = new DataSet();
    // A null LMultiData yields an empty DataSet with no columns.
    if (mData != null) {
      LMetaData metaData = mData.getMetaData();
      convertToDataset(metaData, mData, dataSet);
    }
    return dataSet;
  }

  /**
   * LMultiData + LMetaData를 Dataset변환.
   * 
   * @param metaData metaData
   * @param rsData rsData
   * @param outDs outDs
   * 
   * @return boolean
   * 
   * @throws LXplatformException LXplatformException
   */
  public static boolean convertToDataset(LMetaData metaData, LMultiData rsData, DataSet outDs) throws LXplatformException {
    // Clearing first keeps columns and rows from an earlier use of outDs out of this result.
    outDs.clear();

    // Dataset의metadata 설정
    if (metaData == null) {
      if (rsData == null) {
        LLog.devon.write(LLogUtils.toDefaultLogForm("LXplatformConverter", "convertToDataset(LMetaData metaData, LMultiData rsData, Dataset outDs)", "FRM_XPL_002", "LMultiData is Null" ));
        // Both metadata and data are null here, so there is nothing to derive columns from.
        throw new LXplatformException("FRM_XPL_002", "Column count was not matched between LMetaData and LMultiData");
      }
      // Without metadata, the column names come from the keys of the first row, and every column
      // is typed as string.
      makeXplatformColumnInfoToDefault(rsData.getLData(0), outDs);
    } else {
      makeXplatformColumnInfo(metaData, outDs);
    }
    
    return convertToDataset(rsData, outDs);
  }

  /**
   * LMultiData를 Dataset으로 convert.
   *
   * @param rsData LMultiData param
   * @param outDs DataSet
   * @return boolean
   * 
   * @throws LXplatformException LXplatformException
   */
  public static boolean convertToDataset(LMultiData rsData, DataSet outDs) throws LXplatformException {

    // The row count is the longest column's count. An empty LMultiData leaves outDs with columns
    // but no rows and still reports success.
    int rowSize = rsData.getMaxDataCount();
    // LMultiData에데이타가 존재하지 않을시.
    if (rowSize <= 0) {
      // 리턴값은 정상으로 한다.
      return true;
    }

    int dsIdx = 0;
    int colCount = outDs.getColumnCount();
    String columnName = "";
    try {
      for (dsIdx = 0; dsIdx < rowSize; dsIdx++) {
        int row = outDs.newRow();

        // Dataset의데이타 설정
        for (int j = 0; j < colCount; j++) {
          // columnName and dsIdx are kept outside the loop so the error messages can name the cell
          // that failed.
          columnName = outDs.getColumn(j).getName();

          // A column with fewer values than the current row index leaves that cell unset instead
          // of failing.
          if (rsData.getDataCount(columnName) > dsIdx) {
            Object obj = rsData.get(columnName, dsIdx);
            if (obj == null) {
              // A null value is written as an empty string here. The LData overload writes null
              // instead.
              outDs.set(row, columnName, "");
            } else if (obj instanceof String) {
              outDs.set(row, columnName, obj.toString());
            } else {
              outDs.set(row, columnName, obj);
            }

          }
        }
      }
      return true;
    } catch (NumberFormatException nfe) {
      LLog.devon.write(LLogUtils.toDefaultLogForm("LXplatformConverter", "convertToDataset(LMultiData rsData, Dataset outDs)", "FRM_XPL_003", "Number format error : Column = " + columnName + ", row = " + dsIdx + " : " + nfe));
      throw new LXplatformException("FRM_XPL_003", "Number format error : Column = " + columnName + ", row = " + dsIdx, nfe);
    } catch (Exception e) {
      LLog.devon.write(LLogUtils.toDefaultLogForm("LXplatformConverter", "convertToDataset(LMultiData rsData, Dataset outDs)", "FRM_XPL_004", "Unhandled Exception. : " + e));
      throw new LXplatformException("FRM_XPL_004", "Unhandled Exception.", e);
    }
  }

  /**
   * LData를 Dataset으로 convert.
   *
   * @param rsData LData param
   * @param outDs DataSet
   * @return boolean
   * 
   * @throws LXplatformException LXplatformException
   */
  public static boolean convertToDataset(LData rsData, DataSet outDs) throws LXplatformException {
    // size() counts keys. Any non-empty LData becomes exactly one dataset row.
    int rowSize = rsData.size();
    // LData에데이타가 존재하지 않을시.
    if (rowSize <= 0) {      
      //리턴값은 정상처리
      return true;
    }

    // Always 0, since this overload writes a single row. It is reported in error messages for
    // symmetry with the LMultiData overload.
    int dsIdx = 0;
    int colCount = outDs.getColumnCount();
    String columnName = "";
    Object obj = null;
    try {
      int row = outDs.newRow();        
      // Dataset의데이타 설정
      for (int j = 0; j < colCount; j++) {
        columnName = outDs.getColumn(j).getName();
        obj = rsData.get(columnName);
        if (obj == null) {                
            outDs.set(row, columnName, obj);
        } else if (obj instanceof String) {
          outDs.set(row, columnName, obj.toString());
        } else if (obj instanceof Date) {
          outDs.set(row, columnName, obj);
        } else {
          outDs.set(row, columnName, obj.toString());
        }

      }
      return true;
    } catch (NumberFormatException nfe) {
      LLog.devon.write(LLogUtils.toDefaultLogForm("LXplatformConverter", "convertToDataset(LData rsData, Dataset outDs)", "FRM_XPL_003","Number format error : Column = " + columnName + ", row = " + dsIdx + " : " + nfe));
      throw new LXplatformException("FRM_XPL_003", "Number format error : Column = " + columnName + ", row = " + dsIdx, nfe);
    } catch (Exception e) {
      LLog.devon.write(LLogUtils.toDefaultLogForm("LXplatformConverter", "convertToDataset(LData rsData, Dataset outDs)", "FRM_XPL_004","Unhandled Exception. : " + e));
      throw new LXplatformException("FRM_XPL_004", "Unhandled Exception.", e);
    }
  }

  /**
   * Dataset의 Column를 LMetaData을 참조하여 설정.
   *
   * @param metaData LMetaData param
   * @param outDs DataSet
   * @throws LXplatformException LXplatformException
   */
  private static void makeXplatformColumnInfo(LMetaData metaData, DataSet outDs) throws LXplatformException {
    String columnName = null;
    String metaInfo = null;
    String[] infos = null;
    int sqlType = -1;
    int size = -1;
    int scale = -1;
    Iterator keys = metaData.keySet().iterator();
    while (keys.hasNext()) {

      columnName = (String) keys.next();
      metaInfo = metaData.getMetaString(columnName);
      size = -1;
      sqlType = -1;
      infos = null;
      try {
        // meta format: sqlType|size|scale
        infos = metaInfo.split("\\|");
        if (infos.length > 0 && infos[0].length() > 0) {
          sqlType = Integer.parseInt(infos[0]);
        }

        if (infos.length > 1 && infos[1].length() > 0) {
          size = Integer.parseInt(infos[1]);
        }

        if (infos.length > 2 && infos[2].length() > 0) {
          scale = Integer.parseInt(infos[2]);
        }
      } catch (NumberFormatException e) {
        LLog.devon.write(LLogUtils.toDefaultLogForm(LXplatformConverter.class.getName(), "makeXplatformColumnInfo(LMetaData metaData, Dataset outDs)", "FRM_XPL_005", "Parsing error for metaData " + metaInfo + " : " + e));
        throw new LXplatformException("FRM_XPL_005", "makeXplatformColumnInfo(LMetaData metaData, Dataset outDs) : Parsing error for metaData " + metaInfo, e);
      }
      
      switch (sqlType) {
        // string
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
        case Types.NVARCHAR:
        case Types.NCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
        case Types.BIT: // BIT	논리 값 0 또는 1
        case Types.NULL:
          // BIT and NULL are sent as string columns along with the character and CLOB types.
          outDs.addColumn(columnName, 2, size);
          break;        
        
        // big decimal
        case Types.TINYINT:	// TINYINT	8비트 신호 또는 곡해 된 정수
        case Types.SMALLINT: // SMALLINT	16비트 신호 정수
        case Types.INTEGER: // INTEGER	32비트 신호 정수
        case Types.BIGINT:	// BIGINT	64비트 신호 정수
        case Types.DECIMAL: // DECIMAL	부호있는 배율 및 정밀도 숫자
        case Types.NUMERIC: // NUMERIC	부호있는 배율 및 정밀도 숫자
        case Types.REAL: // REAL	단일 정밀 부동 소수점
        case Types.FLOAT: // FLOAT	이중 정밀 부동 소수점
        case Types.DOUBLE: // DOUBLE	이중 정밀 부동 소수점
          // Every integer and floating SQL type goes into one big decimal column (8), so integer
          // and fractional values share a column type on the client.
          outDs.addColumn(columnName, 8, size);
          break;
          
        // date
        case Types.DATE:
          outDs.addColumn(columnName, 9, size);
          break;
        case Types.TIME:
        case Types.TIMESTAMP:
          outDs.addColumn(columnName, 11, size);
          break;
      
        // blob
        case Types.BLOB:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          outDs.addColumn(columnName, 12, size);
          break;
          
        default:
          // Any SQL type outside the cases above stops the whole conversion, and no more columns
          // are added.
          LLog.devon.write(LLogUtils.toDefaultLogForm(LXplatformConverter.class.getName(), "makeXplatformColumnInfo(LMetaData metaData, Dataset outDs)", "FRM_XPL_006", "Can not convert to SQL type to Xplatform type : Unknown SQL type " + sqlType));
          throw new LXplatformException("FRM_XPL_006", "Can not convert to SQL type to Xplatform type : Unknown SQL type " + sqlType);
      }
    }   
  }

  /**
   * Dataset의 Column를 LData을 참조하여 기본설정.
   *
   * @param mData LData param
   * @param outDs DataSet
   * @throws LXplatformException LXplatformException
   */
  private static void makeXplatformColumnInfoToDefault(LData mData, DataSet outDs) throws LXplatformException {
    String columnName;
    // Column order follows the key index order of the given LData.
    int mDataCount = mData.size();
    for (int inx = 0; inx < mDataCount; inx++) {
      columnName = (String) mData.getKeyWithIndex(inx);
      // string column
      outDs.addColumn(columnName, 2);
    }
  }  
  
  /**
   * Sets the given LMetaData on the LMultiData.
   *
   * @param metaData metaData
   * @param lMultiData lMultiData
   * 
   * @return LMultiData
   */
  public static LMultiData prepareToParam(LMetaData metaData, LMultiData lMultiData) {
    // A null LMultiData is returned as null without setting anything.
    if( lMultiData != null ) {
      lMultiData.setMetaData(metaData);
    }
    return lMultiData;
  }
  
  /**
   * Returns the LMetaData of the LMultiData.
   *
   * @param lMultiData lData
   * 
   * @return LMetaData
   */
  public static LMetaData extractHeaderParam(LMultiData lMultiData) {
    LMetaData metaData = lMultiData.getMetaData();
    return metaData;
  }
  
  
  /**
   * 
   * LMultiData을 DataSet로 추출.
   * 
   * @param mData mData
   * @param dataSet dataSet
   * @return boolean
   * @throws LXplatformException LXplatformException
   */
  public static boolean extractToDataset(LMultiData mData, DataSet dataSet) throws LXplatformException {    
    boolean ret = false;
    // Returns false only when mData is null. In that case dataSet is left as it was.
    if(mData != null) {
      LMetaData metaData = mData.getMetaData();
      ret = convertToDataset(metaData, mData, dataSet);
    }    
    return ret;
  }
  
  /**
   * LMetaData를 원하는 Header형태로 변경후  LMultiData을 DataSet로 추출.
   * 
   * @param mData mData
   * @param changedMetaData    changedMetaData
   * @param dataSet dataSet
   * @return boolean
   * @throws LXplatformException LXplatformException
   */
  public static boolean extractToDataset(LMultiData mData, LMetaData changedMetaData, DataSet dataSet) throws LXplatformException {
    boolean ret = false;
    if(mData != null) {
      LMetaData metaData = mData.getMetaData();
      
      // 헤더 변경
      if (metaData != null)
        changeHeader(metaData, changedMetaData);
      
      ret = convertToDataset(metaData, mData, dataSet);
    }    
    return ret;
  }
  
  /**
   * Metadata 헤더 변환.
   * 
   * @param orgMetaData    orgMetaData
   * @param changedMetaData    changedMetaData
   * @throws LXplatformException LXplatformException
   */
  private static void changeHeader(LMetaData orgMetaData, LMetaData changedMetaData) throws LXplatformException {
      // 헤더 변경
      Set keySet = changedMetaData.keySet();
      Iterator keys = keySet.iterator();
      String tmpKeyName = "";
      while(keys.hasNext()) {
        tmpKeyName = (String) keys.next();
        // Only keys already present in the original metadata are replaced. Extra keys in
        // changedMetaData are ignored and never add columns.
        if(orgMetaData.containsKey(tmpKeyName)) {
          orgMetaData.setMetaString(tmpKeyName, changedMetaData.getMetaString(tmpKeyName));
        }
      }
  }
  
  /**
   * LData를 VariableList로 변경.
   *
   * @param paramData paramData
   * @param outVl VariableList
   */
  public static void convertParamToVariableList(LData paramData, VariableList outVl) {
    int max = paramData.size();
    String key;
    Object value;
    Set keySet = paramData.keySet();
    Iterator keys = keySet.iterator();
    // The loop runs size() times over the keySet iterator, which relies on size() matching the
    // number of keys.
    for(int i = 0; i < max; i++) {
      key = (String) keys.next();
      value = paramData.get(key);
      if (value instanceof String) {
        outVl.add(key, (String) value);
      } else if(value instanceof Integer) {
        outVl.add(key, (Integer) value);
      } else if(value instanceof Double) {
        outVl.add(key, (Double) value);
      } else if(value instanceof byte[]) {
        outVl.add(key, (byte[]) value);
      } else if(value instanceof Date) {
        outVl.add(key, (Date) value);
      } else if(value instanceof Currency) {
        outVl.add(key, (Currency) value);
      } else {
        // Other objects go as their text, and a null value as a null String.
        outVl.add(key, value == null ? null : value.toString());
      }
    }
  }
  
  
  /**
   *
   * Clob data to string.
   *
   * @param clob clob
   * 
   * @return String string
   * 
   * @throws LXplatformException LXplatformException
   */
  public static String readCLOB(Clob clob) throws LXplatformException {
    StringBuffer outBuffer = new StringBuffer();

    Reader clobStream = null;
    try {
      clobStream = clob.getCharacterStream();

      int nchars = 0;
      char buffer[] = new char[4096];

      // Reads in 4096-char chunks until end of stream, so the whole CLOB is held in memory.
      while ((nchars = clobStream.read(buffer)) != -1) {
        outBuffer.append(buffer, 0, nchars);
      }
    } catch (SQLException se) {
      throw new LXplatformException("", "", se);
    } catch (IOException ioe) {
      throw new LXplatformException("", "", ioe);
    } finally {
      // An IOException from close is thrown from this finally block and takes the place of any
      // exception already in flight.
      try {
        if (clobStream != null) {
          clobStream.close();
        }
      } catch (IOException e) {
        throw new LXplatformException("", "", e);
      }
    }

    return outBuffer.toString();

  }

  /**
   *
   * Blob data to byte
   * 
   * @param blob blob
   * @return byte[] byte array
   * @throws LXplatformException LXplatformException
   */
  public static byte[] readBLOB(Blob blob) throws LXplatformException {
    ByteArrayOutputStream outByte = new ByteArrayOutputStream();
    InputStream blobStream = null;
    try {
      blobStream = blob.getBinaryStream();
      int nchars = 0;
      byte buffer[] = new byte[4096];

      // Reads in 4096-byte chunks until end of stream, and the whole BLOB is returned as one
      // array.
      while ((nchars = blobStream.read(buffer)) != -1) {
        outByte.write(buffer, 0, nchars);
      }
    } catch (SQLException se) {
      throw new LXplatformException("", "", se);
    } catch (IOException ioe) {
      throw new LXplatformException("", "", ioe);
    } finally {
      // Closing happens even after a read failure. A close failure is thrown from finally and
      // replaces the earlier exception.
      try {
        if (blobStream != null) {
          blobStream.close();
        }
      } catch (IOException e) {
        throw new LXplatformException("", "", e);
      }
    }
    return outByte.toByteArray();
  }

}
