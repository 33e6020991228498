package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.util.LNullUtils;

import raltevan.service.paging.LPagingConstants;
import raltevan.service.paging.LPagingHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * SQL text helpers of the page statements: the ${name} parameters of a SQL and its order-by
 * clause.
 */
public class LSqlManager {

	private String sql;

	public LSqlManager(String sql) {
		this.sql = sql;
	}

	/**
	 * The values of data under the names of the SQL's ${name} or ${name:...} expressions, in
	 * the order they first appear.
	 */
	public LData getParameters(LData data) {
		LData parameters = new LData();
		int start = sql.indexOf("${");
		while (start > -1) {
			int end = sql.indexOf('}', start);
			if (end == -1)
				break;
			String name = sql.substring(start + 2, end);
			int colon = name.indexOf(':');
			if (colon > -1)
				name = name.substring(0, colon);
			name = name.trim();
			if (!parameters.containsKey(name))
				parameters.set(name, data.get(name));
			start = sql.indexOf("${", end);
		}
		return parameters;
	}

	/**
	 * The SQL with its order-by clause replaced by orderByClause ("order by COLUMN [asc|desc]"),
	 * or unchanged when orderByClause is empty. The clause is checked as the paging service checks
	 * devonOrderBy (FRM_PAG_001).
	 */
	public String replaceOrderByClause(String orderByClause) throws LPageException {
		if (LNullUtils.isNone(orderByClause))
			return sql;
		try {
			LPagingHelper.checkOrderByValidSQL(orderByClause, LSqlManager.class);
		} catch (DevonException e) {
			throw new LPageException("FRM_PAG_001", e.getMessage(), e);
		}
		return removeOrderByClause(sql) + " " + orderByClause.trim();
	}

	/**
	 * The SQL without its last order-by clause, when that clause belongs to the outer query (is
	 * not inside parentheses).
	 */
	public static String removeOrderByClause(String sql) {
		Matcher matcher = LPagingConstants.SQL_ORDER_BY_PATTERN.matcher(sql);
		int last = -1;
		while (matcher.find())
			last = matcher.start();
		if (last == -1)
			return sql;

		int balance = 0;
		for (int inx = last; inx < sql.length(); inx++) {
			if (sql.charAt(inx) == ')')
				balance++;
			else if (sql.charAt(inx) == '(')
				balance--;
		}
		return balance > 0 ? sql : sql.substring(0, last).trim();
	}

	/**
	 * One LData from request data held as LMultiData: a key with one value keeps the value, a key
	 * with several gets the list of them (as for an IN list).
	 */
	public static LData convertLMultiDataToLData(LMultiData multiData) {
		LData data = new LData();
		for (Iterator it = multiData.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			int count = multiData.getDataCount(key);
			if (count == 1) {
				data.set(key.toString(), multiData.get(key, 0));
			} else {
				ArrayList values = new ArrayList();
				for (int inx = 0; inx < count; inx++)
					values.add(multiData.get(key, inx));
				data.set(key.toString(), values);
			}
		}
		return data;
	}
}
