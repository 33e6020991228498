/*
 * Checks LMiplatformConverter in both directions. Datasets parsed from MiPlatform XML through
 * WireFormat become LMultiData: each row's status becomes a job-type value, and number columns
 * become numbers. In the other direction, an LMultiData with LMetaData becomes a Dataset whose
 * column types follow the meta strings. A dataset with no rows gives an empty LData.
 */
package raltevan.bridge.miplatform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.WireFormat;

import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The MiPlatform row-status and column-type rules of Dataset to LMultiData and back.
 */
class LMiplatformConverterTest {

	/**
	 * Wraps the given Row elements in a dataset IN with fixed STRING NAME, INTEGER QTY and DECIMAL
	 * PRICE columns, so each test only supplies rows.
	 */
	private static Dataset read(String rows) throws Exception {
		DatasetList list = new DatasetList();
		WireFormat.read(new StringReader("<Root><Dataset id=\"IN\"><ColumnInfo><Column id=\"NAME\" type=\"STRING\"/>"
				+ "<Column id=\"QTY\" type=\"INTEGER\"/><Column id=\"PRICE\" type=\"DECIMAL\"/></ColumnInfo><Rows>" + rows
				+ "</Rows></Dataset></Root>"), new VariableList(), list);
		return list.getDataset("IN");
	}

	@Test
	void everyRowGetsItsOwnJobType() throws Exception {
		Dataset ds = read("<Row><Col id=\"NAME\">a</Col></Row><Row type=\"insert\"><Col id=\"NAME\">b</Col></Row>"
				+ "<Row><Col id=\"NAME\">c</Col></Row><Row type=\"delete\"><Col id=\"NAME\">d</Col></Row>");

		LMultiData data = LMiplatformConverter.convertToLMultiDataWithJobType(ds);

		assertEquals(Arrays.asList("a", "b", "c", "d"), data.get("NAME"));
		// Rows without a type attribute get an empty job type, while insert and delete rows get
		// the create and delete values; each row is judged on its own, not by its neighbours.
		assertEquals(Arrays.asList("", "DEVON_CREATE_FILTER_VALUE", "", "DEVON_DELETE_FILTER_VALUE"),
				data.get("DEVON_CUD_FILTER_KEY"));
	}

	@Test
	void aDatasetWithoutRowsGivesAnEmptyLData() throws Exception {
		assertEquals(0, LMiplatformConverter.convertToLData(read("")).size());
	}

	@Test
	void numberColumnsGiveNumbersAndZeroForNoNumber() throws Exception {
		Dataset ds = read("<Row><Col id=\"QTY\">12</Col><Col id=\"PRICE\">2.5</Col></Row>"
				+ "<Row><Col id=\"QTY\">1.5</Col><Col id=\"PRICE\">x</Col></Row><Row/>");

		LMultiData data = LMiplatformConverter.convertToLMultiData(ds);

		// "12" stays a whole number and "1.5" keeps its fraction even in the INTEGER column; text
		// that is no number, or an absent value, becomes 0.
		assertEquals(Arrays.asList(12, 1.5, 0), data.get("QTY"));
		assertEquals(Arrays.asList(2.5, 0, 0), data.get("PRICE"));
	}

	@Test
	void metaDataGivesTheDatasetColumnsAndUnknownSqlTypesFail() throws Exception {
		LMultiData data = new LMultiData();
		data.add("QTY", Integer.valueOf(3));
		data.add("AT", Timestamp.valueOf("2024-01-31 13:45:10"));
		LMetaData meta = new LMetaData();
		// The meta string "4|10" makes QTY an INTEGER column, while "93" makes AT a STRING column
		// holding the timestamp's digits.
		meta.setMetaString("QTY", "4|10");
		meta.setMetaString("AT", "93");
		data.setMetaData(meta);

		Dataset ds = LMiplatformConverter.convertToDataset(data);

		assertEquals("INTEGER", ds.getColumn(0, "QTY").getTypeName());
		assertEquals(3, ds.getColumn(0, "QTY").getInteger());
		assertEquals("STRING", ds.getColumn(0, "AT").getTypeName());
		assertEquals("20240131134510", ds.getColumn(0, "AT").getString());

		// A meta string the converter has no mapping for fails with FRM_MIP_006; it does not fall
		// back to STRING.
		meta.setMetaString("AT", "1111");
		assertEquals("FRM_MIP_006", assertThrows(LMiplatformException.class,
				() -> LMiplatformConverter.convertToDataset(data)).getCode());
	}
}
