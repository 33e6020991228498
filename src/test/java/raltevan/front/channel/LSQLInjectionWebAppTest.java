package raltevan.front.channel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J21 the SQL-injection filter as web.xml registers it, in front of the *.do actions.
 */
class LSQLInjectionWebAppTest extends LFrontServerTestBase {

	@Test
	void injectionInTheQueryIsRefusedAndACleanQueryReachesTheAction() throws Exception {
		Reply refused = get(http("/test/greet.do?name=Kim%27%20or%20%271%27=%271"));
		Reply clean = get(http("/test/greet.do?name=Kim"));

		assertTrue(refused.body.contains("The request holds characters that are not allowed."), refused.body);
		assertTrue(clean.body.contains("<p>Hello Kim</p>"), clean.body);
	}
}
