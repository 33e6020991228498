package raltevan.bridge;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;

import java.math.BigDecimal;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import raltevan.bridge.flex.LFlex;
import raltevan.bridge.flex.util.LFlexConverter;
import raltevan.bridge.rui.util.LRuiConverter;
import raltevan.bridge.xsync.LXsync;
import raltevan.bridge.xsync.protocol.LSyncData;
import raltevan.bridge.xsync.protocol.LSyncMultiData;
import raltevan.bridge.xsync.widget.LSyncAlert;
import raltevan.bridge.xsync.widget.LSyncInnerHTML;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LCommandIF;

/**
 * The JSON bridge tests' commands (navigation src/test/resources/raltevan/bridge/navigation/json.xml)
 * and JAX-RS resource: rows NAME, QTY, PRICE come in, rows NAME, TOTAL = QTY * PRICE and JOB (the
 * row's CUD filter value, if any) go out.
 */
public class LJsonBridgeTestApp {

	private static LMultiData totals(LMultiData in, String name) {
		LMultiData out = new LMultiData(name);
		for (int i = 0; i < in.getDataCount(); i++) {
			out.add("NAME", in.get("NAME", i));
			out.add("TOTAL", new BigDecimal(in.get("QTY", i).toString()).multiply(new BigDecimal(in.get("PRICE", i).toString())));
			if (in.containsKey("DEVON_CUD_FILTER_KEY"))
				out.add("JOB", in.get("DEVON_CUD_FILTER_KEY", i));
		}
		return out;
	}

	/** B1: parameters rows (JSON array) and user (JSON object) -> {"totals":[...],"user":{...}} */
	public static class FlexTotal implements LCommandIF {
		public void execute() throws Exception {
			LFlex flex = new LFlex();
			flex.add("totals", totals(LFlexConverter.convertToLMultiData("rows"), null));
			flex.add("user", LFlexConverter.convertToLData("user"));
			flex.write();
		}
	}

	/** B8: dataset dsItems of dui_datasetdata -> dataset dsTotals; "no dataset" when absent */
	public static class RuiTotal implements LCommandIF {
		public void execute() throws Exception {
			LMultiData in = LRuiConverter.convertToLMultiData("dsItems");
			LActionContext.getHttpServletResponse().setContentType("application/json; charset=UTF-8");
			LActionContext.getHttpServletResponse().getWriter()
					.print(in == null ? "no dataset" : LRuiConverter.convertToMessage(totals(in, "dsTotals")));
		}
	}

	/** B12: an answer with every kind of node */
	public static class XsyncAnswer implements LCommandIF {
		public void execute() throws Exception {
			LData user = new LData();
			user.set("name", "Kim & Lee");
			LMultiData rows = new LMultiData();
			rows.add("NAME", "Kim");
			rows.add("NAME", "Lee");
			LXsync xsync = new LXsync();
			xsync.add(new LSyncData("user", user));
			xsync.add(new LSyncMultiData("rows", rows));
			LSyncAlert alert = new LSyncAlert("a < b");
			alert.setOnAfterAction("done(\"x\")");
			xsync.add(alert);
			xsync.add(new LSyncInnerHTML("msg", "<b>saved</b>"));
			xsync.fire();
		}
	}

	/** B12: a node that fails while the answer is built */
	public static class BrokenXsync implements LCommandIF {
		@SuppressWarnings("unchecked")
		public void execute() throws Exception {
			LMultiData rows = new LMultiData();
			// a column that is not a list of values
			rows.put("NAME", "Kim");
			LXsync xsync = new LXsync();
			xsync.add(new LSyncMultiData(rows));
			xsync.fire();
		}
	}

	/** B4: served by LCXFServlet under /jaxrs */
	@Path("/items")
	public static class Items {

		@GET
		@Path("/{name}")
		@Produces({ "application/json", "application/xml" })
		public LData item(@PathParam("name") String name) {
			if ("none".equals(name))
				throw new NotFoundException("no item " + name);
			LData item = new LData();
			item.set("NAME", name);
			// the request's parameters, put in the action context by the servlet
			item.set("BY", LActionContext.getLMultiData().getString("by", 0));
			return item;
		}

		@POST
		@Consumes("application/json")
		@Produces({ "application/json", "application/xml" })
		public LMultiData totals(LMultiData rows) {
			return LJsonBridgeTestApp.totals(rows, "totals");
		}
	}
}
