// Stand-in for the GAUCE server library's dataset row (com.gauce.GauceDataRow; proprietary,
// served by no registry), written from its callers (raltevan.bridge.gauce.util.LGauceConverter).
// Job types: 1 normal, 2 insert, 3 update, 4 delete. Values are kept in column order.
package com.gauce;

import java.util.ArrayList;
import java.util.List;

public class GauceDataRow {

	private final int jobType;

	private final List<Object> values = new ArrayList<Object>();

	GauceDataRow(int jobType) {
		this.jobType = jobType;
	}

	/** the value of the column at index, null past the row's last value */
	public Object getColumnValue(int index) {
		return index < values.size() ? values.get(index) : null;
	}

	public int getJobType() {
		return jobType;
	}

	public void addColumnValue(Object value) {
		values.add(value);
	}

	public void addColumnValue(String value) {
		values.add(value);
	}

	public void addColumnValue(long value) {
		values.add(Long.valueOf(value));
	}

	public void addColumnValue(double value) {
		values.add(Double.valueOf(value));
	}

	public void addColumnValue(byte[] value) {
		values.add(value);
	}
}
