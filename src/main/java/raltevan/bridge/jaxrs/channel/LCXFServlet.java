package raltevan.bridge.jaxrs.channel;

import devon.core.log.trace.LTraceID;

import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

public class LCXFServlet extends LAbstractCXFServlet {
	
	private static final long serialVersionUID = 141502320856893425L;

	protected void beforeCatchService()
	{
	}

	protected void catchService() {
		
		try {
			
			// The trace ID is set only around process and is always cleared in the finally block.
			LTraceID.regist("DEV");
			process();
			
		} catch(Exception exc) {
				
			HttpServletRequest req = LActionContext.getHttpServletRequest();
			// The message is kept in request attribute "crr", and the exception is rethrown to the container.
			req.setAttribute("crr", exc.getMessage());
			processError(exc);
			
			throw new RuntimeException(exc);

		} finally {
			LTraceID.clear();
		}
		
	}
	
	
}
