/*
 * Holds the request headers for LHttpControl, seeded by the constructor with Host, Accept,
 * Accept-Language, User-Agent and Content-Type. LHttpControl reads the table through getHashtable,
 * and for GET and POST it writes Content-Length straight into it before handing the same table to
 * the message. So a reused instance carries the last Content-Length into the next request.
 * postMultiPart passes the table on without adding Content-Length.
 */
package raltevan.service.http;

import java.util.Hashtable;

/**
 * 
 *  RFC2616에 정의된 HTTP 1.1 헤더 이름과 이 프로그램에서 사용하는 기본 헤더 값.
 *  요청 헤더는 요청 자원이나 접속 혹은 클라이언트에 대한 추가 정보를 제공한다.
 *
 */
public class LHttpHeader {
    /**
     * These name fields are public and not final; changing one after construction does not rename
     * entries already in the table.
     */
    public String HEADER_CASHE_CONTROL = "Cache-Control";
    public String HEADER_CONNECTION = "Connection";
    public String HEADER_DATE = "Date";
    public String HEADER_PRAGMA = "Pragma";
    public String HEADER_TRAILER = "Trailer";
    public String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    public String HEADER_UPGRADE = "Upgrade";
    public String HEADER_VIA = "Via";
    public String HEADER_WARNING = "Warning";
    
    public String HEADER_ALLOW = "Allow";
    public String HEADER_CONTENT_ENCODING = "Content-Encoding";	
    public String HEADER_CONTENT_LANGUAGE = "Content-Language";
    public String HEADER_CONTENT_LENGTH = "Content-Length";
    public String HEADER_CONTENT_MD5 = "Content-MD5";
    public String HEADER_CONTENT_RANGE = "Content-Range";
    public String HEADER_CONTENT_TYPE = "Content-Type";
    public String HEADER_EXPIRES = "Expires";
    public String HEADER_LAST_MODIFIED = "Last-Modified";    
    public String HEADER_ACCEPT = "Accept";
    public String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    public String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    public String HEADER_AUTHORIZATION = "Authorization";
    public String HEADER_EXPECT = "Expect";
    public String HEADER_FROM = "From";
    public String HEADER_HOST = "Host";
    public String HEADER_IF_MATCH = "If-Match";
    public String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    public String HEADER_IF_NONE_MATCH = "If-None-Match";
    public String HEADER_IF_RANGE = "If-Range";
    public String HEADER_IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
    public String HEADER_MAX_FORWARDS = "Max-Forwards";
    public String HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization";
    public String HEADER_RANGE = "Range";
    public String HEADER_REFERER = "Referer";
    public String HEADER_TE = "TE";
    public String HEADER_USER_AGENT = "User-Agent";    
    public String HEADER_ACCEPT_RANGE = "Accept-Range";
    public String HEADER_AGE = "Age";
    public String HEADER_ETAG = "Etag";
    public String HEADER_LOCATION = "Location";
    public String HEADER_PROXY_AUTHENTICATE = "Proxy-Authenticate";
    public String HEADER_RETRY_AFTER = "Retry-After";
    public String HEADER_SERVER = "Server";
    public String HEADER_VARY = "Vary";
    public String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
    // 기본 헤더 값
    public String VALUE_HOST = "";
    /**
     * Each VALUE_ field is copied into the table only at construction; editing one later does not
     * change that instance's table.
     */
    public String VALUE_ACCEPT = "*/*";
    public String VALUE_ACCEPT_LANGUAGE = "ko";
    public String VALUE_USER_AGENT = "";
    /**
     * Matches the key=value&key=value body that LHttpControl.makeQueryString builds for POST.
     */
    public String VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * The constructor never adds this value; Content-Length comes from LHttpControl as the body
     * length, or "0" for GET.
     */
    public String VALUE_CONTENT_LENGTH = "";
    
    protected Hashtable headerHash = null;
    /**
     * Constructor of LHttpHeader set header value 
     */
    public LHttpHeader(){
    	// The constructor puts five entries here; Host and User-Agent start as empty strings.
    	headerHash = new Hashtable();
    	headerHash.put(HEADER_HOST, VALUE_HOST);		       	
    	headerHash.put(HEADER_ACCEPT, VALUE_ACCEPT);		   
    	headerHash.put(HEADER_ACCEPT_LANGUAGE, VALUE_ACCEPT_LANGUAGE);	
    	headerHash.put(HEADER_USER_AGENT, VALUE_USER_AGENT); 
    	headerHash.put(HEADER_CONTENT_TYPE, VALUE_CONTENT_TYPE);
    }
    /**
     * Return hashtable of Http headers
     * @return hashtable
     */
    public Hashtable getHashtable(){
        // Returns the live table, not a copy, so callers' puts, including LHttpControl's
        // Content-Length, change this object.
        return headerHash;
    }
}
