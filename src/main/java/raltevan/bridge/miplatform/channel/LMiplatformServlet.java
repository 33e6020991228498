package raltevan.bridge.miplatform.channel;

import devon.core.log.LLog;

import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;
import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The MiPlatform channel registered in web.xml for the MiPlatform extension (*.mip). Reads the
 * client's variables and datasets into an LMiplatformRequest, shares it and an LMiplatformResponse
 * as request attributes under the LMiplatformConstants keys for the action's commands, runs
 * process(), answers a failure with ErrorCode -1 and ErrorMsg, and sends the response unless a
 * command turned auto-send off.
 */
public class LMiplatformServlet extends LAbstractMiplatformServlet {

	private static final long serialVersionUID = -3527946118030921407L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		LMiplatformRequest miplatformRequest = null;
		LMiplatformResponse miplatformResponse = null;
		try {
			miplatformResponse = new LMiplatformResponse(LActionContext.getHttpServletResponse());
			req.setAttribute(LMiplatformConstants.MIPLATFORM_RESPONSE, miplatformResponse);
			miplatformRequest = new LMiplatformRequest(req);
			req.setAttribute(LMiplatformConstants.MIPLATFORM_REQUEST, miplatformRequest);
			miplatformRequest.receiveData();
			process();
		} catch(Exception e) {
			processError("LMiplatformServlet-catchService Failed", e);
		} finally {
			try {
				if (miplatformResponse != null && miplatformResponse.getIsAutoSend()) {
					if (miplatformRequest != null)
						miplatformResponse.setCharset(miplatformRequest.getCharset());
					miplatformResponse.sendData();
				}
			} catch(Throwable th) {
				th.printStackTrace(LLog.err);
			}
		}
	}

	protected void processMiplatformError(Exception exc)
	{
		LMiplatformResponse res = (LMiplatformResponse) LActionContext.getHttpServletRequest().getAttribute(LMiplatformConstants.MIPLATFORM_RESPONSE);
		res.setParam("ErrorCode", "-1");
		res.setParam("ErrorMsg", exc.getMessage());
	}
}
