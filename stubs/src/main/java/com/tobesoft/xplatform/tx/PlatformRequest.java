// Stand-in for the XPLATFORM X-API's request (com.tobesoft.xplatform.tx.PlatformRequest;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.xplatform.util.LXplatformConverter.getXpfRequest, the XPlatform channel
// servlet): reads the variables and datasets an XPLATFORM client posted. Only the "PlatformXml"
// format is spoken (see com.tobesoft.xplatform.data.PlatformXml).
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.PlatformXml;

import java.io.IOException;
import java.io.InputStream;

public class PlatformRequest {

	private final InputStream in;

	private final String charset;

	private PlatformData data = new PlatformData();

	/** contentType: "PlatformXml" (the only one spoken) */
	public PlatformRequest(InputStream in, String contentType, String charset) {
		if (!"PlatformXml".equals(contentType))
			throw new IllegalArgumentException("unsupported content type " + contentType);
		this.in = in;
		this.charset = charset;
	}

	/** reads the request body; an empty body gives no variables and no datasets */
	public void receiveData() throws IOException {
		byte[] body = in.readAllBytes();
		if (body.length > 0)
			data = PlatformXml.read(new java.io.ByteArrayInputStream(body), charset);
	}

	/** what receiveData read (empty before) */
	public PlatformData getData() {
		return data;
	}
}
