package com.fenbeto.taxioncall.communication.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * String helpers and charset conversions that throw no checked exception. A null string gives
 * null bytes and null bytes give a null string.
 */
public class StringUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final Charset ISO88591 = Charset.forName("ISO-8859-1");

	private StringUtils() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static String defaultString(String str) {
		return str == null ? "" : str;
	}

	public static byte[] getBytesUTF8(String str) {
		return str == null ? null : str.getBytes(UTF8);
	}

	/**
	 * The UTF-8 bytes of a non-null string, cut at the last whole character within maxLength
	 * bytes, so that a one-byte length prefix can count them.
	 */
	public static byte[] getBytesUTF8(String str, int maxLength) {
		byte[] bs = getBytesUTF8(str);
		int len = Math.min(bs.length, maxLength);
		while (len < bs.length && (bs[len] & 0xC0) == 0x80) {
			len--;
		}
		return Arrays.copyOf(bs, len);
	}

	public static byte[] getBytesISO88591(String str) {
		return str == null ? null : str.getBytes(ISO88591);
	}

	public static String newStringUTF8(byte[] bytes) {
		return bytes == null ? null : new String(bytes, UTF8);
	}

	public static String newStringISO88591(byte[] bytes) {
		return bytes == null ? null : new String(bytes, ISO88591);
	}

	/**
	 * An unknown charset name raises IllegalArgumentException.
	 */
	public static byte[] getBytes(String str, String charsetName) {
		try {
			return str == null ? null : str.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String newString(byte[] bytes, String charsetName) {
		try {
			return bytes == null ? null : new String(bytes, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
