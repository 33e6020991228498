/*
 * Checks LXplatformConverter. DataSets parsed by PlatformXml become LMultiData, with values typed
 * by their column types and, on request, a job type per row read from a named column. An
 * LMultiData goes back to a DataSet whose column types follow its LMetaData, and the same value
 * gets a different type without metadata. Parameters in an LData become VariableList entries as
 * text.
 */
package raltevan.bridge.xplatform.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.PlatformXml;
import com.tobesoft.xplatform.data.VariableList;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The XPlatform row-type and column-type rules of DataSet to LMultiData and back, and of the
 * parameters.
 */
class LXplatformConverterTest {

	private static DataSet read(String columns, String rows) throws Exception {
		// Builds one dataset IN from the given column and row XML, encoded as UTF-8 bytes so that
		// PlatformXml reads it with the matching charset.
		String xml = "<Root><Dataset id=\"IN\"><ColumnInfo>" + columns + "</ColumnInfo><Rows>" + rows
				+ "</Rows></Dataset></Root>";
		return PlatformXml.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "UTF-8").getDataSet("IN");
	}

	@Test
	void jobTypeComesFromTheNamedColumn() throws Exception {
		DataSet ds = read("<Column id=\"NAME\" type=\"STRING\"/><Column id=\"STATE\" type=\"INT\"/>",
				"<Row><Col id=\"NAME\">a</Col><Col id=\"STATE\">1</Col></Row>"
						+ "<Row type=\"insert\"><Col id=\"NAME\">b</Col><Col id=\"STATE\">2</Col></Row>"
						+ "<Row><Col id=\"NAME\">c</Col><Col id=\"STATE\">0</Col></Row>");

		// Here the STATE column decides the job type, not the row's type attribute: 1 gives
		// create, 2 update and 0 no job, even though the second row is marked insert.
		LMultiData data = LXplatformConverter.convertToLMultiDataWithJobType(ds, "STATE");

		assertEquals(Arrays.asList("DEVON_CREATE_FILTER_VALUE", "DEVON_UPDATE_FILTER_VALUE", ""),
				data.get("DEVON_CUD_FILTER_KEY"));
	}

	@Test
	void columnTypesGiveValueTypes() throws Exception {
		DataSet ds = read("<Column id=\"I\" type=\"INT\"/><Column id=\"L\" type=\"LONG\"/>"
				+ "<Column id=\"D\" type=\"BIGDECIMAL\"/><Column id=\"T\" type=\"DATETIME\"/><Column id=\"B\" type=\"BLOB\"/>",
				"<Row><Col id=\"I\">7</Col><Col id=\"L\">8</Col><Col id=\"D\">1.50</Col><Col id=\"T\">20240131134510</Col>"
						+ "<Col id=\"B\">AQI=</Col></Row><Row/>");

		LMultiData data = LXplatformConverter.convertToLMultiData(ds);

		// An empty Row gives null for the INT column, not zero.
		assertEquals(Arrays.asList(7, null), data.get("I"));
		assertEquals(Long.valueOf(8), data.get("L", 0));
		assertEquals(new BigDecimal("1.50"), data.get("D", 0));
		// DATETIME text in yyyyMMddHHmmss form comes back as a Date; comparing epoch milliseconds
		// keeps the check independent of which Date subclass is returned.
		assertEquals(Timestamp.valueOf("2024-01-31 13:45:10").getTime(), ((Date) data.get("T", 0)).getTime());
		// BLOB column text is decoded to bytes, as the expected array shows, and the empty second
		// row gives null.
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) data.get("B", 0));
		assertNull(data.get("B", 1));
	}

	@Test
	void metaDataGivesTheDataSetColumnTypes() throws Exception {
		LMultiData data = new LMultiData();
		data.add("QTY", Integer.valueOf(3));
		data.add("AT", Timestamp.valueOf("2024-01-31 13:45:10"));
		LMetaData meta = new LMetaData();
		meta.setMetaString("QTY", "4|10");
		meta.setMetaString("AT", "93");
		data.setMetaData(meta);

		DataSet ds = LXplatformConverter.convertToDataset(data);

		// the column order follows the metadata's key order
		int qty = ds.getColumn(0).getName().equals("QTY") ? 0 : 1;
		// With "4|10", QTY gets data type 8, and its value reads back as a BigDecimal rather than
		// the Integer that was put in.
		assertEquals(8, ds.getColumnDataType("QTY"));
		assertEquals(new BigDecimal("3"), ds.getObject(0, qty));
		// "93" gives AT data type 11; once the metadata is cleared below, the same Timestamp
		// column is typed 2 instead, so the metadata and not the value decides the type here.
		assertEquals(11, ds.getColumnDataType("AT"));

		data.setMetaData(null);
		assertEquals(2, LXplatformConverter.convertToDataset(data).getColumnDataType("AT"));
	}

	@Test
	void otherParameterValuesGoAsText() {
		LData params = new LData();
		params.set("count", Long.valueOf(5));
		params.set("rate", new BigDecimal("1.50"));
		params.set("open", Boolean.TRUE);
		VariableList variables = new VariableList();

		LXplatformConverter.convertParamToVariableList(params, variables);

		// The Long, BigDecimal and Boolean parameters all arrive as their toString text, indexed
		// in the order they were set in the LData.
		assertEquals("5", variables.get(0).getString());
		assertEquals("1.50", variables.get(1).getString());
		assertEquals("true", variables.get(2).getString());
	}
}
