// Stand-in for the MiPlatform server library's response (com.tobesoft.platform.PlatformResponse;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.miplatform.util.LMiplatformResponse): writes variables and datasets to the
// HTTP response in this stand-in's XML format (see com.tobesoft.platform.data.WireFormat), as
// text/xml in the charset set last. The compress method is ignored: the stand-in
// speaks no compression.
package com.tobesoft.platform;

import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.WireFormat;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class PlatformResponse {

	private final HttpServletResponse response;

	private String charset;

	public PlatformResponse(HttpServletResponse response, int compressMethod, String charset) {
		this.response = response;
		this.charset = charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void sendData(VariableList variables, DatasetList datasets) throws IOException {
		response.setContentType("text/xml; charset=" + charset);
		OutputStream out = response.getOutputStream();
		out.write(("<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n" + WireFormat.write(variables, datasets))
				.getBytes(charset));
		out.flush();
	}
}
