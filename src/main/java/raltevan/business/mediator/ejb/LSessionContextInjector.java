package raltevan.business.mediator.ejb;

import org.apache.openejb.Injection;
import org.apache.openejb.core.ThreadContext;
import org.apache.openejb.injection.FallbackPropertyInjector;

import javax.ejb.EJBContext;

/**
 * Hands LMediatorBean its SessionContext in embedded OpenEJB when the container's own injection
 * cannot: it links the bean's sessionContext to java:comp/EJBContext, and in the web app the host's
 * java: namespace (Jetty's) answers that name. WEB-INF/jetty-env.xml registers it.
 */
public class LSessionContextInjector implements FallbackPropertyInjector {

	public Object getValue(Injection injection) {
		ThreadContext context = ThreadContext.getThreadContext();
		if (context == null || !"sessionContext".equals(injection.getName()))
			return null;
		return context.getBeanContext().get(EJBContext.class);
	}
}
