// Stand-in for the XPLATFORM X-API's transaction data (com.tobesoft.xplatform.data.PlatformData;
// proprietary, served by no registry), written for the XPlatform channel and its commands: the
// variables and the named datasets of a request (PlatformRequest.getData()) or a response
// (PlatformResponse.getData()).
package com.tobesoft.xplatform.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformData {

	private final VariableList variables = new VariableList();

	final Map<String, DataSet> dataSets = new LinkedHashMap<String, DataSet>();

	public VariableList getVariableList() {
		return variables;
	}

	/** the dataset of name, null when absent */
	public DataSet getDataSet(String name) {
		return dataSets.get(name);
	}

	/** adds dataSet under name; an earlier one of that name is replaced */
	public void addDataSet(String name, DataSet dataSet) {
		dataSets.put(name, dataSet);
	}
}
