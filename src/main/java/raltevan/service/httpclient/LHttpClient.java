/*
 * Sends GET, DELETE, POST and PUT requests through a pooled HttpClient that LHttpClientManager
 * hands out for the spec given at construction. POST and PUT bodies come from one of three
 * sources: an LDataProtocol sent as a URL-encoded form, an LDataProtocol plus files sent as a
 * multipart body, or a raw string. Each is encoded in the charset from getBestEncoding. Every path
 * ends in execute, which first copies the headers and params held on tmpMsg onto the request, so
 * headers set through the delegate methods apply to every later call on this instance. Overloads
 * without a handler pass LDummyHandler, which makes execute return the raw HttpResponse.
 */
package raltevan.service.httpclient;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * <p><b>Configuration</b></p>
 * 
 * "raltevan/service/httpclient"
 */
public class LHttpClient {

	/**
	 * Marker handler. When execute finds this type, it calls the HttpClient overload that takes no
	 * handler, so handleResponse is not reached on those paths and its null result never becomes
	 * the return value.
	 */
	protected class LDummyHandler implements ResponseHandler<HttpResponse> {

		@Override
		public HttpResponse handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			return null;
		}

	}

	/**
	 * Holds headers and params only and is never sent itself. The delegate methods at the bottom
	 * edit it, and execute copies its headers and params onto each request, so they persist across
	 * calls until removed.
	 */
	protected AbstractHttpMessage tmpMsg = new HttpGet();
	/**
	 * Left unset, getBestEncoding falls back to the configured core encoding.
	 */
	protected String encoding = null;
	/**
	 * Client alias looked up in LHttpClientManager on every execute; the no-argument constructor
	 * uses default.
	 */
	protected String spec = null;
	/**
	 * Passed to every HttpClient.execute call and may stay null.
	 */
	protected HttpContext httpContext = null;
	
	public HttpContext getHttpContext() {
		return httpContext;
	}

	public void setHttpContext(HttpContext httpContext) {
		this.httpContext = httpContext;
	}

	public LHttpClient() {
		this("default");
	}

	public LHttpClient(String spec) {
		this.spec = spec;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * This and the other handler-less overloads return the raw HttpResponse through LDummyHandler.
	 * The handler overloads return whatever the handler builds from the response.
	 */
	public HttpResponse executePost(String uri, LDataProtocol data) throws DevonException {
		HttpPost request = new HttpPost(uri);
		return executeForm(request, data, new LDummyHandler());
	}

	public <T> T executePost(String uri, LDataProtocol data, ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpPost request = new HttpPost(uri);
		return executeForm(request, data, responseHandler);
	}

	public HttpResponse executePost(String uri, LDataProtocol data, Map<String, File[]> fileMap) throws DevonException {
		HttpPost request = new HttpPost(uri);
		return executeMultipart(request, data, fileMap, new LDummyHandler());
	}

	public <T> T executePost(String uri, LDataProtocol data, Map<String, File[]> fileMap,
			ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpPost request = new HttpPost(uri);
		return executeMultipart(request, data, fileMap, responseHandler);
	}

	/**
	 * Sends bodyStr as the whole request body, encoded in the charset chosen by getBestEncoding.
	 */
	public HttpResponse executePost(String uri, String bodyStr) throws DevonException {
		HttpPost request = new HttpPost(uri);
		return executePostPut(request, bodyStr, new LDummyHandler());
	}

	public <T> T executePost(String uri, String bodyStr, ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpPost request = new HttpPost(uri);
		return executePostPut(request, bodyStr, responseHandler);
	}

	public HttpResponse executePut(String uri, LDataProtocol data) throws DevonException {
		HttpPut request = new HttpPut(uri);
		return executeForm(request, data, new LDummyHandler());
	}

	public <T> T executePut(String uri, LDataProtocol data, ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpPut request = new HttpPut(uri);
		return executeForm(request, data, responseHandler);
	}

	public HttpResponse executePut(String uri, LDataProtocol data, Map<String, File[]> fileMap) throws DevonException {
		HttpPut request = new HttpPut(uri);
		return executeMultipart(request, data, fileMap, new LDummyHandler());
	}

	public <T> T executePut(String uri, LDataProtocol data, Map<String, File[]> fileMap,
			ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpPut request = new HttpPut(uri);
		return executeMultipart(request, data, fileMap, responseHandler);
	}

	public HttpResponse executePut(String uri, String bodyStr) throws DevonException {
		HttpPut request = new HttpPut(uri);
		return executePostPut(request, bodyStr, new LDummyHandler());
	}

	public <T> T executePut(String uri, String bodyStr, ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpPut request = new HttpPut(uri);
		return executePostPut(request, bodyStr, responseHandler);
	}

	public HttpResponse executeGet(String uri) throws DevonException {
		HttpGet request = new HttpGet(uri);
		return execute(request, new LDummyHandler());
	}

	public <T> T executeGet(String uri, ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpGet request = new HttpGet(uri);
		return execute(request, responseHandler);
	}

	public HttpResponse executeDelete(String uri) throws DevonException {
		HttpDelete request = new HttpDelete(uri);
		return execute(request, new LDummyHandler());
	}

	public <T> T executeDelete(String uri, ResponseHandler<? extends T> responseHandler) throws DevonException {
		HttpDelete request = new HttpDelete(uri);
		return execute(request, responseHandler);
	}

	protected <T> T executeForm(HttpEntityEnclosingRequestBase request, LDataProtocol data,
			ResponseHandler<? extends T> responseHandler) throws DevonException {
		// Resolved once per request, so a setEncoding call takes effect from the next request on.
		String charset = getBestEncoding();
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// LData contributes one pair per key. LMultiData contributes one pair per stored value, so
		// a key ids holding 3 and 7 yields ids=3&ids=7. Any other LDataProtocol type adds nothing,
		// which sends an empty form. data must be non-null, since its keys are read without a
		// check.
		Object[] keys = data.getKeys();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];
			if (data instanceof LData) {
				String value = ((LData) data).getString(key);
				nvps.add(new BasicNameValuePair(key.toString(), value));

			} else if (data instanceof LMultiData) {
				int dataCount = ((LMultiData) data).getDataCount(key);
				for (int k = 0; k < dataCount; k++) {
					String value = ((LMultiData) data).getString(key, k);
					nvps.add(new BasicNameValuePair(key.toString(), value));
				}
			}
		}

		try {
			// If the form cannot be encoded in the chosen charset, the error is rethrown as
			// FRM_NTW_042. The request is only sent after the entity has been set.
			request.setEntity(new UrlEncodedFormEntity(nvps, charset));
		} catch (UnsupportedEncodingException e) {
			LExceptionPitcher.throwDevonException(
					"FRM_NTW_042",
					getClass(),
					"executeForm(HttpEntityEnclosingRequestBase httpRequest, LDataProtocol data)",
					e);
		}
		return execute(request, responseHandler);
	}

	protected <T> T executeMultipart(HttpEntityEnclosingRequestBase request, LDataProtocol data,
			Map<String, File[]> fileMap, ResponseHandler<? extends T> responseHandler) throws DevonException {
		String charset = getBestEncoding();
		
		// Browser-compatible mode with a null boundary, so the library generates the boundary; the
		// charset is used when encoding the part headers.
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(charset));
		Object[] keys = data.getKeys();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];

			// Text parts follow the same LData and LMultiData split as executeForm, with one part
			// per stored value. Each StringBody carries the charset so non-ASCII values are
			// encoded consistently.
			if (data instanceof LData) {
				// Multipart 텍스트 부분에 charset 적용
				String value = ((LData) data).getString(key);
				try {
					multipartEntity.addPart(key.toString(),
							new StringBody(value, Charset.forName(charset)));
				} catch (UnsupportedEncodingException e) {
					// Failure to build a text part is rethrown as FRM_NTW_041, with the value and
					// the charset as message arguments.
					LExceptionPitcher
							.throwDevonException(
									"FRM_NTW_041",
									new String[] { value, charset },
									getClass(),
									"execute(HttpRequestBase httpRequest)",
									e);
				}
			} else if (data instanceof LMultiData) {
				int dataCount = ((LMultiData) data).getDataCount(key);
				for (int k = 0; k < dataCount; k++) {
					// Multipart 텍스트 부분에 charset 적용
					String value = ((LMultiData) data).getString(key, k);
					try {
						multipartEntity.addPart(key.toString(), new StringBody(
								value, Charset.forName(charset)));
					} catch (UnsupportedEncodingException e) {
						LExceptionPitcher
								.throwDevonException("FRM_NTW_041",
										new String[] { value, charset },
										getClass(),
										"execute(HttpRequestBase httpRequest)",
										e);
					}
				}
			}
		}

		// Each file becomes its own part named after its key, so a key mapped to two files yields
		// two parts with the same name. File parts come after all text parts. fileMap must be
		// non-null; an empty map sends the text parts only.
		Iterator<String> iter = fileMap.keySet().iterator();
		while (iter.hasNext()) {
			String fileKey = iter.next();
			File[] files = fileMap.get(fileKey);
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FileBody fileBody = new FileBody(file);
				multipartEntity.addPart(fileKey, fileBody);
			}
		}
		request.setEntity(multipartEntity);
		return execute(request, responseHandler);
	}

	protected <T> T executePostPut(HttpEntityEnclosingRequestBase request, String bodyStr,
			ResponseHandler<? extends T> responseHandler) throws DevonException {
		String charset = getBestEncoding();
		try {
			// Any failure while building the entity, not only an encoding error, becomes
			// FRM_NTW_041 carrying the body and the charset.
			StringEntity stringEntity = new StringEntity(bodyStr, charset);
			request.setEntity(stringEntity);
		} catch (Exception e) {
			LExceptionPitcher
					.throwDevonException(
							"FRM_NTW_041",
							new String[] { bodyStr, charset },
							getClass(),
							"executePostPut(HttpEntityEnclosingRequestBase httpRequest, String bodyStr)",
							e);
		}

		return execute(request, responseHandler);
	}

	
	/**
	 * The per-instance encoding wins when LNullUtils.notNone accepts it; otherwise the value of
	 * /devon/core/encoding from LConfiguration is used.
	 */
	protected String getBestEncoding() throws DevonException {
		if (LNullUtils.notNone(encoding)) {
			return encoding;
		} else {
			return LConfiguration.getInstance().get("/devon/core/encoding");
		}
	}
	
	protected HttpResponse execute(HttpUriRequest request) throws DevonException {
		return execute(request, new LDummyHandler());
	}

	
	protected <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws DevonException {
		
		// Copies the shared headers and params onto the request. setHeaders replaces rather than
		// appends, and each caller method passes a freshly built request.
		request.setHeaders(tmpMsg.getAllHeaders());
		request.setParams(tmpMsg.getParams());

		// Fetched on every call. The manager creates and caches the client for this spec on first
		// use, and builds a new one after its map has been refreshed.
		HttpClient httpClient = LHttpClientManager.getInstance().getClient(spec);
		
		T response = null;
		try {
			// With the marker handler, the raw HttpResponse is cast to T, which matches the
			// HttpResponse return type of the handler-less overloads. With a real handler, the
			// library invokes it and T is whatever it returns.
			if(responseHandler instanceof LDummyHandler) {
				response = (T)httpClient.execute(request, httpContext);
			}
			else {
				response = (T)httpClient.execute(request, responseHandler, httpContext);
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is caught before IOException because it is a subclass of it.
			// Protocol errors map to FRM_NTW_043 and other I/O errors to FRM_NTW_044.
			LExceptionPitcher.throwDevonException("FRM_NTW_043",
					getClass(),
					"execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)",
					e);
			request.abort();
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_044",
					getClass(),
					"execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)",
					e);
			request.abort();
		}
		return response;
	}
	
	/** Delegates */
	public void setParams(HttpParams params) {
		// Replaces the params that execute applies to every later request from this instance.
		tmpMsg.setParams(params);
	}

	public HttpParams getParams() {
		return tmpMsg.getParams();
	}

	/**
	 * This and the following header methods edit tmpMsg, changing the headers sent with every
	 * later request from this instance.
	 */
	public void addHeader(Header header) {
		tmpMsg.addHeader(header);
	}

	public void addHeader(String name, String value) {
		tmpMsg.addHeader(name, value);
	}

	public boolean containsHeader(String name) {
		return tmpMsg.containsHeader(name);
	}

	public Header[] getAllHeaders() {
		return tmpMsg.getAllHeaders();
	}

	public Header getFirstHeader(String name) {
		return tmpMsg.getFirstHeader(name);
	}

	public Header[] getHeaders(String name) {
		return tmpMsg.getHeaders(name);
	}

	public Header getLastHeader(String name) {
		return tmpMsg.getLastHeader(name);
	}

	public HeaderIterator headerIterator() {
		return tmpMsg.headerIterator();
	}

	public HeaderIterator headerIterator(String name) {
		return tmpMsg.headerIterator(name);
	}

	public void removeHeader(Header header) {
		tmpMsg.removeHeader(header);
	}

	public void removeHeaders(String name) {
		tmpMsg.removeHeaders(name);
	}

	public void setHeader(String name, String value) {
		tmpMsg.setHeader(name, value);
	}

	public void setHeader(Header header) {
		tmpMsg.setHeader(header);
	}

	public void setHeaders(Header[] headers) {
		tmpMsg.setHeaders(headers);
	}

}
