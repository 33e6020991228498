package raltevan.bridge.xplatform.channel;

import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.PlatformRequest;
import com.tobesoft.xplatform.tx.PlatformResponse;

import devon.core.log.LLog;

import raltevan.bridge.xplatform.util.LXplatformConverter;
import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The XPlatform channel registered in web.xml for the XPlatform extension (*.xpf). Reads the
 * client's PlatformXml into a PlatformRequest, shares it and a PlatformResponse as request
 * attributes under the LXplatformConstants keys for the action's commands (which put their answer
 * into the response's data), runs process(), answers a failure with ErrorCode -1 and ErrorMsg, and
 * always sends the response's data.
 */
public class LXplatformServlet extends LAbstractXplatformServlet {

	private static final long serialVersionUID = 6184470527316914230L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		HttpServletResponse res = LActionContext.getHttpServletResponse();
		PlatformResponse xpfResponse = null;
		try {
			res.setContentType("text/xml; charset=" + LXplatformConstants.SYSTEM_CHAR_SET);
			xpfResponse = LXplatformConverter.getXpfResponse(res);
			req.setAttribute(LXplatformConstants.XPLATFORM_RESPONSE, xpfResponse);
			PlatformRequest xpfRequest = LXplatformConverter.getXpfRequest(req);
			xpfRequest.receiveData();
			req.setAttribute(LXplatformConstants.XPLATFORM_REQUEST, xpfRequest);
			process();
		} catch(Exception e) {
			processError("LXplatformServlet-catchService Failed", e);
		} finally {
			try {
				if (xpfResponse != null)
					xpfResponse.sendData();
			} catch(Throwable th) {
				th.printStackTrace(LLog.err);
			}
		}
	}

	protected void processXplatformError(Exception exc)
	{
		PlatformResponse xpfResponse = (PlatformResponse) LActionContext.getHttpServletRequest().getAttribute(LXplatformConstants.XPLATFORM_RESPONSE);
		VariableList variables = xpfResponse.getData().getVariableList();
		variables.add("ErrorCode", Integer.valueOf(-1));
		variables.add("ErrorMsg", exc.getMessage());
	}
}
