package com.bluetooth.tools;

/**
 * Hex text for the commands written to the tag.
 */
public class MathUtils {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * The hex text of the string's bytes, two upper-case digits a byte.
	 */
	public static String encode(String str) {
		byte[] bytes = str.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX.charAt((bytes[i] & 0xf0) >> 4));
			sb.append(HEX.charAt(bytes[i] & 0x0f));
		}
		return sb.toString();
	}

	/**
	 * The bytes of hex text, two digits a byte.
	 */
	public static byte[] HexString2Bytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}
}
