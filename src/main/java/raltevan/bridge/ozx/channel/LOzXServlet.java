package raltevan.bridge.ozx.channel;

import devon.core.log.LLog;

import raltevan.front.channel.context.LActionContext;

import oz.framework.api.DataModule;

/**
 * The OzX channel registered in web.xml for the OzX extension (*.ozx). Runs process(): the
 * action's commands answer the OZ viewer through a DataModule on the response's output stream
 * (LOzXConverter.extractToOzXDataSet), or, forwarded to by the OZ server's user data store
 * (OzXUdsBridgeForDevon), leave their rows or commit status as request attributes. A failure is
 * answered with DataModule.sendErrorMessage.
 */
public class LOzXServlet extends LAbstractOzXServlet {

	private static final long serialVersionUID = -7781250379722061840L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		try {
			process();
		} catch(Exception e) {
			processError("LOzXServlet-catchService Failed", e);
		}
	}

	protected void processOzXError(Exception exc)
	{
		try {
			DataModule.sendErrorMessage(exc.toString(), LActionContext.getHttpServletResponse().getOutputStream());
		} catch(Exception e) {
			e.printStackTrace(LLog.devon);
		}
	}
}
