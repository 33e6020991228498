// Stand-in for the XPLATFORM X-API's response (com.tobesoft.xplatform.tx.PlatformResponse;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.xplatform.util.LXplatformConverter.getXpfResponse, the XPlatform channel
// servlet): the variables and datasets sent back to an XPLATFORM client, written by sendData in
// the "PlatformXml" format (see com.tobesoft.xplatform.data.PlatformXml).
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.PlatformXml;

import java.io.IOException;
import java.io.OutputStream;

public class PlatformResponse {

	private final OutputStream out;

	private final String charset;

	private final PlatformData data = new PlatformData();

	/** contentType: "PlatformXml" (the only one spoken) */
	public PlatformResponse(OutputStream out, String contentType, String charset) {
		if (!"PlatformXml".equals(contentType))
			throw new IllegalArgumentException("unsupported content type " + contentType);
		this.out = out;
		this.charset = charset;
	}

	/** the data to send (empty at first) */
	public PlatformData getData() {
		return data;
	}

	/** writes the data to the stream */
	public void sendData() throws IOException {
		out.write(PlatformXml.write(data, charset).getBytes(charset));
		out.flush();
	}
}
