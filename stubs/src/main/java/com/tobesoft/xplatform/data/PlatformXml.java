// Part of the stand-in for the XPLATFORM X-API (com.tobesoft.xplatform.*; proprietary, served by
// no registry): the "PlatformXml" format, read by tx.PlatformRequest and written by
// tx.PlatformResponse, as the X-API's public documents show it:
//
//   <Root xmlns="http://www.tobesoft.com/platform/Dataset" ver="4000">
//     <Parameters>
//       <Parameter id="ErrorCode" type="int">0</Parameter>
//     </Parameters>
//     <Dataset id="ds">
//       <ColumnInfo>
//         <Column id="NAME" type="STRING" size="20"/>
//       </ColumnInfo>
//       <Rows>
//         <Row type="insert"><Col id="NAME">Kim</Col></Row>   (type absent (normal), insert,
//       </Rows>                                                 update, delete)
//     </Dataset>
//   </Root>
//
// Types (any case): STRING, INT, LONG, FLOAT, DOUBLE, BIGDECIMAL (or DECIMAL), DATE (yyyyMMdd),
// DATETIME (yyyyMMddHHmmss[SSS], written with milliseconds), BLOB (Base64). A Row of type delete
// goes to the removed rows; an absent Col is null; OrgRow (the original values of an updated row)
// is skipped.
package com.tobesoft.xplatform.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a document by parsing it to a DOM tree with doctype declarations refused, then walking
 * only the direct children of each element by tag name. Each text is converted through
 * DataSet.convert, and any IllegalArgumentException is rethrown as IOException. Rows are filled
 * straight into DataSet's package-private lists, so the row type is set without newRow or set.
 * Writing builds the text by hand: parameter types in lower case, column types in upper case, and
 * size only when it is 0 or more. Null cells are left out, and removed rows follow the live rows
 * as delete rows.
 */
public final class PlatformXml {

	private PlatformXml() {
	}

	/** reads a document in charset; IOException when it is none or holds a bad value */
	public static PlatformData read(InputStream in, String charset) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			InputSource source = new InputSource(in);
			source.setEncoding(charset);
			root = factory.newDocumentBuilder().parse(source).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("not a PlatformXml document: " + e.getMessage(), e);
		}
		if (!"Root".equals(root.getTagName()))
			throw new IOException("not a PlatformXml document: root <" + root.getTagName() + ">");
		PlatformData data = new PlatformData();
		try {
			for (Element params : children(root, "Parameters"))
				for (Element param : children(params, "Parameter")) {
					int type = type(param.getAttribute("type"));
					data.getVariableList().put(new Variable(param.getAttribute("id"), type,
							DataSet.convert(type, param.getTextContent())));
				}
			for (Element ds : children(root, "Dataset")) {
				DataSet dataSet = new DataSet();
				for (Element info : children(ds, "ColumnInfo"))
					for (Element col : children(info, "Column")) {
						String size = col.getAttribute("size");
						dataSet.addColumn(col.getAttribute("id"), type(col.getAttribute("type")),
								size.isEmpty() ? -1 : Integer.parseInt(size.trim()));
					}
				for (Element rows : children(ds, "Rows"))
					for (Element r : children(rows, "Row")) {
						Object[] row = new Object[dataSet.getColumnCount()];
						for (Element col : children(r, "Col")) {
							int index = dataSet.indexOf(col.getAttribute("id"));
							if (index < 0)
								throw new IOException("dataset " + ds.getAttribute("id") + ": no column " + col.getAttribute("id"));
							row[index] = DataSet.convert(dataSet.getColumn(index).getDataType(), col.getTextContent());
						}
						String rowType = r.getAttribute("type").toLowerCase();
						if (rowType.equals("delete")) {
							dataSet.removedRows.add(row);
						} else {
							dataSet.rows.add(row);
							dataSet.rowTypes.add(Integer.valueOf(rowType.equals("insert") ? DataSet.ROW_TYPE_INSERTED
									: rowType.equals("update") ? DataSet.ROW_TYPE_UPDATED : DataSet.ROW_TYPE_NORMAL));
						}
					}
				data.addDataSet(ds.getAttribute("id"), dataSet);
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("bad value in PlatformXml document: " + e.getMessage(), e);
		}
		return data;
	}

	/** the document of data, declared in charset */
	public static String write(PlatformData data, String charset) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(charset)
				.append("\"?>\n<Root xmlns=\"http://www.tobesoft.com/platform/Dataset\" ver=\"4000\">\n <Parameters>\n");
		VariableList variables = data.getVariableList();
		for (int i = 0; i < variables.size(); i++) {
			Variable v = variables.get(i);
			xml.append("  <Parameter id=\"").append(escape(v.getName())).append("\" type=\"")
					.append(name(v.getDataType()).toLowerCase()).append("\">").append(escape(v.getString()))
					.append("</Parameter>\n");
		}
		xml.append(" </Parameters>\n");
		for (Map.Entry<String, DataSet> entry : data.dataSets.entrySet()) {
			DataSet ds = entry.getValue();
			xml.append(" <Dataset id=\"").append(escape(entry.getKey())).append("\">\n  <ColumnInfo>\n");
			for (ColumnHeader col : ds.columns) {
				xml.append("   <Column id=\"").append(escape(col.getName())).append("\" type=\"")
						.append(name(col.getDataType())).append('"');
				if (col.getSize() >= 0)
					xml.append(" size=\"").append(col.getSize()).append('"');
				xml.append("/>\n");
			}
			xml.append("  </ColumnInfo>\n  <Rows>\n");
			for (int r = 0; r < ds.getRowCount(); r++)
				row(xml, ds, ds.getRowType(r) == DataSet.ROW_TYPE_INSERTED ? "insert"
						: ds.getRowType(r) == DataSet.ROW_TYPE_UPDATED ? "update" : null, ds.rows.get(r));
			for (Object[] removed : ds.removedRows)
				row(xml, ds, "delete", removed);
			xml.append("  </Rows>\n </Dataset>\n");
		}
		return xml.append("</Root>\n").toString();
	}

	private static void row(StringBuilder xml, DataSet ds, String rowType, Object[] row) {
		xml.append("   <Row");
		if (rowType != null)
			xml.append(" type=\"").append(rowType).append('"');
		xml.append('>');
		for (int c = 0; c < row.length; c++)
			if (row[c] != null)
				xml.append("<Col id=\"").append(escape(ds.getColumn(c).getName())).append("\">")
						.append(escape(DataSet.text(ds.getColumn(c).getDataType(), row[c]))).append("</Col>");
		xml.append("</Row>\n");
	}

	private static int type(String name) {
		switch (name.toUpperCase()) {
		case "INT": case "INTEGER": return DataSet.INT;
		case "LONG": return DataSet.LONG;
		case "FLOAT": return DataSet.FLOAT;
		case "DOUBLE": return DataSet.DOUBLE;
		case "BIGDECIMAL": case "DECIMAL": return DataSet.BIG_DECIMAL;
		case "DATE": return DataSet.DATE;
		case "DATETIME": return DataSet.DATE_TIME;
		case "BLOB": return DataSet.BLOB;
		default: return DataSet.STRING;
		}
	}

	private static String name(int type) {
		switch (type) {
		case DataSet.INT: return "INT";
		case DataSet.LONG: return "LONG";
		case DataSet.FLOAT: return "FLOAT";
		case DataSet.DOUBLE: return "DOUBLE";
		case DataSet.BIG_DECIMAL: return "BIGDECIMAL";
		case DataSet.DATE: return "DATE";
		case DataSet.DATE_TIME: return "DATETIME";
		case DataSet.BLOB: return "BLOB";
		default: return "STRING";
		}
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i) instanceof Element && tag.equals(((Element) nodes.item(i)).getTagName()))
				list.add((Element) nodes.item(i));
		return list;
	}
}
