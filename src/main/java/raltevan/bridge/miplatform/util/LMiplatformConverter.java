/*
 * Converts data between the Miplatform Dataset and VariableList types and the LData and LMultiData
 * collections, in both directions. Inbound, each Dataset row is copied column by column, and the
 * column's declared type chooses the accessor. Failed numeric reads fall back to a double and then
 * to 0, so they do not abort the copy. The job-type variants add a DEVON_CUD_FILTER_KEY marker for
 * inserted, updated and deleted rows, and put deleted rows after the live ones. Outbound,
 * makeMiplatformColumnInfo first builds Dataset columns from LMetaData "sqlType|size" strings, and
 * then rows are appended, because row writing walks the Dataset's existing columns to decide which
 * values to copy.
 */
package raltevan.bridge.miplatform.util;

import com.tobesoft.platform.data.Currency;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.Variant;
import com.tobesoft.platform.util.Base64Converter;
import com.tobesoft.platform.util.XmlString;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LDateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Miplatform API의 Dataset과 LData, LMultiData간의 상호 변환작업을 제공하는 클래스<br>
 */
public class LMiplatformConverter {
    public static final String ERROR_MSG = "ErrorMsg";

    public static final String ERROR_CODE = "ErrorCode";

    /**
     * The shared date-time formatter is cloned before each use in convertToDataset, because a
     * DateFormat instance carries mutable parse and format state and is not thread-safe; each call
     * then formats with its own copy.
     */
    public static final DateFormat DEFAULT_DATE_FORMATTER = LDateUtils.getDateTimeFormat();

    public static final DateFormat DEFAULT_DATE_FORMATTER2 = LDateUtils.getDateFormat();

    /**
     * Filled once by the static block below with the name of the JVM default charset. The field is
     * not final, so callers can reassign it after class loading.
     */
    public static String DEFAULT_CHARSET = null;

    static {
        try {
            // Charset.defaultCharset is looked up and invoked by reflection. If the lookup or the
            // call throws, the catch takes the encoding name reported by an OutputStreamWriter
            // built over a throwaway byte stream, which also follows the platform default.
            Method method = Charset.class.getMethod("defaultCharset"); //$NON-NLS-1$
            DEFAULT_CHARSET = ((Charset) method.invoke(null)).name();
        } catch (Exception e) {

            DEFAULT_CHARSET = new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();
        }
    }

    // Header Parameter Key
    public static final String KEY_HEADER_PARAM = "LDATA_TO_GDC";

    // 원시 객체 Key
    public static final String KEY_RAW_DATA = "OBJECT_TO_GDRs";

    // 날자형태 8자리
    public static final String PATTERN_DATE = "yyyyMMdd";

    public static final String PATTERN_TIME = "HHmmss";

    public static final String PATTERN_TIMESTAMP = "yyyyMMddHHmmss";

    /**
     * Platform Dataset을 <LMultiData>에 할당한다. [Non-Transaction(GDS)]
     * 
     * @param dataSet ( Platform Dataset)
     * @return <LMultiData>
     * @throws LMiplatformException
     */
    public static LMultiData convertToLMultiData(Dataset dataSet) throws LMiplatformException {
        // Delegates with isOrder true, so columns are addressed by their position order rather
        // than by plain column ID.
        return convertToLMultiData(dataSet, true);
    }

    /**
     * Platform Dataset을 <LMultiData>에 할당한다. [Non-Transaction(GDS)]
     * 
     * @param dataSet ( Platform Dataset)
     * @param isOrder (columnID 인덱스 순서로(true), columnName으로(false) 구별하는 파라미터)
     * @return <LMultiData>
     * @throws LMiplatformException
     */
    public static LMultiData convertToLMultiData(Dataset dataSet, boolean isOrder) throws LMiplatformException {
        // Never returns null: a null Dataset, or one with zero rows, gives an empty LMultiData.
        LMultiData mData = new LMultiData("convertedMultiData");

        if (dataSet != null) {
            int count = dataSet.getRowCount();

            for (int rowIdx = 0; rowIdx < count; rowIdx++) {
                // Each call appends one value per column, so values line up by index across keys.
                // For example, two rows over columns A and B leave A and B each holding two
                // values, with index 0 for row 0 and index 1 for row 1.
                setMultiDataset(dataSet, rowIdx, mData, isOrder);
            }
            return mData;
        }

        return mData;
    }

    /**
     * Platform Dataset을 <LData>에 할당한다. [Non-Transaction(GDS)]
     * 
     * @param dataSet ( Platform Dataset)
     * @return <LData>
     * @throws LMiplatformException
     */
    public static LData convertToLData(Dataset dataSet) throws LMiplatformException {
        return convertToLData(dataSet, true);
    }

    /**
     * Platform Dataset을 <LData>에 할당한다. [Non-Transaction(GDS)]
     * 
     * @param dataSet ( Platform Dataset)
     * @param isOrder (columnID 인덱스 순서로(true), columnName으로(false) 구별하는 파라미터)
     * @return <LData>
     * @throws LMiplatformException
     */
    public static LData convertToLData(Dataset dataSet, boolean isOrder) throws LMiplatformException {
        // Never returns null: a null or empty Dataset gives an empty LData.
        LData lData = new LData("convertedData");

        // Only row 0 is copied and any further rows are ignored. The row-count check matters
        // because setLDataset reads row 0 without checking.
        if (dataSet != null && dataSet.getRowCount() > 0) {
            setLDataset(dataSet, lData, isOrder);
        }

        return lData;
    }

    /**
     * Platform Dataset을 <LMultiData>에 할당한다. [Transaction(JobType 포함)]
     * 
     * @param dataSet ( Platform Dataset)
     * @return <LMultiData>
     * @throws LMiplatformException
     */
    public static LMultiData convertToLMultiDataWithJobType(Dataset dataSet) throws LMiplatformException {
        return convertToLMultiDataWithJobType(dataSet, true);
    }

    /**
     * Platform Dataset을 <LMultiData>에 할당한다. [Transaction(JobType 포함)]
     * 
     * @param dataSet ( Platform Dataset)
     * @param isOrder (columnID 인덱스 순서로(true), columnName으로(false) 구별하는 파라미터)
     * @return <LMultiData>
     * @throws LMiplatformException
     */
    public static LMultiData convertToLMultiDataWithJobType(Dataset dataSet, boolean isOrder) throws LMiplatformException {
        // Like convertToLMultiData, but each row is preceded by a job marker, and rows the Dataset
        // holds as deleted are appended after the live rows.
        LMultiData mData = new LMultiData("convertedMultiData");

        if (dataSet != null) {

            String rowType = null;
            String jobType = "";
            int count = dataSet.getRowCount();

            for (int rowIdx = 0; rowIdx < count; rowIdx++) {
                // The row status string is compared case-insensitively, so "INSERT" and "insert"
                // select the same marker.
                rowType = dataSet.getRowStatus(rowIdx);

                // Every row gets one DEVON_CUD_FILTER_KEY entry, added just before that row's
                // columns: the create or update value, or "" for any other status.
                if (rowType.equalsIgnoreCase("insert")) {
                    jobType = "DEVON_CREATE_FILTER_VALUE";
                    mData.add("DEVON_CUD_FILTER_KEY", jobType);
                } else if (rowType.equalsIgnoreCase("update")) {
                    jobType = "DEVON_UPDATE_FILTER_VALUE";
                    mData.add("DEVON_CUD_FILTER_KEY", jobType);
                } else {
                    mData.add("DEVON_CUD_FILTER_KEY", "");
                }
                setMultiDataset(dataSet, rowIdx, mData, isOrder);
            }

            // The Dataset keeps deleted rows apart from live rows, so they are read through
            // separate counts and accessors. For example, 3 live rows and 2 deleted rows give 5
            // entries per key, and the entries at indexes 3 and 4 carry the delete marker.
            int delCount = dataSet.getDeleteRowCount();

            if (delCount > 0) {
                for (int rowIdx = 0; rowIdx < delCount; rowIdx++) {
                    jobType = "DEVON_DELETE_FILTER_VALUE";
                    mData.add("DEVON_CUD_FILTER_KEY", jobType);
                    // Deleted rows are always read by column ID and column index, whatever isOrder
                    // says.
                    setDeleteMultiDataset(dataSet, rowIdx, mData);
                }
                return mData;
            }

            return mData;
        }

        return mData;
    }

    /**
     * Platform Dataset을 <LData>에 할당한다. [Transaction(JobType 포함)]
     * 
     * @param dataSet ( Platform Dataset)
     * @return <LData>
     * @throws LMiplatformException
     */
    public static LData convertToLDataWithJobType(Dataset dataSet) throws LMiplatformException {
        return convertToLDataWithJobType(dataSet, true);
    }

    /**
     * Platform Dataset을 <LData>에 할당한다. [Transaction(JobType 포함)]
     * 
     * @param dataSet ( Platform Dataset)
     * @param isOrder (columnID 인덱스 순서로(true), columnName으로(false) 구별하는 파라미터)
     * @return <LData>
     * @throws LMiplatformException
     */
    public static LData convertToLDataWithJobType(Dataset dataSet, boolean isOrder) throws LMiplatformException {
        // Produces a single-record LData. It holds the job marker and the values of at most one
        // row, either row 0 or the first deleted row.
        LData lData = new LData("convertedData");

        if (dataSet != null) {

            String rowType = null;
            String jobType = "";
            int rowCount = dataSet.getRowCount();

            if (rowCount > 0) {
                // Only row 0's status decides the marker. Any status other than insert or update
                // leaves DEVON_CUD_FILTER_KEY unset at this point, although row 0's values are
                // still copied.
                rowType = dataSet.getRowStatus(0);

                if (rowType.equalsIgnoreCase("insert")) {
                    jobType = "DEVON_CREATE_FILTER_VALUE";
                    lData.setString("DEVON_CUD_FILTER_KEY", jobType);
                } else if (rowType.equalsIgnoreCase("update")) {
                    jobType = "DEVON_UPDATE_FILTER_VALUE";
                    lData.setString("DEVON_CUD_FILTER_KEY", jobType);
                }
                setLDataset(dataSet, lData, isOrder);
            }

            int delCount = dataSet.getDeleteRowCount();

            // LData keeps one value per key, so the delete marker replaces any marker set above,
            // and setDeleteLDataset overwrites row 0's values with those of the first deleted row.
            // For example, one updated row plus one deleted row yields the delete marker and the
            // deleted row's data.
            if (delCount > 0) {
                jobType = "DEVON_DELETE_FILTER_VALUE";
                lData.setString("DEVON_CUD_FILTER_KEY", jobType);
                setDeleteLDataset(dataSet, lData);
            }
        }
        return lData;
    }

    /**
     * Appends one row's values to mData, one add call per column, so every column key grows by
     * exactly one entry. With isOrder true, columns are resolved through getColumnIdByOrder and
     * getColumnByOrder; otherwise they come from getColumnID and the getColumnAs helpers. In both
     * branches the type test looks the cell up by column ID.
     */
    public static void setMultiDataset(Dataset dataSet, int rowIdx, LMultiData mData, boolean isOrder)
            throws LMiplatformException {

        for (int colIdx = 0; colIdx < dataSet.getColumnCount(); colIdx++) {
            if (isOrder) {
                String colId = dataSet.getColumnIdByOrder(colIdx);

                switch (dataSet.getColumn(rowIdx, colId).getType()) {
                case 13: // binary
                    mData.add(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getBinary());
                    break;
                // If getInteger throws NumberFormatException, the same cell is retried as a
                // double, and if that also fails, int 0 is stored. An unparseable cell therefore
                // never stops the row, but the key can end up holding a Double or a 0 in place of
                // the value.
                case 3: // integer
                    try {
                        mData.addInt(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getInteger());
                    } catch (NumberFormatException e) {
                        try {
                            mData.addDouble(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getDouble());
                        } catch (NumberFormatException e1) {
                            mData.addInt(colId, 0);
                        }
                    }
                    break;
                // A double cell that cannot be parsed is stored as int 0, not as 0.0.
                case 5: // double
                    try {
                        mData.addDouble(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getDouble());
                    } catch (NumberFormatException e) {
                        mData.addInt(colId, 0);
                    }
                    break;
                case 8: // string
                    mData.addString(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getString());
                    break;
                case 7: // date
                    mData.add(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getDate());
                    break;
                // Any type code not matched above is copied as its string form.
                default:
                    mData.addString(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getString());
                    break;
                }
            } else {
                // The same type rules as the branch above, reading through column ID and index
                // instead of position order.
                String colId = dataSet.getColumnID(colIdx);

                switch (dataSet.getColumn(rowIdx, colId).getType()) {
                case 13: // binary
                    mData.add(colId, dataSet.getColumnAsByteArray(rowIdx, colIdx));
                    break;
                case 3: // integer
                    try {
                        mData.addInt(colId, dataSet.getColumnAsInteger(rowIdx, colIdx));
                    } catch (NumberFormatException e) {
                        try {
                            mData.addDouble(colId, dataSet.getColumnAsDouble(rowIdx, colIdx));
                        } catch (NumberFormatException e1) {
                            mData.addInt(colId, 0);
                        }
                    }
                    break;
                case 5: // double
                    try {
                        mData.addDouble(colId, dataSet.getColumnAsDouble(rowIdx, colIdx));
                    } catch (NumberFormatException e) {
                        mData.addInt(colId, 0);
                    }
                    break;
                case 8: // string
                    mData.addString(colId, dataSet.getColumnAsString(rowIdx, colIdx));
                    break;
                case 7: // date
                    mData.add(colId, dataSet.getColumnAsDate(rowIdx, colIdx));
                    break;
                default:
                    mData.addString(colId, dataSet.getColumnAsString(rowIdx, colIdx));
                    break;
                }
            }
        }
    }

    /**
     * Copies only row 0 into lData. convertToLData and convertToLDataWithJobType call it only
     * when at least one row exists.
     */
    public static void setLDataset(Dataset dataSet, LData lData, boolean isOrder) throws LMiplatformException {
        // Fixed at row 0. The set calls replace any earlier value for the key, so a repeated call
        // overwrites rather than appends, and the LData ends with one value per column.
        final int rowIdx = 0;

        for (int colIdx = 0; colIdx < dataSet.getColumnCount(); colIdx++) {
            if (isOrder) {
                String colId = dataSet.getColumnIdByOrder(colIdx);

                // Uses the same per-type accessors and numeric fallbacks as setMultiDataset,
                // writing through setters instead of add.
                switch (dataSet.getColumn(rowIdx, colId).getType()) {
                case 13: // binary
                    lData.set(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getBinary());
                    break;
                case 3: // integer
                    try {
                        lData.setInt(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getInteger());
                    } catch (NumberFormatException e) {
                        try {
                            lData.setDouble(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getDouble());
                        } catch (NumberFormatException e1) {
                            lData.setInt(colId, 0);
                        }
                    }
                    break;
                case 5: // double
                    try {
                        lData.setDouble(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getDouble());
                    } catch (NumberFormatException e) {
                        lData.setInt(colId, 0);
                    }
                    break;
                case 8: // string
                    lData.setString(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getString());
                    break;
                case 7: // date
                    lData.set(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getDate());
                    break;
                default:
                    lData.setString(colId, dataSet.getColumnByOrder(rowIdx, colIdx).getString());
                    break;
                }
            } else {
                String colId = dataSet.getColumnID(colIdx);

                switch (dataSet.getColumn(rowIdx, colId).getType()) {
                case 13: // binary
                    lData.set(colId, dataSet.getColumnAsByteArray(rowIdx, colIdx));
                    break;
                case 3: // integer
                    try {
                        lData.setInt(colId, dataSet.getColumnAsInteger(rowIdx, colIdx));
                    } catch (NumberFormatException e) {
                        try {
                            lData.setDouble(colId, dataSet.getColumnAsDouble(rowIdx, colIdx));
                        } catch (NumberFormatException e1) {
                            lData.setInt(colId, 0);
                        }
                    }
                    break;
                case 5: // double
                    try {
                        lData.setDouble(colId, dataSet.getColumnAsDouble(rowIdx, colIdx));
                    } catch (NumberFormatException e) {
                        lData.setInt(colId, 0);
                    }
                    break;
                case 8: // string
                    lData.setString(colId, dataSet.getColumnAsString(rowIdx, colIdx));
                    break;
                case 7: // date
                    lData.set(colId, dataSet.getColumnAsDate(rowIdx, colIdx));
                    break;
                default:
                    lData.setString(colId, dataSet.getColumnAsString(rowIdx, colIdx));
                    break;
                }
            }
        }
    }

    /**
     * Appends deleted row rowIdx to mData, using getDeleteColumn both for the type test and for
     * the value, so each cell is fetched twice. rowIdx must be below getDeleteRowCount.
     */
    public static void setDeleteMultiDataset(Dataset dataSet, int rowIdx, LMultiData mData) throws LMiplatformException {
        int colCount = dataSet.getColumnCount();

        for (int colIdx = 0; colIdx < colCount; colIdx++) {
            // Columns come from getColumnID by plain index, because this method has no isOrder
            // parameter.
            String colId = dataSet.getColumnID(colIdx);

            switch (dataSet.getDeleteColumn(rowIdx, colId).getType()) {
            case 13: // binary
                mData.add(colId, dataSet.getDeleteColumn(rowIdx, colId).getBinary());
                break;
            case 3: // integer
                try {
                    mData.addInt(colId, dataSet.getDeleteColumn(rowIdx, colId).getInteger());
                } catch (NumberFormatException e) {
                    try {
                        mData.addDouble(colId, dataSet.getDeleteColumn(rowIdx, colId).getDouble());
                    } catch (NumberFormatException e1) {
                        mData.addInt(colId, 0);
                    }
                }
                break;
            case 5: // double
                try {
                    mData.addDouble(colId, dataSet.getDeleteColumn(rowIdx, colId).getDouble());
                } catch (NumberFormatException e) {
                    mData.addInt(colId, 0);
                }
                break;
            case 8: // string
                mData.addString(colId, dataSet.getDeleteColumn(rowIdx, colId).getString());
                break;
            case 7: // date
                mData.add(colId, dataSet.getDeleteColumn(rowIdx, colId).getDate());
                break;
            default:
                mData.addString(colId, dataSet.getDeleteColumn(rowIdx, colId).getString());
                break;
            }
        }
    }

    /**
     * Copies only the first deleted row into lData. The delCount check means a Dataset with no
     * deletions leaves lData untouched.
     */
    public static void setDeleteLDataset(Dataset dataSet, LData lData) throws LMiplatformException {
        final int rowIdx = 0;
        int colCount = dataSet.getColumnCount();
        int delCount = dataSet.getDeleteRowCount();

        if (delCount > 0) {
            for (int colIdx = 0; colIdx < colCount; colIdx++) {
                String colId = dataSet.getColumnID(colIdx);

                // Uses the same per-type accessors and fallbacks as the live-row copy. An
                // unparseable integer becomes a double, then 0, and an unparseable double becomes
                // int 0.
                switch (dataSet.getDeleteColumn(rowIdx, colId).getType()) {
                case 13: // binary
                    lData.set(colId, dataSet.getDeleteColumn(rowIdx, colId).getBinary());
                    break;
                case 3: // integer
                    try {
                        lData.setInt(colId, dataSet.getDeleteColumn(rowIdx, colId).getInteger());
                    } catch (NumberFormatException e) {
                        try {
                            lData.setDouble(colId, dataSet.getDeleteColumn(rowIdx, colId).getDouble());
                        } catch (NumberFormatException e1) {
                            lData.setInt(colId, 0);
                        }
                    }
                    break;
                case 5: // double
                    try {
                        lData.setDouble(colId, dataSet.getDeleteColumn(rowIdx, colId).getDouble());
                    } catch (NumberFormatException e) {
                        lData.setInt(colId, 0);
                    }
                    break;
                case 8: // string
                    lData.setString(colId, dataSet.getDeleteColumn(rowIdx, colId).getString());
                    break;
                case 7: // date
                    lData.set(colId, dataSet.getDeleteColumn(rowIdx, colId).getDate());
                    break;
                default:
                    lData.setString(colId, dataSet.getDeleteColumn(rowIdx, colId).getString());
                    break;
                }
            }

        }
    }

    /**
     * Variant 타입 (STRING, INTEGER, DECIMAL, DATE, BINARY, CURRENCY)에 따라 값을 LData에 설정한다.
     * 
     * @param vlist Miplatform VariableList
     * @return LData
     * @throws Exception
     */
    public static LData readParamRequest(VariableList vlist) throws Exception {
        // Walks every VariableList entry and stores it under the same key. The LData setter is
        // chosen by the Variant's type name, and any name outside the six tested is stored through
        // getString. BINARY, DATE and CURRENCY values go in through put, as the objects that
        // getBinary, getDate and getCurrency return.
        LData retLData = new LData();

        for (Iterator iter = vlist.getMapIter(); iter.hasNext();) {
            Map.Entry pairs = (Map.Entry) iter.next();
            String key = (String) pairs.getKey();
            Variant variant = (Variant) pairs.getValue();
            if (variant.getTypeName().equals("INTEGER")) {
                retLData.setInt(key, variant.getInteger());
            } else if (variant.getTypeName().equals("DECIMAL")) {
                retLData.setDouble(key, variant.getDouble());
            } else if (variant.getTypeName().equals("STRING")) {
                retLData.setString(key, variant.getString());
            } else if (variant.getTypeName().equals("BINARY")) {
                retLData.put(key, variant.getBinary());
            } else if (variant.getTypeName().equals("DATE")) {
                retLData.put(key, variant.getDate());
            } else if (variant.getTypeName().equals("CURRENCY")) {
                retLData.put(key, variant.getCurrency());
            } else {
                retLData.setString(key, variant.getString());
            }
        }

        return retLData;
    }

    /**
     * <LData>를 Platform Dataset에 할당한다.
     * 
     * @param lData <LData>
     * @return Platform Dataset
     * @throws LMiplatformException
     */
    public static Dataset convertToDataset(LData lData) throws LMiplatformException {
        // A null lData gives an empty Dataset with no columns. A non-null lData without metadata
        // fails with FRM_MIP_001 before any column is added.
        Dataset outDs = new Dataset();

        if (lData != null) {
            LMetaData metaData = lData.getMetaData();

            if (metaData == null) {
                throw new LMiplatformException("FRM_MIP_001", "convertToDataset(LData lData) :: metaData is NULL");
            }

            // build dataset columns from metaData
            makeMiplatformColumnInfo(metaData, outDs);

            // data
            convertToDataset(lData, outDs);
        }

        return outDs;
    }

    /**
     * <LMultiData>를 Platform Dataset에 할당한다.
     * 
     * @param mData
     * @return
     * @throws LMiplatformException
     */
    public static Dataset convertToDataset(LMultiData mData) throws LMiplatformException {
        // Unlike the LData overload, missing metadata is not an error here. The three-argument
        // overload returns false, and the new Dataset is returned empty.
        Dataset dataSet = new Dataset();

        if (mData != null) {
            LMetaData metaData = mData.getMetaData();
            convertToDataset(metaData, mData, dataSet);
        }

        return dataSet;
    }

    /**
     * <LMetaData>와 <LMultiData>를 Platform Dataset에 할당한다.
     * 
     * @param metaData <LMetaData>
     * @param rsData <LMultiData>
     * @param outDs Platform Dataset
     * @return
     * @throws LMiplatformException
     */
    public static boolean convertToDataset(LMetaData metaData, LMultiData rsData, Dataset outDs) throws LMiplatformException {
        // Without metadata no columns can be built. The false result tells the caller that nothing
        // was written, and outDs is not reset.
        if (metaData == null) {
            return false;
        }

        // Compares the number of keys in rsData with the number in metaData. For example, 3
        // metadata keys against 4 data keys throws FRM_MIP_002. When rsData has no keys, the check
        // is skipped and only the columns are built.
        int rowSize = rsData.keySet().size();

        if (rowSize > 0) {
            if (metaData.keySet().size() != rowSize) {
                LLog.devon.write(LLogUtils.toDefaultLogForm("LMiplatformConverter",
                                                            "convertToDataset(LMetaData metaData, LMultiData rsData, Dataset gds)",
                                                            "FRM_MIP_002",
                                                            "Column count was not matched between LMetaData and LMultiData"));
                throw new LMiplatformException("FRM_MIP_002", "Column count was not matched between LMetaData and LMultiData");
            }
        }

        // Reached only after both checks pass, so a rejected call leaves outDs as it was.
        outDs.clearAll();

        // build gds columns from metaData
        makeMiplatformColumnInfo(metaData, outDs);

        // The row copy is passed the populated outDs, because it decides what to write by walking
        // outDs's column IDs.
        return convertToDataset(rsData, outDs);
    }

    /**
     * <LMultiData>를 Platform Dataset에 할당한다.
     * 
     * @param rsData <LMultiData>
     * @param outDs Platform Dataset
     * @return
     * @throws LMiplatformException
     */
    public static boolean convertToDataset(LMultiData rsData, Dataset outDs) throws LMiplatformException {
        // getDataCount is used as the number of rows. Zero rows counts as success, and nothing is
        // appended.
        int rowSize = rsData.getDataCount();

        if (rowSize <= 0) {
            return true;
        }

        // dsIdx and columnName are declared outside the try so that the catch blocks can report
        // the row index and column being written when a failure occurs.
        int dsIdx = 0;
        int row = 0;
        // The columns are read once from outDs. Values whose keys have no matching column are
        // never fetched.
        int colCount = outDs.getColumnCount();
        String columnName = "";

        try {
            for (dsIdx = 0; dsIdx < rowSize; dsIdx++) {
                // appendRow returns the index of the new Dataset row, and all of that row's cells
                // are written through this index.
                row = outDs.appendRow();

                for (int j = 0; j < colCount; j++) {
                    columnName = outDs.getColumnID(j);

                    // Fetches the value at row dsIdx stored under this column's key.
                    Object obj = rsData.get(columnName, dsIdx);

                    // A null value becomes an empty string, so a missing value still produces a
                    // cell.
                    if (obj == null) {
                        outDs.setColumn(row, columnName, "");
                    } else if (obj instanceof String) {
                        outDs.setColumn(row, columnName, obj.toString());
                    } else if (obj instanceof Blob) {
                        // A BLOB read failure is logged and then rethrown, which ends the
                        // conversion.
                        byte[] bytes = null;

                        try {
                            bytes = readBLOB((Blob) obj);
                        } catch (DevonException e) {
                            e.printStackTrace(LLog.devon);
                            throw e;
                        }

                        Base64Converter.encode(bytes);

                        outDs.setColumn(row, columnName, bytes);
                    } else if (obj instanceof Clob) {
                        // A CLOB read failure is logged and then rethrown, which ends the
                        // conversion.
                        String clobString = null;

                        try {
                            clobString = readCLOB((Clob) obj);
                        } catch (DevonException e) {
                            e.printStackTrace(LLog.devon);
                            throw e;
                        }

                        XmlString.encode(clobString);

                        outDs.setColumn(row, columnName, clobString);
                    }
                    // Date Format
                    else if (obj instanceof Date) {
                        // Dates are written as text in the LDateUtils date-time pattern, not as
                        // Dataset date values.
                        outDs.setColumn(row, columnName, ((DateFormat) DEFAULT_DATE_FORMATTER.clone()).format(obj));
                    }
                    // 이외의 객체는 문자열로 전환
                    else {
                        // Numbers and all other objects are written through toString; for example,
                        // Integer 42 becomes "42".
                        outDs.setColumn(row, columnName, obj.toString());
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            LLog.devon.write(LLogUtils.toDefaultLogForm("LMiplatformConverter",
                                                        "convertToDataset(LMultiData rsData, Dataset outDs)",
                                                        "FRM_MIP_003",
                                                        "Number format error : Column = " + columnName + ", row = " + dsIdx + " : " + nfe));
            throw new LMiplatformException("FRM_MIP_003", "Number format error : Column = " + columnName + ", row = " + dsIdx, nfe);
        } catch (Exception e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm("LMiplatformConverter",
                                                        "convertToDataset(LMultiData rsData, Dataset gds)",
                                                        "FRM_MIP_004",
                                                        "Unhandled Exception. : " + e));
            throw new LMiplatformException("FRM_MIP_004", "Unhandled Exception.", e);
        }

        return true;
    }

    /**
     * <LData>를 Platform Dataset에 할당한다.
     * 
     * @param rsData <LData>
     * @param outDs Platform Dataset
     * @return
     * @throws LMiplatformException
     */
    public static boolean convertToDataset(LData rsData, Dataset outDs) throws LMiplatformException {
        // size counts the keys. An empty LData is success with no row; otherwise exactly one row
        // is appended.
        int rowSize = rsData.size();

        if (rowSize <= 0) {
            return true;
        }

        // dsIdx is never advanced here, so error messages from this overload always report row 0.
        int dsIdx = 0;
        int row = 0;
        int colCount = outDs.getColumnCount();
        String columnName = "";

        try {
            row = outDs.appendRow();

            for (int j = 0; j < colCount; j++) {
                columnName = outDs.getColumnID(j);

                // A keyed lookup without an index: each column receives the single value stored
                // under its ID.
                Object obj = rsData.get(columnName);

                if (obj == null) {
                    outDs.setColumn(row, columnName, "");
                } else if (obj instanceof String) {
                    outDs.setColumn(row, columnName, obj.toString());
                } else if (obj instanceof Blob) {
                    byte[] bytes = null;

                    try {
                        bytes = readBLOB((Blob) obj);
                    } catch (DevonException e) {
                        e.printStackTrace(LLog.devon);
                        throw e;
                    }

                    Base64Converter.encode(bytes);

                    outDs.setColumn(row, columnName, bytes);
                } else if (obj instanceof Clob) {
                    String clobString = null;

                    try {
                        clobString = readCLOB((Clob) obj);
                    } catch (DevonException e) {
                        e.printStackTrace(LLog.devon);
                        throw e;
                    }

                    XmlString.encode(clobString);

                    outDs.setColumn(row, columnName, clobString);
                }
                // Date Format
                else if (obj instanceof Date) {
                    outDs.setColumn(row, columnName, ((DateFormat) DEFAULT_DATE_FORMATTER.clone()).format(obj));
                }
                // 이외의 객체는 문자열로 전환
                else {
                    outDs.setColumn(row, columnName, obj.toString());
                }
            }
        } catch (NumberFormatException nfe) {
            LLog.devon.write(LLogUtils.toDefaultLogForm("LMiplatformConverter",
                                                        "convertToDataset(LData rsData, Dataset outDs)",
                                                        "FRM_MIP_003",
                                                        "Number format error : Column = " + columnName + ", row = " + dsIdx + " : " + nfe));
            throw new LMiplatformException("FRM_MIP_003", "Number format error : Column = " + columnName + ", row = " + dsIdx, nfe);
        } catch (Exception e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm("LMiplatformConverter",
                                                        "convertToDataset(LData rsData, Dataset gds)",
                                                        "FRM_MIP_004",
                                                        "Unhandled Exception. : " + e));
            throw new LMiplatformException("FRM_MIP_004", "Unhandled Exception.", e);
        }

        return true;
    }

    /*********************************************************************************************
     * <LMetaData>의 SQL 타입 정보("sqlType|size")로 Platform Dataset의 컬럼을 생성해 주는 메소드<br>
     * 
     * @param metaData Platform Dataset 컬럼 생성을 위한 데이터
     * @param outDs 컬럼이 추가될 Platform Dataset
     ********************************************************************************************/
    private static void makeMiplatformColumnInfo(LMetaData metaData, Dataset outDs) throws LMiplatformException {
        // Adds one Dataset column per metadata key, in keySet iteration order, so the Dataset's
        // column order follows that iteration.
        String columnName = null;
        String metaInfo = null;
        String[] infos = null;
        int sqlType = -1;
        int size = -1;

        for (Iterator keys = metaData.keySet().iterator(); keys.hasNext();) {
            columnName = (String) keys.next();
            // The meta string has the form "sqlType|size", and either part may be missing or
            // empty, which leaves it at -1. For example, "12|50" gives sqlType 12 and size 50,
            // while "4" gives sqlType 4 and size -1. An empty string leaves sqlType at -1, which
            // the switch below accepts.
            metaInfo = metaData.getMetaString(columnName);
            // These are reset on each pass so that a value parsed for the previous column never
            // carries over to the next.
            size = -1;
            sqlType = -1;
            infos = null;

            try {
                // The pipe is escaped because split takes a regular expression, in which an
                // unescaped pipe is an alternation.
                infos = metaInfo.split("\\|");

                if (infos.length > 0 && infos[0].length() > 0) {
                    sqlType = Integer.parseInt(infos[0]);
                }

                if (infos.length > 1 && infos[1].length() > 0) {
                    size = Integer.parseInt(infos[1]);
                }
            } catch (NumberFormatException e) {
                LLog.devon.write(LLogUtils.toDefaultLogForm(LMiplatformConverter.class.getName(),
                                                            "makeMiplatformColumnInfo(LMetaData metaData, Dataset outDs)",
                                                            "FRM_MIP_005",
                                                            "Parsing error for metaData " + metaInfo + " : " + e));
                throw new LMiplatformException("FRM_MIP_005",
                                               "makeMiplatformColumnInfo(LMetaData metaData, Dataset outDs) : Parsing error for metaData "
                                                       + metaInfo,
                                               e);
            }

            // Maps each accepted sqlType code to one of four Dataset column type codes (1, 2, 4 or
            // 9) and passes the size through. Codes 91 to 93 share code 1 with the first group.
            // Any code not listed, such as 99, throws FRM_MIP_006 and stops the build.
            switch (sqlType) {
            case -7:
            case 0:
            case 1:
            case 12:
                outDs.addColumn(columnName, (short) 1, size);
                break;
            case -6:
            case 4:
            case 5:
                outDs.addColumn(columnName, (short) 2, size);
                break;
            case -5:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
                outDs.addColumn(columnName, (short) 4, size);
                break;
            case -4:
            case -3:
            case -2:
                outDs.addColumn(columnName, (short) 9, size);
                break;
            case -1:
            case 2004:
            case 2005:
                outDs.addColumn(columnName, (short) 9, size);
                break;
            case 91:
            case 92:
            case 93:
                outDs.addColumn(columnName, (short) 1, size);
                break;
            default:
                LLog.devon.write(LLogUtils.toDefaultLogForm(LMiplatformConverter.class.getName(),
                                                            "makeMiplatformDataColumnList(LMetaData metaData)",
                                                            "FRM_MIP_006",
                                                            "Can not convert to SQL type to Miplatform type : Unknown SQL type " + sqlType));
                throw new LMiplatformException("FRM_MIP_006",
                                               "Can not convert to SQL type to Miplatform type : Unknown SQL type " + sqlType);
            }
        }
    }

    /**
     * 파라메터 꾸미기
     */
    public static LMultiData prepareToParam(LMetaData metaData, LMultiData lMultiData) {
        // Attaches metaData to lMultiData and returns the same object. A null lMultiData is
        // returned as null, and nothing is done.
        if (lMultiData != null) {
            lMultiData.setMetaData(metaData);
        }

        return lMultiData;
    }

    /**
     * <LMultiData>에서 <LMetaData> 추출
     * 
     * @param lMultiData <LMultiData>
     * @return
     */
    public static LMetaData extractHeaderParam(LMultiData lMultiData) {
        // Returns whatever metadata lMultiData holds, which may be null. A null lMultiData throws
        // NullPointerException.
        final LMetaData metaData = lMultiData.getMetaData();

        return metaData;
    }

    /**
     * <LMultiData>를 Platform Dataset으로 변환
     * 
     * @param mData
     *            <LMultiData>
     * @param dataSet
     *            Platform Dataset
     * @return
     * @throws LMiplatformException
     */
    public static boolean extractToDataset(LMultiData mData, Dataset dataSet) throws LMiplatformException {
        // Stays false when mData is null. Otherwise the result comes from the three-argument
        // convertToDataset, which is false when there is no metadata.
        boolean ret = false;

        if (mData != null) {
            LMetaData metaData = mData.getMetaData();
            ret = convertToDataset(metaData, mData, dataSet);
        }

        return ret;
    }

    /**
     * <LMultiData>를 Platform Dataset으로 변환
     * 
     * @param mData
     *            <LMultiData>
     * @param changedMetaData
     * @param gds
     *            Platform Dataset
     * @return
     * @throws LMiplatformException
     */
    public static boolean extractToDataset(LMultiData mData, LMetaData changedMetaData, Dataset gds) throws LMiplatformException {
        // Returns false for a null mData, and gds is then left untouched.
        boolean ret = false;

        if (mData != null) {
            LMetaData orgMetaData = mData.getMetaData();
            // changeHeader writes into the metadata returned by mData.getMetaData(). Null metadata
            // is left alone, so convertToDataset returns false as in the two-argument overload.
            if (orgMetaData != null)
                changeHeader(orgMetaData, changedMetaData);
            ret = convertToDataset(orgMetaData, mData, gds);
        }

        return ret;
    }

    /**
     * 실제 LMetaData를 사용자 지정 LMetaData에 의하여 변동하는 로직
     * 
     * @param orgMetaData 실제 LMetaData
     * @param changedMetaData 사용자 지정 LMetaData
     * @throws LMiplatformException 
     */
    private static void changeHeader(LMetaData orgMetaData, LMetaData changedMetaData) throws LMiplatformException {
        // Overwrites meta strings only for keys already present in orgMetaData, so the set of
        // columns never changes; only their "sqlType|size" strings do. For example, with original
        // keys A and B and changed keys B and C, B takes the new string and C is ignored.
        Set keySet = changedMetaData.keySet();
        Iterator keys = keySet.iterator();

        String tmpKeyName = "";

        while (keys.hasNext()) {
            tmpKeyName = (String) keys.next();

            if (orgMetaData.containsKey(tmpKeyName)) {
                orgMetaData.setMetaString(tmpKeyName, changedMetaData.getMetaString(tmpKeyName));
            }
        }
    }

    /**
     * <LData>를 Platform VariableList에 할당한다.
     * 
     * @param paramData <LData>
     * @param outVl Platform VariableList
     */
    public static void convertParamToVariableList(LData paramData, VariableList outVl) {
        // Loops size() times over the key iterator, so each key is visited once, paired with its
        // value from get.
        int max = paramData.size();
        Set keySet = paramData.keySet();
        Iterator keys = keySet.iterator();

        for (int i = 0; i < max; i++) {
            String key = (String) keys.next();
            Object value = paramData.get(key);

            // The tests run in the order String, Integer, Double, byte[], Date, Currency. A value
            // of any other class, for example a Long of 7, falls to the string branch and is added
            // as "7". A null value is added as a null string.
            if (value instanceof String) {
                outVl.addStr(key, (String) value);
            } else if (value instanceof Integer) {
                outVl.addVariable(key, (Integer) value);
            } else if (value instanceof Double) {
                outVl.addVariable(key, (Double) value);
            } else if (value instanceof byte[]) {
                outVl.addVariable(key, (byte[]) value);
            } else if (value instanceof Date) {
                outVl.addVariable(key, (Date) value);
            } else if (value instanceof Currency) {
                outVl.addVariable(key, (Currency) value);
            } else {
                // 이외의 객체는 문자열로 전환
                outVl.addStr(key, value == null ? null : value.toString());
            }
        }
    }

    /**
     * CLOB을 읽어서 문자열로 반환한다.
     * 
     * @param clob java.sql.Clob type
     * @return CLOB -> String
     */
    public static String readCLOB(Clob clob) throws DevonException {
        // Reads the CLOB's character stream into a StringBuffer. SQLException and IOException are
        // wrapped in DevonException with empty code and message, and the stream is closed in the
        // finally block after both success and failure.
        StringBuffer outBuffer = new StringBuffer();
        Reader clobStream = null;

        try {
            clobStream = clob.getCharacterStream();
            int nchars = 0;
            // Reads 4096 characters at a time. A read may return fewer than that, so only nchars
            // characters are appended, and -1 ends the loop.
            char[] buffer = new char[1024 * 4];

            while ((nchars = clobStream.read(buffer)) != -1) {
                outBuffer.append(buffer, 0, nchars);
            }
        } catch (SQLException se) {
            throw new DevonException("", "", se);
        } catch (IOException ioe) {
            throw new DevonException("", "", ioe);
        } finally {
            // A failure while closing also throws DevonException. Because it is thrown from
            // finally, it replaces any exception already propagating from the read.
            try {
                if (clobStream != null)
                    clobStream.close();
            } catch (IOException e) {
                throw new DevonException("", "", e);
            }
        }

        return outBuffer.toString();
    }

    /**
     * BLOB을 읽어서 ByteArray반환한다.
     * 
     * @param blob BLOB
     * @return ByteArray
     */
    public static byte[] readBLOB(Blob blob) throws DevonException {
        // Reads the BLOB's binary stream in 4096-byte chunks into an in-memory buffer and returns
        // the collected bytes. Failures are wrapped and the stream is closed, the same way as in
        // readCLOB; an empty BLOB gives a zero-length array.
        ByteArrayOutputStream outByte = new ByteArrayOutputStream();
        InputStream blobStream = null;

        try {
            blobStream = blob.getBinaryStream();
            int nchars = 0;
            byte[] buffer = new byte[1024 * 4];

            while ((nchars = blobStream.read(buffer)) != -1) {
                outByte.write(buffer, 0, nchars);
            }
        } catch (SQLException se) {
            throw new DevonException("", "", se);
        } catch (IOException ioe) {
            throw new DevonException("", "", ioe);
        } finally {
            try {
                if (blobStream != null)
                    blobStream.close();
            } catch (IOException e) {
                throw new DevonException("", "", e);
            }
        }

        return outByte.toByteArray();
    }
}
