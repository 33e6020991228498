/*
 * Exercises the query repositories through the singletons LQueryFactory, LQueryDynamicFactory and
 * LQueryRefresher. The shipped configuration is restored before and after every test because some
 * tests switch to a home copied into the temp folder by useChangedHome, with a repository type or
 * updater class replaced. The query factory is attached once for the class and detached at the
 * end. Whitespace in the built SQL is collapsed to single spaces so expected statements compare on
 * one line.
 */
package raltevan.persistent.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.config.LConfigTestHome;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

import raltevan.persistent.LPersistentTestDb;
import raltevan.persistent.util.LQueryUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J4 the PLAIN repository, J5 the dynamic repository (shipped XML file and DB table) with its
 * conditional SQL, J6 reload, J15 preview.
 */
class LQueryRepositoryTest {

	/**
	 * A fresh folder for each test. useChangedHome copies the changed configuration home into it.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void attach() {
		LConfigTestHome.useShipped();
		LPersistentTestDb.attachQueryFactory();
	}

	@AfterAll
	static void detach() {
		LPersistentTestDb.detachQueryFactory();
	}

	@BeforeEach
	void shipped() {
		LConfigTestHome.useShipped();
	}

	@AfterEach
	void restore() {
		LConfigTestHome.useShipped();
	}

	private static LData data(Object... pairs) {
		LData data = new LData();
		for (int i = 0; i < pairs.length; i += 2)
			data.set((String) pairs[i], pairs[i + 1]);
		return data;
	}

	private static String list(LData data) throws Exception {
		// Collapses every run of whitespace to one space, since the repository keeps the file's
		// line breaks and indentation.
		return LQueryDynamicFactory.getInstance().get("sample", "list", data).replaceAll("\\s+", " ");
	}

	@Test
	void plainRepositoryReadsTheSqlFileWithoutComments() throws Exception {
		String sql = LQueryFactory.getInstance().get("default", "sample/findAll");

		assertTrue(sql.replaceAll("\\s+", " ").contains("FROM devon_sample_item WHERE qty >= ${minQty:INTEGER} ORDER BY id"), sql);
		// No '-' may remain anywhere, which shows the file's SQL comments were stripped; the
		// statement itself therefore must contain no minus sign.
		assertFalse(sql.contains("-"), sql);
	}

	/** append with where, replace, and the statement attributes */
	@Test
	void dynamicStatementIsBuiltFromItsConditions() throws Exception {
		String base = "SELECT id, name, qty, price FROM devon_sample_item ";

		// Without data, no condition holds and no WHERE is added. When only minQty holds, its
		// leading "and" is dropped after WHERE, and with sort=qty the ORDER BY is replaced.
		assertEquals(base + "ORDER BY id", list(data()));
		assertEquals(base + "WHERE name = ${name} ORDER BY id", list(data("name", "apple")));
		assertEquals(base + "WHERE qty >= ${minQty:INTEGER} ORDER BY id", list(data("minQty", "5")));
		assertEquals(base + "WHERE name = ${name} and qty >= ${minQty:INTEGER} ORDER BY qty DESC, id",
				list(data("name", "apple", "minQty", "5", "sort", "qty")));
		// The statement's fetch-size attribute is read from the same dynamic file.
		assertEquals(50, LQueryDynamicFactory.getInstance().getFetchSize("sample", "list"));
	}

	/** an appended text holding "and " further on still gets the "and" in front */
	@Test
	void appendWithAnInnerAndGetsTheAndPrefix() throws Exception {
		String type = "raltevan.persistent.query.type.LQueryXmlType";
		LPersistentTestDb.useChangedHome(dir, type, type);
		Path file = dir.resolve("query/dynamic/sample.xml");
		// Rewrites the appended text so that "and " occurs only in its middle. The XML needs &gt;
		// for '>', and the expected SQL still shows "and" added in front.
		Files.writeString(file, Files.readString(file).replace(">and qty &gt;= ${minQty:INTEGER}<", ">qty &gt;= ${minQty:INTEGER} and qty &gt; 0<"));

		assertEquals("SELECT id, name, qty, price FROM devon_sample_item WHERE name = ${name} and qty >= ${minQty:INTEGER} and qty > 0 ORDER BY id",
				list(data("name", "apple", "minQty", "5")));
	}

	@Test
	void iterateRepeatsThePartForEachListItem() throws Exception {
		// A mutable list, because iterate writes one value per item back into the same LData under
		// names_devon_interate_<index>, as the last check confirms.
		LData data = data("names", new ArrayList<>(Arrays.asList("apple", "cherry")));
		String sql = LQueryDynamicFactory.getInstance().get("sample", "findByNames", data).replaceAll("\\s+", " ");

		assertEquals("SELECT id, name FROM devon_sample_item WHERE 1 = 1 and (name = ${names_devon_interate_0} or "
				+ "name = ${names_devon_interate_1}) ORDER BY id", sql);
		assertEquals("cherry", data.getString("names_devon_interate_1"));
	}

	/** terms are trimmed: the second term of "a & b" is found */
	@Test
	void conditionLanguage() throws Exception {
		// & and && both conjoin, and | and || both disjoin. ${c} is absent, so .null holds: (false
		// | 7 > 5) && true gives true. a.ne.1 and b.empty are both false, so the third condition
		// is false. Comparing the text "x" with .ge. fails with FRM_QRY_013.
		LData data = data("a", "1", "b", "x", "n", "7");

		assertTrue(new LDynamicCondition("${a}.eq.1 & ${b}.notempty", data).stethoscope());
		assertTrue(new LDynamicCondition("( ${a}.eq.2 | ${n}.gt.5 ) && ${c}.null", data).stethoscope());
		assertFalse(new LDynamicCondition("${a}.ne.1 || ${b}.empty", data).stethoscope());
		DevonException e = assertThrows(DevonException.class, () -> new LDynamicCondition("${b}.ge.1", data).stethoscope());
		assertEquals("FRM_QRY_013", e.getCode());
	}

	@Test
	void unknownStatementOrFileIsReported() throws Exception {
		// A known file missing the statement gives FRM_QRY_015; a missing file gives FRM_QRY_028.
		DevonException e = assertThrows(DevonException.class, () -> LQueryDynamicFactory.getInstance().get("sample", "nothing"));
		assertEquals("FRM_QRY_015", e.getCode());
		e = assertThrows(DevonException.class, () -> LQueryDynamicFactory.getInstance().get("nofile", "list"));
		assertEquals("FRM_QRY_028", e.getCode());
	}

	/** the table of sql/sample.sql, without metadata column */
	@Test
	void dbRepositoryReadsTheStatementFromTheTable() throws Exception {
		// Resets the tables first because the DB type reads the statement from a table, not from
		// the XML file.
		LPersistentTestDb.resetSampleTables();
		LPersistentTestDb.useChangedHome(dir, "raltevan.persistent.query.type.LQueryXmlType",
				"raltevan.persistent.query.type.LQueryDbType");
		LQueryDynamicFactory factory = LQueryDynamicFactory.getInstance();

		String sql = factory.get("sampledb", "find", data("minQty", "10")).replaceAll("\\s+", " ");

		assertEquals("SELECT id, name, qty FROM devon_sample_item WHERE qty >= ${minQty:INTEGER} ORDER BY id", sql);
		assertEquals(20, factory.getFetchSize("sampledb", "find"));
		// User-defined attributes come back as text, so the timeout is "10", not a number.
		assertEquals("10", factory.getUserDefinedValue("sampledb", "find", "queryTimeout"));
		assertTrue(factory.isDbWrap("sampledb", "find"));
	}

	/**
	 * J6: a changed file is read again through the refresher, and on a configuration change
	 * through the update class (LRefreshUpdater: the refresher reloads every file)
	 */
	@Test
	void changedFileIsReloaded() throws Exception {
		// Swaps LDefaultUpdater for LRefreshUpdater so a configuration refresh reloads the files.
		LPersistentTestDb.useChangedHome(dir, "raltevan.persistent.query.update.LDefaultUpdater",
				"raltevan.persistent.query.update.LRefreshUpdater");
		LQueryDynamicFactory factory = LQueryDynamicFactory.getInstance();
		assertTrue(factory.get("sample", "get").contains("WHERE id = ${id:INTEGER}"));
		Path file = dir.resolve("query/dynamic/sample.xml");
		Files.writeString(file, Files.readString(file).replace("WHERE id = ${id:INTEGER}", "WHERE id = ${id:LONG}"));
		// The edited file is not read yet; the factory still answers from its cache.
		assertTrue(factory.get("sample", "get").contains("${id:INTEGER}"), "cached until reloaded");

		LQueryRefresher refresher = LQueryRefresher.getInstance();
		// prepare only stages the reload of the given path; confirm applies it, after which the
		// new type is served.
		assertEquals(9, refresher.prepare("default", new Object[] { "path://sample" }));
		refresher.confirm("default");
		assertTrue(factory.get("sample", "get").contains("${id:LONG}"));

		Files.writeString(file, Files.readString(file).replace("${id:LONG}", "${id:BIGDECIMAL}"));
		// A configuration refresh runs the update class, which reloads through the refresher
		// without prepare or confirm.
		LConfiguration.getInstance().refresh();
		assertTrue(factory.get("sample", "get").contains("${id:BIGDECIMAL}"));
	}

	/** J15: values inlined; integer and unchecked ones without quotes */
	@Test
	void previewInlinesTheValues() throws Exception {
		// The string name is quoted and the INTEGER minQty is inlined bare, giving name = 'apple'
		// and qty >= 5.
		String preview = LQueryUtils.getPreviewInBindQuery("sample/list", data("name", "apple", "minQty", "5"));

		assertTrue(preview.replaceAll("\\s+", " ").contains("WHERE name = 'apple' and qty >= 5 ORDER BY id"), preview);
		// An unchecked placeholder is replaced by its raw value, with no quotes or binding.
		assertEquals("SELECT name FROM t ORDER BY name", LQueryUtils.changeBindQuery("SELECT name FROM t ORDER BY ${col:unchecked}", data("col", "name")));
	}
}
