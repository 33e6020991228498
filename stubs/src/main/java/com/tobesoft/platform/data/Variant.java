// Stand-in for the MiPlatform server library's typed value (com.tobesoft.platform.data.Variant;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.miplatform.util.LMiplatformConverter): a variable or a dataset cell. Type codes
// (getType) the callers test: 3 INTEGER, 5 DECIMAL, 7 DATE, 8 STRING, 13 BINARY; 6 CURRENCY is
// this stand-in's own. The value is kept as its wire text (binary as bytes) and parsed by the
// getters: getInteger/getDouble throw NumberFormatException for an empty or non-numeric text.
package com.tobesoft.platform.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Variant {

	public static final int INTEGER = 3;

	public static final int DECIMAL = 5;

	public static final int CURRENCY = 6;

	public static final int DATE = 7;

	public static final int STRING = 8;

	public static final int BINARY = 13;

	private final int type;

	private final String text;

	private final byte[] binary;

	Variant(int type, String text, byte[] binary) {
		this.type = type;
		this.text = text;
		this.binary = binary;
	}

	public int getType() {
		return type;
	}

	/** INTEGER, DECIMAL, CURRENCY, DATE, STRING or BINARY */
	public String getTypeName() {
		return typeName(type);
	}

	public int getInteger() {
		return Integer.parseInt(number());
	}

	public double getDouble() {
		return Double.parseDouble(number());
	}

	/** the text; a binary value as Base64 */
	public String getString() {
		return binary != null ? WireFormat.base64(binary) : text;
	}

	/** the bytes; a text value as its UTF-8 bytes; null for null */
	public byte[] getBinary() {
		return binary != null ? binary : text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** the date of a text yyyyMMdd, yyyyMMddHHmmss or yyyyMMddHHmmssSSS; null for an empty text */
	public Date getDate() {
		return parseDate(text);
	}

	public Currency getCurrency() {
		return text == null || text.trim().isEmpty() ? null : new Currency(text);
	}

	String text() {
		return text;
	}

	byte[] binary() {
		return binary;
	}

	private String number() {
		if (text == null)
			throw new NumberFormatException("null");
		return text.trim();
	}

	static String typeName(int type) {
		switch (type) {
		case INTEGER: return "INTEGER";
		case DECIMAL: return "DECIMAL";
		case CURRENCY: return "CURRENCY";
		case DATE: return "DATE";
		case BINARY: return "BINARY";
		default: return "STRING";
		}
	}

	static int typeCode(String name) {
		switch (name.toUpperCase()) {
		case "INTEGER": case "INT": return INTEGER;
		case "DECIMAL": return DECIMAL;
		case "CURRENCY": return CURRENCY;
		case "DATE": return DATE;
		case "BINARY": case "BLOB": return BINARY;
		default: return STRING;
		}
	}

	static String formatDate(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
	}

	static Date parseDate(String text) {
		if (text == null || text.trim().isEmpty())
			return null;
		String t = text.trim();
		String pattern = t.length() == 8 ? "yyyyMMdd" : t.length() == 14 ? "yyyyMMddHHmmss" : "yyyyMMddHHmmssSSS";
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return format.parse(t);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text, e);
		}
	}
}
