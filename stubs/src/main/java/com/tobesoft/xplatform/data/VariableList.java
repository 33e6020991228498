// Stand-in for the XPLATFORM X-API's variable list (com.tobesoft.xplatform.data.VariableList;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.xplatform.util.LXplatformConverter, the XPlatform channel servlet): the named
// parameters of a request or a response, in the order added; adding a name again replaces its
// value in place.
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class VariableList {

	private final List<Variable> variables = new ArrayList<Variable>();

	public int size() {
		return variables.size();
	}

	public Variable get(int index) {
		return variables.get(index);
	}

	public void add(String name, String value) {
		put(new Variable(name, DataSet.STRING, value));
	}

	public void add(String name, Integer value) {
		put(new Variable(name, DataSet.INT, value));
	}

	public void add(String name, Double value) {
		put(new Variable(name, DataSet.DOUBLE, value));
	}

	public void add(String name, byte[] value) {
		put(new Variable(name, DataSet.BLOB, value));
	}

	public void add(String name, Date value) {
		put(new Variable(name, DataSet.DATE_TIME, value));
	}

	/** a currency goes as its ISO 4217 code */
	public void add(String name, Currency value) {
		put(new Variable(name, DataSet.STRING, value == null ? null : value.getCurrencyCode()));
	}

	void put(Variable variable) {
		for (int i = 0; i < variables.size(); i++)
			if (variables.get(i).getName().equals(variable.getName())) {
				variables.set(i, variable);
				return;
			}
		variables.add(variable);
	}
}
