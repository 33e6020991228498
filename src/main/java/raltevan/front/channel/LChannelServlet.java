package raltevan.front.channel;

import devon.core.log.trace.LTraceID;

/**
 * The front controller registered in web.xml for the navigation extensions (*.do) and the REST
 * paths. Runs process() and hands any failure to processError().
 */
public class LChannelServlet extends LAbstractServlet {

	private static final long serialVersionUID = 4467217785040193127L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		try {
			LTraceID.regist("DEV");
			process();
		} catch(Throwable e) {
			processError(e);
		} finally {
			LTraceID.clear();
		}
	}
}
