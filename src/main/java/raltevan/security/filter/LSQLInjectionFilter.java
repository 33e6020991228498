/*
 * Servlet filter that rejects GET and HEAD requests whose URL-decoded query string contains any
 * character listed in the 'sieve' init parameter. Such requests are forwarded to the 'returnUrl'
 * init parameter instead of continuing down the chain, and a query string that can't be decoded is
 * forwarded the same way. Requests with other methods, or with no query string, pass straight down
 * the chain. IO and servlet exceptions are logged to the security log and rethrown.
 */
package raltevan.security.filter;

import devon.core.log.LLog;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class LSQLInjectionFilter implements Filter {

	private FilterConfig filterConfig;
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws ServletException, IOException {
		
		try{
			HttpServletRequest hsr = (HttpServletRequest)request;
			String method = hsr.getMethod();
			String paramText = null;
			String  sieve  = filterConfig.getInitParameter("sieve");
			if ( "GET".equals(method) || "HEAD".equals(method) ) {
				paramText = hsr.getQueryString();
				 
				/* Forward to returnUrl when the decoded query string
				   contains any character of the sieve. */
							 		
				if ( paramText != null ) {
					String returnUrl = filterConfig.getInitParameter("returnUrl");
					// Decoding uses the request's declared character encoding when present,
					// otherwise the platform default, so escapes like %27 are compared as the
					// characters they encode.
					String encoding = request.getCharacterEncoding();
					String decodedText;
					try {
						decodedText = (encoding != null) ? URLDecoder.decode(paramText, encoding) : URLDecoder.decode(paramText);
					} catch (IllegalArgumentException e) {
						request.getRequestDispatcher(returnUrl).forward(request, response);
						return;
					}
					// Example: sieve "';" and query "id=1%27" decode to "id=1'", which holds a
					// sieve character, so the request is forwarded.
					if (isClean(decodedText, sieve) == false ) {
                        request.getRequestDispatcher(returnUrl).forward(request, response);
                        return;
						}
					}
			} 
		
			/* pass the request along the filter chain */
			chain.doFilter(request, response);
		}catch(IOException e){LLog.security.println( "IOException is occured in LSQLInjectionFilter.doFilter() : " +  e.getMessage());
			throw e;
		}catch(ServletException e){LLog.security.println( "ServletException is occured in LSQLInjectionFilter.doFilter() : " +  e.getMessage());
			throw e;
		}
	} 

	private boolean isClean(String text, String sieve) {
		/* Check for invalid characters in text. */
		for ( int i=0 ; i<text.length() ; i++) {
			for ( int j=0; j<sieve.length() ; j++) {
				if ( text.charAt(i) == sieve.charAt(j) )
					return false ;
				}
			}
		return true;	
	} 

	public void destroy() {
		
	}
}
