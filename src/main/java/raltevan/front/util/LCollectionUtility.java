/*
 * Collects every value of every request parameter into one LMultiData, using the name as the
 * column and adding each value as a row. Both getMultiData overloads walk the parameter names the
 * same way, one for a multipart request and one for a plain servlet request, and share addValues.
 */
package raltevan.front.util;

import devon.core.collection.LMultiData;

import raltevan.front.fileupload.LMultipartRequest;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Turns request parameters into an LMultiData: one column per parameter name, one row per value.
 */
public class LCollectionUtility {

	public static LMultiData getMultiData(LMultipartRequest req) {
		LMultiData result = new LMultiData();
		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			addValues(result, name, req.getParameterValues(name));
		}
		return result;
	}

	public static LMultiData getMultiData(HttpServletRequest req) {
		LMultiData result = new LMultiData();
		Enumeration<String> names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			addValues(result, name, req.getParameterValues(name));
		}
		return result;
	}

	private static void addValues(LMultiData result, String name, String[] values) {
		// A name whose getParameterValues gives null adds nothing for that name, and the loop
		// simply moves on.
		if (values == null)
			return;
		for (int i = 0; i < values.length; i++)
			result.add(name, values[i]);
	}
}
