// Stand-in for the XPLATFORM X-API's variable (com.tobesoft.xplatform.data.Variable; proprietary,
// served by no registry), written from its callers
// (raltevan.bridge.xplatform.util.LXplatformConverter): a named parameter of a request or a
// response.
package com.tobesoft.xplatform.data;

public class Variable {

	private final String name;

	private final int dataType;

	private final Object value;

	Variable(String name, int dataType, Object value) {
		this.name = name;
		this.dataType = dataType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** the value as text (dates yyyyMMddHHmmssSSS, binary as Base64), null for null */
	public String getString() {
		return DataSet.text(dataType, value);
	}

	int getDataType() {
		return dataType;
	}
}
