package raltevan.persistent;

import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;

import raltevan.persistent.query.LQueryDynamicFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.stream.Stream;

/**
 * The tests' MariaDB (devon.xml datasources): recreates the sample tables from the shipped
 * sql/sample.sql, and makes copies of the shipped devon.home with a changed devon.xml.
 */
public class LPersistentTestDb {

	public static final String URL = "jdbc:mysql://localhost:3306/devon?permitMysqlScheme";

	public static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, "devon", "devon");
	}

	/** drops the sample tables and runs sql/sample.sql */
	public static void resetSampleTables() throws Exception {
		String script = Files.readString(LConfigTestHome.SHIPPED.resolve("sql/sample.sql"), StandardCharsets.UTF_8);
		StringBuilder sql = new StringBuilder();
		try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
			stmt.execute("DROP TABLE IF EXISTS devon_sample_item");
			stmt.execute("DROP TABLE IF EXISTS devon_query");
			for (String line : script.split("\n")) {
				if (line.startsWith("--"))
					continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					stmt.execute(sql.substring(0, sql.lastIndexOf(";")));
					sql.setLength(0);
				}
			}
		}
	}

	/**
	 * The dynamic query factory observes the configuration and fails on one without its
	 * dynamic-query section: a test class attaches it while it runs and detaches it after, since
	 * other tests load such configurations.
	 */
	public static void attachQueryFactory() {
		LConfiguration.getInstance().addObserver(LQueryDynamicFactory.getInstance());
	}

	public static void detachQueryFactory() {
		LConfiguration.getInstance().deleteObserver(LQueryDynamicFactory.getInstance());
	}

	public static int count(String sql) throws Exception {
		try (Connection conn = connect(); Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Copies the shipped devon.home into dir, replaces from with to in its config/devon.xml and
	 * loads it.
	 */
	public static void useChangedHome(Path dir, String from, String to) throws Exception {
		try (Stream<Path> files = Files.walk(LConfigTestHome.SHIPPED)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = dir.resolve(LConfigTestHome.SHIPPED.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
		Path devonXml = dir.resolve("config/devon.xml");
		String text = Files.readString(devonXml);
		if (!text.contains(from))
			throw new IllegalArgumentException(from);
		Files.writeString(devonXml, text.replace(from, to));
		LConfigTestHome.use(dir, Files.readString(dir.resolve("config/devon-default.xml")), Files.readString(devonXml));
	}
}
