/*
 * Maps file extensions to Content-Type strings in a Hashtable that each instance fills once in its
 * constructor. getHashtable hands out that same live table, so any entry a caller adds or removes
 * is seen by every later lookup on the instance. LHttpControl only passes an instance on to the
 * multipart post.
 */
package raltevan.service.http;

import java.util.Hashtable;

/**
 * Content-Type samples
 */
public class LHttpContentType
{
	/**
	 * Keys are bare extensions with no leading dot; Hashtable matching is exact and
	 * case-sensitive, so "JPG" or "jpeg" finds nothing.
	 */
	protected Hashtable typeHash = null;
	/**
	 * Constructor of LHttpContentType 
	 */
	public LHttpContentType(){
		typeHash = new Hashtable();
		typeHash.put("css", "text/css");
		typeHash.put("htm", "text/html");
		typeHash.put("html", "text/html");
		typeHash.put("txt", "text/plain");
		typeHash.put("xml", "text/xml");
		typeHash.put("xsl", "text/xml");
		typeHash.put("bmp", "image/bmp");
		typeHash.put("gif", "image/gif");
		typeHash.put("jpg", "image/pjpeg");
		typeHash.put("avi", "video/avi");
		typeHash.put("wav", "audio/wav");
		typeHash.put("doc", "application/msword");
		typeHash.put("mdb", "application/vnd.ms-access");
		typeHash.put("ppt", "application/vnd.ms-powerpoint");
		typeHash.put("xls", "application/vnd.ms-excel");
		typeHash.put("gzip", "application/x-gzip-compressed");
		typeHash.put("jar", "application/java-archive");
		typeHash.put("tar", "application/x-tar");
		typeHash.put("tgz", "application/x-compressed");
		typeHash.put("zip", "application/x-zip-compressed");
	}
	/** 
	 * get Content-Type list
	 * @return Content-Type list
	 */
	public Hashtable getHashtable(){
		// Returns the live table, not a copy.
		return typeHash;
	}
}
