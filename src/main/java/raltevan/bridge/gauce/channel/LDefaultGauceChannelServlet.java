/*
 * Concrete GAUCE channel servlet. catchService obtains a GAUCE service through a ServiceLoader,
 * takes its context, request and response, and runs the inherited process. Failures are logged and
 * passed to processError. Afterwards it flushes, commits and closes the GAUCE response, and it
 * returns the service to the loader even if that step fails.
 */
package raltevan.bridge.gauce.channel;

import com.gauce.GauceContext;
import com.gauce.GauceService;
import com.gauce.ServiceLoader;
import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

import devon.core.log.LLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * GAUCE 서비스를 생성하여 요청을 처리하고, 처리 후 응답을 마무리하는 기본 Channel Servlet
 * 
 */

public class LDefaultGauceChannelServlet extends LAbstractGauceChannelServlet 
{
	private static final long serialVersionUID = 1L;

	protected void catchService(HttpServletRequest request,  HttpServletResponse response)
	{
		// These are declared outside the try so the catch and finally blocks can reach whatever
		// was created before a failure; anything not yet created stays null.
		ServiceLoader loader = null;
		GauceService service = null;
		GauceContext context = null;
		GauceResponse gResponse = null;
		GauceRequest gRequest = null;

		try
		{
			loader = new ServiceLoader(request, response);
			service = loader.newService();
			context = service.getContext();
			gResponse = service.getGauceResponse();
			gRequest = service.getGauceRequest();
			process(request, response, gRequest, gResponse);
		}
		catch (Exception e)
		{
			// context is still null when creating the loader or service failed, and in that case
			// the context logger is skipped.
			if (context != null)
	        	context.getLogger().err.println("LDefaultGauceChannelServlet-catchService Failed ", e);
			processError(request, response, gRequest, gResponse, "LDefaultGauceChannelServlet-catchService Failed ", e);
		}
		finally
		{
			try
			{
				// The inner finally makes restoreService run even if flush, commit or close
				// throws; the outer catch logs any such Throwable so it does not leave the method.
				try
				{
					gResponse.flush();
					gResponse.commit();
					gResponse.close();
				}
				finally
				{
					loader.restoreService(service);
				}
			}
			catch (Throwable th)
			{
				th.printStackTrace(LLog.err);
			}
		}
	}

	protected void processGauceError(GauceRequest gauceRequest, 
			GauceResponse gauceResponse, Exception e) {
		// Reports the failure using the exception's message, passed with the fixed strings given
		// here.
		gauceResponse.writeException("ERROR", "0", e.getMessage());
	}
}
