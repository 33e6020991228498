/*
 * Supplies the commands the channel tests invoke. Each command fetches its platform's request and
 * response objects from attributes of the current servlet request and converts dataset IN into an
 * LMultiData with a job type per row. totals then computes the output rows, and the command adds
 * them to the response as dataset OUT, plus the parameters rows and by for two of the formats.
 * Fail throws on every call so that the channel's error answer can be tested.
 */
package raltevan.bridge;

import com.gauce.GauceDataColumn;
import com.gauce.GauceDataSet;
import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;
import com.tobesoft.xplatform.tx.PlatformRequest;
import com.tobesoft.xplatform.tx.PlatformResponse;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import raltevan.bridge.gauce.channel.LGauceConstants;
import raltevan.bridge.gauce.util.LGauceConverter;
import raltevan.bridge.miplatform.channel.LMiplatformConstants;
import raltevan.bridge.miplatform.util.LMiplatformConverter;
import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;
import raltevan.bridge.xplatform.channel.LXplatformConstants;
import raltevan.bridge.xplatform.util.LXplatformConverter;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LCommandIF;

/**
 * The bridge tests' commands (navigation files src/test/resources/raltevan/bridge/navigation): each
 * reads the rows of dataset IN (NAME, QTY, PRICE) through its platform's converter and answers
 * dataset OUT with NAME, TOTAL = QTY * PRICE and JOB (the row's CUD filter value).
 */
public class LBridgeTestApp {

	/**
	 * Reads the request bound to the current action through LActionContext, so it is only
	 * meaningful inside execute.
	 */
	private static HttpServletRequest request() {
		return LActionContext.getHttpServletRequest();
	}

	/** the rows of in with their totals and job types */
	private static LMultiData totals(LMultiData in) {
		// Built with one add per column per row, so the three columns grow in step and stay
		// row-aligned.
		LMultiData out = new LMultiData();
		for (int i = 0; i < in.getDataCount(); i++) {
			out.add("NAME", in.get("NAME", i));
			// Both values go through toString into BigDecimal, so strings, integers and decimals
			// multiply exactly: 3 and 2.5 give 7.5 with no binary rounding. A non-numeric value
			// throws NumberFormatException and fails the command.
			out.add("TOTAL", new BigDecimal(in.get("QTY", i).toString()).multiply(new BigDecimal(in.get("PRICE", i).toString())));
			// The job comes from the converter's DEVON_CUD_FILTER_KEY column, so in must come from
			// a conversion that adds job types.
			out.add("JOB", in.get("DEVON_CUD_FILTER_KEY", i));
		}
		LMetaData meta = new LMetaData();
		meta.setMetaString("NAME", "12|20");
		meta.setMetaString("TOTAL", "3|12|2");
		meta.setMetaString("JOB", "12|40");
		out.setMetaData(meta);
		return out;
	}

	public static class GauceTotal implements LCommandIF {
		public void execute() throws Exception {
			GauceRequest gRequest = (GauceRequest) request().getAttribute(LGauceConstants.GAUCE_REQUEST);
			LMultiData out = totals(LGauceConverter.convertToLMultiDataWithJobType(gRequest.getGauceDataSet("IN")));
			// columns in the order of out's keys: the converter maps them by position
			GauceDataSet gds = new GauceDataSet();
			gds.addDataColumns(new GauceDataColumn[] { new GauceDataColumn("NAME", 1), new GauceDataColumn("TOTAL", 4),
					new GauceDataColumn("JOB", 1) });
			// Fills gds from out by column position, after which gds is registered on the response
			// as OUT.
			LGauceConverter.convertToGauceDataSet(out, gds);
			((GauceResponse) request().getAttribute(LGauceConstants.GAUCE_RESPONSE)).addDataSet("OUT", gds);
		}
	}

	public static class MiplatformTotal implements LCommandIF {
		public void execute() throws Exception {
			LMiplatformRequest req = (LMiplatformRequest) request().getAttribute(LMiplatformConstants.MIPLATFORM_REQUEST);
			LMiplatformResponse res = (LMiplatformResponse) request().getAttribute(LMiplatformConstants.MIPLATFORM_RESPONSE);
			// Here the request wrapper returns IN with job types itself, while the other two
			// commands go through a converter.
			LMultiData out = totals(req.getMultiDatasetWithJobType("IN"));
			res.addDataset("OUT", LMiplatformConverter.convertToDataset(out));
			// Added as an Integer, which the .mip reply renders as an INTEGER parameter.
			res.setParam("rows", Integer.valueOf(out.getDataCount()));
			res.setParam("by", req.getParamData().getString("user"));
		}
	}

	public static class XplatformTotal implements LCommandIF {
		public void execute() throws Exception {
			PlatformRequest req = (PlatformRequest) request().getAttribute(LXplatformConstants.XPLATFORM_REQUEST);
			PlatformResponse res = (PlatformResponse) request().getAttribute(LXplatformConstants.XPLATFORM_RESPONSE);
			LMultiData out = totals(LXplatformConverter.convertToLMultiDataWithJobType(req.getData().getDataSet("IN")));
			res.getData().addDataSet("OUT", LXplatformConverter.convertToDataset(out));
			// The parameters are gathered in an LData, with the count as a Long, then copied into
			// the response's variable list in a single call.
			LData params = new LData();
			params.set("rows", Long.valueOf(out.getDataCount()));
			params.set("by", LXplatformConverter.readParamRequest(req.getData().getVariableList()).getString("user"));
			LXplatformConverter.convertParamToVariableList(params, res.getData().getVariableList());
		}
	}

	public static class Fail implements LCommandIF {
		public void execute() throws Exception {
			// Thrown on every call; the tests look for this exact message in each error reply.
			throw new IllegalStateException("stock is closed");
		}
	}
}
