// Stand-in for the MiPlatform server library's variable list
// (com.tobesoft.platform.data.VariableList; proprietary, served by no registry), written from its
// callers (raltevan.bridge.miplatform.util.*): the named parameters of a request or a response, in
// the order added; adding a name again replaces its value.
package com.tobesoft.platform.data;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VariableList {

	private final Map<String, Variant> variables = new LinkedHashMap<String, Variant>();

	/** Map.Entry of name (String) and value (Variant), in the order added */
	public Iterator<Map.Entry<String, Variant>> getMapIter() {
		return variables.entrySet().iterator();
	}

	public void addStr(String name, String value) {
		variables.put(name, new Variant(Variant.STRING, value, null));
	}

	public void addVariable(String name, Integer value) {
		variables.put(name, new Variant(Variant.INTEGER, value == null ? null : value.toString(), null));
	}

	public void addVariable(String name, Double value) {
		variables.put(name, new Variant(Variant.DECIMAL, value == null ? null : value.toString(), null));
	}

	public void addVariable(String name, byte[] value) {
		variables.put(name, new Variant(Variant.BINARY, null, value));
	}

	public void addVariable(String name, Date value) {
		variables.put(name, new Variant(Variant.DATE, value == null ? null : Variant.formatDate(value), null));
	}

	public void addVariable(String name, Currency value) {
		variables.put(name, new Variant(Variant.CURRENCY, value == null ? null : value.toString(), null));
	}

	void add(String name, Variant value) {
		variables.put(name, value);
	}
}
