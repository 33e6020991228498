/*
 * Checks the configuration validators, both against the shipped configuration and against small
 * XML documents that LConfigTestHome.use writes into a temporary home and loads. LConfiguration is
 * one shared instance, so after each test the shipped configuration is loaded again. The framework
 * validator is created by name, and the tests that need it are skipped when that class is absent.
 * The protected-style helper checks are run from an anonymous subclass.
 */
package devon.core.config;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import devon.core.LAbstractConfigValidator;
import devon.core.LCoreConfigValidator;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J18: the validators accept the shipped configuration and report a wrong entry.
 */
class LConfigValidatorTest {

	/**
	 * This is the smallest default document with a valid encoding, so the core entries resolve
	 * while each test varies only the user document.
	 */
	private static final String CORE_XML = "<devon><core><encoding>UTF-8</encoding></core></devon>";

	@TempDir
	Path home;

	/**
	 * Reloads the shipped home after each test, because the temporary home is deleted and the
	 * shared LConfiguration would otherwise keep pointing at it.
	 */
	@AfterEach
	void restore() {
		LConfigTestHome.useShipped();
	}

	/**
	 * raltevan.LFrameworkConfigValidator is looked up by name: it stays out of the build until
	 * its persistent classes compile.
	 */
	private static LAbstractConfigValidator frameworkValidator() throws Exception {
		Class<?> type;
		try {
			type = Class.forName("raltevan.LFrameworkConfigValidator");
		} catch (ClassNotFoundException e) {
			type = null;
		}
		// When the class is missing, assumeTrue aborts the calling test, so the test is reported
		// as skipped instead of failed.
		assumeTrue(type != null, "raltevan.LFrameworkConfigValidator is not in the build");
		// The validator class needs a public no-argument constructor.
		return (LAbstractConfigValidator) type.getConstructor().newInstance();
	}

	@Test
	void shippedConfigurationIsValid() throws Exception {
		LConfigTestHome.useShipped();
		new LCoreConfigValidator().validate();
		frameworkValidator().validate();
	}

	@Test
	void frameworkValidatorReportsAWrongClass() throws Exception {
		LConfigTestHome.use(home, CORE_XML,
				"<devon><framework><front><update-class>raltevan.NoSuchUpdater</update-class></front></framework></devon>");
		LAbstractConfigValidator validator = frameworkValidator();
		Exception e = assertThrows(LConfigurationException.class, validator::validate);
		// The message has to name both the bad class and, in parentheses, the key path where it
		// was configured.
		assertTrue(e.getMessage().contains("raltevan.NoSuchUpdater (/devon/framework/front/update-class)"), e.getMessage());
	}

	@Test
	void frameworkValidatorReportsAStackNamingAnUndefinedInterceptorOrPolicy() throws Exception {
		// The first case is a stack that names the undefined interceptor "nosuch". The second
		// refers to the defined fileUpload interceptor, whose class java.lang.String exists, but
		// names the undefined config "nopolicy". In each case the error message must contain the
		// undefined name.
		String[][] refs = { { "<interceptor-ref name='nosuch'/>", "nosuch" },
				{ "<interceptor-ref name='fileUpload'><param name='config'>nopolicy</param></interceptor-ref>", "nopolicy" } };
		for (String[] ref : refs) {
			// Each round rewrites the same files and refreshes, so the second case does not see
			// the first.
			LConfigTestHome.use(home, CORE_XML, "<devon><framework><front><interceptors>"
					+ "<interceptor name='fileUpload'>java.lang.String</interceptor>"
					+ "<interceptor-stack name='s'>" + ref[0] + "</interceptor-stack></interceptors></front></framework></devon>");
			Exception e = assertThrows(LConfigurationException.class, frameworkValidator()::validate);
			assertTrue(e.getMessage().contains(ref[1]), e.getMessage());
		}
	}

	@Test
	void coreValidatorReportsAnUnknownEncoding() throws Exception {
		// The user document is empty, so the unknown charset comes from the default document
		// alone.
		LConfigTestHome.use(home, "<devon><core><encoding>NO-SUCH-CHARSET</encoding></core></devon>", "<devon/>");
		assertThrows(LConfigurationException.class, () -> new LCoreConfigValidator().validate());
	}

	/**
	 * Each helper reports the wrong entry, and passes the right one.
	 */
	@Test
	void helpersReportMissingClassesDirectoriesAndSpecs() throws Exception {
		// Each helper gets a good entry and a bad one. Manager jdbc has an existing class, while
		// jta names a missing one. Spec a refers to jdbc, while spec b refers to the undefined
		// "nested". Navigation do points at the home folder, which exists, while x points at a
		// missing subfolder.
		LConfigTestHome.use(home, CORE_XML, "<devon><framework>"
				+ "<business><transaction>"
				+ "<manager name='jdbc'><class>java.lang.String</class></manager>"
				+ "<manager name='jta'><class>no.such.Manager</class></manager></transaction>"
				+ "<service-proxy><spec name='a'><transaction-manager-ref>jdbc</transaction-manager-ref></spec>"
				+ "<spec name='b'><transaction-manager-ref>nested</transaction-manager-ref></spec></service-proxy></business>"
				+ "<front><navigation name='do'><directory>#home</directory></navigation>"
				+ "<navigation name='x'><directory>#home/missing</directory></navigation></front>"
				+ "</framework></devon>");
		new LAbstractConfigValidator() {
			public void validate() {
				String manager = "/devon/framework/business/transaction/manager";
				// The <jdbc> part of the key selects that manager by its name, so only
				// java.lang.String is checked.
				checkExistingClass(manager + "<jdbc>/class");
				// The two-argument form checks the class of each manager, so jta's no.such.Manager
				// makes it throw.
				assertThrows(LConfigurationException.class, () -> checkExistingClass(manager, "class"));
				// #home stands for the temporary home folder, which exists.
				checkExistingDirectory("/devon/framework/front/navigation<do>/directory");
				assertThrows(LConfigurationException.class,
						() -> checkExistingDirectory("/devon/framework/front/navigation<x>/directory"));
				checkExistingSpec(manager, "/devon/framework/business/service-proxy/spec<a>/transaction-manager-ref");
				// This checks every spec's reference against the managers, and spec b's "nested"
				// matches none of them.
				assertThrows(LConfigurationException.class, () -> checkExistingSpecFromMultiSpecPath(
						"/devon/framework/business/service-proxy/spec", "transaction-manager-ref", manager));
			}
		}.validate();
	}
}
