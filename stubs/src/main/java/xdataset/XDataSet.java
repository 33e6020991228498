// Stand-in for the X-Frame multi-dataset container (xdataset.XDataSet; proprietary, served by no
// registry), written from its callers (raltevan.bridge.xframe.util.LXFrameConverter and
// LXFrameDataSet): named datasets, each with its column names and records of text values, each
// record with its type ("I" inserted, "U" updated, "D" deleted, "N" unchanged). The stand-in's wire
// format (read/write, UTF-8):
//   <xdataset><dataset name="ds"><column name="A"/>...<record type="I"><value>v</value>...</record>
//   ...</dataset>...</xdataset>
// (a <value/> without text is "", a value element with null="true" is null; a record without type
// is "N"). An unknown dataset, column or record throws XDataException (codes NO_DATASET, NO_COLUMN,
// NO_RECORD; BAD_DOCUMENT for an unreadable document).
package xdataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xdataset.exception.XDataException;

public class XDataSet {

	/** one dataset: column names and records (the type first, then one value per column) */
	private static final class Table {
		final List<String> columns;
		final List<String[]> records = new ArrayList<String[]>();

		Table(String[] columns) {
			this.columns = new ArrayList<String>(Arrays.asList(columns));
		}
	}

	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

	private Table table(String dataset) throws XDataException {
		Table table = tables.get(dataset);
		if (table == null)
			throw new XDataException("NO_DATASET", "no dataset " + dataset);
		return table;
	}

	private String[] record(String dataset, int row) throws XDataException {
		Table table = table(dataset);
		if (row < 0 || row >= table.records.size())
			throw new XDataException("NO_RECORD", "dataset " + dataset + " has no record " + row);
		return table.records.get(row);
	}

	public String[] getColumnNamesArray(String dataset) throws XDataException {
		return table(dataset).columns.toArray(new String[0]);
	}

	public int getRecordCount(String dataset) throws XDataException {
		return table(dataset).records.size();
	}

	public String getData(String dataset, String column, int row) throws XDataException {
		int index = table(dataset).columns.indexOf(column);
		if (index < 0)
			throw new XDataException("NO_COLUMN", "dataset " + dataset + " has no column " + column);
		return record(dataset, row)[index + 1];
	}

	public String getRecordType(String dataset, int row) throws XDataException {
		return record(dataset, row)[0];
	}

	/**
	 * (Re)creates the dataset with these columns and no records.
	 */
	public void setColumnNames(String dataset, String[] columns) {
		tables.put(dataset, new Table(columns));
	}

	/**
	 * Sets a value of the record row; records up to row are added (type "N", values null) when the
	 * dataset has fewer.
	 */
	public void setData(String dataset, String column, int row, String value) {
		Table table = tables.get(dataset);
		if (table == null)
			throw new IllegalArgumentException("no dataset " + dataset);
		int index = table.columns.indexOf(column);
		if (index < 0)
			throw new IllegalArgumentException("dataset " + dataset + " has no column " + column);
		while (table.records.size() <= row) {
			String[] record = new String[table.columns.size() + 1];
			record[0] = "N";
			table.records.add(record);
		}
		table.records.get(row)[index + 1] = value;
	}

	/**
	 * Adds the datasets of a document in the wire format.
	 */
	public void read(InputStream in) throws XDataException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new XDataException("BAD_DOCUMENT", "not an xdataset document: " + e.getMessage(), e);
		}
		if (!"xdataset".equals(doc.getDocumentElement().getTagName()))
			throw new XDataException("BAD_DOCUMENT", "not an xdataset document: " + doc.getDocumentElement().getTagName());
		NodeList datasets = doc.getDocumentElement().getElementsByTagName("dataset");
		for (int i = 0; i < datasets.getLength(); i++) {
			Element dataset = (Element) datasets.item(i);
			NodeList columns = dataset.getElementsByTagName("column");
			String[] names = new String[columns.getLength()];
			for (int j = 0; j < names.length; j++)
				names[j] = ((Element) columns.item(j)).getAttribute("name");
			Table table = new Table(names);
			NodeList records = dataset.getElementsByTagName("record");
			for (int j = 0; j < records.getLength(); j++) {
				Element record = (Element) records.item(j);
				NodeList values = record.getElementsByTagName("value");
				if (values.getLength() != names.length)
					throw new XDataException("BAD_DOCUMENT", "record " + j + " of dataset " + dataset.getAttribute("name")
							+ " has " + values.getLength() + " values for " + names.length + " columns");
				String[] row = new String[names.length + 1];
				row[0] = record.getAttribute("type").length() == 0 ? "N" : record.getAttribute("type");
				for (int k = 0; k < names.length; k++) {
					Element value = (Element) values.item(k);
					row[k + 1] = "true".equals(value.getAttribute("null")) ? null : value.getTextContent();
				}
				table.records.add(row);
			}
			tables.put(dataset.getAttribute("name"), table);
		}
	}

	/**
	 * Writes all datasets in the wire format.
	 */
	public void write(OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xdataset>\n");
		for (Map.Entry<String, Table> entry : tables.entrySet()) {
			w.write(" <dataset name=\"" + escape(entry.getKey()) + "\">\n");
			for (String column : entry.getValue().columns)
				w.write("  <column name=\"" + escape(column) + "\"/>\n");
			for (String[] record : entry.getValue().records) {
				w.write("  <record type=\"" + escape(record[0]) + "\">");
				for (int i = 1; i < record.length; i++) {
					if (record[i] == null)
						w.write("<value null=\"true\"/>");
					else
						w.write("<value>" + escape(record[i]) + "</value>");
				}
				w.write("</record>\n");
			}
			w.write(" </dataset>\n");
		}
		w.write("</xdataset>\n");
		w.flush();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
