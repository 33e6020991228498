// Stand-in for the GAUCE server library's dataset (com.gauce.GauceDataSet; proprietary, served by
// no registry), written from its callers (raltevan.bridge.gauce.util.LGauceConverter): columns and
// rows read from a request (com.gauce.io.GauceRequest) or filled for a response.
package com.gauce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GauceDataSet {

	private final List<GauceDataColumn> columns = new ArrayList<GauceDataColumn>();

	private final List<GauceDataRow> rows = new ArrayList<GauceDataRow>();

	public GauceDataColumn[] getDataColumns() {
		return columns.toArray(new GauceDataColumn[0]);
	}

	public GauceDataRow[] getDataRows() {
		return rows.toArray(new GauceDataRow[0]);
	}

	public GauceDataRow getDataRow(int index) {
		return rows.get(index);
	}

	public int getDataRowCnt() {
		return rows.size();
	}

	public int getDataColCnt() {
		return columns.size();
	}

	public void removeAllRows() {
		rows.clear();
	}

	public void removeAllColumns() {
		columns.clear();
	}

	public void addDataColumns(GauceDataColumn[] cols) {
		columns.addAll(Arrays.asList(cols));
	}

	/** a new normal row, not yet in the dataset (see addDataRow) */
	public GauceDataRow newDataRow() {
		return new GauceDataRow(1);
	}

	public void addDataRow(GauceDataRow row) {
		rows.add(row);
	}
}
