package raltevan.service.http;

import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * LHttpMessage is a Java class which defines LHttpMessage HTTP(Hypertext 
 * Transfer Protocol) LHttpMessage format. LHttpMessage consists of a 
 * LHttpMessage start-line, one or more LHttpMessage headers, an empty line(i.e., 
 * a line with nothing preceding the carriage return and line feed), and an
 * optional LHttpMessage body.
 *  
 *
 */
public class LHttpMessage implements Serializable {
	/**
	 * Serialization also needs every key and value in headerHash to be serializable.
	 */
	private static final long serialVersionUID = 1L;
	protected URL url = null;
	protected String urlType = null;
	protected String charSet = null;
	protected String start_line = null;
	/**
	 * Stays null after the no-arg constructor. setHeader, getHeader, getHeaderNames and toString
	 * then throw NullPointerException until setHeaderHash is called.
	 */
	protected Hashtable headerHash = null;
	protected String message_body = null;
	/**
	 * Constructor of LHttpMessage
	 */
	public LHttpMessage(){
	}
	/**
	 * Constructor of LHttpMessage with start_line, headerHash and message_body
	 * @param start_line start-line
	 * @param headerHash headerHash
	 * @param message_body message-body
	 */
	public LHttpMessage(String start_line, Hashtable headerHash , String message_body){
		this.start_line = start_line;
		this.message_body = message_body;
		// A null table is replaced by an empty one so the header methods work.
		if (headerHash != null)
			this.headerHash = headerHash;
		else
			this.headerHash = new Hashtable();
	}
	/**
	 * Return URL of HTTP message
	 * @return URL url
	 */
	public URL getUrl() {
		return url;
	}
	/**
	 * Set URL 
	 * @param url URL
	 */
	public void setUrl(URL url) {
		this.url = url;
	}
	public String getUrlType() {
		return urlType;
	}
	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}
	public String getCharSet() {
		return charSet;
	}
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
	/**
	 * Return start-line of HTTP message
	 * @return start-line
	 */
	public String getStartLine(){
		return this.start_line; 
	}
	/**
	 * Set start-line of HTTP message
	 * @param start_line start-line
	 */
	public void setStartLine(String start_line){
		this.start_line = start_line;
	}	
	/**
	 * Return message-body of HTTP message
	 * @return message-body message-body
	 */
	public String getMessageBody(){
		return this.message_body; 
	}
	/**
	 * Set message-body of HTTP message
	 * @param message_body message-body
	 */
	public void setMessageBody(String message_body){
		this.message_body = message_body;
	}
	/**
	 * Set Http header
	 * @param headerName Http header name
	 * @param headerValue Http header value
	 */
	public void setHeader(String headerName, String headerValue){
		// Hashtable throws NullPointerException on a null name or value. An existing name is
		// overwritten.
		this.headerHash.put(headerName, headerValue);
	}
	/**
	 * Get Http header
	 * @param headerName Http header name
	 * @return Http header value
	 */
	public String getHeader(String headerName){
		// Returns null for an absent header. A non-String value fails the cast.
		return (String)this.headerHash.get(headerName);
	}
	/**
	 * Return Http header names
	 * @return Http header names
	 */
	public Enumeration getHeaderNames(){
		return headerHash.keys();
	}
	/**
	 * Return Http header hashtable
	 * @return hashtable of http header
	 */
	public Hashtable getHeaderHash(){
		return this.headerHash;
	}
	/**
	 * Set Http header hashtable
	 * @param headerHash hashtable of http header
	 */
	public void setHeaderHash(Hashtable headerHash){
		// Stores the reference, not a copy. LHttpControl passes the LHttpHeader's own table, so
		// both objects share it.
		this.headerHash = headerHash;
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append((this.start_line == null ? "Null_Start_Line":this.start_line)).append("\r\n");
		Enumeration headerNames = getHeaderNames();
		
		// Headers appear in Hashtable order, which is unspecified.
		while(headerNames.hasMoreElements()){
			Object headerName = headerNames.nextElement();
			sb.append(headerName).append(": ").append(getHeader((String)headerName)).append("\r\n");
		}		
		sb.append("\r\n");
		sb.append((this.message_body == null ? "Null_Message_Body":this.message_body));
		return sb.toString();
	}

}
