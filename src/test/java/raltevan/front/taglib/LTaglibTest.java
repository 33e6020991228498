/*
 * Renders JSP pages that use the devon tag library in the running web app and checks their HTML
 * piece by piece. page fetches a path and asserts its status, and assertHas requires every given
 * fragment. The tests cover paging with sorting, tags placed outside their parent, rendering and
 * formatting tags, and tags reading the request context.
 */
package raltevan.front.taglib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import raltevan.front.channel.LBridgeServerTestBase;

/**
 * The tags of WEB-INF/tld/devon.tld in the JSPs of src/main/webapp/taglib (and the error pages of
 * src/test/webapp/taglib), served by the web app in Jetty.
 */
class LTaglibTest extends LBridgeServerTestBase {

	/** the body of path, checked to come with status */
	private static String page(String path, int status) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(http(path)).openConnection();
		assertEquals(status, connection.getResponseCode(), path);
		// HttpURLConnection throws from getInputStream on error codes, so the error stream is read
		// when the expected status is 400 or above.
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void assertHas(String page, String... parts) {
		for (String part : parts)
			assertTrue(page.contains(part), part + " in " + page);
	}

	/** page 4 of 5 (5 rows a page, 2 pages an index): its rows, numbers, links and fields */
	@Test
	void pagingTagsShowOnePage() throws Exception {
		// Worked numbers: 25 rows at 5 a page make 5 pages, and target row 16 is page (16-1)/5+1 =
		// 4; with 2 pages an index, page 4 sits in the index of pages 3 and 4, so Prev 2 goes to
		// row 6, Prev and page 3 to row 11, and Next, Next 2 and Last to row 21.
		String page = page("/taglib/paging.jsp?devonTargetRow=16&devonRowSize=5&devonPageSize=2", 200);
		assertHas(page, "function devonPagingMove(row)", "<tr><td>16</td><td>user16</td></tr>",
				"<tr><td>20</td><td>user20</td></tr>",
				"<p id=\"numbers\">page 4, row 16, 5 rows a page, 2 pages an index</p>",
				"<span class=\"devonPagingCount\">Total 25 rows, page 4 / 5</span>",
				"<p id=\"moves\"><a class=\"devonPagingFirst\" href=\"javascript:devonPagingMove(1)\">[First]</a>"
						+ " <a class=\"devonPagingBeforeIndex\" href=\"javascript:devonPagingMove(6)\">[Prev 2]</a>"
						+ " <a class=\"devonPagingBeforePage\" href=\"javascript:devonPagingMove(11)\">[Prev]</a>"
						+ " <a class=\"devonPagingPage\" href=\"javascript:devonPagingMove(11)\">3</a>"
						+ " <strong class=\"devonPagingCurrent\">4</strong>"
						+ " <a class=\"devonPagingNextPage\" href=\"javascript:devonPagingMove(21)\">[Next]</a>"
						+ " <a class=\"devonPagingNextIndex\" href=\"javascript:devonPagingMove(21)\">[Next 2]</a>"
						+ " <a class=\"devonPagingLast\" href=\"javascript:devonPagingMove(21)\">[Last]</a></p>",
				"<option value=\"16\" selected=\"selected\">4</option>",
				"<input type=\"hidden\" name=\"devonTargetRow\" value=\"16\" />",
				"<input type=\"hidden\" name=\"devonOrderBy\" value=\"\" />",
				"href=\"javascript:devonPagingSort('order by ID asc')\">Id</a>");
		// Rows 15 and 21 lie just outside page 4, so neither may appear.
		assertFalse(page.contains("user15") || page.contains("user21"), page);
	}

	/** the first page sorted by a column: no way back, the title sorts the other way */
	@Test
	void sortedFirstPageAndBadOrderBy() throws Exception {
		// With no target row the first page shows, so First and the previous index are plain
		// spans; sorting by NAME asc marks that title and its link sorts desc, and the order is
		// kept in the hidden devonOrderBy field.
		String page = page("/taglib/paging.jsp?devonOrderBy=order%20by%20NAME%20asc", 200);
		assertHas(page, "<span class=\"devonPagingFirst\">[First]</span>",
				"<span class=\"devonPagingBeforeIndex\">[Prev 10]</span>",
				"<span class=\"devonPagingCount\">Total 25 rows, page 1 / 3</span>",
				"href=\"javascript:devonPagingSort('order by NAME desc')\">Name &#9650;</a>",
				"<input type=\"hidden\" name=\"devonOrderBy\" value=\"order by NAME asc\" />");
		// FRM_PAG_001
		String bad = page("/taglib/paging.jsp?devonOrderBy=NAME;drop", 500);
		// An ORDER BY value holding a semicolon fails the page with status 500, and the message
		// repeats the clause.
		assertTrue(bad.contains("Invalid ORDER BY clause NAME;drop"));
	}

	/** a paging tag outside its parent fails the page */
	@Test
	void orphanPagingTagsFail() throws Exception {
		// Each of the three tags placed outside its parent fails the page with FRM_TLD_003.
		for (String tag : new String[] { "pagingOut", "pagingSort", "pagingAddHiddenParam" })
			assertTrue(page("/taglib/orphans.jsp?tag=" + tag, 500).contains("FRM_TLD_003"), tag);
		// The hidden parameters are written twice: the all block adds devonTargetRow after the
		// escaped name, and the some block holds only the name before the end marker.
		String page = page("/taglib/hidden.jsp", 200);
		assertHas(page, "<div id=\"all\">\n<!-- START OF LPAGE HIDDEN PARAMETER -->"
				+ "\n<input type=\"hidden\" name=\"name\" value=\"&lt;kim&gt;\" />"
				+ "\n<input type=\"hidden\" name=\"devonTargetRow\" value=\"11\" />",
				"<div id=\"some\">\n<!-- START OF LPAGE HIDDEN PARAMETER -->"
						+ "\n<input type=\"hidden\" name=\"name\" value=\"&lt;kim&gt;\" />"
						+ "\n<!-- END OF LPAGE HIDDEN PARAMETER -->");
	}

	/** repeater, formatting and option tags */
	@Test
	void renderingTags() throws Exception {
		// Checks the repeater over a list and its empty text, number, mask and phone formatting,
		// line breaks, number words, HTML escaping, and combos whose selected option is marked.
		String page = page("/taglib/render.jsp", 200);
		assertHas(page, "<ul id=\"repeater\"><li>A: Apple</li><li>B: Banana &amp; Co</li><li>C: Cherry</li></ul>",
				"<ul id=\"empty\">No fruit</ul>", "<p id=\"decimal\">1,234,567.50</p>",
				"<p id=\"mask\">800101-1234567</p>", "<p id=\"phone\">02-1234-5678</p>",
				"<p id=\"n2br\">one<br>two</p>", "<p id=\"won\">일만이천삼백사십오</p>",
				"<p id=\"kanji\">一萬二千三百四十五</p>", "<p id=\"escape\">&lt;b&gt;bold&lt;/b&gt;</p>",
				"<p id=\"db2html\">a&nbsp;&lt;b&gt;<br>c</p>",
				"<select id=\"combo\"><option value=\"A\">Apple</option>\n"
						+ "<option value=\"B\" selected=\"selected\">Banana &amp; Co</option>\n"
						+ "<option value=\"C\">Cherry</option>\n</select>",
				"<option value=\"C\" selected=\"selected\">Cherry</option>");
	}

	/** l:escape with its declared attribute escape: the page compiles */
	@Test
	void escapeTagTakesItsDeclaredAttribute() throws Exception {
		assertHas(page("/taglib/escape.jsp", 200), "<p id=\"escape\">&lt;b&gt;bold&lt;/b&gt;</p>");
	}

	/** data view, context path, locale-specific URL and stop watch */
	@Test
	void contextTags() throws Exception {
		// The page must show the escaped data view, an empty list for a missing value, paths under
		// /app, the locale-specific and default URL of the same page, and the stop watch's output.
		String page = page("/taglib/context.jsp", 200);
		assertHas(page, "&lt;devon&gt;", "AGE", "<div id=\"missing\">[]</div>",
				"<p id=\"path\">/app/images/logo.png</p>", "<p id=\"root\">/app/css/site.css</p>",
				"<p id=\"ko\">/app/taglib/hello_ko.html</p>", "<p id=\"en\">/app/taglib/hello.html</p>",
				"Page Processing Information", "tags done");
	}
}
