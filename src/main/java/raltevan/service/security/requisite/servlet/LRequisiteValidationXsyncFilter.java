/*
 * Servlet filter that wraps each non-multipart request in RequisiteHttpServletRequestWrapper
 * before passing it down the chain, while multipart requests pass through unwrapped. A
 * RuleValidationException thrown further down the chain is not rethrown; its message is sent back
 * as an LXsync alert instead.
 */
package raltevan.service.security.requisite.servlet;

import raltevan.bridge.xsync.LXsync;
import raltevan.bridge.xsync.widget.LSyncAlert;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import requisite.exception.RuleValidationException;
import requisite.servlet.RequisiteHttpServletRequestWrapper;

public class LRequisiteValidationXsyncFilter implements Filter {
	private static final String MULTIPART = "multipart/form-data";
	
	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try {
			if( isMultipart(request) ) {
				// bypass
				chain.doFilter(request, response);
			} else {
				// The cast assumes an HTTP request; the wrapper is what the rest of the chain
				// reads parameters through.
				chain.doFilter(new RequisiteHttpServletRequestWrapper((HttpServletRequest) request), response);
			}			
		} catch (RuleValidationException e) {
			// A generic text is used when the exception carries no message, so replaceAll below
			// never runs on null.
			String message = e.getMessage() == null ? "Requisite says : Bad Request" : e.getMessage();
			LXsync xsync = new LXsync();
			// Each line break becomes the two characters backslash and n, so the alert text stays
			// on one line; "a" newline "b" becomes a\nb.
			xsync.add(new LSyncAlert(message.replaceAll("\n", "\\\\n")));
			try {
				xsync.fire((HttpServletRequest) request, (HttpServletResponse) response);
			} catch (Exception e1) {
				// A failure while sending the alert is only printed and is not passed to the
				// container.
				e1.printStackTrace();
			}
		}
		
	}

	protected boolean isMultipart(ServletRequest req) {
		String contentType = req.getContentType();
		// This is a case-sensitive prefix test, so "multipart/form-data; boundary=x" matches. The
		// length check keeps substring from throwing on shorter content types.
		return contentType != null && 
				contentType.length() >= MULTIPART.length() && 
				MULTIPART.equals(contentType.substring(0, MULTIPART.length())); 
	}	
	
	public void init(FilterConfig config) throws ServletException {
	}

}
