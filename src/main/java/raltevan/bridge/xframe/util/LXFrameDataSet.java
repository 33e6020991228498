package raltevan.bridge.xframe.util;

import devon.core.exception.DevonException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import xdataset.XDataSet;
import xdataset.exception.XDataException;

/**
 * The XFrame exchange of one request, kept as the request attribute
 * LXFrameConstants.XFRAME_DATASET by the XFrame channel: the client's datasets read from the
 * request body, and the datasets of the answer, which the channel sends after the action's commands
 * have filled them (LXFrameConverter reads and fills both).
 */
public class LXFrameDataSet {

	/** name of the answer's dataset that tells of a failure (columns CODE and MESSAGE) */
	public static final String ERROR_DATASET = "ERROR";

	private final XDataSet requestDataSet = new XDataSet();

	private XDataSet responseDataSet = new XDataSet();

	/**
	 * Reads the client's datasets from the request body; a request without a body has none.
	 */
	public void receive(HttpServletRequest req) throws IOException, XDataException {
		if (req.getContentLength() != 0 && "POST".equalsIgnoreCase(req.getMethod()))
			requestDataSet.read(req.getInputStream());
	}

	public XDataSet getRequestDataSet() {
		return requestDataSet;
	}

	public XDataSet getResponseDataSet() {
		return responseDataSet;
	}

	/**
	 * Makes the answer the failure alone: dataset ERROR with the exception's code (that of a
	 * DevonException or XDataException, else "-1") and message.
	 */
	public void setError(Exception exc) {
		String code = "-1";
		if (exc instanceof DevonException && ((DevonException) exc).getCode() != null)
			code = ((DevonException) exc).getCode();
		else if (exc instanceof XDataException && ((XDataException) exc).getCode() != null)
			code = ((XDataException) exc).getCode();
		responseDataSet = new XDataSet();
		responseDataSet.setColumnNames(ERROR_DATASET, new String[] { "CODE", "MESSAGE" });
		responseDataSet.setData(ERROR_DATASET, "CODE", 0, code);
		responseDataSet.setData(ERROR_DATASET, "MESSAGE", 0, String.valueOf(exc.getMessage()));
	}

	/**
	 * Writes the answer's datasets to the response (text/xml, UTF-8).
	 */
	public void send(HttpServletResponse res) throws IOException {
		res.setContentType("text/xml; charset=UTF-8");
		responseDataSet.write(res.getOutputStream());
	}
}
