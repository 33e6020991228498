/*
 * Collects xsync nodes in insertion order and serializes them into one xsync XML document, which
 * fire writes to the HTTP response and also records in the request monitoring context. Callers add
 * nodes first and then call fire; the no-argument fire takes the request and response from
 * LActionContext. The writer is flushed and closed in the finally block, whether or not writing
 * succeeded.
 */
package raltevan.bridge.xsync;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.context.LRequestMonitoringContext;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * RalteVan 표준 client-side framework의 LServerSync 객체를 지원하기 위한 Bridge
 * wrapper class 
 * 
 */
public class LXsync {
	private final List nodes = new ArrayList();

	/**
	 * Used both in the XML declaration and in the response content type charset, so the two agree;
	 * the no-argument constructor uses UTF-8.
	 */
	private final String encode;

	public LXsync(String encode) {
		this.encode = encode;
	}

	public LXsync() {
		this.encode = "UTF-8";
	}

	public void add(LXsyncIF handler) {
		nodes.add(handler);
	}

	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version='1.0' encoding=\"").append(encode).append("\"?>\r\n");
		sb.append("<xsync>");
		Iterator iterator = nodes.iterator();
		while (iterator.hasNext()) {
			LXsyncIF peer = (LXsyncIF) iterator.next();
			// Null nodes passed to add are skipped here instead of breaking the whole document.
			if (peer == null)
				continue;
			sb.append(peer.toXmlString());
		}
		sb.append("</xsync>");
		return sb.toString();
	}

	public void fire(HttpServletRequest req, HttpServletResponse res) {
		
		res.setContentType(new StringBuilder("application/xml; charset=").append(encode).toString());
		
		PrintWriter pw = null;
		
		try {
			
			pw = res.getWriter();
			
			// The whole document is built before anything is written, so an exception from any
			// node's toXmlString leaves the body empty and the catch block's error document
			// becomes the only output.
			String xmlString = toXmlString();
			
			LRequestMonitoringContext.setXsyncData(xmlString);
			
			pw.write(xmlString);
		}
		catch (Exception e) {
			
			// If getWriter itself failed, pw is null and nothing is written; otherwise the
			// exception's string form goes inside CDATA in an xsync element marked error=true.
			if (pw!=null) {
				pw.write(new StringBuilder("<?xml version='1.0' encoding=\"").append(encode).append("\"?>\r\n").toString());
				pw.write("<xsync error=\"true\">");
				pw.write(new StringBuilder("<![CDATA[").append(e).append("]]>").toString());
				pw.write("</xsync>");
			}
		}
		finally {
			
			if(pw!=null) {
				pw.flush();
				pw.close();
			}
		}
	}

	public void fire() {
		
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		HttpServletResponse res = LActionContext.getHttpServletResponse();
		fire(req, res);
	}
}
