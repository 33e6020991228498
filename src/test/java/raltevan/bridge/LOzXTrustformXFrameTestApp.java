package raltevan.bridge;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kr.co.comsquare.rwXmlLib.RwXml;
import oz.framework.api.DataModule;
import raltevan.bridge.ozx.uds.OzXUdsConverter;
import raltevan.bridge.ozx.util.LOzXConverter;
import raltevan.bridge.trustform.channel.LTrustformConstants;
import raltevan.bridge.xframe.channel.LXFrameConstants;
import raltevan.bridge.xframe.util.LXFrameConverter;
import raltevan.bridge.xframe.util.LXFrameDataSet;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LCommandIF;

/**
 * The OzX, TrustForm and XFrame tests' commands (navigation files
 * src/test/resources/raltevan/bridge/navigation): each reads rows of NAME, QTY and PRICE through
 * its platform's converter and answers NAME with TOTAL = QTY * PRICE; OzXStock serves the OZ user
 * data store from an in-memory stock.
 */
public class LOzXTrustformXFrameTestApp {

	private static HttpServletRequest request() {
		return LActionContext.getHttpServletRequest();
	}

	private static BigDecimal total(Object qty, Object price) {
		return new BigDecimal(qty.toString()).multiply(new BigDecimal(price.toString()));
	}

	/** the OZ viewer's changed rows (request fields) as set OUT: NAME, QTY, TOTAL and JOB */
	public static class OzXTotal implements LCommandIF {
		public void execute() throws Exception {
			LMultiData in = LOzXConverter.convertToLMultiDataWithJobType(LActionContext.getLData());
			LMultiData out = new LMultiData();
			for (int i = 0; i < in.getDataCount(); i++) {
				out.add("NAME", in.get("NAME", i));
				out.add("QTY", Integer.valueOf(in.getString("QTY", i)));
				out.add("TOTAL", total(in.get("QTY", i), in.get("PRICE", i)));
				out.add("JOB", in.get("DEVON_CUD_FILTER_KEY", i));
			}
			LMetaData meta = new LMetaData();
			meta.setMetaString("NAME", "12|20");
			meta.setMetaString("QTY", "4|10");
			meta.setMetaString("TOTAL", "3|12|2");
			meta.setMetaString("JOB", "12|40");
			out.setMetaData(meta);
			LOzXConverter.extractToOzXDataSet(out, "OUT",
					new DataModule(LActionContext.getHttpServletResponse().getOutputStream()));
		}
	}

	/** ID -> NAME, QTY (Integer), PRICE (BigDecimal), MADE (Timestamp), PHOTO (byte[]) */
	private static final Map<Integer, Object[]> stock = new LinkedHashMap<Integer, Object[]>();

	/** items 1 (Kim) and 2 (Lee) */
	public static synchronized void resetStock() {
		stock.clear();
		stock.put(1, new Object[] { "Kim", 3, new BigDecimal("2.5"), Timestamp.valueOf("2026-12-17 10:11:12"), new byte[] { 1, 2, (byte) 255 } });
		stock.put(2, new Object[] { "Lee", 4, new BigDecimal("10"), null, null });
	}

	/**
	 * The user data store's action: with the changed rows (request attribute CUD_DATA) applies
	 * them to the stock and reports the commit status, else puts the stock's rows with their totals
	 * as the request attribute named by the attribute "key".
	 */
	public static class OzXStock implements LCommandIF {
		public void execute() throws Exception {
			synchronized (LOzXTrustformXFrameTestApp.class) {
				LMultiData cud = (LMultiData) request().getAttribute(OzXUdsConverter.KEY_OZX_CUDDATA);
				if (cud != null) {
					OzXUdsConverter.setMsg(apply(cud));
					return;
				}
				LData header = new LData();
				String[][] columns = { { "ID", "4" }, { "NAME", "12" }, { "QTY", "4" }, { "PRICE", "3" }, { "TOTAL", "3" },
						{ "MADE", "93" }, { "PHOTO", "2004" } };
				for (String[] column : columns)
					header.set(column[0], column[1]);
				LMultiData rows = new LMultiData();
				for (Map.Entry<Integer, Object[]> item : stock.entrySet()) {
					Object[] v = item.getValue();
					LData row = new LData();
					row.set("ID", item.getKey());
					row.set("NAME", v[0]);
					row.set("QTY", v[1]);
					row.set("PRICE", v[2]);
					row.set("TOTAL", total(v[1], v[2]));
					row.set("MADE", v[3]);
					row.set("PHOTO", v[4]);
					rows.addLData(row);
				}
				request().setAttribute((String) request().getAttribute("key"), OzXUdsConverter.makeRtnLMultiData(header, rows));
			}
		}

		/** "OK", or what went wrong; nothing is applied then */
		private static String apply(LMultiData cud) {
			Map<Integer, Object[]> next = new LinkedHashMap<Integer, Object[]>(stock);
			for (int i = 0; i < cud.getDataCount(); i++) {
				LData row = cud.getLData(i);
				Integer id = Integer.valueOf(row.getString("ID"));
				String job = row.getString(OzXUdsConverter.KEY_OZX_JOB_TYPE);
				if (!OzXUdsConverter.OzXJobType_INSERT.equals(job) && !next.containsKey(id))
					return "no item " + id;
				if (OzXUdsConverter.OzXJobType_DELETE.equals(job)) {
					next.remove(id);
				} else if (OzXUdsConverter.OzXJobType_INSERT.equals(job)) {
					next.put(id, new Object[] { row.getString("NAME"), Integer.valueOf(row.getString("QTY")),
							new BigDecimal(row.getString("PRICE")), null, null });
				} else {
					Object[] v = next.get(id).clone();
					if (row.get("QTY") != null)
						v[1] = Integer.valueOf(row.getString("QTY"));
					next.put(id, v);
				}
			}
			stock.clear();
			stock.putAll(next);
			return "OK";
		}
	}

	/** the posted items (NAME, QTY, PRICE) as ITEMS/ITEM elements with NAME and TOTAL */
	public static class TrustformTotal implements LCommandIF {
		public void execute() throws Exception {
			RwXml rw = (RwXml) request().getAttribute(LTrustformConstants.RW_XML);
			LMultiData in = LActionContext.getLMultiData();
			int items = rw.add(0, "ITEMS", "");
			for (int i = 0; i < in.getDataCount(); i++) {
				int item = rw.add(items, "ITEM", "");
				rw.add(item, "NAME", in.getString("NAME", i));
				rw.add(item, "TOTAL", total(in.get("QTY", i), in.get("PRICE", i)).toString());
			}
		}
	}

	/** dataset IN's rows as dataset OUT: NAME, TOTAL, JOB and AT (a time stamp) */
	public static class XFrameTotal implements LCommandIF {
		public void execute() throws Exception {
			LXFrameDataSet exchange = (LXFrameDataSet) request().getAttribute(LXFrameConstants.XFRAME_DATASET);
			LMultiData in = LXFrameConverter.convertToLMultiDataWithJobType(exchange.getRequestDataSet(), "IN");
			LMultiData out = new LMultiData();
			for (int i = 0; i < in.getDataCount(); i++) {
				out.add("NAME", in.get("NAME", i));
				out.add("TOTAL", total(in.get("QTY", i), in.get("PRICE", i)));
				out.add("JOB", in.get("DEVON_CUD_FILTER_KEY", i));
				out.add("AT", Timestamp.valueOf("2026-12-17 10:11:12"));
			}
			LMetaData meta = new LMetaData();
			meta.setMetaString("NAME", "12");
			meta.setMetaString("TOTAL", "3");
			meta.setMetaString("JOB", "12");
			meta.setMetaString("AT", "93");
			out.setMetaData(meta);
			LXFrameConverter.convertToXDataSet(out, "OUT", exchange.getResponseDataSet());
		}
	}

	public static class Fail implements LCommandIF {
		public void execute() throws Exception {
			throw new IllegalStateException("stock is closed");
		}
	}
}
