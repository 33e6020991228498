/*
 * Checks that RalteVan's library path is the directory holding its compiled class. It then
 * captures standard output while the start message is printed and checks that message's heading,
 * version line and library line.
 */
package raltevan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * J19: RalteVan's version and library-path information and the start message.
 */
class RalteVanTest {

	@Test
	void libraryPathAndVersionArePrintedInTheStartMessage() throws Exception {
		String libPath = RalteVan.getLibraryPath();
		assertTrue(new File(libPath, "raltevan/RalteVan.class").isFile(), libPath);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RalteVan.printStartMessage();
		} finally {
			// Restored in finally so that a failing print does not leave later tests writing into
			// the capture buffer.
			System.setOut(out);
		}
		// Decoded as UTF-8 to match the charset of the capturing PrintStream.
		String message = printed.toString("UTF-8");
		assertTrue(message.startsWith("Starting DevOn Framework ..."), message);
		assertTrue(message.contains("DevOn Framework Version: " + RalteVan.getImplementationVersion()), message);
		assertTrue(message.contains("DevOn Frameworks Library: " + libPath), message);
	}
}
