/*
 * Servlet filter that puts each request through the service-control check before the rest of the
 * chain. The service id is checked with the LServiceControl singleton. An allowed request
 * continues down the chain and a denied one goes to processDeny. Once a result exists, afterCheck
 * runs whatever happens after that.
 */
package raltevan.service.servicecontrol.filter;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;

import raltevan.service.servicecontrol.LServiceControl;
import raltevan.service.servicecontrol.model.result.LServiceResult;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 서비스 조건과 규칙을 판단하는 필터.
 * <pre>
 * [사용법]
 *   - web.xml에 등록하여 사용함.
 * </pre>
 */
public class LServiceControlFilter implements Filter
{
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
      String requestURI = ((HttpServletRequest)request).getRequestURI();
      String contextName = ((HttpServletRequest)request).getContextPath();
      // The id is the URI without the context path: context '/app' with URI '/app/order/list.do'
      // gives '/order/list.do'.
      String serviceId = requestURI.substring(contextName.length());
      
      LServiceResult result = null;
      
      LServiceControl serviceControl = LServiceControl.getInstance();       	
			try{				
				result = serviceControl.checkService(serviceId);
			}
			catch(Exception e)
			{
				// If the check itself fails, the request still goes down the chain; result stays
				// null, so the block below, including afterCheck, is skipped.
				e.printStackTrace(LLog.devon);
				chain.doFilter(request, response);
			}
			if(result != null){
			  // the counts taken by the check are released on every path: allowed, denied or failed
			  try{
					if(result.isAllowYn()){
						 chain.doFilter(request, response);			            
			    }
				  else{
				    try{
				       serviceControl.processDeny(request, response, serviceId, result);	
				    }
				    catch(DevonException e)
				    {
				    	LExceptionPitcher.throwRuntimeException("FRM_CTR_028",LServiceControlFilter.class, "doFilter(ServletRequest request, ServletResponse response, FilterChain chain)");				    	
				    }
			    } 			    
			  }
			  finally{
			       try{
			           // A failure here is only logged, so it cannot replace an exception already
			           // leaving the try block.
			           serviceControl.afterCheck(serviceId, result);
			       }
			       catch(DevonException e)
			       {
			          e.printStackTrace(LLog.devon);
			       }			       
			  }
		 }		    
		}   
		public void init(FilterConfig config) throws ServletException { }
    public void destroy(){ }
}
