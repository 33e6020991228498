/*
 * Checks LConfiguration reading a temporary home with a default document and a user document. It
 * covers how keys are written, that the user document wins over the default, what absent and bad
 * keys give, that a failed refresh keeps the old documents, and that refresh notifies observers.
 * The documents are written and loaded before each test, and the shipped configuration is loaded
 * again after each one.
 */
package devon.core.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.DevOnHome;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LConfigurationTest {

	/**
	 * The default document sets row-size 10 and page-size 5. The user document overrides only
	 * row-size, so the two documents can be told apart.
	 */
	private static final String DEFAULT_XML = "<devon><core><encoding>UTF-8</encoding></core>"
			+ "<framework><paging><row-size>10</row-size><page-size>5</page-size></paging></framework></devon>";

	/**
	 * The spaces around " /srv/rest " test trimming. The from attributes are escaped XML and
	 * decode to "<" and ">".
	 */
	private static final String USER_XML = "<devon><framework>"
			+ "<front><navigation name='do'><directory>#home/navigation</directory></navigation>"
			+ "<navigation name='rest'><directory> /srv/rest </directory></navigation></front>"
			+ "<paging><row-size>20</row-size></paging>"
			+ "<proxy-server><alias name='a'/><alias name='b'/></proxy-server>"
			+ "</framework><security><xss name='default'><deny-tag>script</deny-tag>"
			+ "<subst from='&lt;' to='&amp;lt;'/><subst from='&gt;' to='&amp;gt;'/></xss></security></devon>";

	@TempDir
	Path home;

	/**
	 * Holding the instance in a field works because the load before each test refreshes this same
	 * instance rather than replacing it.
	 */
	private final LConfiguration conf = LConfiguration.getInstance();

	@BeforeEach
	void load() throws Exception {
		LConfigTestHome.use(home, DEFAULT_XML, USER_XML);
	}

	@AfterEach
	void restore() {
		LConfigTestHome.useShipped();
	}

	@Test
	void keysSelectByNameByXPathPredicateAndWithoutLeadingSlash() {
		// The #home prefix in the value is replaced by the path of the home folder.
		assertEquals(home + "/navigation", conf.get("/devon/framework/front/navigation<do>/directory"));
		// The key has no leading slash, and the value comes back without its surrounding spaces.
		assertEquals("/srv/rest", conf.get("devon/framework/front/navigation<rest>/directory"));
		assertEquals("script", conf.get("/devon/security/xss[@name='default']/deny-tag"));
		assertEquals("script", conf.getNode("/devon/security/xss[@name='default']/deny-tag").getFirstChild().getNodeValue());
		// Collects the "from" attribute of each subst child of the selected xss element, in
		// document order.
		assertArrayEquals(new String[] { "<", ">" }, conf.getArray("/devon/security/xss<default>", "subst", "from"));
		assertArrayEquals(new String[] { "a", "b" }, conf.getAttributeValues("/devon/framework/proxy-server/alias", "name"));
		assertEquals(2, conf.getNodeList("/devon/framework/front/navigation").getLength());
	}

	@Test
	void userDocumentComesBeforeTheDefaultDocument() {
		// The user document's 20 wins over the default's 10.
		assertEquals(20, conf.getInt("/devon/framework/paging/row-size", 0));
		assertEquals("5", conf.get("/devon/framework/paging/page-size"));
		assertEquals("UTF-8", conf.get("devon/core/encoding"));
	}

	@Test
	void absentKeysGiveNullTheDefaultOrNothing() {
		String key = "/devon/framework/front/navigation<none>/directory";
		assertNull(conf.get(key));
		assertEquals("", conf.getString(key, ""));
		// The default value also gets #home expanded.
		assertEquals(home + "/message", conf.getString(key, "#home/message"));
		assertEquals(-1L, conf.getLong(key, -1L));
		assertFalse(conf.getBoolean(key, false));
		assertFalse(conf.containsKey(key));
		assertNull(conf.getNode(key));
		assertEquals(0, conf.getNodeList(key).getLength());
		// An absent key gives empty arrays and node lists, not null.
		assertEquals(0, conf.getArray(key, "subst", "from").length);
	}

	@Test
	void badKeysAndAMissingHomeThrowLConfigurationException() {
		// The key "<do" is never closed, so the key itself is malformed and the lookup throws.
		assertThrows(LConfigurationException.class, () -> conf.get("/devon/framework/front/navigation<do/directory"));
		// The value exists but is a path, not a number, so getInt throws instead of returning the
		// default 0, which applies only to absent keys.
		assertThrows(LConfigurationException.class, () -> conf.getInt("/devon/framework/front/navigation<do>/directory", 0));
		DevOnHome.setHome(home.resolve("missing").toString());
		// The refresh fails because the home folder does not exist, yet the lookup right after it
		// still reads the earlier documents.
		assertThrows(LConfigurationException.class, conf::refresh);
		assertEquals("/srv/rest", conf.get("/devon/framework/front/navigation<rest>/directory"));
	}

	@Test
	void refreshReloadsAndNotifiesObservers() throws Exception {
		List<Object> notified = new ArrayList<Object>();
		// The observer reads the configuration when it is called, so the single "30" it records
		// shows that observers run after the new documents are loaded.
		Observer observer = (o, arg) -> notified.add(conf.get("/devon/framework/paging/row-size"));
		conf.addObserver(observer);
		try {
			LConfigTestHome.use(home, DEFAULT_XML, USER_XML.replace("20", "30"));
		} finally {
			// Removes the observer even if loading fails, so it does not stay on the shared
			// instance and record the refresh that runs after the test.
			conf.deleteObserver(observer);
		}
		assertEquals(List.of("30"), notified);
	}
}
