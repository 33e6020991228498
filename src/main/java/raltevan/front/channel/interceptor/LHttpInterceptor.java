/*
 * Sends requests that arrived over HTTPS back to the same host and path over plain HTTP, using the
 * port from configuration, and lets HTTP requests continue down the chain. The redirect is
 * arranged through LNavigationAlter; for HTTPS requests the chain is not continued.
 */
package raltevan.front.channel.interceptor;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.LNullUtils;

import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.parameter.LUrlParameter;
import raltevan.front.util.LCollectionUtility;

import javax.servlet.http.HttpServletRequest;

public class LHttpInterceptor extends LAbstractInterceptor{
	
	private static final String HTTP_PORT_READ_PATH = "/devon/framework/front/https/http-port";
	
	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		StringBuffer requestPath = req.getRequestURL();
		String protocolType = requestPath.substring(0, requestPath.indexOf(":"));

		if(protocolType.equalsIgnoreCase("https")){
			String protocol = "http";
			String portNumber = LConfiguration.getInstance().get(HTTP_PORT_READ_PATH);
			
			String url = protocol +"://"+ req.getServerName();
			if(LNullUtils.notNone(portNumber)){
				url +=":"+portNumber;
			}
			url += req.getRequestURI();
			
			setReturnHandlers(req, url);
		}else{
			chain.doIntercept();
		}
	}
	
	
	private void setReturnHandlers(HttpServletRequest req, String url) throws DevonException{
		LUrlParameter param = new LUrlParameter();
		// The request's parameters are gathered into an LUrlParameter here, because the return URL
		// built above does not include them.
		param.putAll(LCollectionUtility.getMultiData(req));
		param.set();
		
		LNavigationAlter.setReturnUrl(url);
		
		// The method is compared case-insensitively: POST gets the 'redirectPost' handler and any
		// other method gets 'redirect'.
		if ("POST".equalsIgnoreCase(req.getMethod())) {
			LNavigationAlter.setReturnHandler("redirectPost");
		} else {
			LNavigationAlter.setReturnHandler("redirect");
		}
		
	}
}
