/*
 * Sends one HTTP or HTTPS request over a new socket and parses the whole reply into an
 * LHttpMessage. The body is either the request's own (post) or a multipart/form-data body built
 * from a table of fields and files (postMultiPart). Both entry points take the same path:
 * resolvePort picks the port, and openSocket connects directly, over TLS, or through a proxy
 * CONNECT tunnel. The header and body are then written and flushed, and the reply is read to end
 * of stream before its status line, headers and body are split apart. In the multipart path,
 * computeMultipartLength must sum exactly the bytes that writeFilePart and writeFormField later
 * emit, because its result is sent as Content-Length before any part is written. Calls share no
 * state beyond the two default port fields, and each entry point closes its socket and streams in
 * its finally block.
 */
package raltevan.service.http;

import devon.core.log.LLogUtils;

import raltevan.service.tcpip.LSslUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class LHttpService {
	
	/**
	 * Default ports that resolvePort uses when the URL names none; they are non-final statics
	 * shared by every call.
	 */
	private static int httpPort = 80;
	private static int httpsPort = 443;
	
	
	/**
	 * Connects to the proxy when httpProxyHost is set, otherwise to the URL host on port. For an
	 * HTTPS URL through a proxy, TLS runs inside a CONNECT tunnel to the URL host.
	 */
	private static Socket openSocket(LHttpMessage request, int port,
									String httpProxyHost, int httpProxyPort
									) throws Exception
	{
		Socket sock = null;
		Socket sslsock = null;
		URL url = request.getUrl();
		String serverAddr=null;
		int serverPort=port;
	
		// With a proxy, the socket goes to the proxy's address and port, while the resolved port
		// is kept as the CONNECT target.
		if (httpProxyHost == null)  {
			serverAddr=url.getHost();
		} else {
			serverAddr=httpProxyHost;
			serverPort=httpProxyPort;
		}
		// The scheme comes from getUrlType, compared case-insensitively, not from the URL's
		// protocol.
		if (request.getUrlType().equalsIgnoreCase("HTTPS"))  {
			if (httpProxyHost != null) {
				// The plain proxy socket is handed to tunnel, which either returns a TLS socket
				// layered on it or closes it and throws.
				return tunnel(new Socket(serverAddr, serverPort), url.getHost(), port);
			}
			sslsock = LSslUtil.buildSSLSocket(serverAddr, serverPort);
			return sslsock;
		} else {
			// Plain HTTP goes to the proxy unchanged when one is set, so the request's start line
			// reaches the proxy exactly as the caller formed it.
			sock = new Socket(serverAddr, serverPort);
			return sock;
		}
	}
	

	/**
	 * Asks the proxy for a tunnel to host:port and starts TLS inside it. The proxy's reply is
	 * read byte by byte up to its empty line, so nothing of the tunnel is consumed.
	 */
	private static Socket tunnel(Socket proxy, String host, int port) throws IOException
	{
		OutputStream out = proxy.getOutputStream();
		// A bare HTTP/1.0 CONNECT with no headers, naming the origin, e.g. CONNECT
		// example.org:443.
		out.write(("CONNECT " + host + ":" + port + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
		out.flush();
		InputStream in = proxy.getInputStream();
		StringBuffer reply = new StringBuffer();
		// End of stream also stops the loop, leaving whatever partial reply was read for the
		// status check below.
		for (int ch = in.read(); ch != -1; ch = in.read()) {
			reply.append((char)ch);
			if (reply.toString().endsWith("\r\n\r\n")) break;
		}
		// Chars 9 to 11 hold the status code in a reply such as HTTP/1.1 200 Connection
		// established, because HTTP/1.1 plus its space is nine chars. Any other code, or a reply
		// under 12 chars (an empty one included), closes the proxy socket.
		if (reply.length() < 12 || !reply.substring(9, 12).equals("200")) {
			proxy.close();
			throw new IOException("The proxy refused the tunnel : " + reply);
		}
		SSLSocket socket = null;
		try {
			// The true flag makes closing the TLS socket also close the proxy socket beneath it,
			// so post's finally block needs only the returned socket.
			socket = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(proxy, host, port, true);
			SSLParameters params = socket.getSSLParameters();
			// HTTPS endpoint identification makes the handshake check the certificate against
			// host, the origin name, not against the proxy.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			socket.setSSLParameters(params);
			// The handshake runs here, before post sets its timeout, so the CONNECT reply and this
			// handshake are read under the new socket's default of no read timeout.
			socket.startHandshake();
		} catch (IOException e) {
			// The proxy socket is closed on a failed handshake, since no caller holds it yet.
			proxy.close();
			throw e;
		}
		return socket;
	}

	private static int resolvePort(LHttpMessage request)
	throws IOException
	{
		URL url = request.getUrl();
		int port = url.getPort();
		if (port < 0)  {
			if (request.getUrlType().equalsIgnoreCase("HTTPS"))  {
				port = httpsPort;
			} else {
				port = httpPort;
			}
		}
		return port;
	}

	/**
	 * Sends the request's start line, headers and body as given and returns the parsed reply. No
	 * Content-Length is computed here, so any the server needs must already be among the request
	 * headers. Any IOException, including a refused connection or unknown host, is rethrown as a
	 * new IOException that keeps only the message; every other exception becomes a
	 * ConnectException.
	 */
	public static LHttpMessage post(LHttpMessage request, int timeoutMS, String httpProxyHost, int httpProxyPort )
	throws IllegalArgumentException, IOException, ConnectException, Exception
	{
		Socket sock = null;
		OutputStream outstrm = null;
		InputStream inpstrm = null;
		BufferedOutputStream bufOutstrm = null;
		BufferedInputStream bufInpstrm =null;
		ByteArrayOutputStream byteArrayOutStream =null;
		URL url = request.getUrl();

		try	{
			int port = resolvePort(request);
			sock = openSocket (request, port,httpProxyHost, httpProxyPort);
			// The timeout covers the writes and reply reads but not the connect, CONNECT exchange
			// or TLS handshake. A value of zero or less leaves reads blocking without limit.
			if(timeoutMS > 0) sock.setSoTimeout(timeoutMS);
			outstrm = sock.getOutputStream();
			inpstrm = sock.getInputStream();

			StringBuffer header = new StringBuffer();
			header.append(request.getStartLine()).append("\r\n");
			Enumeration hnames = request.getHeaderNames();
			while (hnames.hasMoreElements())
			{
				Object name = hnames.nextElement();
				header.append (name).append(": ").append(request.getHeader((String)name)).append("\r\n");
			}
			header.append("\r\n");
			header.append(request.getMessageBody());

			bufOutstrm = new BufferedOutputStream(outstrm);
			// Header and body are encoded together, so request.getCharSet() also decides the
			// body's bytes.
			byte[] headerData = header.toString().getBytes(request.getCharSet());
			bufOutstrm.write(headerData, 0, headerData.length);


			//	 This will cause it to be sent
			bufOutstrm.flush();
			outstrm.flush();
			bufInpstrm = new BufferedInputStream(inpstrm);
			byteArrayOutStream = new ByteArrayOutputStream();
			// Reads until end of stream, so the call returns only after the server closes the
			// connection. If the server keeps it open, this waits until the timeout, and the
			// SocketTimeoutException lands in the IOException handler below.
			for(int ch=bufInpstrm.read(); ch != -1; ch=bufInpstrm.read()){
			    byteArrayOutStream.write(ch);
			}
			byte responseMsgBytes[]=byteArrayOutStream.toByteArray();
			// With the reference nulled, the finally block skips the byte buffer on the success
			// path.
			byteArrayOutStream=null;


			// Read the status line.
			int startLineStart;
			StringBuffer startLine = new StringBuffer();
			// Collects bytes up to the first LF, dropping CR, e.g. HTTP/1.1 200 OK. startLineStart
			// ends one past that LF, or at the array length if no LF arrived, which leaves the
			// header loop nothing to read.
			for (startLineStart=0; startLineStart < responseMsgBytes.length; startLineStart++)
			{
				if (responseMsgBytes[startLineStart] == '\n'){
					startLineStart++;
					break;
				}
				if (responseMsgBytes[startLineStart] != '\r'){
					startLine.append((char)responseMsgBytes[startLineStart]);
				}
			}
			String response = startLine.toString();
			// Read the MIME headers.
			Hashtable headers = new Hashtable();
			StringBuffer hNameSB = new StringBuffer();
			StringBuffer hValueSB = new StringBuffer();
			boolean readName = true;
			int stptr=0;
			// Each LF ends one header line, and an LF with an empty name is the blank line that
			// ends the headers, so the loop breaks with stptr on that LF. The first colon switches
			// to the value and also skips the next byte, the space after it, so Content-Type:
			// text/html is stored as Content-Type mapped to text/html; later colons stay in the
			// value. A repeated name keeps only its last value, and bytes become chars one at a
			// time, so only ASCII header text reads back unchanged.
			for (stptr=startLineStart; stptr < responseMsgBytes.length; stptr++)
			{
				if (responseMsgBytes[stptr] == '\n')
				{
					if (hNameSB.length() == 0) break;
					headers.put(hNameSB.toString(), hValueSB.toString());
					hNameSB = new StringBuffer();
					hValueSB = new StringBuffer();
					readName = true;
				} else if (responseMsgBytes[stptr] != '\r')
				{
					if (readName) {
						if(responseMsgBytes[stptr]==':'){
							readName=false;
							stptr++;
						}
						else
							hNameSB.append((char)responseMsgBytes[stptr]);
					}
					else
						hValueSB.append((char)responseMsgBytes[stptr]);
				}
			}

			String content="";
			// Steps past the blank line's LF to the first body byte. If the headers never ended
			// with a blank line, stptr becomes length plus one, count is -1, and content stays
			// empty.
			stptr++;
			int count=responseMsgBytes.length-stptr;
			if(count>0){
				// The body is all remaining bytes, decoded with the platform default charset
				// rather than request.getCharSet(), with no handling of chunked or other transfer
				// encodings.
				content=new String(responseMsgBytes,stptr,count);
			}
			responseMsgBytes=null;
			LHttpMessage msg = new LHttpMessage(response, headers, content);
			return msg;
		}
		catch (IOException e)
		{
			System.err.println(
				LLogUtils.toDefaultLogForm(
                    "LHttpService",
                    "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                    "Error reading HTTP response : " + e));

			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new IOException("Error reading HTTP response : " + e.getMessage());
		}
		catch (Exception e)
		{
			System.err.println(
				LLogUtils.toDefaultLogForm(
                    "LHttpService",
                    "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                    "Error opening socket : " + " URL = "+url.toString()+" ,URL_Type = "
						+request.getUrlType()+" ,msg = " + e));
			// Only non-IO exceptions, such as runtime ones, reach this handler and are reported as
			// ConnectException with the URL and type in the message.
			throw new ConnectException("Error opening socket: "+ " URL = "+url.toString()+" ,URL_Type = "
							+request.getUrlType()+" ,msg = " + e.getMessage());
		}
		finally
		{
			// Each close has its own try, so one failure is logged and the rest still run; the
			// socket is closed last, after its streams.
			try {
				if (bufOutstrm != null) bufOutstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                        "Error closing BufferedOutputStream : " + e));
			}
			try {
				if (outstrm != null) outstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                        "Error closing OutputStream : " + e));
			}
			try {
				if (bufInpstrm != null) bufInpstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                        "Error closing BufferedInputStream : " + e));
			}
			try {
				if (inpstrm != null) inpstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                        "Error closing InputStream : " + e));
			}
			try {
				if (byteArrayOutStream != null) byteArrayOutStream.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                        "Error closing ByteArrayOutputStream : " + e));
			}
			try {
				if (sock != null) {
					sock.close();
				}
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "post(LHttpMessage request, int timeout, String httpProxyHost, int httpProxyPort )",
                        "Error closing Socket : " + e));
			}
		}
	}

	/**
	 * Sends a multipart/form-data POST built from queryHash, whose keys and values must all be
	 * Strings. A key starting with FILE. becomes a file part named by the rest of the key, with
	 * the value taken as a file path; every other key becomes a text field holding its value.
	 * Reply handling and exception mapping follow post.
	 */
	public static LHttpMessage postMultiPart(LHttpMessage request,Hashtable queryHash, LHttpContentType  httpType, int timeoutMS, String httpProxyHost, int httpProxyPort)
	throws IllegalArgumentException, IOException, ConnectException, Exception
	{
		Socket sock = null;
		OutputStream outstrm = null;
		InputStream inpstrm = null;
		BufferedOutputStream bufOutstrm = null;
		BufferedInputStream bufInpstrm =null;
		ByteArrayOutputStream byteArrayOutStream =null;
		URL url = null;
		String boundaryString = null;

		url = request.getUrl();


		try
		{
			int port = resolvePort(request);
			sock = openSocket (request, port,httpProxyHost, httpProxyPort);
			if(timeoutMS > 0) sock.setSoTimeout(timeoutMS);
			outstrm = sock.getOutputStream();
			inpstrm = sock.getInputStream();

			// The boundary is a fixed string, so no field value or file content may contain a line
			// starting with it.
			boundaryString="---------------------------7d32ee2989c";

			StringBuffer header = new StringBuffer();
			header.append(request.getStartLine()).append("\r\n");
			Enumeration hnames = request.getHeaderNames();
			while (hnames.hasMoreElements())
			{
				String name = (String)hnames.nextElement();
				// Only these exact spellings are dropped, because both headers are written below
				// with multipart values.
				if ((!name.equals("Content-Type"))&& (!name.equals("Content-Length")))
				{
					header.append(name).append(": ").append(request.getHeader(name)).append("\r\n");
				}
			}


			//	 Fill out the multipart content type header.
			String fieldName="Content-Type";
			String fieldValue= "multipart/form-data; boundary=" + boundaryString;
			header.append(fieldName).append(": ").append(fieldValue).append("\r\n");

			// Content-Length must be known before any part is written, so the whole body is sized
			// first. queryHash and the files on disk must not change between this call and the
			// writes below, or the length sent will not match the bytes that follow.
			long contentLength=computeMultipartLength(request,  httpType, queryHash,boundaryString);

			fieldName="Content-Length";
			fieldValue=String.valueOf(contentLength);
			header.append(fieldName).append(": ").append(fieldValue).append("\r\n");

			//	 Write the finished header
			header.append("\r\n");


			bufOutstrm = new BufferedOutputStream(outstrm);
			byte[] headerData = header.toString().getBytes(request.getCharSet());
			bufOutstrm.write(headerData, 0, headerData.length);

			// Each part opens with the boundary line and its CRLF; the closing boundary has no
			// CRLF after it, which matches what computeMultipartLength counts.
			String boundaryLine = "--"+boundaryString + "\r\n";
			String endBoundary = "--"+boundaryString + "--";
			for (Enumeration fields = queryHash.keys(); fields.hasMoreElements();)
			{
				String key = (String)fields.nextElement();

				//	 beginning of a boundary


				bufOutstrm.write(boundaryLine.getBytes(request.getCharSet()), 0, boundaryLine.length());

				//	 Print each field
				if (key.startsWith("FILE."))
				{
					// substring(5) strips the five-char FILE. prefix, so FILE.upload names the
					// part upload.
					writeFilePart(key.substring(5), (String)queryHash.get(key),httpType,bufOutstrm,request);
				}
				else
				{
					writeFormField(key, (String)queryHash.get(key),bufOutstrm,request);
				}
			}

			// The write length is the string's char count, so this and the boundary writes rely on
			// the charset giving one byte per ASCII char.
			bufOutstrm.write(endBoundary.getBytes(request.getCharSet()), 0, endBoundary.length());

			//	 This will cause it to be sent
			bufOutstrm.flush();
			outstrm.flush();
			bufInpstrm = new BufferedInputStream(inpstrm);

			byteArrayOutStream = new ByteArrayOutputStream();
			// Reading and parsing from here on repeat post step for step, so a change to one copy
			// must be made in both.
			for(int ch=bufInpstrm.read(); ch != -1; ch=bufInpstrm.read()){
			    byteArrayOutStream.write(ch);
			}
			byte responseMsgBytes[]=byteArrayOutStream.toByteArray();
			byteArrayOutStream=null;
			// Read the status line.
			int startLineStart;
			StringBuffer startLine = new StringBuffer();
			for (startLineStart=0; startLineStart < responseMsgBytes.length; startLineStart++)
			{
				if (responseMsgBytes[startLineStart] == '\n'){
					startLineStart++;
					break;
				}
				if (responseMsgBytes[startLineStart] != '\r'){
					startLine.append((char)responseMsgBytes[startLineStart]);
				}
			}
			String response = startLine.toString();

			// Read the MIME headers.
			Hashtable headers = new Hashtable();
			StringBuffer hNameSB = new StringBuffer();
			StringBuffer hValueSB = new StringBuffer();
			boolean readName = true;
			int stptr=0;
			for (stptr=startLineStart; stptr < responseMsgBytes.length; stptr++)
			{
				if (responseMsgBytes[stptr] == '\n')
				{
					if (hNameSB.length() == 0) break;
					headers.put(hNameSB.toString(), hValueSB.toString());
					hNameSB = new StringBuffer();
					hValueSB = new StringBuffer();
					readName = true;
				} else if (responseMsgBytes[stptr] != '\r')
				{
					if (readName) {
						if(responseMsgBytes[stptr]==':'){
							readName=false;
							stptr++;
						}
						else
							hNameSB.append((char)responseMsgBytes[stptr]);
					}
					else
						hValueSB.append((char)responseMsgBytes[stptr]);
				}
			}
			String content="";
			stptr++;
			int count=responseMsgBytes.length-stptr;
			if(count>0){
				content=new String(responseMsgBytes,stptr,count);
			}
			responseMsgBytes=null;
			LHttpMessage msg = new LHttpMessage(response, headers, content);
			return msg;
		}
		catch (IOException e)
		{
			System.err.println(
				LLogUtils.toDefaultLogForm(
                    "LHttpService",
                    "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                    "Error reading HTTP response : " + e));

			throw new IOException("Error reading HTTP response : " + e.getMessage());
		}
		catch (Exception e)
		{
			System.err.println(
				LLogUtils.toDefaultLogForm(
                    "LHttpService",
                    "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                    "Error opening socket: " + " URL = "+url.toString()+" ,URL_Type = "+request.getUrlType()+" ,msg = " + e.getMessage()));
			throw new ConnectException("Error opening socket: "+ " URL = "+url.toString()+" ,URL_Type = "+request.getUrlType()+" ,msg = " + e.getMessage());
		}
		finally
		{
			try {
				if (bufOutstrm != null) bufOutstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                        "Error closing BufferedOutputStream : " + e));
			}
			try {
				if (outstrm != null) outstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                        "Error closing OutputStream : " + e));
			}
			try {
				if (bufInpstrm != null) bufInpstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                        "Error closing BufferedInputStream : " + e));
			}
			try {
				if (inpstrm != null) inpstrm.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                        "Error closing InputStream : " + e));
			}
			try {
				if (byteArrayOutStream != null) byteArrayOutStream.close();
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                        "Error closing ByteArrayOutputStream : " + e));
			}
			try {
				if (sock != null) {
					sock.close();
				}
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "postMultiPart(LHttpMessage request, Hashtable queryHash, LHttpContentType  httpType, int timeout, String httpProxyHost, int httpProxyPort)",
                        "Error closing Socket : " + e));
			}
		}
	}

	/**
	 * Sums, part by part, the bytes that the write loop in postMultiPart will send, adding the
	 * lengths of fixed template strings to each part's own pieces. Any change to writeFilePart,
	 * writeFormField or the boundary lines must be mirrored here. Names and templates are counted
	 * in chars and values and paths in encoded bytes, so names must encode to one byte per char.
	 */
	private static long computeMultipartLength(LHttpMessage request, LHttpContentType  httpType, Hashtable queryHash, String boundaryString)
	throws IllegalArgumentException, IOException, ConnectException, Exception
	{
		long contentLength = 0;
		StringTokenizer fileTokenizer;
		int numberOfTokens;
		String fileExtension= "txt";
		String mimeMappedType= "text/plain";
		Hashtable mimeType= httpType.getHashtable();
		String boundaryLine = "--"+boundaryString + "\r\n";
		String endBoundary = "--"+boundaryString + "--";
		// The templates hold a part header's fixed text with its variable pieces and quotes cut
		// out; this one is the disposition prefix plus its line-ending CRLF, 39 chars.
		String fieldTagMessage="Content-Disposition: form-data; name=\r\n";
		String fileFieldTagMessage="; filename=";
		String mimeTagMessage="Content-Type: \r\n";
		for (Enumeration fields = queryHash.keys(); fields.hasMoreElements();)
		{
			String key = (String)fields.nextElement();
			contentLength=contentLength+boundaryLine.length();
			if (key.startsWith("FILE."))
			{
				// Each file part starts from the defaults, as writeFilePart does.
				fileExtension = "txt";
				mimeMappedType = "text/plain";
				// Adds the disposition prefix and CRLF, then ; filename=, then the part name (the
				// key minus its five-char prefix) with its two quotes; FILE.doc adds 3 + 2.
				contentLength=contentLength+fieldTagMessage.length()+fileFieldTagMessage.length()+(key.length()-5+2);
				String path= (String)queryHash.get(key);
				// The path is counted in encoded bytes, plus 2 for the quotes around it in
				// filename=.
				contentLength= contentLength+(path.getBytes(request.getCharSet()).length+2);
				// Counts Content-Type: and its CRLF; the type name itself is added once it has
				// been looked up.
				contentLength= contentLength +(mimeTagMessage.length());

				// Uses the same last-segment rule as writeFilePart, so both sides pick the same
				// type and length.
				fileTokenizer = new StringTokenizer(path,".");
				numberOfTokens=fileTokenizer.countTokens();
				if(numberOfTokens>1)
				{
					for(int count=1; count<numberOfTokens;count ++)
					{
						fileTokenizer.nextToken();
					}
					fileExtension=fileTokenizer.nextToken();
				}
				String lookup= (String)mimeType.get(fileExtension);
				if(lookup!=null){mimeMappedType=lookup;}
				// Adds the type name plus 2 for the blank CRLF that ends the part header.
				contentLength=contentLength+mimeMappedType.length()+2;

				// Adds the file size plus 2 for the CRLF after the content. File.length gives 0
				// for a missing file, and opening it in writeFilePart then fails.
				contentLength =contentLength+(new File(path).length()+2);
			}
			else
			{
				// For a form field, adds the prefix and CRLF, the name with its two quotes, and 2
				// for the blank line; the name city adds 39 + 6 + 2 = 47.
				contentLength=contentLength+fieldTagMessage.length()+(key.length()+2)+2;
				String val=(String)queryHash.get(key);
				// Adds the value in encoded bytes plus 2 for its trailing CRLF.
				contentLength =contentLength+(val.getBytes(request.getCharSet()).length+2);

			}
		}
		// Adds the closing boundary once, after all parts.
		contentLength=contentLength+endBoundary.length();
		return contentLength;
	}
	/**
	 * Writes one file part after its boundary line: the disposition header with name and path, a
	 * Content-Type looked up from the extension in httpType's table (text/plain when there is no
	 * entry), a blank line, the raw file bytes read 30720 bytes at a time, and a closing CRLF. Log
	 * entries from here use the label fileWrite.
	 */
	private static void writeFilePart(String tagName, String path, LHttpContentType  httpType,BufferedOutputStream bOutStream,LHttpMessage request)
	throws IllegalArgumentException, IOException, ConnectException, Exception
	{
		StringTokenizer fileTokenizer;
		int numberOfTokens;
		byte buf[] = new byte[30720]; // 30K
		String mimeMappedType= "text/plain";
		String fileExtension= "txt";
		Hashtable mimeType= httpType.getHashtable();
		// The extension is the text after the last dot anywhere in the path. report.final.pdf
		// gives pdf, a path with no dot keeps txt, and /a.b/file gives b/file, which falls back to
		// text/plain unless the table has that key.
		fileTokenizer = new StringTokenizer(path,".");
		numberOfTokens=fileTokenizer.countTokens();
		if(numberOfTokens>1)
		{
			for(int count=1; count<numberOfTokens;count ++)
			{
				fileTokenizer.nextToken();
			}
			fileExtension=fileTokenizer.nextToken();
		}
		// The lookup uses the exact extension string, so its case must match the table's keys.
		String lookup= (String)mimeType.get(fileExtension);
		if(lookup!=null){mimeMappedType=lookup;}

		// The path goes out as given, directories included, as the filename, and its encoded
		// length must equal what computeMultipartLength counted.
		String tmpMsg = "Content-Disposition: form-data; name=\""+tagName + "\"; filename=\"" + path + "\"\r\n";
		tmpMsg += "Content-Type: " + mimeMappedType + "\r\n";
		tmpMsg += "\r\n";
		byte[] tmpData = tmpMsg.getBytes(request.getCharSet());
		bOutStream.write(tmpData, 0, tmpData.length);

		FileInputStream inputFileStream = null;
		try
		{
			inputFileStream = new FileInputStream(path);

			int add;

			// Copies the file as raw bytes, so binary content passes unchanged; the total must
			// equal the File.length taken when sizing the body.
			for (add = 0; (add = inputFileStream.read(buf)) != -1; )
			{
				bOutStream.write(buf, 0, add);
			}
			tmpMsg = "\r\n";
			bOutStream.write(tmpMsg.getBytes(request.getCharSet()), 0, tmpMsg.length());
		}
		catch  (IOException e)
		{
			System.err.println(
				LLogUtils.toDefaultLogForm(
                    "LHttpService",
                    "fileWrite(String tagName, String path, LHttpContentType httpType, BufferedOutputStream bOutStream, LHttpMessage request)",
                    "Exception in LHTTPService.fileWrite() : " + e));
			// Rethrows the same exception after logging, so postMultiPart's IOException handler
			// reports it too.
			throw e;
		}
		finally
		{
			try {
				if (inputFileStream != null){
					inputFileStream.close();
				}
			} catch (IOException e) {
				System.err.println(
					LLogUtils.toDefaultLogForm(
                        "LHttpService",
                        "fileWrite(String tagName, String path, LHttpContentType httpType, BufferedOutputStream bOutStream, LHttpMessage request)",
                        "Error closing FileInputStream : " + e));
			}
		}

	}

	/**
	 * Writes one text field after its boundary line: the disposition header with the name, a blank
	 * line, the value written as given with no escaping, and a CRLF, all in the request's charset.
	 */
	private static void writeFormField(String tagName, String value,BufferedOutputStream bOutStream,LHttpMessage request)
	throws IllegalArgumentException, IOException, ConnectException, Exception
	{
		String tmpMsg = "Content-Disposition: form-data; name=\""+tagName + "\"\r\n";
		tmpMsg += "\r\n";
		tmpMsg += value;
		byte[] tmpData = tmpMsg.getBytes(request.getCharSet());
		bOutStream.write(tmpData, 0, tmpData.length);
		tmpMsg = "\r\n";
		bOutStream.write(tmpMsg.getBytes(request.getCharSet()), 0, tmpMsg.length());
	}
	
}
