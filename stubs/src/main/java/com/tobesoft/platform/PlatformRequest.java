// Stand-in for the MiPlatform server library's request (com.tobesoft.platform.PlatformRequest;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.miplatform.util.LMiplatformRequest): reads the variables and datasets a
// MiPlatform client posted, in this stand-in's XML format (see
// com.tobesoft.platform.data.WireFormat), decoded with the given charset. The stand-in speaks no
// compression: getCompressMethod() is 0.
package com.tobesoft.platform;

import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;
import com.tobesoft.platform.data.WireFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

public class PlatformRequest {

	private final HttpServletRequest request;

	private final String charset;

	private final VariableList variables = new VariableList();

	private final DatasetList datasets = new DatasetList();

	public PlatformRequest(HttpServletRequest request, String charset) {
		this.request = request;
		this.charset = charset;
	}

	/** reads the request body (an empty body gives no variables and no datasets) */
	public void receiveData() throws IOException {
		byte[] body = request.getInputStream().readAllBytes();
		if (body.length > 0)
			WireFormat.read(new InputStreamReader(new ByteArrayInputStream(body), charset), variables, datasets);
	}

	public VariableList getVariableList() {
		return variables;
	}

	public DatasetList getDatasetList() {
		return datasets;
	}

	public int getCompressMethod() {
		return 0;
	}

	public String getCharset() {
		return charset;
	}
}
