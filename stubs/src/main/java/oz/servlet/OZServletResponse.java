// Stand-in for the OZ Report Server's in-memory servlet response (oz.servlet.OZServletResponse;
// proprietary, served by no registry), written from its caller
// raltevan.bridge.ozx.uds.OzXUdsBridgeForDevon, which forwards the report server's request to a
// framework action with it so that the action's output never reaches the report server's own
// response. A complete HttpServletResponse kept in memory: status, headers, content type and
// charset, and the body (the buffer size is the initial capacity). The first constructor argument
// (always null from the callers) is not used.
package oz.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the status, lower-cased header names and body in memory and sends nothing to a client.
 */
public class OZServletResponse implements HttpServletResponse {

	private final ByteArrayOutputStream body;

	private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

	private Locale locale;

	private int bufferSize;

	private int status = SC_OK;

	private String contentType;

	private String characterEncoding = "ISO-8859-1";

	private ServletOutputStream outputStream;

	private PrintWriter writer;

	private boolean committed;

	public OZServletResponse(Object owner, Locale locale, int bufferSize) {
		this.locale = locale;
		this.bufferSize = bufferSize;
		this.body = new ByteArrayOutputStream(Math.max(bufferSize, 32));
	}

	public void reset() {
		resetBuffer();
		headers.clear();
		status = SC_OK;
		contentType = null;
	}

	public void resetBuffer() {
		if (committed)
			throw new IllegalStateException("response already committed");
		body.reset();
	}

	public void flushBuffer() throws IOException {
		if (writer != null)
			writer.flush();
		committed = true;
	}

	public boolean isCommitted() {
		return committed;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Only stores the locale, whereas the Servlet API also sets the charset from it when none was
	 * set explicitly.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String type) {
		contentType = type;
		int charset = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset=");
		if (charset >= 0 && writer == null)
			characterEncoding = type.substring(charset + 8).trim();
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public void setCharacterEncoding(String charset) {
		if (writer == null && charset != null)
			characterEncoding = charset;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null)
			throw new IllegalStateException("getWriter() was called");
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				public void write(int b) {
					body.write(b);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener listener) {
					throw new IllegalStateException("not asynchronous");
				}
			};
		}
		return outputStream;
	}

	public PrintWriter getWriter() throws IOException {
		if (outputStream != null)
			throw new IllegalStateException("getOutputStream() was called");
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(body, characterEncoding));
		return writer;
	}

	public void setContentLength(int len) {
		setIntHeader("Content-Length", len);
	}

	public void setContentLengthLong(long len) {
		setHeader("Content-Length", String.valueOf(len));
	}

	/**
	 * Never throws, unlike the Servlet API, which rejects this call once content is written or the
	 * response is committed.
	 */
	public void setBufferSize(int size) {
		bufferSize = size;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Only name=value is kept; path, domain, max age and the other cookie attributes are dropped.
	 */
	public void addCookie(Cookie cookie) {
		addHeader("Set-Cookie", cookie.getName() + "=" + cookie.getValue());
	}

	public boolean containsHeader(String name) {
		return headers.containsKey(name.toLowerCase(Locale.ROOT));
	}

	public String encodeURL(String url) {
		return url;
	}

	public String encodeRedirectURL(String url) {
		return url;
	}

	@Deprecated
	public String encodeUrl(String url) {
		return url;
	}

	@Deprecated
	public String encodeRedirectUrl(String url) {
		return url;
	}

	public void sendError(int sc, String msg) throws IOException {
		resetBuffer();
		status = sc;
		if (msg != null)
			body.write(msg.getBytes(characterEncoding));
		committed = true;
	}

	public void sendError(int sc) throws IOException {
		sendError(sc, null);
	}

	/**
	 * A relative location stays as given, whereas the Servlet API has the container turn it into
	 * an absolute URL.
	 */
	public void sendRedirect(String location) throws IOException {
		resetBuffer();
		status = SC_FOUND;
		setHeader("Location", location);
		committed = true;
	}

	/**
	 * Stores the milliseconds as decimal text, where servlet containers write an HTTP date.
	 */
	public void setDateHeader(String name, long date) {
		setHeader(name, String.valueOf(date));
	}

	public void addDateHeader(String name, long date) {
		addHeader(name, String.valueOf(date));
	}

	public void setHeader(String name, String value) {
		headers.remove(name.toLowerCase(Locale.ROOT));
		addHeader(name, value);
	}

	public void addHeader(String name, String value) {
		String key = name.toLowerCase(Locale.ROOT);
		List<String> values = headers.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			headers.put(key, values);
		}
		values.add(value);
	}

	public void setIntHeader(String name, int value) {
		setHeader(name, String.valueOf(value));
	}

	public void addIntHeader(String name, int value) {
		addHeader(name, String.valueOf(value));
	}

	public void setStatus(int sc) {
		status = sc;
	}

	@Deprecated
	public void setStatus(int sc, String sm) {
		status = sc;
	}

	public int getStatus() {
		return status;
	}

	public String getHeader(String name) {
		List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
		return values == null ? null : values.get(0);
	}

	public Collection<String> getHeaders(String name) {
		List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
		return values == null ? new ArrayList<String>() : new ArrayList<String>(values);
	}

	public Collection<String> getHeaderNames() {
		return new ArrayList<String>(headers.keySet());
	}
}
