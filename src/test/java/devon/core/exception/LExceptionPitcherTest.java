/*
 * Checks the coded exception path. Framework code logs a coded message from the bundle and then
 * throws a DevonException that carries the same code and text. The runtime variant wraps that
 * exception. The SQLState translator picks a code from the SQLState, or gives null when no code
 * applies.
 */
package devon.core.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import raltevan.persistent.query.LDynamicCondition;

class LExceptionPitcherTest {

	/**
	 * A framework error path: the bad condition is logged to LLog.devon with its code and
	 * bundle text, then thrown as a DevonException with the same code and text.
	 */
	@Test
	void frameworkCallerLogsThenThrowsWithBundleText() {
		// System.out is swapped for a buffer to capture the log, and the finally block puts it
		// back even if the assertion throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		DevonException e;
		try {
			e = assertThrows(DevonException.class, () -> new LDynamicCondition("nodots").stethoscope());
		} finally {
			System.setOut(out);
		}
		// The thrown exception keeps the code, and its message begins with the bundle text filled
		// with the condition "nodots".
		assertEquals("FRM_QRY_013", e.getCode());
		assertTrue(e.getMessage().startsWith("Invalid dynamic condition nodots : "), e.getMessage());
		assertInstanceOf(StringIndexOutOfBoundsException.class, e.getCause());
		String log = captured.toString();
		assertTrue(log.contains("[devon]"), log);
		// The log line has the form class.method [code] text : cause class.
		assertTrue(log.contains("raltevan.persistent.query.LDynamicCondition.reckon(String str) [FRM_QRY_013] "
				+ "Invalid dynamic condition nodots : java.lang.StringIndexOutOfBoundsException"), log);
	}

	@Test
	void runtimeVariantWrapsTheCodedException() {
		// The two values fill the placeholders of FRM_NAV_025. The runtime exception takes over
		// the message, and its cause is the coded DevonException.
		LRuntimeException e = assertThrows(LRuntimeException.class,
				() -> LExceptionPitcher.throwRuntimeException("FRM_NAV_025", new String[] { "list", "shop.xml" },
						LExceptionPitcherTest.class, "test()"));
		assertEquals("Action list is not defined in shop.xml", e.getMessage());
		assertEquals("FRM_NAV_025", ((DevonException) e.getCause()).getCode());
	}

	@Test
	void sqlStateClassPicksTheCodeOrNone() {
		LSqlStateSQLExceptionTranslator translator = new LSqlStateSQLExceptionTranslator();
		// SQLState 23000 falls in class 23, the integrity constraint violation class of the SQL
		// standard, and maps to COR_SQL_002 with a message that names the query, the data source
		// and the state.
		DevonException e = translator.translate("user/insert", "INSERT ...",
				new SQLException("Duplicate entry", "23000"), "default", LExceptionPitcherTest.class, "test()");
		assertEquals("COR_SQL_002", e.getCode());
		assertTrue(e.getMessage().startsWith(
				"Query user/insert on data source default breaks a data integrity rule (SQLState 23000) : "),
				e.getMessage());
		// HY000 falls in no class that has a code, so the translator returns null, and it does the
		// same for an exception that has no SQLState at all.
		assertNull(translator.translate("user/insert", "INSERT ...", new SQLException("other", "HY000"), "default",
				LExceptionPitcherTest.class, "test()"));
		assertNull(translator.translate("user/insert", "INSERT ...", new SQLException("no state"), "default",
				LExceptionPitcherTest.class, "test()"));
	}
}
