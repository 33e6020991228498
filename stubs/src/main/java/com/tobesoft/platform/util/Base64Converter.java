// Stand-in for the MiPlatform server library's Base64 helper
// (com.tobesoft.platform.util.Base64Converter; proprietary, served by no registry), written from
// its callers (raltevan.bridge.miplatform.util.LMiplatformConverter): binary values are sent as
// Base64 text in this stand-in's wire format (see com.tobesoft.platform.data.WireFormat).
package com.tobesoft.platform.util;

import java.util.Base64;

public class Base64Converter {

	/** the Base64 text of bytes, null for null */
	public static String encode(byte[] bytes) {
		return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
	}

	/** the bytes of a Base64 text, null for null */
	public static byte[] decode(String text) {
		return text == null ? null : Base64.getDecoder().decode(text.trim());
	}
}
