/*
 * Checks that LGauceId takes its tag ids from configuration, so switching the configuration home
 * swaps them to the entries of whichever version the gauce section names as current.
 */
package raltevan.bridge.gauce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import devon.core.config.LConfigTestHome;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * B3: the tag ids are those of the configured current version, reloaded on a configuration
 * refresh.
 */
class LGauceIdTest {

	@Test
	void tagIdsFollowTheCurrentVersionOnRefresh(@TempDir Path home) throws Exception {
		// Starting from the shipped home pins the baseline GRID id before any override.
		LConfigTestHome.useShipped();
		assertEquals("clsid:00000000-0000-0000-0000-000000000006", LGauceId.GRID);
		try {
			// The override names version 2 as current, so its grid and dataset are used and
			// version 1's grid is not.
			LConfigTestHome.use(home, Files.readString(LConfigTestHome.SHIPPED.resolve("config/devon-default.xml")),
					"<devon><framework><gauce><current-version>2</current-version>"
							+ "<version name=\"1\"><grid>old-grid</grid></version>"
							+ "<version name=\"2\"><grid>new-grid</grid><dataset>new-dataset</dataset></version>"
							+ "</gauce></framework></devon>");

			assertEquals("new-grid", LGauceId.GRID);
			assertEquals("new-dataset", LGauceId.DATASET);
		} finally {
			// Restoring the shipped home in finally keeps later tests from seeing the overridden
			// ids.
			LConfigTestHome.useShipped();
		}
	}
}
