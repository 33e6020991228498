// Stand-in for the GAUCE server library's dataset column (com.gauce.GauceDataColumn; proprietary,
// served by no registry), written from its callers (raltevan.bridge.gauce.util.LGauceConverter).
// Column types: 1 String, 2 Long, 4 Double, 9 binary/LOB.
package com.gauce;

public class GauceDataColumn {

	private final String name;

	private final int type;

	private final int size;

	private final int scale;

	public GauceDataColumn(String name, int type) {
		this(name, type, -1, -1);
	}

	public GauceDataColumn(String name, int type, int size) {
		this(name, type, size, -1);
	}

	public GauceDataColumn(String name, int type, int size, int scale) {
		this.name = name;
		this.type = type;
		this.size = size;
		this.scale = scale;
	}

	public String getColName() {
		return name;
	}

	public int getColType() {
		return type;
	}

	int getColSize() {
		return size;
	}

	int getColScale() {
		return scale;
	}
}
