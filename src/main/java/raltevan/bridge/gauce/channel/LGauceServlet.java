package raltevan.bridge.gauce.channel;

import com.gauce.GauceService;
import com.gauce.ServiceLoader;
import com.gauce.io.GauceResponse;

import devon.core.log.LLog;

import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

/**
 * The GAUCE channel registered in web.xml for the GAUCE extension (*.gau). Makes the GAUCE request
 * and response of the exchange, shares them as request attributes under the LGauceConstants keys
 * for the action's commands, runs process(), answers a failure with a GAUCE error and always
 * finishes the GAUCE response.
 */
public class LGauceServlet extends LAbstractGauceServlet {

	private static final long serialVersionUID = 2935771538015126431L;

	protected void beforeCatchService()
	{
	}

	protected void catchService()
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		GauceResponse gResponse = null;
		try {
			GauceService service = new ServiceLoader(req, LActionContext.getHttpServletResponse()).newService();
			gResponse = service.getGauceResponse();
			req.setAttribute(LGauceConstants.GAUCE_REQUEST, service.getGauceRequest());
			req.setAttribute(LGauceConstants.GAUCE_RESPONSE, gResponse);
			process();
		} catch(Exception e) {
			processError("LGauceServlet-catchService Failed", e);
		} finally {
			try {
				if (gResponse != null) {
					gResponse.flush();
					gResponse.commit();
					gResponse.close();
				}
			} catch(Throwable th) {
				th.printStackTrace(LLog.err);
			}
		}
	}

	protected void processGauceError(Exception exc)
	{
		GauceResponse gResponse = (GauceResponse) LActionContext.getHttpServletRequest().getAttribute(LGauceConstants.GAUCE_RESPONSE);
		gResponse.writeException("ERROR", "0", exc.getMessage());
	}
}
