/*
 * Checks how LGauceConverter fills a GauceDataSet from an LMultiData: values are matched to the
 * data set's columns by position and converted to each column's type. Each conversion gets a fresh
 * four-column data set with no rows, so the first converted row is always row 0.
 */
package raltevan.bridge.gauce.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.gauce.GauceDataColumn;
import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

import devon.core.collection.LMultiData;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The GAUCE column-type rules of LMultiData to GauceDataSet (columns by position).
 */
class LGauceConverterTest {

	private static GauceDataSet dataSet() {
		GauceDataSet gds = new GauceDataSet();
		// The int type codes are left as given; the assertions below show what each column ends up
		// holding: text for AT, a Long for QTY, a Double for PRICE and bytes for DOC.
		gds.addDataColumns(new GauceDataColumn[] { new GauceDataColumn("AT", 1), new GauceDataColumn("QTY", 2),
				new GauceDataColumn("PRICE", 4), new GauceDataColumn("DOC", 9) });
		return gds;
	}

	@Test
	void valuesAreConvertedToTheColumnsTypes() throws Exception {
		LMultiData data = new LMultiData();
		data.add("AT", Timestamp.valueOf("2024-01-31 13:45:10"));
		data.add("QTY", "12");
		data.add("PRICE", null);
		data.add("DOC", "text".getBytes(StandardCharsets.UTF_8));
		GauceDataSet gds = dataSet();

		LGauceConverter.convertToGauceDataSet(data, gds);

		GauceDataRow row = gds.getDataRow(0);
		// A Timestamp in the first column comes out as its year-to-second digits with no
		// separators.
		assertEquals("20240131134510", row.getColumnValue(0));
		// The string "12" becomes a Long, and the null PRICE becomes Double zero rather than null.
		assertEquals(Long.valueOf(12), row.getColumnValue(1));
		assertEquals(Double.valueOf(0), row.getColumnValue(2));
		assertArrayEquals("text".getBytes(StandardCharsets.UTF_8), (byte[]) row.getColumnValue(3));
	}

	@Test
	void aNonIntegerForALongColumnOrAColumnCountMismatchFails() {
		LMultiData data = new LMultiData();
		data.add("AT", "x");
		// With four values for four columns, the count matches, so "12.5" in the Long column is
		// what fails, with FRM_GAU_011.
		data.add("QTY", "12.5");
		data.add("PRICE", "1");
		data.add("DOC", "d");
		assertEquals("FRM_GAU_011", assertThrows(LGauceException.class,
				() -> LGauceConverter.convertToGauceDataSet(data, dataSet())).getCode());

		// With DOC removed, three keys meet four columns and the count mismatch gives FRM_GAU_005
		// instead.
		data.remove("DOC");
		assertEquals("FRM_GAU_005", assertThrows(LGauceException.class,
				() -> LGauceConverter.convertToGauceDataSet(data, dataSet())).getCode());
	}
}
