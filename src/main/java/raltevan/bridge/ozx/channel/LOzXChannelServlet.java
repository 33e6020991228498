/*
 * OzX channel servlet. It runs process, and on any exception it logs the error and writes the
 * exception text back to the client with DataModule.sendErrorMessage on the response output
 * stream. processOzXError answers the same way.
 */
package raltevan.bridge.ozx.channel;

import devon.core.log.LLog;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.framework.api.DataModule;

/**
 * OzX 채널 servlet
 */
public class LOzXChannelServlet extends LAbstractOzXChannelServlet{

	private static final long serialVersionUID = 1L;

	/**
	 * 서비스 처리
	 */
	protected void catchService(HttpServletRequest req, HttpServletResponse res)  {
		
		try{
			process(req, res );
		}catch(Exception e){
			e.printStackTrace(LLog.devon);
			try{
				// The error text is written straight to the response body. An IOException while
				// writing is only logged.
				DataModule.sendErrorMessage(e.toString(), res.getOutputStream());
			}catch(IOException ex){
				ex.printStackTrace(LLog.devon);
			}
		}
 
	}

	protected void processOzXError(HttpServletRequest req,
			HttpServletResponse res, Exception e) {
		try{
			DataModule.sendErrorMessage(e.toString(), res.getOutputStream());
		}catch(IOException ex){
			ex.printStackTrace(LLog.devon);
		}
		
	}
}
