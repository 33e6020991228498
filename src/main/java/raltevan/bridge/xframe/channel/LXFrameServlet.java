package raltevan.bridge.xframe.channel;

import devon.core.log.LLog;

import raltevan.bridge.xframe.util.LXFrameDataSet;
import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The XFrame channel registered in web.xml for the XFrame extension (*.xfr). Reads the client's
 * datasets into an LXFrameDataSet, shares it as the request attribute
 * LXFrameConstants.XFRAME_DATASET for the action's commands (which fill its answer datasets), runs
 * process(), answers a failure with the ERROR dataset, and always sends the answer.
 */
public class LXFrameServlet extends LAbstractXFrameServlet {

	private static final long serialVersionUID = 3090716433541867285L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		LXFrameDataSet exchange = new LXFrameDataSet();
		try {
			req.setAttribute(LXFrameConstants.XFRAME_DATASET, exchange);
			exchange.receive(req);
			process();
		} catch(Exception e) {
			processError("LXFrameServlet-catchService Failed", e);
		} finally {
			try {
				exchange.send(LActionContext.getHttpServletResponse());
			} catch(Throwable th) {
				th.printStackTrace(LLog.err);
			}
		}
	}

	protected void processXFrameError(Exception exc)
	{
		((LXFrameDataSet) LActionContext.getHttpServletRequest().getAttribute(LXFrameConstants.XFRAME_DATASET)).setError(exc);
	}
}
