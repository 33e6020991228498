// Stand-in for the XPLATFORM X-API's dataset (com.tobesoft.xplatform.data.DataSet; proprietary,
// served by no registry), written from its callers
// (raltevan.bridge.xplatform.util.LXplatformConverter): columns, live rows with a row type
// (0 normal, 1 inserted, 2 updated) and the rows the client removed (kept apart, read with the
// getRemoved* methods). Data types (codes the callers use): 2 STRING, 3 INT, 5 LONG, 6 FLOAT,
// 7 DOUBLE, 8 BIGDECIMAL, 9 DATE, 11 DATETIME, 12 BLOB. A cell holds a value of its column's type
// (String, Integer, Long, Float, Double, BigDecimal, Date, byte[]) or null; set() converts to it
// and throws NumberFormatException (or IllegalArgumentException for a date) for a text that is no
// such value. Number getters give 0 for null.
package com.tobesoft.xplatform.data;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class DataSet {

	public static final int STRING = 2;

	public static final int INT = 3;

	public static final int LONG = 5;

	public static final int FLOAT = 6;

	public static final int DOUBLE = 7;

	public static final int BIG_DECIMAL = 8;

	public static final int DATE = 9;

	public static final int DATE_TIME = 11;

	public static final int BLOB = 12;

	public static final int ROW_TYPE_NORMAL = 0;

	public static final int ROW_TYPE_INSERTED = 1;

	public static final int ROW_TYPE_UPDATED = 2;

	final List<ColumnHeader> columns = new ArrayList<ColumnHeader>();

	final List<Object[]> rows = new ArrayList<Object[]>();

	final List<Integer> rowTypes = new ArrayList<Integer>();

	final List<Object[]> removedRows = new ArrayList<Object[]>();

	public int getRowCount() {
		return rows.size();
	}

	public int getRemovedRowCount() {
		return removedRows.size();
	}

	public int getRowType(int row) {
		return rowTypes.get(row).intValue();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnHeader getColumn(int index) {
		return columns.get(index);
	}

	/** the data type of the column name, -1 for an unknown column */
	public int getColumnDataType(String name) {
		int col = indexOf(name);
		return col < 0 ? -1 : columns.get(col).getDataType();
	}

	public String getString(int row, int col) {
		return text(columns.get(col).getDataType(), rows.get(row)[col]);
	}

	public Object getObject(int row, int col) {
		return rows.get(row)[col];
	}

	public int getInt(int row, int col) {
		return number(rows.get(row)[col]).intValue();
	}

	public int getInt(int row, String name) {
		return getInt(row, column(name));
	}

	public long getLong(int row, int col) {
		return number(rows.get(row)[col]).longValue();
	}

	public float getFloat(int row, int col) {
		return number(rows.get(row)[col]).floatValue();
	}

	public double getDouble(int row, int col) {
		return number(rows.get(row)[col]).doubleValue();
	}

	public BigDecimal getBigDecimal(int row, int col) {
		return decimal(rows.get(row)[col]);
	}

	public Date getDateTime(int row, int col) {
		return (Date) convert(DATE_TIME, rows.get(row)[col]);
	}

	public byte[] getBlob(int row, int col) {
		return (byte[]) convert(BLOB, rows.get(row)[col]);
	}

	public String getRemovedStringData(int row, String name) {
		int col = column(name);
		return text(columns.get(col).getDataType(), removedRows.get(row)[col]);
	}

	public int getRemovedIntData(int row, String name) {
		return number(removedRows.get(row)[column(name)]).intValue();
	}

	public double getRemovedDoubleData(int row, String name) {
		return number(removedRows.get(row)[column(name)]).doubleValue();
	}

	public long getRemovedLongData(int row, int col) {
		return number(removedRows.get(row)[col]).longValue();
	}

	public float getRemovedFloatData(int row, int col) {
		return number(removedRows.get(row)[col]).floatValue();
	}

	public BigDecimal getRemovedBigDecimalData(int row, int col) {
		return decimal(removedRows.get(row)[col]);
	}

	public Date getRemovedDateTimeData(int row, String name) {
		return (Date) convert(DATE_TIME, removedRows.get(row)[column(name)]);
	}

	public byte[] getRemovedBlobData(int row, String name) {
		return (byte[]) convert(BLOB, removedRows.get(row)[column(name)]);
	}

	/** removes the columns and all rows */
	public void clear() {
		columns.clear();
		rows.clear();
		rowTypes.clear();
		removedRows.clear();
	}

	/** adds a column (size -1: unspecified) to the existing rows too */
	public void addColumn(String name, int dataType, int size) {
		columns.add(new ColumnHeader(name, dataType, size));
		for (int i = 0; i < rows.size(); i++)
			rows.set(i, java.util.Arrays.copyOf(rows.get(i), columns.size()));
		for (int i = 0; i < removedRows.size(); i++)
			removedRows.set(i, java.util.Arrays.copyOf(removedRows.get(i), columns.size()));
	}

	public void addColumn(String name, int dataType) {
		addColumn(name, dataType, -1);
	}

	/** appends an empty normal row and returns its index */
	public int newRow() {
		rows.add(new Object[columns.size()]);
		rowTypes.add(Integer.valueOf(ROW_TYPE_NORMAL));
		return rows.size() - 1;
	}

	public void set(int row, String name, String value) {
		set(row, name, (Object) value);
	}

	/** sets the cell, converted to the column's type */
	public void set(int row, String name, Object value) {
		int col = column(name);
		rows.get(row)[col] = convert(columns.get(col).getDataType(), value);
	}

	int indexOf(String name) {
		for (int i = 0; i < columns.size(); i++)
			if (columns.get(i).getName().equals(name))
				return i;
		return -1;
	}

	private int column(String name) {
		int col = indexOf(name);
		if (col < 0)
			throw new IllegalArgumentException("no column " + name);
		return col;
	}

	private static Number number(Object value) {
		if (value == null)
			return Integer.valueOf(0);
		if (value instanceof Number)
			return (Number) value;
		return new BigDecimal(value.toString().trim());
	}

	private static BigDecimal decimal(Object value) {
		if (value == null || value instanceof BigDecimal)
			return (BigDecimal) value;
		return new BigDecimal(value instanceof Number ? value.toString() : value.toString().trim());
	}

	/**
	 * value as a value of dataType. Texts are parsed (an empty text is null for a non-string type),
	 * numbers narrowed or widened, dates and bytes kept; for a string column everything becomes its
	 * text.
	 */
	static Object convert(int dataType, Object value) {
		if (value == null)
			return null;
		if (dataType == STRING)
			return text(value instanceof Date ? DATE_TIME : value instanceof byte[] ? BLOB : STRING, value);
		if (value instanceof String && ((String) value).trim().isEmpty())
			return null;
		switch (dataType) {
		case INT:
			return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
		case LONG:
			return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
		case FLOAT:
			return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : Float.valueOf(value.toString().trim());
		case DOUBLE:
			return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
		case BIG_DECIMAL:
			return decimal(value);
		case DATE:
		case DATE_TIME:
			return value instanceof Date ? value : parseDate(value.toString());
		case BLOB:
			return value instanceof byte[] ? value : Base64.getDecoder().decode(value.toString().trim());
		default:
			return value.toString();
		}
	}

	/** the wire text of a value: dates yyyyMMdd (DATE) or yyyyMMddHHmmssSSS, bytes Base64 */
	static String text(int dataType, Object value) {
		if (value == null)
			return null;
		if (value instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) value);
		if (value instanceof Date)
			return new SimpleDateFormat(dataType == DATE ? "yyyyMMdd" : "yyyyMMddHHmmssSSS").format((Date) value);
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	private static Date parseDate(String text) {
		String t = text.trim();
		String pattern = t.length() == 8 ? "yyyyMMdd" : t.length() == 14 ? "yyyyMMddHHmmss" : "yyyyMMddHHmmssSSS";
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return format.parse(t);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text, e);
		}
	}
}
