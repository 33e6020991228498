/*
 * Checks LLogUtils filling message texts from the devon.core.exception.LExceptionPitcher bundle.
 * It also scans every Java source under src/main/java for quoted message codes and requires a text
 * for each one, which must also be a valid MessageFormat pattern.
 */
package devon.core.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LLogUtilsTest {

	@Test
	void formatFillsTheValuesIntoTheBundleText() {
		assertEquals("Cannot create the command shop.cmd.ListCmd", LLogUtils.format("FRM_NAV_014", "shop.cmd.ListCmd"));
		assertEquals("Action list is not defined in shop.xml",
				LLogUtils.toString("FRM_NAV_025", new String[] { "list", "shop.xml" }));
	}

	@Test
	void missingValuesLeavePlacesEmptyAndUnknownCodesReadAsThemselves() {
		// Only one value is given for two placeholders, so the second place is left empty.
		assertEquals("Action list is not defined in ", LLogUtils.toString("FRM_NAV_025", "list"));
		// A code that is not in the bundle comes back unchanged as its own text.
		assertEquals("NO_SUCH_CODE", LLogUtils.getBundleMessage("NO_SUCH_CODE"));
	}

	/**
	 * Every message code written in the framework sources has a text that MessageFormat
	 * accepts.
	 */
	@Test
	void everyCodeInTheSourcesHasAText() throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle("devon.core.exception.LExceptionPitcher");
		// Matches a quoted code such as "FRM_NAV_025": a prefix of COR, FRM or WSV, three capitals
		// and three digits.
		Pattern code = Pattern.compile("\"((COR|FRM|WSV)_[A-Z]{3}_\\d{3})\"");
		TreeSet<String> codes = new TreeSet<String>();
		// The path is relative to the working directory, which must be the project root. The try
		// block closes the stream from Files.walk.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = code.matcher(new String(Files.readAllBytes(file), "UTF-8"));
				while (m.find()) {
					codes.add(m.group(1));
				}
			}
		}
		// Guards against a wrong path or pattern, which would find no codes and let the test pass
		// on nothing.
		assertTrue(codes.size() > 400, "codes found: " + codes.size());
		List<String> missing = new ArrayList<String>();
		for (String c : codes) {
			if (!bundle.containsKey(c)) {
				missing.add(c);
			} else {
				// The MessageFormat constructor throws IllegalArgumentException when a pattern is
				// malformed.
				new MessageFormat(bundle.getString(c));
			}
		}
		// Comparing with an empty list makes a failure list every missing code.
		assertEquals(new ArrayList<String>(), missing);
	}
}
