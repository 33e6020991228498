/*
 * Builds and writes log records for SQL statements and batch commands. A record holds the command,
 * the elapsed time, the SQL with parameter values spliced in for display, and an outcome line
 * chosen from the statement's leading keyword. print_* methods write to a named logger only when
 * it is enabled. Some of them also write to LTrace.per, either as text or as a six-slot array of
 * command, time, SQL, parameters, result or error, and statement id. make*TraceData methods build
 * similar text and return it instead. Logger output always passes through toLogInfo, which
 * prefixes each line with the transaction id.
 */
package raltevan.persistent.connection;

import devon.core.log.LLog;
import devon.core.log.trace.LTrace;
import devon.core.log.trace.LTraceID;

import raltevan.front.channel.context.LRequestMonitoringContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class LDBTracer {

	/**
	 * Every overload without a logger argument delegates using this name.
	 */
	private static final String DEFAULT_LOGGER = "dbwrap";

	/**
	 * Package-private; every member is static.
	 */
	LDBTracer() {

	}

	static void print_sql(String cmd, long ltm) {
		print_sql(cmd, ltm, DEFAULT_LOGGER);
	}

	/**
	 * Writes to the performance trace always, and to the logger only when it is enabled. The text
	 * carries no SQL and reports a batch success.
	 */
	static void print_sql(String cmd, long ltm, String logger) {
		LTrace.per.write("▶[PER]DB_QUERY_EXECUTE",
				"query",
				toLogInfo(new StringBuffer().append(cmd).append(' ')
						.append("Laptime : ").append(ltm).append(' ')
						.append("Result : batch job success.").toString()));

		if (LLog.getLogger(logger).isEnabled()) {
			LLog.getLogger(logger).write(
					toLogInfo(new StringBuffer().append(cmd).append(' ')
							.append("Laptime : ").append(ltm).append(' ')
							.append("Result : batch job success.").toString()));
		}
	}

	static void print_error(String cmd, long ltm, String error) {
		print_error(cmd, ltm, error, DEFAULT_LOGGER);
	}

	/**
	 * Same shape as the batch success form, with the error after the fail marker; the trace is
	 * written even when the logger is off.
	 */
	static void print_error(String cmd, long ltm, String error, String logger) {
		LTrace.per.write(
				"▶[PER]DB_QUERY_EXECUTE",
				"query",
				toLogInfo(new StringBuffer().append(cmd).append(' ')
						.append("Laptime : ").append(ltm).append(' ')
						.append("Result : batch job fail : ").append(error)
						.toString()));

		if (LLog.getLogger(logger).isEnabled()) {
			LLog.getLogger(logger).write(
					toLogInfo(new StringBuffer().append(cmd).append(' ')
							.append("Laptime : ").append(ltm).append(' ')
							.append("Result : batch job fail : ").append(error)
							.toString()));
		}
	}

	static void print_sql(String cmd, String sql, ArrayList params) {
		print_sql(cmd, sql, params, DEFAULT_LOGGER);
	}

	/**
	 * Unlike the timed variants, this writes nothing to the performance trace, and does all its
	 * work only when the logger is enabled.
	 */
	static void print_sql(String cmd, String sql, ArrayList params, String logger) {
		if (LLog.getLogger(logger).isEnabled()) {
			String eSql;
			if (sql != null) {
				// params is an ArrayList, so the List overload of isNone is chosen: null or empty
				// leaves the SQL unbound.
				if (!isNone(params)) {
					eSql = bindParamToSql(sql,
							params.toArray(new Object[params.size()]));
				} else {
					eSql = sql;
				}
			} else {
				eSql = "NOSQL";
			}
			LLog.getLogger(logger).write(
					toLogInfo(new StringBuffer().append(cmd).append("\n")
							.append(eSql).toString()));
		}
	}

	static void print_error(String cmd, String sql, ArrayList params,
			String error) {
		print_error(cmd, sql, params, error, DEFAULT_LOGGER);
	}

	/**
	 * Writes only to the logger, like the untimed print_sql; its outcome line does not depend on
	 * the statement keyword.
	 */
	static void print_error(String cmd, String sql, ArrayList params,
			String error, String logger) {
		
		if (LLog.getLogger(logger).isEnabled()) {
			String eSql;
			if (sql != null) {
				if (!isNone(params)) {
					eSql = bindParamToSql(sql,
							params.toArray(new Object[params.size()]));
				} else {
					eSql = sql;
				}
			} else {
				eSql = "NOSQL";
			}

			StringBuffer log = new StringBuffer().append(cmd).append("\n")
					.append(eSql).append("\n");
			// This marker reads 'add batch job fail', which differs from the timed batch failure
			// text.
			log.append("Result : add batch job fail : ").append(error);

			LLog.getLogger(logger).write(toLogInfo(log.toString()));
		}
	}

	static void print_sql(String cmd, long ltm, String sql, ArrayList params,
			int result) {
		print_sql(cmd, ltm, sql, params, result, DEFAULT_LOGGER);
	}

	/**
	 * The trace array is built and written before the logger check, so the trace happens even when
	 * the logger is disabled.
	 */
	static void print_sql(String cmd, long ltm, String sql, ArrayList params,
			int result, String logger) {
		// the sixth slot (statement id) stays empty here
		Object[] printTrace = new Object[] { cmd, ltm, sql, params,
				Integer.valueOf(result), null };
		LTrace.per.write("▶[PER]DB_QUERY_EXECUTE", "query", printTrace);

		if (LLog.getLogger(logger).isEnabled()) {
			String eSql;
			if (sql != null) {
				if (!isNone(params)) {
					eSql = bindParamToSql(sql,
							params.toArray(new Object[params.size()]));
				} else {
					eSql = sql;
				}
			} else {
				eSql = "NOSQL";
			}

			StringBuffer log = new StringBuffer();
			log.append(cmd).append(' ').append("Laptime : ").append(ltm)
					.append("\n").append(eSql).append("\n");
			// The outcome comes from the bound SQL's first keyword, compared case-insensitively
			// after trimming. '  UPDATE t ...' with result 3 gives 'Result : 3 row(s) updated.',
			// and SELECT ignores the count. Any other leading word, such as merge or call, or the
			// NOSQL marker, adds no outcome line.
			if (eSql.trim().toLowerCase().startsWith("insert")) {
				log.append("Result : ").append(result).append(" row(s) inserted.");
			} else if (eSql.trim().toLowerCase().startsWith("delete")) {
				log.append("Result : ").append(result).append(" row(s) deleted.");
			} else if (eSql.trim().toLowerCase().startsWith("update")) {
				log.append("Result : ").append(result).append(" row(s) updated.");
			} else if (eSql.trim().toLowerCase().startsWith("select")) {
				log.append("Result : select completed.");
			}

			LLog.getLogger(logger).write(toLogInfo(log.toString()));
		}
	}

	/**
	 * Same as the previous overload, plus a statement id. The id goes into the request monitoring
	 * context, the trace label and the sixth array slot. It also adds a Statement-Id line before
	 * the SQL.
	 */
	static void print_sql(String cmd, long ltm, String sql, ArrayList params,
			int result, String logger, String queryString) {
		
		// Runs before the logger check, so the id is recorded even when the logger is disabled.
		LRequestMonitoringContext.addQueryStatementId(queryString);
		
		Object[] printTrace = new Object[] { cmd, ltm, sql, params,
				Integer.valueOf(result), queryString };

		LTrace.per.write("▶[PER]DB_QUERY_EXECUTE Statement-Id : "
				+ queryString, "query", printTrace);

		if (LLog.getLogger(logger).isEnabled()) {
			String eSql;
			if (sql != null) {
				if (!isNone(params)) {
					eSql = bindParamToSql(sql,
							params.toArray(new Object[params.size()]));
				} else {
					eSql = sql;
				}
			} else {
				eSql = "NOSQL";
			}

			StringBuffer log = new StringBuffer();
			log.append(cmd).append(' ').append("Laptime : ").append(ltm)
					.append("\n").append("Statement-Id : ").append(queryString)
					.append("\n").append(eSql).append("\n");
			if (eSql.trim().toLowerCase().startsWith("insert")) {
				log.append("Result : ").append(result).append(" row(s) inserted.");
			} else if (eSql.trim().toLowerCase().startsWith("delete")) {
				log.append("Result : ").append(result).append(" row(s) deleted.");
			} else if (eSql.trim().toLowerCase().startsWith("update")) {
				log.append("Result : ").append(result).append(" row(s) updated.");
			} else if (eSql.trim().toLowerCase().startsWith("select")) {
				log.append("Result : select completed.");
			}

			LLog.getLogger(logger).write(toLogInfo(log.toString()));
		}
	}

	static void print_error(String cmd, long ltm, String sql,
			ArrayList params, String error) {
		print_error(cmd, ltm, sql, params, error, DEFAULT_LOGGER);
	}

	/**
	 * The fifth trace slot holds the error text, where the success form holds the row count.
	 */
	static void print_error(String cmd, long ltm, String sql,
			ArrayList params, String error, String logger) {
		// the sixth slot (statement id) stays empty here
		Object[] traceError = new Object[] { cmd, ltm, sql, params, error, null };
		LTrace.per.write("▶[PER]DB_QUERY_EXECUTE", "query", traceError);

		if (LLog.getLogger(logger).isEnabled()) {
			String eSql;
			if (sql != null) {
				if (!isNone(params)) {
					eSql = bindParamToSql(sql,
							params.toArray(new Object[params.size()]));
				} else {
					eSql = sql;
				}
			} else {
				eSql = "NOSQL";
			}

			StringBuffer log = new StringBuffer();
			log.append(cmd).append(' ').append("Laptime : ").append(ltm)
					.append("\n").append(eSql).append("\n");
			// Failure lines name the statement kind instead of a count, e.g. 'Result : delete
			// fail.:' followed by the error.
			if (eSql.trim().toLowerCase().startsWith("insert")) {
				log.append("Result : insert fail.:").append(error);
			} else if (eSql.trim().toLowerCase().startsWith("delete")) {
				log.append("Result : delete fail.:").append(error);
			} else if (eSql.trim().toLowerCase().startsWith("update")) {
				log.append("Result : update fail.:").append(error);
			} else if (eSql.trim().toLowerCase().startsWith("select")) {
				log.append("Result : select fail.:").append(error);
			}

			LLog.getLogger(logger).write(toLogInfo(log.toString()));
		}
	}

	/**
	 * Error form of the statement-id print_sql, but it does not record the id in the request
	 * monitoring context.
	 */
	static void print_error(String cmd, long ltm, String sql,
			ArrayList params, String error, String logger, String queryString) {
		Object[] traceError = new Object[] { cmd, ltm, sql, params, error,
				queryString };

		LTrace.per.write("▶[PER]DB_QUERY_EXECUTE Statement-Id : "
				+ queryString, "query", traceError);

		if (LLog.getLogger(logger).isEnabled()) {
			String eSql;
			if (sql != null) {
				if (!isNone(params)) {
					eSql = bindParamToSql(sql,
							params.toArray(new Object[params.size()]));
				} else {
					eSql = sql;
				}
			} else {
				eSql = "NOSQL";
			}

			StringBuffer log = new StringBuffer();
			log.append(cmd).append(' ').append("Laptime : ").append(ltm)
					.append("\n").append("Statement-Id : ").append(queryString)
					.append("\n").append(eSql).append("\n");
			if (eSql.trim().toLowerCase().startsWith("insert")) {
				log.append("Result : insert fail.:").append(error);
			} else if (eSql.trim().toLowerCase().startsWith("delete")) {
				log.append("Result : delete fail.:").append(error);
			} else if (eSql.trim().toLowerCase().startsWith("update")) {
				log.append("Result : update fail.:").append(error);
			} else if (eSql.trim().toLowerCase().startsWith("select")) {
				log.append("Result : select fail.:").append(error);
			}

			LLog.getLogger(logger).write(toLogInfo(log.toString()));
		}
	}

	/**
	 * Here only null counts as none; the typed overloads below also treat empty or zero as none.
	 */
	static boolean isNone(Object value) {
		if (value == null) {
			return true;
		}
		return false;
	}

	static boolean isNone(String value) {
		if ((value == null) || (value.length() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Any numeric zero, such as Integer 0 or 0.0, counts as none.
	 */
	static boolean isNone(Number value) {
		if ((value == null) || (value.doubleValue() == 0.0D)) {
			return true;
		}
		return false;
	}

	static boolean isNone(List value) {
		if ((value == null) || (value.size() == 0)) {
			return true;
		}
		return false;
	}

	static boolean isNone(Object[] value) {
		if ((value == null) || (value.length == 0)) {
			return true;
		}
		return false;
	}

	static boolean isNone(Map value) {
		if ((value == null) || (value.size() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Returned without the toLogInfo line prefix, unlike the SQL-bearing variants.
	 */
	public static String makeSuccTraceData(String cmd, long ltm) {
		StringBuilder log = new StringBuilder();
		log.append(cmd).append(' ').append("Laptime : ").append(ltm)
				.append(' ')
				.append("Result : batch job success.");
		return log.toString();
	}

	public static String makeSuccTraceData(String cmd, String sql,
			ArrayList params) {
		String eSql;
		if (sql != null) {
			if (!isNone(params)) {
				eSql = bindParamToSql(sql,
						params.toArray(new Object[params.size()]));
			} else {
				eSql = sql;
			}
		} else {
			eSql = "NOSQL";
		}
		StringBuilder log = new StringBuilder();
		log.append(cmd).append("\n").append(eSql);
		return toLogInfo(log.toString());
	}

	/**
	 * Builds the same text the timed print_sql sends to the logger, and returns it instead of
	 * writing it.
	 */
	public static String makeSuccTraceData(String cmd, long ltm,
			String sql, ArrayList params, int result) {
		String eSql;
		if (sql != null) {
			if (!isNone(params)) {
				eSql = bindParamToSql(sql,
						params.toArray(new Object[params.size()]));
			} else {
				eSql = sql;
			}
		} else {
			eSql = "NOSQL";
		}

		StringBuilder log = new StringBuilder();
		log.append(cmd).append(' ').append("Laptime : ").append(ltm)
				.append("\n").append(eSql).append("\n");
		if (eSql.trim().toLowerCase().startsWith("insert")) {
			log.append("Result : ").append(result).append(" row(s) inserted.");
		} else if (eSql.trim().toLowerCase().startsWith("delete")) {
			log.append("Result : ").append(result).append(" row(s) deleted.");
		} else if (eSql.trim().toLowerCase().startsWith("update")) {
			log.append("Result : ").append(result).append(" row(s) updated.");
		} else if (eSql.trim().toLowerCase().startsWith("select")) {
			log.append("Result : select completed.");
		}
		return toLogInfo(log.toString());
	}

	/**
	 * Also returned without the toLogInfo prefix.
	 */
	public static String makeErrorTraceData(String cmd, long ltm,
			String error) {
		StringBuilder log = new StringBuilder();
		log.append(cmd).append(' ').append("Laptime : ").append(ltm)
				.append(' ')
				.append("Result : batch job fail : ").append(error);
		return log.toString();
	}

	/**
	 * Lists parameters next to the unbound SQL instead of splicing them in. Values [1, "a"] give
	 * 'Params : [1, a]', and null or empty params give 'Params : []'.
	 */
	public static String makeErrorTraceData(String cmd, String sql,
			ArrayList params, String error) {
		StringBuilder param = new StringBuilder(" [");
		String eSql;
		if (sql != null) {
			eSql = sql;
			if (!isNone(params)) {
				Object[] values = params.toArray(new Object[params.size()]);
				// The first value is written before the loop so separators fall only between
				// values; the isNone check guarantees at least one value.
				param.append(values[0]);
				for (int i = 1; i < values.length; i++) {
					param.append(", ");
					param.append(values[i]);
				}
			}
			param.append("]");
		} else {
			eSql = "NOSQL";
		}

		StringBuilder log = new StringBuilder();
		log.append(cmd).append(' ').append("\n").append(eSql);
		log.append("\n").append("Params :")
				.append(param.toString()).append("\n");
		if (eSql.trim().toLowerCase().startsWith("insert")) {
			log.append("Result : insert fail.:").append(error);
		} else if (eSql.trim().toLowerCase().startsWith("delete")) {
			log.append("Result : delete fail.:").append(error);
		} else if (eSql.trim().toLowerCase().startsWith("update")) {
			log.append("Result : update fail.:").append(error);
		} else if (eSql.trim().toLowerCase().startsWith("select")) {
			log.append("Result : select fail.:").append(error);
		}
		return toLogInfo(log.toString());
	}

	/**
	 * Same as the untimed form, with the elapsed time after the command.
	 */
	public static String makeErrorTraceData(String cmd, long ltm,
			String sql, ArrayList params, String error) {
		String eSql = "";
		StringBuilder param = new StringBuilder(" [");
		if (sql != null) {
			eSql = sql;
			if (!isNone(params)) {
				Object[] values = params.toArray(new Object[params.size()]);
				param.append(values[0]);
				for (int i = 1; i < values.length; i++) {
					param.append(", ");
					param.append(values[i]);
				}
			}
			param.append("]");
		} else {
			eSql = "NOSQL";
		}

		StringBuilder log = new StringBuilder();
		log.append(cmd).append(' ').append("Laptime : ").append(ltm)
				.append("\n").append(eSql);
		log.append("\n").append("Params :").append(param.toString()).append("\n");
		if (eSql.trim().toLowerCase().startsWith("insert")) {
			log.append("Result : insert fail.:").append(error);
		} else if (eSql.trim().toLowerCase().startsWith("delete")) {
			log.append("Result : delete fail.:").append(error);
		} else if (eSql.trim().toLowerCase().startsWith("update")) {
			log.append("Result : update fail.:").append(error);
		} else if (eSql.trim().toLowerCase().startsWith("select")) {
			log.append("Result : select fail.:").append(error);
		}
		return toLogInfo(log.toString());
	}

	// replaces each '?' outside of quoted literals with the next value, for logging
	static String bindParamToSql(String sql, Object[] values) {
		if ((sql == null) || (values == null)) {
			return sql;
		}

		// Example: "a=? and b='?' and c=?" with values {"x", 3} gives "a='x' and b='?' and c=3".
		boolean opened = false;
		int valueCount = 0;

		StringBuffer buf = new StringBuffer();

		int sqlLength = sql.length();
		for (int inx = 0; inx < sqlLength; inx++) {
			char cha = sql.charAt(inx);

			// Every single quote toggles the literal flag, so a doubled quote inside a literal
			// toggles twice and leaves the state unchanged.
			if (cha == '\'') {
				opened = !opened;
			}
			if (cha == '?') {
				// A '?' inside a quoted literal is plain text, not a placeholder, and uses no
				// value.
				if (opened) {
					buf.append(cha);
				} else if (valueCount < values.length) {
					Object value = values[valueCount];
					// Strings and Dates are wrapped in single quotes. Other values, including
					// null, are appended as their string form, so null prints as unquoted null.
					if (((value instanceof String)) || ((value instanceof Date))) {
						buf.append("'").append(value).append("'");
					} else {
						buf.append(value);
					}
					valueCount++;
				} else {
					// There are more placeholders than values, so binding is dropped. The original
					// SQL comes back with a warning and each value listed as 'parameterN : value',
					// numbered from 1. When there are fewer placeholders than values, the extra
					// values are simply ignored.
					StringBuffer temp = new StringBuffer();

					for (int jnx = 0; jnx < values.length; jnx++) {
						temp.append("parameter").append(jnx + 1).append(" : ")
								.append(values[jnx]).append('\n');
					}

					return new StringBuilder(String.valueOf(sql))
							.append("\n[WARNING]This sql statement cannot bind parameters.\n")
							.append((Object) temp).toString();
				}
			} else {
				buf.append(cha);
			}
		}

		return buf.toString();
	}

	/**
	 * Binds one value into every placeholder. The count includes '?' inside literals, so the list
	 * can be longer than needed; the surplus is ignored and the warning path is never reached.
	 * "a=? or b=?" with 5 gives "a=5 or b=5".
	 */
	static String bindParamToSql(String sql, Object value) {
		if (sql == null) {
			return null;
		}

		char[] cha = sql.toCharArray();
		ArrayList pValue = new ArrayList();
		for (int i = 0; i < cha.length; i++) {
			if ('?' == cha[i]) {
				pValue.add(value);
			}
		}
		return bindParamToSql(sql, pValue.toArray());
	}

	/**
	 * Counts every '?', including those inside quoted literals, so the result can exceed the
	 * number of placeholders bindParamToSql fills.
	 */
	static int bindParamCountOnSql(String sql) {
		if (sql == null) {
			return 0;
		}

		char[] chs = sql.toCharArray();
		int cnt = 0;
		for (int i = 0; i < chs.length; i++) {
			if ('?' == chs[i]) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Prefixes each line with the transaction id and '='. A blank id is replaced by NO_ID_ plus
	 * the log text's hash code, so all lines of one record still share a prefix.
	 */
	static String toLogInfo(String dbLog) {
		String sequence = LTraceID.getTxID().trim();

		if (sequence.equals("")) {
			sequence = new StringBuilder("NO_ID_")
					.append(dbLog.hashCode()).toString();
		}

		StringBuffer result = new StringBuffer();
		// StringTokenizer merges consecutive newlines, so blank lines disappear. Each remaining
		// line starts with a newline, so "A\nB" under id T1 becomes "\nT1=A\nT1=B".
		StringTokenizer st = new StringTokenizer(dbLog, "\n");
		while (st.hasMoreTokens()) {
			result.append("\n").append(sequence).append("=")
					.append(st.nextToken());
		}
		return result.toString();
	}
}
