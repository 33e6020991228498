/*
 * Forwards the request to a target path through the servlet request dispatcher, after first
 * copying every action-context attribute into the request. A null or empty target does nothing.
 * Servlet and I/O failures during dispatch are each logged under code FRM_URL_001 and rethrown as
 * a DevonException that wraps the cause, so callers see a single exception type.
 */
package raltevan.front.channel.handler;

import devon.core.exception.DevonException;
import devon.core.exception.LException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.channel.context.LActionContext;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LFowardHandler implements LReturnUrlHandlerIF{

	private static final long serialVersionUID = 1L;

	/**
	 * @see LReturnUrlHandlerIF#doNavigation(HttpServletRequest, HttpServletResponse, String)
	 */
	public void doNavigation(HttpServletRequest request,HttpServletResponse response,String target) throws LException
	{
		// A null or empty target is a silent no-op: no attributes are copied and nothing is
		// written to the response.
		if(target == null || target.length() == 0 ) return;
		
		// Action-context attributes are copied into the request so the forwarded page can read
		// them.
		Map<String, Object> attributeMap = LActionContext.getAttributeMap();
		for (String key : attributeMap.keySet()) request.setAttribute(key, attributeMap.get(key));

		Object result = null;
		try
		
		{
			// A forward hands the response over to the target, so the caller must not have
			// committed output beforehand; otherwise the container throws an
			// IllegalStateException, which neither catch below handles.
			request
				.getRequestDispatcher(target)
				.forward(request,response);
		}catch(ServletException  e)
		{
			LLog.devon.write(
					LLogUtils.toDefaultLogForm(
					this.getClass().getName() ,
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)"
					,"FRM_URL_001"
					,new StringBuffer("Error Occured while url dispatch : ").append(e).toString() 
				)
			);
			
			throw new DevonException("FRM_URL_001","Error Occured while url dispatch",e);
		}catch(IOException  e)
		{
			LLog.devon.write(
					LLogUtils.toDefaultLogForm(
					this.getClass().getName() ,
					"doNavigation(HttpServletRequest request, HttpServletResponse response, String target)"
					,"FRM_URL_001"
					,new StringBuffer("Error Occured while url dispatch : ").append(e).toString() 
				)
			);
			
			throw new DevonException("FRM_URL_001","Error Occured while url dispatch",e);
		}

	}
}
