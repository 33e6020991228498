/*
 * Tests LRequisiteJsonConverter and LRequisiteXmlConverter against a rule file written into a temp
 * home. Values that keep the rules become LData, with lists as LMultiData. Values that break them
 * throw one RuleValidationException naming every failing input. @BeforeAll builds the home from
 * the shipped devon-default.xml and devon.xml and overwrites config/requisite.xml with RULES;
 * @AfterAll goes back to the shipped home. All tests share the static home, and one of them
 * rewrites the rule file for a moment and restores it in a finally block.
 */
package raltevan.service.security.requisite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfigTestHome;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import requisite.exception.RuleValidationException;

/**
 * R2 LRequisiteJsonConverter and R3 LRequisiteXmlConverter: bodies turned into LData/LMultiData
 * with their values checked against the rules of a rule file (the shipped configuration with the
 * rule file of this test: the error logger plugin, no message plugin, so the library's built-in
 * texts).
 */
class LRequisiteConverterTest {

	/**
	 * The id given to a converter's constructor selects a Rule. In "json", body.name may not be
	 * null and may be at most 5 long, while item is a List whose rows follow json.item (code is
	 * one capital letter and then a digit). In "xml", age must be an Integer and body.name may be
	 * at most 5 long.
	 */
	private static final String RULES = "<requisite>"
			+ "<error-logger class='raltevan.service.security.requisite.impl.LErrorLogger'/>"
			+ "<Rule id='json'><data name='body'>"
			+ "  <data name='name' length='5' nullable='false'/><data name='item' type='List' ref='json.item'/>"
			+ "</data></Rule>"
			+ "<Rule id='json.item'><data name='code' eregex='[A-Z][0-9]'/></Rule>"
			+ "<Rule id='xml'><data name='age' type='Integer'/><data name='body'><data name='name' length='5'/></data></Rule>"
			+ "</requisite>";

	@TempDir
	static Path home;

	@BeforeAll
	static void useRules() throws Exception {
		Path shipped = LConfigTestHome.SHIPPED.resolve("config");
		// Only the rule file differs from the shipped configuration, so the shipped error logger
		// and message setup stay as they are.
		LConfigTestHome.use(home, Files.readString(shipped.resolve("devon-default.xml")),
				Files.readString(shipped.resolve("devon.xml")));
		Files.writeString(home.resolve("config/requisite.xml"), RULES);
	}

	@AfterAll
	static void useShipped() {
		LConfigTestHome.useShipped();
	}

	@Test
	void jsonBodyIsConvertedWhenItsValuesKeepTheRules() throws Exception {
		// The header object is kept apart, and the body's fields are read straight off the
		// returned LData.
		LData data = new LRequisiteJsonConverter("json").convertToLDataWithHeader(
				"{\"header\":{\"id\":\"h1\"},\"body\":{\"name\":\"Kim\",\"item\":[{\"code\":\"A1\"},{\"code\":\"B2\"}]}}");

		assertEquals("Kim", data.getString("name"));
		// The item array becomes an LMultiData; row index 1 is its second object.
		assertEquals("B2", ((LMultiData) data.get("item")).getString("code", 1));
	}

	@Test
	void jsonValuesBreakingTheRulesAreReportedTogether() {
		// Two rules break at once: "Kimberly" is 8 characters against a length of 5, and "b2"
		// starts lower case against [A-Z]. Both go into the single exception.
		RuleValidationException e = assertThrows(RuleValidationException.class, () -> new LRequisiteJsonConverter("json")
				.convertToLDataWithHeader("{\"body\":{\"name\":\"Kimberly\",\"item\":[{\"code\":\"A1\"},{\"code\":\"b2\"}]}}"));

		assertTrue(e.getInputNames().containsAll(List.of("name", "code")) && e.getInputNames().size() == 2, e.getInputNames().toString());
		assertTrue(e.getMessage().contains("[code] is not in the allowed form"), e.getMessage());
	}

	@Test
	void emptyJsonObjectGivesOneEmptyData() throws Exception {
		// An empty object still gives an array of length 1, holding an empty LData.
		Object[] objects = new LRequisiteJsonConverter("json").convertToObjectArray("{}");

		assertEquals(1, objects.length);
		assertTrue(((LData) objects[0]).isEmpty());
	}

	@Test
	void aRuleFileChangeThatCannotBeLoadedKeepsTheRulesAndGoesToTheErrorLogger() throws Exception {
		Path file = home.resolve("config/requisite.xml");
		// A first conversion loads the rules as they are before the file changes.
		new LRequisiteXmlConverter("xml").convertToLData(new StringReader("<LData><age>1</age></LData>"));
		// The age field now names a validator called none, which is what the logged text below
		// reports as missing, so the changed file cannot be loaded.
		Files.writeString(file, RULES.replace("<data name='age' type='Integer'/>", "<data name='age' validator='none'/>"));
		// Moving the modification time 2 seconds ahead makes the file count as changed since the
		// load above.
		Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The error logger's text is expected on System.out, so it is captured here and restored
		// in the finally block.
		System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			// "x" still fails the kept Integer rule, which shows that the old rules stay in force.
			assertThrows(RuleValidationException.class, () -> new LRequisiteXmlConverter("xml")
					.convertToLData(new StringReader("<LData><age>x</age></LData>")));
		} finally {
			System.setOut(out);
			// The original rules are written back so that later tests use them.
			Files.writeString(file, RULES);
		}

		assertTrue(log.toString(StandardCharsets.UTF_8).contains("No validator none for age"), log.toString(StandardCharsets.UTF_8));
	}

	@Test
	void xmlBodyIsConvertedWhenItsValuesKeepTheRules() throws Exception {
		LData data = new LRequisiteXmlConverter("xml").convertToLData(
				new StringReader("<LData><age>30</age><body type=\"LData\"><name>Kim</name></body></LData>"));

		assertEquals("Kim", ((LData) data.get("body")).getString("name"));
		RuleValidationException e = assertThrows(RuleValidationException.class, () -> new LRequisiteXmlConverter("xml")
				.convertToLData(new StringReader("<LData><age>3x</age><body><name>Kimberly</name></body></LData>")));
		// Both failures are listed in document order: the non-integer age first, then the name of
		// 8 characters.
		assertEquals(List.of("age", "name"), e.getInputNames());
	}
}
