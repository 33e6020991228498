package raltevan.service.http;

import devon.core.util.LUrlEncoder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * LHttpControl is java class that builds GET/POST requests of 
 * service that applies the HTTP(Hypertext Transfer Protocol). 
 * GET command puts the query parameters into the request line, 
 * POST command puts them into the message body. The built message 
 * is sent through LHttpService.
 */
public class LHttpControl {
	// http header version
	private String httpVersion = "1.0";
	// charset
	private String charset = "ksc5601";
	// content length
	private String contentLengthHeader = "Content-Length";
	// proxy host
	private String proxyHost = null;
	// proxy port
	private int proxyPort = 443;
	/**
	 * Set Http header version. Default value is 1.0.
	 * @param _httpVersion Http version
	 */
	public void setHttpVesrion(String _httpVersion){
		httpVersion = _httpVersion;
	}
	/**
	 * Set charset. Default value is ksc5601.
	 * @param _charset charset
	 */
	public void setHttpCharset(String _charset){
		charset = _charset;
	}
	/**
	 * Set Http proxy host
	 * @param _proxyHost proxy host
	 */
	public void setHttpProxyHost(String _proxyHost){
		proxyHost = _proxyHost;
	}
	/**
	 * Set Http proxy port
	 * @param _proxyPort proxy port
	 */
	public void setHttpProxyPort(int _proxyPort){
		proxyPort = _proxyPort;
	}
	/**
	 * Make query string from Hashtable
	 * @param postParm Hashtable for parm
	 * @return query string
	 */
	public String makeQueryString(Hashtable postParm){
		String reqMsgBody = "";
		// postParm must not be null. Hashtable key order is unspecified, so parameter order in the
		// result can vary.
		Enumeration enumeration = postParm.keys();
		String key = null;
		String paramKey = null;
		while(enumeration.hasMoreElements()){
			key = (String)enumeration.nextElement();
			
			paramKey = key; 
			
			if (key.startsWith("FILE.")) {
				paramKey = key.substring("FILE.".length());
			}
			
			// Only values are URL-encoded; keys go out as given. A "FILE." prefix is dropped, so
			// "FILE.doc" is sent as "doc". Every value must be a String or the cast throws
			// ClassCastException.
			reqMsgBody += paramKey + "=" + LUrlEncoder.encode((String)postParm.get(key)) + "&"; 
		}
		
		int tailFrom = reqMsgBody.length();
		
		// Cuts the trailing "&". For example, {a=1, b=2} builds "a=1&b=2&" and returns "a=1&b=2".
		// An empty table builds "" and skips the cut.
		if(tailFrom > 0){
			reqMsgBody = reqMsgBody.substring(0,tailFrom-1);
		}
		return reqMsgBody;
	}
	
	/**
	 * Post Http protocol.
	 * @param reqUrl Http url 
	 * @param postParm query parameter for post Http
	 * @param header Http header
	 * @param timeoutSec Http timeout 
	 * @return LHttpMessage
	 * @throws IllegalArgumentException,IOException,ConnectException,Exception
	 */
	public LHttpMessage post(String reqUrl, Hashtable postParm, LHttpHeader header, int timeoutSec) 
		throws IllegalArgumentException, IOException, ConnectException, 
				Exception{

		return doRequest(reqUrl, postParm, header, timeoutSec, "POST");
	}	
	/**
	 * Get Http protocol.
	 * @param reqUrl Http url 
	 * @param postParm query parameter for post Http
	 * @param header Http header
	 * @param timeoutSec Http timeout 
	 * @return LHttpMessage
	 * @throws IllegalArgumentException, IOException, ConnectException, Exception 
	 */
	public LHttpMessage get(String reqUrl, Hashtable postParm, LHttpHeader header, int timeoutSec)
		throws IllegalArgumentException, IOException, ConnectException, Exception {
		return doRequest(reqUrl, postParm, header, timeoutSec, "GET");
	}
	
	
	/**
	 * Builds the request message and sends it through LHttpService.
	 * @param reqUrl Http url 
	 * @param postParm query parameter for post Http
	 * @param header
	 * @param timeoutSec
	 * @param httpMethod
	 * @return LHttpMessage
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws ConnectException
	 * @throws Exception
	 */
	private LHttpMessage doRequest(String reqUrl, Hashtable postParm, LHttpHeader header, int timeoutSec, String httpMethod)
	throws IllegalArgumentException, IOException, ConnectException, Exception {
		String urlType = "http";
		// https is kept in urlType and the URL itself is rewritten to http
		if (reqUrl.startsWith("https")) {
			urlType = "https";
			reqUrl = "http"+reqUrl.substring(5);
		}
		URL url = new URL(reqUrl);

		LHttpMessage reqMsg = new LHttpMessage();	
		String reqStartLine = "";
		String method = httpMethod;
		String reqMsgBody = makeQueryString(postParm);
		// Computed before the GET branch, which overrides it with "0".
		String contentLength = String.valueOf(reqMsgBody.length());
		
		reqStartLine = method +" "+requestTarget(url, urlType)+" HTTP/"+httpVersion;

		if (method.equals("GET")) {
			// GET carries the parameters in the request line instead of the body, after the
			// URL's own query. An empty table still adds "?", as in "GET /a? HTTP/1.0".
			reqStartLine = method +" "+requestTarget(url, urlType)+(url.getQuery() == null ? "?" : "&")+reqMsgBody+" HTTP/"+httpVersion;
			reqMsgBody = "";
			contentLength = "0";
		}

		Hashtable headerHash = header.getHashtable();
		// Writes into the caller's LHttpHeader table, so that object keeps this Content-Length,
		// and each reuse overwrites it.
		headerHash.put(contentLengthHeader, contentLength);

				
		reqMsg.setStartLine(reqStartLine);
		reqMsg.setHeaderHash(headerHash);
		reqMsg.setMessageBody(reqMsgBody);
		reqMsg.setUrl(url);
		reqMsg.setUrlType(urlType);
		reqMsg.setCharSet(charset);
		// Seconds become milliseconds in int arithmetic. Values above 2147483 seconds overflow.
		return LHttpService.post(reqMsg, timeoutSec*1000, this.proxyHost, this.proxyPort);		
	}
	
	
	/**
	 * The path of the URL ("/" when it has none) with the URL's query, if any. Through a proxy,
	 * plain HTTP names the whole URL.
	 */
	private String requestTarget(URL url, String urlType) {
		String target = (url.getPath().equals("") ? "/" : url.getPath()) + (url.getQuery() == null ? "" : "?" + url.getQuery());
		return proxyHost != null && urlType.equals("http") ? "http://" + url.getAuthority() + target : target;
	}

	/**
	 * 
	 * @param reqUrl Http url 
	 * @param postParm query parameter for post Http
	 * @param header Http header
	 * @param contentType Content-Type
	 * @param timeoutSec Http timeout 
	 * @return LHttpMessage
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws ConnectException
	 * @throws Exception
	 */
	public LHttpMessage postMultiPart(String reqUrl, Hashtable postParm, LHttpHeader header, LHttpContentType contentType, int timeoutSec) 
		throws IllegalArgumentException, IOException, ConnectException, 
				Exception{
		String urlType = "http";
		// https is kept in urlType and the URL itself is rewritten to http
		if (reqUrl.startsWith("https")) {
			urlType = "https";
			reqUrl = "http"+reqUrl.substring(5);
		}
		URL url = new URL(reqUrl);
		LHttpMessage reqMsg = new LHttpMessage();
		String reqStartLine = "";
		String method = "POST";	
		String reqMsgBody = "";
		reqStartLine = method +" "+requestTarget(url, urlType)+" HTTP/"+httpVersion;		
		// The table is passed as is with no Content-Length added. The body stays empty, and
		// postParm goes unencoded to LHttpService with contentType.
		Hashtable headerHash = header.getHashtable();		
		reqMsg.setStartLine(reqStartLine);
		reqMsg.setHeaderHash(headerHash);
		reqMsg.setMessageBody(reqMsgBody);
		reqMsg.setUrl(url);
		reqMsg.setUrlType(urlType);
		reqMsg.setCharSet(charset);

		return LHttpService.postMultiPart(reqMsg, postParm , contentType, timeoutSec*1000, this.proxyHost, this.proxyPort);
	}
	
	
}
