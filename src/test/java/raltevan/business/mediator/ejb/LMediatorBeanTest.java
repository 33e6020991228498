package raltevan.business.mediator.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import raltevan.business.sd.LServiceProxy;
import raltevan.business.transaction.LTMStatus;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Business calls dispatched to LMediatorBean in embedded OpenEJB (devon.xml specs ejb-local,
 * ejb-remote, ejb3; the bean's descriptor is the tests' META-INF/ejb-jar.xml).
 */
public class LMediatorBeanTest {

	/** the service: tells whether it runs in the bean's external transaction */
	public static class Echo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String echo(String text) {
			return text + (LTMStatus.isTransactionStarted(LTMStatus.EXTERNAL) ? " in external" : "");
		}

		public String fail(String text) {
			throw new IllegalStateException(text);
		}
	}

	@BeforeAll
	static void container() throws Exception {
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		new InitialContext(props);
	}

	@Test
	void theCallRunsInTheBeanThroughEachEjbType() throws Exception {
		for (String spec : new String[] {"ejb-local", "ejb-remote", "ejb3"}) {
			Echo echo = LServiceProxy.getProxy(spec, Echo.class);
			assertEquals("hi in external", echo.echo("hi"), spec);
			assertThrows(Exception.class, () -> echo.fail("no"), spec);
		}
	}
}
