/*
 * Renders a map of values as nested HTML tables for display on a page. makeHtmlTag picks a
 * renderer for each entry by its runtime type: LData, LMultiData or any other object. The LData
 * and LMultiData renderers call each other for nested values, so a nested structure becomes a
 * table inside a table cell. Every key and leaf value passes through escapeHtml before it is
 * appended, and all renderers share the colour and style fields.
 */
package raltevan.front.taglib.dataview;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.util.LNullUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LDataView {

	/**
	 * Background colours for the type-label cell, the title (key) cell and the key cells or rows;
	 * TABLE_STYLE goes into every opening table tag.
	 */
	private String DATA_TYPE_COLOR = "#F1F1F1";
	private String TITLE_COLOR = "#D0D0D0";
	private String KEY_COLOR = "#DAEDFF";
	private String TABLE_STYLE = "border=\"1\" cellpadding=\"5\" style=\"border:1px solid black; border-collapse:collapse; margin-top:10px; margin-bottom:10px;\"";

	/**
	 * Entries are rendered in the map's own iteration order, and an empty map gives an empty
	 * string.
	 */
	public String makeHtmlTag(Map<String, Object> map) {
		StringBuffer htmlTag = new StringBuffer();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() instanceof LData) {
				htmlTag.append(makeLDataTag(entry.getKey(), (LData) entry.getValue()));
			} else if (entry.getValue() instanceof LMultiData) {
				htmlTag.append(makeLMultiDataTag(entry.getKey(), (LMultiData) entry.getValue()));
			} else {
				htmlTag.append(makeObjectTag(entry.getKey(), entry.getValue()));
			}
		}

		return htmlTag.toString();
	}

	public String makeLDataTag(String key, LData ldata) {
		int idx;

		// Nested values arrive with an empty key, so an LData that carries its own name uses that
		// name as its title instead.
		if (LNullUtils.isNone(key) && LNullUtils.notNone(ldata.getName())) {
			key = ldata.getName();
		}

		StringBuffer htmlTag = new StringBuffer();

		htmlTag.append("\n" + "<table " + TABLE_STYLE + ">");

		/* data type */
		htmlTag.append("\n<tr>");
		htmlTag.append("\n<th bgcolor=\"" + DATA_TYPE_COLOR + "\">LData</th>");
		// An empty title cell keeps the header two cells wide, matching the key and value columns
		// of the rows below.
		if (LNullUtils.isNone(key)) {
			htmlTag.append("\n<th bgcolor=\"" + DATA_TYPE_COLOR + "\"></th>");
		} else {
			htmlTag.append("\n<th bgcolor=\"" + TITLE_COLOR + "\">");
			htmlTag.append(escapeHtml(key));
			htmlTag.append("</th>");
		}
		htmlTag.append("\n</tr>");

		if (!ldata.isEmpty()) {
			// Entries are read by position, pairing the key at idx with the value at the same idx.
			for (idx = 0; idx < ldata.size(); idx++) {
				htmlTag.append("\n<tr>");

				/* key */
				htmlTag.append("\n<td align=\"center\" bgcolor=\"" + KEY_COLOR + "\">");
				htmlTag.append(escapeHtml(ldata.getKeyWithIndex(idx)));
				htmlTag.append("</td>");

				/* data */
				htmlTag.append("\n<td>");
				// Nested LData or LMultiData values become an inner table in this cell; any other
				// value is printed through String.valueOf, so null shows as "null".
				if (ldata.get(idx) instanceof LData) {
					htmlTag.append(makeLDataTag("", (LData) ldata.get(idx)));
				} else if (ldata.get(idx) instanceof LMultiData) {
					htmlTag.append(makeLMultiDataTag("", (LMultiData) ldata.get(idx)));
				} else {
					htmlTag.append(escapeHtml(ldata.get(idx)));
				}
				htmlTag.append("</td>");

				htmlTag.append("\n</tr>");
			}
		} else {
			// The single placeholder cell spans both the key and value columns.
			htmlTag.append("\n<tr>");
			htmlTag.append("\n<td colspan=\"2\">none</td>");
			htmlTag.append("\n</tr>");
		}

		htmlTag.append("\n</table>");

		return htmlTag.toString();
	}

	/**
	 * Lays the data out as a grid with a leading index column, one column per key, and one row per
	 * index.
	 */
	private String makeLMultiDataTag(String key, LMultiData mdata) {
		int idx;
		int maxCount;

		StringBuffer htmlTag = new StringBuffer();

		htmlTag.append("\n" + "<table " + TABLE_STYLE + ">");

		/* data type */
		htmlTag.append("\n<tr>");
		htmlTag.append("\n<th bgcolor=\"" + DATA_TYPE_COLOR + "\">LMultiData</th>");
		htmlTag.append("\n<th bgcolor=\"" + TITLE_COLOR + "\">");
		htmlTag.append(escapeHtml(key));
		htmlTag.append("</th>");
		// Body rows have 1 + keyCount cells but the header has only two, so a filler of keyCount -
		// 1 columns evens them up; with 3 keys the rows have 4 cells and the header has 2 + 2.
		if (mdata.getKeyCount() > 1) {
			htmlTag.append("<th bgcolor=\"");
			htmlTag.append(DATA_TYPE_COLOR);
			htmlTag.append("\" " + "colspan=\"");
			htmlTag.append(mdata.getKeyCount() - 1);
			htmlTag.append("\"></th>");
		}
		htmlTag.append("\n</tr>");

		/* key */
		htmlTag.append("\n<tr bgcolor=\"" + KEY_COLOR + "\">");
		htmlTag.append("\n<td align=\"center\" >index</td>");
		// The same key set is iterated for the header and for every data row, so the columns line
		// up with their key titles.
		Set<?> keySet = mdata.keySet();
		Iterator<?> keys = keySet.iterator();
		while (keys.hasNext()) {
			htmlTag.append("<td align=\"center\">");
			htmlTag.append(escapeHtml(keys.next()));
			htmlTag.append("</td>");
		}
		htmlTag.append("\n</tr>");

		/* data */
		maxCount = mdata.getMaxDataCount();
		for (idx = 0; idx < maxCount; idx++) {
			htmlTag.append("\n<tr>");

			/* index */
			htmlTag.append("\n<td align=\"center\">");
			htmlTag.append(idx);
			htmlTag.append("</td>");

			/* data */
			keys = keySet.iterator();
			while (keys.hasNext()) {
				htmlTag.append("<td>");
				Object keyname = keys.next();
				// Each key's value is taken as an ArrayList to learn how many entries that column
				// holds.
				ArrayList<?> list = (ArrayList<?>) mdata.get(keyname);
				// A shorter column shows "empty" past its end; if A has 3 values and B has 1, rows
				// 1 and 2 show "empty" under B.
				if (list.size() > idx) {
					Object obj = mdata.get(keyname, idx);
					if (obj instanceof LData) {
						htmlTag.append(makeLDataTag("", (LData) obj));
					} else if (obj instanceof LMultiData) {
						htmlTag.append(makeLMultiDataTag("", (LMultiData) obj));
					} else {
						htmlTag.append(escapeHtml(obj));
					}
					htmlTag.append("</td>");
				} else {
					htmlTag.append("empty");
					htmlTag.append("</td>");
				}
			}

			htmlTag.append("\n</tr>");
		}

		htmlTag.append("\n</table>");

		return htmlTag.toString();
	}

	/**
	 * Shows a single non-collection value as one table: its class's simple name, the key, then the
	 * value's string form.
	 */
	public String makeObjectTag(String key, Object data) {
		StringBuffer htmlTag = new StringBuffer();

		htmlTag.append("\n" + "<table " + TABLE_STYLE + ">");

		/* data type */
		htmlTag.append("\n<th>");
		// A null data value is shown as null.
		htmlTag.append(escapeHtml(data == null ? null : data.getClass().getSimpleName()));
		htmlTag.append("\n</th>");

		/* key */
		htmlTag.append("\n<th bgcolor=\"" + TITLE_COLOR + "\">");
		htmlTag.append(escapeHtml(key));
		htmlTag.append("\n</th>");

		/* data */
		htmlTag.append("\n<td>");
		htmlTag.append(escapeHtml(data));
		htmlTag.append("</td>");

		htmlTag.append("\n</table>");

		return htmlTag.toString();
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities so keys and values cannot
	 * break the surrounding markup; "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
