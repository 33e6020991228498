package raltevan.service.excel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * J8: LSQLQuery runs a raw query on the MariaDB of the shipped data source "default".
 */
class LSQLQueryTest {

	static final String SQL = "SELECT 1 AS N, NULL AS V UNION ALL SELECT 2, 'b' UNION ALL SELECT 3, 'c'";

	/** every row with NULL as "", then a window of the rows, on the default and a named data source */
	@Test
	void runsQueryWithWindowAndNullAsEmpty() throws Exception {
		LSQLResult all = new LSQLQuery(SQL).execute();
		assertArrayEquals(new String[] { "N", "V" }, all.getColumns());
		assertEquals(3, all.getRowsCount());
		assertEquals("", all.getRows()[0].get("V"));

		LSQLResult window = new LSQLQuery(SQL).execute(1, 1, "default");
		assertEquals(1, window.getRowsCount());
		assertEquals("b", window.getRowsByIndex()[0][1]);
	}
}
