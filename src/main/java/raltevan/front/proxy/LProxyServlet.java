/*
 * Forwards an incoming GET or POST to a remote address chosen by an alias in the request path,
 * then copies the remote response body back to the caller. doCommon first stores the request and
 * response in fields. getProxyURL then matches the alias against the proxy configuration and
 * resolves the URL, method, content type, accept and encoding into proxyAliases. Each setting
 * comes from a request parameter if present, else the alias entry, else the proxy-server default;
 * a supplied URL is accepted only on the configured host. doCommon reads those entries to send the
 * call through LHttpClient, with makeParams supplying the forwarded parameters. Failures are
 * logged and reported to the caller through processError, which falls back to printErr when
 * writing fails.
 */
package raltevan.front.proxy;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import raltevan.front.channel.parameter.LUrlParameter;
import raltevan.service.httpclient.LHttpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Proxy Servlet for Ajax
 */
public class LProxyServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/*
	 * proxy
	 */
	private static final String PROXY_SERVER_ROOT = "/devon/framework/proxy-server";
	/**
	 * Alias settings are addressed as PROXY_ALIAS + "<name>/" + setting, e.g.
	 * .../alias<weather>/method, and the name attribute of each entry is what the request path is
	 * matched against.
	 */
	private static final String PROXY_ALIAS = "/devon/framework/proxy-server/alias";

	/*
	 * store proxy information
	 */
	protected Map<String, String> proxyAliases = new HashMap<String, String>();

	/*
	 * request, response of the request being served (doCommon serves one request at a time)
	 */
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	/**
	 * A DevonException is logged and rethrown wrapped in ServletException so the container handles
	 * it.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			doCommon(req, resp);
		} catch (DevonException e) {
			LLog.err.write("DevonException occurred - " + e.toString());
			throw new ServletException(e);
		}
	}

	/**
	 * Same handling as doGet; the incoming verb does not decide the outgoing method, which comes
	 * from the resolved alias settings.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			doCommon(req, resp);
		} catch (DevonException e) {
			LLog.err.write("DevonException occurred - " + e.toString());
			throw new ServletException(e);
		}
	}

	/**
	 * Synchronized because request, response and proxyAliases are instance fields shared by every
	 * request on this servlet instance; without it a concurrent call could overwrite them
	 * mid-request.
	 */
	protected synchronized void doCommon(HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException, DevonException {
		// These must be set before getProxyURL, makeParams or processError run, since all of them
		// read the fields.
		request = req;
		response = res;

		String proxyUrl = getProxyURL();

		// A null URL means getProxyURL has already written the error text, so nothing more is
		// sent.
		if(proxyUrl != null){
			LHttpClient helper = new LHttpClient("default");
			// These values come from proxyAliases as filled by the getProxyURL call above, so that
			// call must come first.
			helper.setHeader("ACCEPT", proxyAliases.get("accept"));
			helper.setHeader("CONTENT-TYPE", proxyAliases.get("content-type"));
			helper.setEncoding(proxyAliases.get("encoding"));
	
			HttpResponse httpresponse = null;
			String bodyString = "";
	
			try {
				// The method is compared ignoring case; for GET the parameters are already in
				// proxyUrl, for POST they go in the body via makeParams.
				if ("get".equalsIgnoreCase(proxyAliases.get("method"))) {
					httpresponse = helper.executeGet(proxyUrl);
				} else if ("post".equalsIgnoreCase(proxyAliases.get("method"))) {
					httpresponse = helper.executePost(proxyUrl, makeParams());
				} else {
					// Any other method string, e.g. put, writes the error text and ends the
					// request without calling out.
					processError(new DevonException("Unsupported proxy method : " + proxyAliases.get("method")));
					return;
				}
				// Response Body
				bodyString = EntityUtils.toString(httpresponse.getEntity());
			} catch (DevonException e) {
				// After logging, processError writes the error text, and the code below still sets
				// headers and prints bodyString, which is still empty at that point.
				LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
						"doCommon(HttpServletRequest req, HttpServletResponse res)", "FRM_PXS_001",
						LLogUtils.getBundleMessage("FRM_PXS_001") + " : " + e));
				processError(e);
			}
	
			// The client response uses the resolved content type and encoding, not those of the
			// upstream reply.
			res.setContentType(proxyAliases.get("content-type"));
			res.setCharacterEncoding(proxyAliases.get("encoding"));
			PrintWriter outputStreamClientResponse = res.getWriter();
			outputStreamClientResponse.print(bodyString);
		}
	}

	/**
	 * Builds the forwarded parameter string from every request parameter except the six devonProxy
	 * control ones; a key with values a and b calls setParameter twice, once per value.
	 */
	protected String makeParams() {
		LUrlParameter urlParameter = new LUrlParameter();
		String params = "";

		Enumeration enu = request.getParameterNames();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();

			if ("devonProxyRequest".equals(key)
					|| "devonProxyUrl".equals(key)
					|| "devonProxyMethod".equals(key)
					|| "devonProxyContentType".equals(key)
					|| "devonProxyAccept".equals(key)
					|| "devonProxyEncoding".equals(key)) {
				continue;
			} else {
				String[] values = request.getParameterValues(key);
				for (int i = 0; i < values.length; i++) {
					urlParameter.setParameter(key, values[i]);
				}
			}
		}

		// On an encoding failure the error text is written to the response and an empty string is
		// returned.
		try {
			params = urlParameter.toURLParameterString();
		} catch (UnsupportedEncodingException ex) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"makeParams()", "FRM_PXS_002", LLogUtils.getBundleMessage("FRM_PXS_002") + " : " + ex));
			processError(ex);
		}

		return params;
	}

	/**
	 * Resolves the alias for the current request, stores its settings in proxyAliases and returns
	 * the target URL, or returns null after writing an error when no alias matches or no URL can
	 * be settled.
	 */
	protected String getProxyURL() throws DevonException {
		// get Configuration instance
		LConfiguration config = LConfiguration.getInstance();

		// get Ajax Proxy Aliases
		String[] proxyAliasList = config.getAttributeValues(PROXY_ALIAS, "name");

		// parse Request URL
		String uri = request.getRequestURI().toString();
		String contextPath = request.getContextPath();

		// parse Proxy Configuration
		String aliasRequestUrl = "";
		String aliasMethod = "";
		String contentType = "";
		String accept = "";
		String alias = "";
		String encoding = "";
		int listIndex = -1;

		// get alias name
		alias = uri.substring(contextPath.length());
		if (alias.lastIndexOf("/") == 0) {
			alias = alias.substring(1, alias.indexOf("."));
		}

		// check alias name
		for (int i = 0; i < proxyAliasList.length; i++) {
			if (proxyAliasList[i].equals(alias)) {
				listIndex = i;
			}
		}

		if (listIndex != -1) {
			// query string request url
			if (LNullUtils.isNone(request.getParameter("devonProxyUrl"))) {
				aliasRequestUrl = config.getString(PROXY_ALIAS + "<" + proxyAliasList[listIndex] + ">/request-url", "");
			} else if (hostOf(request.getParameter("devonProxyUrl")).equals(
					hostOf(config.getString(PROXY_ALIAS + "<" + proxyAliasList[listIndex] + ">/request-url", "")))) {
				// the given URL is taken only on the host[:port] of the alias's own request-url
				aliasRequestUrl = request.getParameter("devonProxyUrl");
			}

			// check devonProxyUrl
			if(LNullUtils.isNone(aliasRequestUrl)){
				// Reached both when the alias has no request-url and when a supplied URL failed
				// the host check.
				LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
						"getProxyURL()", "FRM_PXS_003", LLogUtils.getBundleMessage("FRM_PXS_003")));
				processError(new DevonException(LLogUtils.getBundleMessage("FRM_PXS_003")));
				return null;
			}

			// query string method
			if (LNullUtils.isNone(request.getParameter("devonProxyMethod"))) {
				aliasMethod = config.getString(PROXY_ALIAS + "<"
						+ proxyAliasList[listIndex] + ">/method", "");

				if ("".equals(aliasMethod)) {
					aliasMethod = config.getString(PROXY_SERVER_ROOT + "/method", "post");
				}
			} else {
				aliasMethod = request.getParameter("devonProxyMethod");
			}

			// query string content-type
			if (LNullUtils.isNone(request.getParameter("devonProxyContentType"))) {
				contentType = config.getString(PROXY_ALIAS + "<" + proxyAliasList[listIndex] + ">/content-type", "");

				if ("".equals(contentType)) {
					contentType = config.getString(PROXY_SERVER_ROOT + "/content-type", "text/html");
				}
			} else {
				contentType = request.getParameter("devonProxyContentType");
			}

			// query string accept
			if (LNullUtils.isNone(request.getParameter("devonProxyAccept"))) {
				accept = config.getString(PROXY_ALIAS + "<" + proxyAliasList[listIndex]	+ ">/accept", "");

				if ("".equals(accept)) {
					accept = config.getString(PROXY_SERVER_ROOT + "/accept", "text/html");
				}
			} else {
				accept = request.getParameter("devonProxyAccept");
			}

			// query string encoding
			if (LNullUtils.isNone(request.getParameter("devonProxyEncoding"))) {
				encoding = config.getString(PROXY_ALIAS + "<" + proxyAliasList[listIndex] + ">/encoding", "");

				if ("".equals(encoding)) {
					encoding = config.getString(PROXY_SERVER_ROOT + "/encoding", "euc-kr");
				}
			} else {
				encoding = request.getParameter("devonProxyEncoding");
			}

			// All five entries are overwritten on each matched request, so proxyAliases reflects
			// only the latest one.
			proxyAliases.put("aliasRequestUrl", aliasRequestUrl);
			proxyAliases.put("method", aliasMethod);
			proxyAliases.put("content-type", contentType);
			proxyAliases.put("accept", accept);
			proxyAliases.put("encoding", encoding);

			// The scheme is added here, so request-url values are kept without one.
			String proxyURL = "http://" + aliasRequestUrl;
			// makeParams runs twice for GET, once to test for an empty string and once to append,
			// so no bare ? is added when nothing is left to forward.
			if ("get".equalsIgnoreCase(aliasMethod) && !"".equals(makeParams())) {
				proxyURL = proxyURL + "?" + makeParams();
			}

			return proxyURL;
		}

		LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
				"getProxyURL()", "FRM_PXS_004", LLogUtils.getBundleMessage("FRM_PXS_004")));
		processError(new DevonException(LLogUtils.getBundleMessage("FRM_PXS_004")));
		return null;
	}

	/**
	 * Returns the text before the first slash, or the whole string if there is none; e.g.
	 * host:8080/a/b gives host:8080.
	 */
	private static String hostOf(String url) {
		return url.indexOf('/') < 0 ? url : url.substring(0, url.indexOf('/'));
	}

	/**
	 * Writes the FRM_PXS_007 bundle text to the client, using the incoming request's content type
	 * and encoding; if that write fails, printErr reports it.
	 */
	protected void processError(Throwable thr) {
		try {
			response.setContentType(request.getContentType());
			response.setCharacterEncoding(request.getCharacterEncoding());

			PrintWriter outputStreamClientResponse = response.getWriter();
			outputStreamClientResponse.print(LLogUtils.getBundleMessage("FRM_PXS_007"));

		} catch (Exception ex) {
			printErr("getErrorPage Failed.", ex);
		}
	}
	/**
	 * Logs the URI, the remote user when known, and the remote host and address, plus the stack
	 * trace. It then sends the same text as an HTML page and closes the writer. Exceptions raised
	 * here are only logged, so none escape to the caller.
	 */
	protected void printErr(String customMsg, Exception exc) {
		PrintWriter out = null;

		try {
			StringBuffer buf = new StringBuffer();
			buf
					.append("JSP/Servlet Error (Catched by LAbstractChannelServlet) :[");
			buf.append(customMsg);
			buf.append("] Request URI: ").append(request.getRequestURI());
			String user = request.getRemoteUser();
			if (user != null) {
				buf.append(", User: ").append(user);
			}

			buf.append(", User Location: ").append(request.getRemoteHost())
					.append("(").append(request.getRemoteAddr()).append(")");

			LLog.devon.write(buf.toString());
			exc.printStackTrace(LLog.devon);

			out = response.getWriter();
			out
					.println("<html><head><title>Error</title></head><body bgcolor=white><xmp>");
			out.println(buf.toString());
			exc.printStackTrace(out);
			out.println("</xmp></body></html>");
		} catch (Exception ex) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "printErr(String customMsg, Exception e)", "FRM_PXS_005", LLogUtils.getBundleMessage("FRM_PXS_005") + " : " + ex));
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex) {
					LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "printErr(String customMsg, Exception e)", "FRM_PXS_006", LLogUtils.getBundleMessage("FRM_PXS_006") + " : " + ex));
				}
			}
		}
	}
}
