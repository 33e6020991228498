// Stand-in for the MiPlatform server library's dataset (com.tobesoft.platform.data.Dataset;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.miplatform.util.*): columns, live rows with a status ("normal", "insert",
// "update") and the rows the client deleted (kept apart, read with getDeleteColumn). Column types
// (addColumn) the callers write: 1 STRING, 2 INTEGER, 4 DECIMAL, 9 BLOB; 3 DATE is this
// stand-in's own. A cell reads as a Variant of its column's type (STRING 8, INTEGER 3, DECIMAL 5,
// DATE 7, BINARY 13). Wire format: see WireFormat.
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Dataset {

	public static final short STRING = 1;

	public static final short INTEGER = 2;

	public static final short DATE = 3;

	public static final short DECIMAL = 4;

	public static final short BLOB = 9;

	String id = "";

	final List<String> columnIds = new ArrayList<String>();

	final List<Short> columnTypes = new ArrayList<Short>();

	final List<Integer> columnSizes = new ArrayList<Integer>();

	/** live rows: status, then one cell per column (String, byte[] or null) */
	final List<Object[]> rows = new ArrayList<Object[]>();

	final List<String> statuses = new ArrayList<String>();

	final List<Object[]> deletedRows = new ArrayList<Object[]>();

	public int getRowCount() {
		return rows.size();
	}

	/** "normal", "insert" or "update" */
	public String getRowStatus(int row) {
		return statuses.get(row);
	}

	public int getDeleteRowCount() {
		return deletedRows.size();
	}

	public int getColumnCount() {
		return columnIds.size();
	}

	public String getColumnIdByOrder(int col) {
		return columnIds.get(col);
	}

	public String getColumnID(int col) {
		return columnIds.get(col);
	}

	/** the cell of row and column id, null for an unknown column */
	public Variant getColumn(int row, String colId) {
		int col = columnIds.indexOf(colId);
		return col < 0 ? null : getColumnByOrder(row, col);
	}

	public Variant getColumnByOrder(int row, int col) {
		return cell(rows.get(row), col);
	}

	public byte[] getColumnAsByteArray(int row, int col) {
		return getColumnByOrder(row, col).getBinary();
	}

	public int getColumnAsInteger(int row, int col) {
		return getColumnByOrder(row, col).getInteger();
	}

	public double getColumnAsDouble(int row, int col) {
		return getColumnByOrder(row, col).getDouble();
	}

	public String getColumnAsString(int row, int col) {
		return getColumnByOrder(row, col).getString();
	}

	public Date getColumnAsDate(int row, int col) {
		return getColumnByOrder(row, col).getDate();
	}

	/** the cell of deleted row row and column id, null for an unknown column */
	public Variant getDeleteColumn(int row, String colId) {
		int col = columnIds.indexOf(colId);
		return col < 0 ? null : cell(deletedRows.get(row), col);
	}

	/** removes the columns and all rows */
	public void clearAll() {
		columnIds.clear();
		columnTypes.clear();
		columnSizes.clear();
		rows.clear();
		statuses.clear();
		deletedRows.clear();
	}

	/** adds a column of type (STRING, INTEGER, DATE, DECIMAL, BLOB) to the existing rows too */
	public void addColumn(String colId, short type, int size) {
		columnIds.add(colId);
		columnTypes.add(Short.valueOf(type));
		columnSizes.add(Integer.valueOf(size));
		for (int i = 0; i < rows.size(); i++)
			rows.set(i, java.util.Arrays.copyOf(rows.get(i), columnIds.size()));
		for (int i = 0; i < deletedRows.size(); i++)
			deletedRows.set(i, java.util.Arrays.copyOf(deletedRows.get(i), columnIds.size()));
	}

	/** appends an empty "normal" row and returns its index */
	public int appendRow() {
		rows.add(new Object[columnIds.size()]);
		statuses.add("normal");
		return rows.size() - 1;
	}

	public void setColumn(int row, String colId, String value) {
		rows.get(row)[column(colId)] = value;
	}

	public void setColumn(int row, String colId, byte[] value) {
		rows.get(row)[column(colId)] = value;
	}

	private int column(String colId) {
		int col = columnIds.indexOf(colId);
		if (col < 0)
			throw new IllegalArgumentException("no column " + colId + " in dataset " + id);
		return col;
	}

	private Variant cell(Object[] row, int col) {
		Object value = row[col];
		return new Variant(variantType(columnTypes.get(col).shortValue()), value instanceof String ? (String) value : null,
				value instanceof byte[] ? (byte[]) value : null);
	}

	static int variantType(short columnType) {
		switch (columnType) {
		case INTEGER: return Variant.INTEGER;
		case DATE: return Variant.DATE;
		case DECIMAL: return Variant.DECIMAL;
		case BLOB: return Variant.BINARY;
		default: return Variant.STRING;
		}
	}
}
