package raltevan.bridge.ozx.uds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import oz.uds.rs.ArrResultSet;

/**
 * The rows of a query result (here an ArrResultSet standing for the database's) handed to the OZ
 * server as toMultiDataForOzX and getResult convert them.
 */
class OzXUdsConverterTest {

	@Test
	void queryRowsReachTheReportServerWithTheirTypes() throws Exception {
		ResultSet query = new ArrResultSet(new String[] { "ITEM_ID", "NAME", "PRICE", "MADE", "PHOTO", "NOTE" },
				new int[] { Types.INTEGER, Types.VARCHAR, Types.DECIMAL, Types.TIMESTAMP, Types.BLOB, Types.CLOB },
				new String[][] { { "7", "Kim", "2.50", "2026-12-17 10:11:12.0", "AQL/", "long text" },
						{ "8", null, "3", null, null, null } });

		ResultSet rs = OzXUdsConverter.getResult("rs1", OzXUdsConverter.toMultiDataForOzX(query));

		assertEquals(Types.BLOB, rs.getMetaData().getColumnType(5));
		assertTrue(rs.next());
		assertEquals(Integer.valueOf(7), rs.getObject(1));
		assertEquals(new BigDecimal("2.50"), rs.getObject(3));
		assertEquals(Timestamp.valueOf("2026-12-17 10:11:12"), rs.getObject(4));
		assertArrayEquals(new byte[] { 1, 2, (byte) 255 }, rs.getBytes(5));
		assertEquals("long text", rs.getString(6));
		assertTrue(rs.next());
		// a null text goes as "", a null number or LOB as NULL
		assertEquals("", rs.getString(2));
		assertNull(rs.getObject(5));
		assertTrue(rs.wasNull());
		assertFalse(rs.next());
	}
}
