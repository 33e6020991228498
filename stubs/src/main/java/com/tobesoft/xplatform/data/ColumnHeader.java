// Stand-in for the XPLATFORM X-API's column header (com.tobesoft.xplatform.data.ColumnHeader;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.xplatform.util.LXplatformConverter): name, data type and size of a column.
package com.tobesoft.xplatform.data;

public class ColumnHeader {

	private final String name;

	private final int dataType;

	private final int size;

	ColumnHeader(String name, int dataType, int size) {
		this.name = name;
		this.dataType = dataType;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	int getDataType() {
		return dataType;
	}

	int getSize() {
		return size;
	}
}
