// Stand-in for the GAUCE server library's entry (com.gauce.ServiceLoader; proprietary, served by no
// registry), written from its callers (the GAUCE channel servlet): makes the GAUCE request and
// response of one HTTP exchange. The real library's wire format is its own; this stand-in speaks a
// small XML document, UTF-8, in the request body (POST, any content type) and in the response
// (text/xml):
//
//   <gauce>
//     <dataset name="IN">
//       <column name="ID" type="2" size="10" scale="0"/>   (type 1 String, 2 Long, 4 Double,
//       <column name="NAME" type="1"/>                       9 binary: base64 text)
//       <row job="2"><value>7</value><value>Kim</value></row>   (job 1 normal, 2 insert,
//     </dataset>                                                  3 update, 4 delete; default 1)
//     <error type="ERROR" code="0">message</error>   (response only, after writeException)
//   </gauce>
//
// One <value> per column, in column order; an empty <value/> reads as "" in a String column and
// as null in the others, and a null value is written as <value/>.
package com.gauce;

import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceLoader {

	private final HttpServletRequest request;

	private final HttpServletResponse response;

	public ServiceLoader(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public GauceService newService() {
		final Request gRequest = new Request(request);
		final Response gResponse = new Response(response);
		return new GauceService() {
			public GauceRequest getGauceRequest() {
				return gRequest;
			}

			public GauceResponse getGauceResponse() {
				return gResponse;
			}
		};
	}

	private static final class Request implements GauceRequest {

		private final HttpServletRequest request;

		private Map<String, GauceDataSet> dataSets;

		Request(HttpServletRequest request) {
			this.request = request;
		}

		public GauceDataSet getGauceDataSet(String name) throws IOException {
			if (dataSets == null)
				dataSets = read(request.getInputStream());
			return dataSets.get(name);
		}

		private static Map<String, GauceDataSet> read(InputStream in) throws IOException {
			Map<String, GauceDataSet> sets = new LinkedHashMap<String, GauceDataSet>();
			byte[] body = in.readAllBytes();
			if (body.length == 0)
				return sets;
			Element root;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setExpandEntityReferences(false);
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				root = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
			} catch (Exception e) {
				throw new IOException("not a GAUCE document: " + e.getMessage(), e);
			}
			if (!"gauce".equals(root.getTagName()))
				throw new IOException("not a GAUCE document: root <" + root.getTagName() + ">");
			for (Element ds : children(root, "dataset")) {
				GauceDataSet set = new GauceDataSet();
				List<GauceDataColumn> cols = new ArrayList<GauceDataColumn>();
				for (Element col : children(ds, "column"))
					cols.add(new GauceDataColumn(col.getAttribute("name"), number(col, "type", 1),
							number(col, "size", -1), number(col, "scale", -1)));
				set.addDataColumns(cols.toArray(new GauceDataColumn[0]));
				for (Element r : children(ds, "row")) {
					GauceDataRow row = new GauceDataRow(number(r, "job", 1));
					List<Element> values = children(r, "value");
					if (values.size() != cols.size())
						throw new IOException("dataset " + ds.getAttribute("name") + ": a row has " + values.size()
								+ " values for " + cols.size() + " columns");
					for (int i = 0; i < cols.size(); i++)
						row.addColumnValue(value(cols.get(i).getColType(), values.get(i).getTextContent()));
					set.addDataRow(row);
				}
				sets.put(ds.getAttribute("name"), set);
			}
			return sets;
		}

		private static Object value(int type, String text) throws IOException {
			if (type == 1)
				return text;
			if (text.isEmpty())
				return null;
			try {
				switch (type) {
				case 2:
					return Long.valueOf(text.trim());
				case 4:
					return Double.valueOf(text.trim());
				case 9:
					return Base64.getDecoder().decode(text.trim());
				default:
					return text;
				}
			} catch (IllegalArgumentException e) {
				throw new IOException("bad value for column type " + type + ": " + text, e);
			}
		}

		private static int number(Element e, String attribute, int absent) throws IOException {
			String text = e.getAttribute(attribute);
			try {
				return text.isEmpty() ? absent : Integer.parseInt(text.trim());
			} catch (NumberFormatException ex) {
				throw new IOException("bad " + attribute + ": " + text, ex);
			}
		}

		private static List<Element> children(Element parent, String tag) {
			List<Element> list = new ArrayList<Element>();
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
				if (nodes.item(i) instanceof Element && tag.equals(((Element) nodes.item(i)).getTagName()))
					list.add((Element) nodes.item(i));
			return list;
		}
	}

	private static final class Response implements GauceResponse {

		private final HttpServletResponse response;

		private final Map<String, GauceDataSet> dataSets = new LinkedHashMap<String, GauceDataSet>();

		private String[] error;

		private boolean written;

		Response(HttpServletResponse response) {
			this.response = response;
		}

		public void addDataSet(String name, GauceDataSet dataSet) {
			dataSets.put(name, dataSet);
		}

		public void writeException(String type, String code, String message) {
			error = new String[] { type, code, message };
		}

		public void flush() {
			if (written)
				return;
			written = true;
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gauce>\n");
			for (Map.Entry<String, GauceDataSet> entry : dataSets.entrySet()) {
				GauceDataSet set = entry.getValue();
				GauceDataColumn[] cols = set.getDataColumns();
				xml.append(" <dataset name=\"").append(escape(entry.getKey())).append("\">\n");
				for (GauceDataColumn col : cols) {
					xml.append("  <column name=\"").append(escape(col.getColName())).append("\" type=\"")
							.append(col.getColType()).append('"');
					if (col.getColSize() >= 0)
						xml.append(" size=\"").append(col.getColSize()).append('"');
					if (col.getColScale() >= 0)
						xml.append(" scale=\"").append(col.getColScale()).append('"');
					xml.append("/>\n");
				}
				for (GauceDataRow row : set.getDataRows()) {
					xml.append("  <row job=\"").append(row.getJobType()).append("\">");
					for (int i = 0; i < cols.length; i++)
						xml.append("<value>").append(escape(text(cols[i].getColType(), row.getColumnValue(i))))
								.append("</value>");
					xml.append("</row>\n");
				}
				xml.append(" </dataset>\n");
			}
			if (error != null)
				xml.append(" <error type=\"").append(escape(error[0])).append("\" code=\"").append(escape(error[1]))
						.append("\">").append(escape(error[2])).append("</error>\n");
			xml.append("</gauce>\n");
			try {
				response.setContentType("text/xml; charset=UTF-8");
				OutputStream out = response.getOutputStream();
				out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void commit() {
			try {
				response.flushBuffer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void close() {
			try {
				response.getOutputStream().close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		private static String text(int type, Object value) {
			if (value == null)
				return "";
			if (value instanceof byte[])
				return Base64.getEncoder().encodeToString((byte[]) value);
			if (type == 9)
				return Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8));
			if (type == 2 && value instanceof Number)
				return String.valueOf(((Number) value).longValue());
			if (type == 4 && value instanceof Number)
				return String.valueOf(((Number) value).doubleValue());
			return value.toString();
		}

		private static String escape(String s) {
			if (s == null)
				return "";
			StringBuilder sb = new StringBuilder(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
