/*
 * Sends GET, POST, PUT and DELETE requests through one shared path, doCommon. That path binds the
 * request and response to LActionContext, resolves navigation, calls the subclass hooks
 * beforeCatchService and catchService, and finally clears the per-request contexts. process helps
 * subclasses: it rethrows a stored error, runs the action's interceptor chain, and forwards to the
 * success return. processError renders the action's error return and falls back to printErr when
 * that fails.
 */
package raltevan.front.channel;

import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogContext;
import devon.core.log.LLogUtils;
import devon.core.log.trace.LTrace;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;
import devon.core.util.converter.LStringConverter;
import devon.core.util.trace.LDataGlobalThreadLocal;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.context.LRequestMonitoringContext;
import raltevan.front.channel.handler.LReturnUrlHandlerIF;
import raltevan.front.channel.interceptor.LInterceptorChain;
import raltevan.front.channel.parameter.LHttpHeaderParameter;
import raltevan.persistent.autodao.resultbox.LResultBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class LAbstractServlet extends HttpServlet
{
	private static final long serialVersionUID = -6502593380829738839L;

	protected abstract void catchService();
	protected abstract void beforeCatchService();
	
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException
	{
		doCommon(req, res);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doCommon(req, res);
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doCommon(req, res);
	}
	
	protected void doPut(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		doCommon(req, res);
	}
	
	protected void doCommon(HttpServletRequest req, HttpServletResponse res)
	{
		// Set by any failure in doCommon; it decides whether catchService runs and is passed to
		// the monitoring error flag at the end.
		boolean isError = false;
		try
		{
			try
			{	
				LActionContext.setHttpServletRequest(req);
				LActionContext.setHttpServletResponse(res);
				this.setNavigationInfo(req);
				LRequestMonitoringContext.setAction(
						(String) LActionContext.get("raltevan.LActionContext.Action") );
			}
			catch(Exception e)
			{
				isError = true;
				LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "doCommon(HttpServletRequest req, HttpServletResponse res)", "COR_CTX_004", LLogUtils.getBundleMessage("COR_CTX_004")+" : "+e));
				LRequestMonitoringContext.addExceptionTrace(e);
				// A setup failure renders the error return at once through processError.
				this.processError(e);
			}
			
			try
			{
				this.beforeCatchService();
			}
			catch(Exception e)
			{
				isError = true;
				// A beforeCatchService failure is only traced; no error page is rendered here.
				LRequestMonitoringContext.addExceptionTrace(e);
			}
			
			Object exception = req.getAttribute("isError");
			// catchService runs when both earlier steps succeeded, or despite a failure when the
			// request carries an isError attribute. For example, if setup throws and no attribute
			// is set, the page from processError stands and catchService is skipped.
			if( !isError || exception != null )
			{
				this.catchService();
			}
		}
		catch(Exception e)
		{
			isError = true;
			LRequestMonitoringContext.addExceptionTrace(e);
		}
		finally
		{
			// Runs even after a failure, so the action context, log context, thread-local data and
			// result box keep nothing from this request.
			LActionContext.clear();
			LLogContext.clear();
			LDataGlobalThreadLocal.clear();
			LResultBox.remove();
			
			LRequestMonitoringContext.setErrorFlagIfNotSet(isError);
		}
	}

	protected void setNavigationInfo(HttpServletRequest req) throws DevonException
	{
		LNavigationInfo.setHttpNavigationInfo(req);
	}

	protected void printErr(String customMsg,  Exception e)
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		HttpServletResponse res = LActionContext.getHttpServletResponse();
		PrintWriter out = null;
		
		try
		{
			// The message names the request URI, the remote user when one is known, and the remote
			// host and address. It is logged with the stack trace and also written to the
			// response.
			StringBuffer buf = new StringBuffer();
			buf.append("JSP/Servlet Error (Catched by LAbstractChannelServlet) :[");
			buf.append(customMsg);
			buf.append("] Request URI: ").append(req.getRequestURI());
			String user = req.getRemoteUser(); 
			if (user != null) 
			{
				buf.append(", User: ").append(user); 
			}
			buf.append(", User Location: ").append(req.getRemoteHost()).append("(").append(req.getRemoteAddr()).append(")");
			
			LLog.devon.write(buf.toString());
			e.printStackTrace(LLog.devon);

			out = res.getWriter();
			out.println("<html><head><title>Error</title></head><body bgcolor=white><pre>");
			// Both the message and the stack trace are HTML-escaped before they go into the pre
			// block, because they carry request data.
			out.println(escapeHtml(buf.toString()));
			StringWriter trace = new StringWriter();
			PrintWriter traceOut = new PrintWriter(trace);
			e.printStackTrace(traceOut);
			traceOut.flush();
			out.print(escapeHtml(trace.toString()));
			out.println("</pre></body></html>");
		}
		catch (Exception ex)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "printErr(String customMsg, Exception e)", "FRM_NAV_017", LLogUtils.getBundleMessage("FRM_NAV_017")+" : "+ex));
		}
		finally
		{
			try
			{
				if (out != null) out.close();
			}
			catch(Exception ex1)
			{
				LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "printErr(String customMsg, Exception e)", LLogUtils.getBundleMessage("FRM_NAV_013")+" : "+ex1));
			}
		}
	}
	
	/**
	 * Null yields "". For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	protected void successPrintJsp(String action) throws DevonException
	{
		// getReturn gives the URL at index 0 and the handler class name at index 1.
		String[] returns = LNavigationMapper.getReturn(action);
		String returnUrl = returns[0];
		String returnHandler = returns[1];
		
		this.printJsp(returnUrl, returnHandler);
	}
		
	/**
	 * JSP 페이지를 연다.
	 */
	private void printJsp(String returnUrl, String returnHandler) throws DevonException
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		HttpServletResponse res = LActionContext.getHttpServletResponse();
		LReturnUrlHandlerIF handler = null;

		// The handler class name is turned into an instance through LClassUtils and cast to
		// LReturnUrlHandlerIF, which performs the navigation to returnUrl.
		handler = (LReturnUrlHandlerIF) LClassUtils.getInstance(returnHandler, LReturnUrlHandlerIF.class);
		handler.doNavigation(req, res, returnUrl);
	}

	protected void process() throws Exception
	{
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		// An error stored on the request under isError is rethrown before any interceptor runs, so
		// the caller's error handling takes over from the normal flow.
		Object exception = req.getAttribute("isError");
		if(exception != null)
			throw (DevonException)exception;

		String action = LNavigationMapper.getAction();
		LNavigationAlter.clear();
		// The chain is built from the action's interceptors and their parameters, and the success
		// return is rendered only if the chain returns normally.
		LInterceptorChain chain = new LInterceptorChain(action
			, LNavigationMapper.getInterceptors(action), LNavigationMapper.getInterceptorsParams(action));
		chain.doIntercept();

		this.successPrintJsp(action);
	}

	protected void processError(Throwable e)
	{		
		LTrace.chi.write(e, "▶[CHI]SERVLET_ERROR : " + LNavigationMapper.getAction() + "\n" + LStringConverter.getStackTrace(e)
				, "input", true, LActionContext.getLMultiData());

		try
		{
			String action = LNavigationMapper.getAction();
			String[] returns = LNavigationMapper.getErrorReturn(action, e);
			String returnUrl = returns[0];
			String returnHandler = returns[1];
			
	        // Marks the context as failed. It then defaults the errorCode header to 500 and
	        // errorMessage to the exception message only while they are unset, so values set
	        // earlier are kept.
	        LActionContext.setErrorOccurred();
	        
	        LHttpHeaderParameter headerParameter = new LHttpHeaderParameter();
	        if(LNullUtils.isNone(headerParameter.getHeaderParameter("errorCode")))
	        	headerParameter.setHeaderParameter("errorCode", Integer.valueOf(500));
	        if(LNullUtils.isNone(headerParameter.getHeaderParameter("errorMessage")))
	        	headerParameter.setHeaderParameter("errorMessage", e.getMessage());
			
			this.printJsp(returnUrl, returnHandler);
		}
		catch(DevonException ex)
		{
			// A failed lookup or render falls back to the plain HTML error page that printErr
			// writes.
			printErr("getErrorPage Failed.", ex);
		}
		
		// Reached after either path, so the exception is recorded for monitoring even when the
		// fallback page was used.
		LRequestMonitoringContext.addExceptionTrace(e);
	}
}
