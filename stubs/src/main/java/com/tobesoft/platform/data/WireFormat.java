// Part of the stand-in for the MiPlatform server library (com.tobesoft.platform.*; proprietary,
// served by no registry): the wire format of this stand-in, read by PlatformRequest and written by
// PlatformResponse. The real library's format is its own; this stand-in speaks one XML document
// in the request body and in the response, in the charset of the exchange:
//
//   <Root>
//     <Params>
//       <Param id="ErrorCode" type="STRING">-1</Param>   (type STRING, INTEGER, DECIMAL, DATE,
//     </Params>                                            CURRENCY, BINARY; default STRING)
//     <Dataset id="ds">
//       <ColumnInfo>
//         <Column id="NAME" type="STRING" size="20"/>    (type STRING, INTEGER, DECIMAL, DATE,
//       </ColumnInfo>                                      BLOB; default STRING)
//       <Rows>
//         <Row type="insert"><Col id="NAME">Kim</Col></Row>   (type normal (default), insert,
//       </Rows>                                                 update, delete)
//     </Dataset>
//   </Root>
//
// A Row of type delete goes to the deleted rows. A Col that is absent is null; binary values are
// Base64, dates yyyyMMdd, yyyyMMddHHmmss or yyyyMMddHHmmssSSS (written with milliseconds).
package com.tobesoft.platform.data;

import com.tobesoft.platform.util.Base64Converter;
import com.tobesoft.platform.util.XmlString;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class WireFormat {

	private WireFormat() {
	}

	/** reads a document into variables and datasets; IOException when it is none */
	public static void read(Reader in, VariableList variables, DatasetList datasets) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(in)).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("not a MiPlatform document: " + e.getMessage(), e);
		}
		if (!"Root".equals(root.getTagName()))
			throw new IOException("not a MiPlatform document: root <" + root.getTagName() + ">");
		for (Element params : children(root, "Params"))
			for (Element param : children(params, "Param")) {
				int type = Variant.typeCode(param.getAttribute("type"));
				String text = param.getTextContent();
				variables.add(param.getAttribute("id"), type == Variant.BINARY
						? new Variant(type, null, Base64Converter.decode(text)) : new Variant(type, text, null));
			}
		for (Element ds : children(root, "Dataset")) {
			Dataset dataset = new Dataset();
			dataset.id = ds.getAttribute("id");
			for (Element info : children(ds, "ColumnInfo"))
				for (Element col : children(info, "Column")) {
					String size = col.getAttribute("size");
					dataset.addColumn(col.getAttribute("id"), columnType(col.getAttribute("type")),
							size.isEmpty() ? -1 : Integer.parseInt(size.trim()));
				}
			for (Element rows : children(ds, "Rows"))
				for (Element r : children(rows, "Row")) {
					Object[] row = new Object[dataset.getColumnCount()];
					for (Element col : children(r, "Col")) {
						int index = dataset.columnIds.indexOf(col.getAttribute("id"));
						if (index < 0)
							throw new IOException("dataset " + dataset.id + ": no column " + col.getAttribute("id"));
						row[index] = dataset.columnTypes.get(index).shortValue() == Dataset.BLOB
								? (Object) Base64Converter.decode(col.getTextContent()) : col.getTextContent();
					}
					String status = r.getAttribute("type").toLowerCase();
					if (status.equals("delete")) {
						dataset.deletedRows.add(row);
					} else {
						dataset.rows.add(row);
						dataset.statuses.add(status.equals("insert") || status.equals("update") ? status : "normal");
					}
				}
			datasets.addDataset(dataset);
		}
	}

	/** the document of variables and datasets */
	public static String write(VariableList variables, DatasetList datasets) {
		StringBuilder xml = new StringBuilder("<Root>\n <Params>\n");
		for (Iterator<Map.Entry<String, Variant>> it = variables.getMapIter(); it.hasNext();) {
			Map.Entry<String, Variant> entry = it.next();
			xml.append("  <Param id=\"").append(XmlString.encode(entry.getKey())).append("\" type=\"")
					.append(entry.getValue().getTypeName()).append("\">").append(text(entry.getValue()))
					.append("</Param>\n");
		}
		xml.append(" </Params>\n");
		for (Dataset ds : datasets.all()) {
			xml.append(" <Dataset id=\"").append(XmlString.encode(ds.id)).append("\">\n  <ColumnInfo>\n");
			for (int c = 0; c < ds.getColumnCount(); c++) {
				xml.append("   <Column id=\"").append(XmlString.encode(ds.getColumnID(c))).append("\" type=\"")
						.append(columnTypeName(ds.columnTypes.get(c).shortValue())).append('"');
				if (ds.columnSizes.get(c).intValue() >= 0)
					xml.append(" size=\"").append(ds.columnSizes.get(c)).append('"');
				xml.append("/>\n");
			}
			xml.append("  </ColumnInfo>\n  <Rows>\n");
			for (int r = 0; r < ds.getRowCount(); r++)
				row(xml, ds, ds.getRowStatus(r), ds.rows.get(r));
			for (Object[] deleted : ds.deletedRows)
				row(xml, ds, "delete", deleted);
			xml.append("  </Rows>\n </Dataset>\n");
		}
		return xml.append("</Root>\n").toString();
	}

	static String base64(byte[] bytes) {
		return Base64Converter.encode(bytes);
	}

	private static void row(StringBuilder xml, Dataset ds, String status, Object[] row) {
		xml.append("   <Row");
		if (!status.equals("normal"))
			xml.append(" type=\"").append(status).append('"');
		xml.append('>');
		for (int c = 0; c < row.length; c++) {
			if (row[c] == null)
				continue;
			xml.append("<Col id=\"").append(XmlString.encode(ds.getColumnID(c))).append("\">")
					.append(row[c] instanceof byte[] ? Base64Converter.encode((byte[]) row[c]) : XmlString.encode((String) row[c]))
					.append("</Col>");
		}
		xml.append("</Row>\n");
	}

	private static String text(Variant v) {
		String text = v.binary() != null ? Base64Converter.encode(v.binary()) : XmlString.encode(v.text());
		return text == null ? "" : text;
	}

	private static short columnType(String name) {
		switch (name.toUpperCase()) {
		case "INTEGER": case "INT": return Dataset.INTEGER;
		case "DATE": return Dataset.DATE;
		case "DECIMAL": return Dataset.DECIMAL;
		case "BLOB": case "BINARY": return Dataset.BLOB;
		default: return Dataset.STRING;
		}
	}

	private static String columnTypeName(short type) {
		switch (type) {
		case Dataset.INTEGER: return "INTEGER";
		case Dataset.DATE: return "DATE";
		case Dataset.DECIMAL: return "DECIMAL";
		case Dataset.BLOB: return "BLOB";
		default: return "STRING";
		}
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
