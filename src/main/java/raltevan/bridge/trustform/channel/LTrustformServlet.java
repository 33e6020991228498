package raltevan.bridge.trustform.channel;

import devon.core.log.LLog;

import raltevan.bridge.trustform.LTrustformService;
import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

import kr.co.comsquare.rwXmlLib.RwXml;

/**
 * The TrustForm channel registered in web.xml for the TrustForm extension (*.tfm). Makes the
 * answer's RwXml document (LTrustformService.createRwXml), shares it as the request attribute
 * LTrustformConstants.RW_XML for the action's commands, runs process(), puts a failure's message
 * into the document's ERROR element, and always sends the document.
 */
public class LTrustformServlet extends LAbstractTrustformServlet {

	private static final long serialVersionUID = -2349260866094118637L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		RwXml rw = LTrustformService.createRwXml();
		try {
			req.setAttribute(LTrustformConstants.RW_XML, rw);
			process();
		} catch(Exception e) {
			processError(e);
		} finally {
			try {
				LTrustformService.commitRwXml(rw, LActionContext.getHttpServletResponse());
			} catch(Throwable th) {
				th.printStackTrace(LLog.err);
			}
		}
	}

	protected void processTrustformError(Exception exc)
	{
		((RwXml) LActionContext.getHttpServletRequest().getAttribute(LTrustformConstants.RW_XML)).setErrorMsg("ERROR", exc.getMessage());
	}
}
