package devon.core.config;

import devon.core.DevOnHome;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Points the configuration of the tests at a devon.home folder, and back at the shipped one.
 */
public class LConfigTestHome {

	/** the shipped devon.home folder of the web app */
	public static final Path SHIPPED = Paths.get("src/main/webapp/WEB-INF/devon").toAbsolutePath();

	/**
	 * Writes config/devon-default.xml and config/devon.xml under home and loads them.
	 */
	public static void use(Path home, String defaultXml, String userXml) throws IOException {
		Files.createDirectories(home.resolve("config"));
		Files.write(home.resolve("config/devon-default.xml"), defaultXml.getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("config/devon.xml"), userXml.getBytes(StandardCharsets.UTF_8));
		DevOnHome.setHome(home.toString());
		LConfiguration.getInstance().refresh();
	}

	/**
	 * Loads the shipped configuration.
	 */
	public static void useShipped() {
		DevOnHome.setHome(SHIPPED.toString());
		LConfiguration.getInstance().refresh();
	}
}
