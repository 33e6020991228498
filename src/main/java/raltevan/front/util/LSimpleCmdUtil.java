/*
 * Turns the current action in LActionContext into a query identifier, and loads that statement's
 * SQL text in a normalized form. makeQueryFromAction takes the REST path when the navigation type
 * is "rest" and the basic path otherwise. The REST path drops the method suffix, removes every
 * path-parameter segment through the recursive getRealAction, then puts a verb chosen by the HTTP
 * method before the last segment. getRealStatement splits a query into path and name, fetches the
 * SQL from LQueryDynamicFactory and strips its comments and line breaks.
 */
package raltevan.front.util;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.persistent.query.LQueryDynamicFactory;

public class LSimpleCmdUtil {

	
	public static String makeQueryFromAction() throws DevonException {
		String query = null;

		if ("rest".equals(LNavigationMapper.getNavigationType())) {
			query = makeQueryFromRestAction();
		} else {
			query = makeQueryFromBasicAction();
		}

		return query;
	}

	public static String makeQueryFromBasicAction() throws DevonException {
		String query = null;

		String action = (String) LActionContext.get("raltevan.LActionContext.Action");
		String navigationSpec = (String) LActionContext
				.get("raltevan.LActionContext.NavigationSpec");
		// Keeps the text before the last occurrence of navigationSpec, minus one separator
		// character; e.g. "emp/list.do" with spec "do" gives "emp/list". The action must contain
		// the spec.
		query = action.substring(0, action.lastIndexOf(navigationSpec) - 1);
		return query;
	}

	public static String makeQueryFromRestAction() throws DevonException {
		String query = null;

		String actionName = (String) LActionContext
				.get("raltevan.LActionContext.RestActionName");
		String actionMethod = LNavigationMapper.getMethod(actionName);

		// The "- 1" drops the separator before the first occurrence of the method name, so the
		// action name must contain it.
		String realActionName = actionName.substring(0, actionName
				.indexOf(actionMethod) - 1);

		String realAction = getRealAction(realActionName);
		query = makeQueryFromRealRestAction(realAction, actionMethod);

		return query;
	}

	private static String getRealAction(String actionName)
			throws DevonException {
		String realAction = "";
		int startLocation = actionName.indexOf("/{");
		if (startLocation > -1) {
			int endLocation = actionName.indexOf("}");

			if (endLocation > -1) {
				int nextStartLocation = actionName.indexOf("/{",
						startLocation + 1);

				// Fails when the first "}" is missing or a second "/{" starts before it. Otherwise
				// one "/{...}" segment is cut and the rest recursed on, e.g. "emp/{id}/addr"
				// becomes "emp/addr".
				if (nextStartLocation > -1 && nextStartLocation < endLocation) {
					LExceptionPitcher
							.throwDevonException("",
									LSimpleCmdUtil.class,
									"getRealAction((String actionName, int pathParamCount))");
				} else {
					realAction = actionName.substring(0, startLocation)
							+ actionName.substring(endLocation + 1, actionName
									.length());
					realAction = getRealAction(realAction);
				}
			} else {
				LExceptionPitcher
						.throwDevonException("",
								LSimpleCmdUtil.class,
								"getRealAction((String actionName, int pathParamCount))");

			}
		} else {
			realAction = actionName;
		}
		return realAction;
	}

	private static String makeQueryFromRealRestAction(String realAction,
			String actionMethod) {
		String query = "";
		String preAction = realAction.substring(0, realAction.lastIndexOf("/")
				+ 1);
		String postAction = realAction.substring(realAction.lastIndexOf("/") + 1);
		// Capitalizes the last segment, which must be non-empty; "emp/addr" with GET becomes
		// "emp/retrieveAddr". An unlisted method adds no verb.
		postAction = postAction.substring(0, 1).toUpperCase()
				+ postAction.substring(1, postAction.length());

		query = preAction;
		
		if ("GET".equals(actionMethod)) {
			query += "retrieve";
		} else if ("POST".equals(actionMethod)) {
			query += "create";
		} else if ("PUT".equals(actionMethod)) {
			query += "update";
		} else if ("DELETE".equals(actionMethod)) {
			query += "delete";
		}

		query += postAction;

		return query;
	}

	public static String getRealStatement(String query) throws DevonException {
		String queryPath = query.substring(0, query.lastIndexOf("/"));
		String statementName = query.substring(query.lastIndexOf("/") + 1);

		String queryStatement = LQueryDynamicFactory.getInstance().get(
				queryPath, statementName).toUpperCase();

		// Line comments go first because the pattern needs the newline to end them. Block comments
		// go after the joins, since "." skips newlines and a multi-line block only matches once on
		// one line.
		String realStatement = queryStatement.replaceAll("--.*\n", "");
		realStatement = realStatement.replaceAll("\n", "");
		realStatement = realStatement.replaceAll("\r", "");
		realStatement = realStatement.replaceAll("/[*].*?[*]/", "");
		realStatement = realStatement.trim();

		return realStatement;
	}

}
