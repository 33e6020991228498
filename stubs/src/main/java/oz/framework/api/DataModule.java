// Stand-in for the OZ Report data module (oz.framework.api.DataModule; proprietary, served by no
// registry), written from its callers (raltevan.bridge.ozx.util.LOzXConverter and the OzX channel
// servlets): the data sets a report viewer asked for, sent to it as they are built. The stand-in's
// wire format (UTF-8), one line per call, fields separated by a tab and URL-encoded:
//   SET <set> <master> <column>:<java.sql.Types code> ...   addSetInfo (master "" for a top set)
//   START <set>                                             startSet
//   ROW <set> =<value> ...                                  addRow, values in the set's column order
//                                                           (a null value is an empty field)
//   END <set>                                               endSet
//   BINDERROR =<message>                                    sendBindErrorMessage
//   ERROR =<message>                                        sendErrorMessage
// Values: byte[] as Base64, java.util.Date as java.sql.Timestamp text, other objects by toString().
// A row or start of a set that was not declared, or a row outside startSet/endSet, throws
// IllegalStateException.
package oz.framework.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;

public class DataModule {

	private final OutputStream out;

	/** the declared sets' columns */
	private final Map<String, String[]> sets = new HashMap<String, String[]>();

	private final Set<String> started = new HashSet<String>();

	/**
	 * A data module writing to out, usually the output stream of the viewer's response.
	 */
	public DataModule(OutputStream out) {
		this.out = out;
	}

	/**
	 * Answers the viewer's request with an error instead of data.
	 */
	public static void sendErrorMessage(String message, ServletOutputStream out) {
		try {
			write(out, new String[] { "ERROR", message }, 1);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("sending the error failed", e);
		}
	}

	public void addSetInfo(String set, String master, String[] columns, int[] types) {
		String[] line = new String[3 + columns.length];
		line[0] = "SET";
		line[1] = set;
		line[2] = master == null ? "" : master;
		for (int i = 0; i < columns.length; i++)
			line[3 + i] = columns[i] + ":" + types[i];
		sets.put(set, columns.clone());
		send(line);
	}

	public void startSet(String set) {
		if (!sets.containsKey(set))
			throw new IllegalStateException("set " + set + " was not declared");
		started.add(set);
		send(new String[] { "START", set });
	}

	/**
	 * One row of the started set: row maps column names to values (a missing column is null).
	 */
	public void addRow(String set, HashMap row) {
		if (!started.contains(set))
			throw new IllegalStateException("set " + set + " was not started");
		String[] columns = sets.get(set);
		String[] line = new String[2 + columns.length];
		line[0] = "ROW";
		line[1] = set;
		for (int i = 0; i < columns.length; i++) {
			Object value = row.get(columns[i]);
			line[2 + i] = value == null ? null : text(value);
		}
		send(line, 2);
	}

	public void endSet(String set) {
		if (!started.remove(set))
			throw new IllegalStateException("set " + set + " was not started");
		send(new String[] { "END", set });
	}

	/**
	 * Tells the viewer that binding its data failed.
	 */
	public void sendBindErrorMessage(String message) throws IOException {
		write(out, new String[] { "BINDERROR", message }, 1);
		out.flush();
	}

	private static String text(Object value) {
		if (value instanceof byte[])
			return Base64.getEncoder().encodeToString((byte[]) value);
		if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Time)
				&& !(value instanceof Timestamp))
			return new Timestamp(((Date) value).getTime()).toString();
		return value.toString();
	}

	private void send(String[] fields) {
		send(fields, fields.length);
	}

	private void send(String[] fields, int valuesFrom) {
		try {
			write(out, fields, valuesFrom);
		} catch (IOException e) {
			throw new IllegalStateException("writing to the viewer failed", e);
		}
	}

	/** fields from valuesFrom on are values: "=" and the value, or nothing for null */
	private static void write(OutputStream out, String[] fields, int valuesFrom) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				line.append('\t');
			if (fields[i] != null)
				line.append(i >= valuesFrom ? "=" : "").append(URLEncoder.encode(fields[i], "UTF-8"));
		}
		line.append('\n');
		out.write(line.toString().getBytes(StandardCharsets.UTF_8));
	}
}
