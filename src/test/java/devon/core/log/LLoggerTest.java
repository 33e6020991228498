/*
 * Checks what LLog prints to System.out: a written entry gets a header with the time, the logger
 * name and the trace id, while print, println and stack traces pass through unchanged.
 */
package devon.core.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import devon.core.log.trace.LTraceID;

class LLoggerTest {

	/**
	 * write(String) makes one entry with a header; print/println and stack traces stay as
	 * written.
	 */
	@Test
	void writeMakesAnEntryWhilePrintAndStackTracesStayRaw() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			// Registers a trace id so that the header carries an id of the form
			// DEV<digits>_<digits>.
			LTraceID.regist("DEV");
			LLog.getLogger("scheduler").write("job done");
			LLogContext.clear();
			LLog.debug.print("a\t");
			LLog.debug.println("b");
			new IllegalStateException("broken").printStackTrace(LLog.err);
		} finally {
			System.setOut(out);
		}
		String[] lines = captured.toString().split(System.lineSeparator());
		// The header has the form [yyyy-MM-dd HH:mm:ss.SSS][logger][trace id] followed by the
		// message.
		assertTrue(lines[0].matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\]\\[scheduler\\]\\[DEV\\d+_\\d+\\] job done"),
				lines[0]);
		// print and println join on one line and get no header.
		assertEquals("a\tb", lines[1]);
		assertEquals("java.lang.IllegalStateException: broken", lines[2]);
		assertTrue(lines[3].startsWith("\tat "), lines[3]);
		// After LLogContext.clear, the trace id reads as empty.
		assertEquals("", LTraceID.getTxID());
	}
}
